/*
 * Imports a 2007-format Excel workbook into a directory's data through a row-callback reader
 * inherited from XxlsAbstract. executeImport reads comment texts with processComment and resolves
 * the directory from the first one if none was given; valideFile then maps the remaining comments
 * to 1-based columns in fieldMap. processOneSheet drives optRows for each row: rows after index 4
 * are built by setRowValue, validated, buffered in dataList and saved every 1000 rows, and
 * executeImport saves the remainder. Failed batches are retried row by row into errorList, and
 * counts and messages go to submitResult, which, like the query and save services, must be set
 * through the setters before executeImport.
 */
package com.ixvera.component.imp.excel.xls2007;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.imp.status.ReadinStatusAssist;
import com.ixvera.component.save.SaveDataApi;
import com.ixvera.component.save.holder.DirDataValidator;
import com.ixvera.component.save.holder.SaveResult;
import com.ixvera.component.save.holder.SubmitResult;
import com.ixvera.component.utils.ExceptionUtils;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.enums.ZygxEnums;
import com.ixvera.dirInfo.holder.ParseDirItemElement;
import com.ixvera.dirInfo.queryApi.DirInfoQueryApi;
import com.ixvera.dirPlugIn.entity.PluginConfig;
import com.ixvera.dirPlugIn.queryApi.DirItemPlugInQueryApi;
import com.ixvera.dirPlugIn.queryApi.PluginConfigQueryApi;
import com.ixvera.framework.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.jdbc.UncategorizedSQLException;

/**
 * 处理2007版本的Excel文件的方法
 * 
 */
public class DirXxlsImport extends XxlsAbstract {

	// 目录对象
	private AbstractDirInfo dirInfo;
	// 当前用户对象
	private UserInfo userInfo;
	// 列序号与目录字段的对应关系
	private Map<Integer, AbstractDirItem> fieldMap;
	// 待保存的数据行
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	// 已读取的记录数
	private Long tranCount = 0L;
	// 导入时的错误信息
	private List<String> errorList = new ArrayList<String>();
	// 导入数据的缓存key
	private String importKey;

	/**
	 * saveDataApi, dirInfoQueryApi and pluginConfigQueryApi are set only through their setters,
	 * never by the constructor.
	 */
	private SaveDataApi saveDataApi;
	private DirInfoQueryApi dirInfoQueryApi;
	private PluginConfigQueryApi pluginConfigQueryApi;

	/**
	 * Passed to DirDataValidator.getPluginConfigListMap for every data row.
	 */
	protected DirItemPlugInQueryApi dirItemPlugInQueryApi;

	/**
	 * Shared result holder written by executeImport and optRows; it is never created here, so
	 * setSubmitResult must be called before importing.
	 */
	private SubmitResult submitResult;

	/**
	 * Logs per-row save failures from the retries in both optRows and executeImport.
	 */
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * 构造器，构建当前类对象
	 * 
	 * @param dirInfo
	 *            目录信息
	 * @param userInfo
	 *            用户Session对象
	 * @param importKey
	 *            导入进度记录时的缓存Key
	 */
	public DirXxlsImport(AbstractDirInfo dirInfo, UserInfo userInfo, String importKey) {
		// dirInfo may be null, in which case executeImport looks it up from the file.
		this.dirInfo = dirInfo;
		this.userInfo = userInfo;
		this.importKey = importKey;
	}

	/**
	 * 真正的导入操作方法
	 * 
	 * @param filePath
	 *            上传的临时文件的路径
	 */
	public void executeImport(String filePath) {
		// 取得当前上传的Excel文件对应的目录信息
		List<String> comments = null;
		try {
			// Comment texts from sheet 1: the first carries the directory identifier and the rest
			// carry the column field codes; a read failure is only printed and leaves comments
			// null.
			comments = processComment(filePath, 1);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		// 取得目录信息，若传入的为null则根据文件中的目录编号查询
		if (dirInfo == null && comments != null && comments.size() > 0) {
			// The directory is looked up from the first comment only when none was given.
			dirInfo = getDirInfoByFile(comments.get(0));
		}

		// 如果没有目录信息直接返回
		if (dirInfo == null) {
			ReadinStatusAssist.isImportError(importKey, "没有相应的目录信息！");
			submitResult.setSuccess(false);
			submitResult.setMessage("没有相应的目录信息！");
			return;
		}
		// 将总记录数值归0
		tranCount = 0L;
		// 取得目录内的字段数据
		Set<AbstractDirItem> dirItems = dirInfo.getAbstractDirItems();

		// 验证导入的Excel文件是否满足导入的要求
		try {
			// 验证文件是否合法
			valideFile(dirItems, comments);
		} catch (Exception e1) {
			// Any validation failure, including an unparsable field code, ends the import before
			// any row is read.
			ReadinStatusAssist.isImportError(importKey, "导入失败，导入的文件格式错误");
			submitResult.setSuccess(false);
			submitResult.setMessage("导入失败，导入的文件格式错误," + e1.getMessage());
			return;
		}

		// 真正处理Excel文件的导入操作
		try {
			// Reads sheet 1 row by row, with each row arriving in optRows; every full batch of
			// 1000 is already saved there, so only a remainder is left in dataList afterwards.
			processOneSheet(filePath, 1);
		} catch (Exception e) {
			e.printStackTrace();
			ReadinStatusAssist.isImportError(importKey, "上传的文件解析错误！");
			submitResult.setSuccess(false);
			submitResult.setMessage("上传的文件解析错误," + e.getMessage());
			return;
		}

		// A count that is a multiple of 1000, including zero, means optRows has already saved and
		// cleared every row.
		if (tranCount % 1000 != 0) {
			// 导入进度
			ReadinStatusAssist.setDataImportNum(importKey, tranCount.intValue());
			try {
				SaveResult saveResult = saveDataApi.saveOrUpdateDirInfoData(dirInfo, dataList, true,
						userInfo, null); // 执行插入、更新操作
				// 设置执行数据保存后的返回结果
				submitResult.setInsertCount(submitResult.getInsertCount() + saveResult.getSaveCount());
				submitResult.setUpdateCount(submitResult.getUpdateCount() + saveResult.getUpdateCount());

			} catch (Exception e) {
				List<Map<String, Object>> oneList = new ArrayList<Map<String, Object>>();

				// First row number used in messages for the remainder: tranCount 2350 gives 2000 +
				// 5 = 2005, the same + 5 offset used in optRows.
				Long i = (tranCount / 1000) * 1000 + 5;
				for (Map<String, Object> dataOne : dataList) {
					try {
						// Each record is retried alone; oneList is cleared in finally so each call
						// holds exactly one record.
						oneList.add(dataOne);
						SaveResult saveResult = saveDataApi.saveOrUpdateDirInfoData(dirInfo,
								oneList, true, userInfo, null); // 执行插入、更新操作
						// 设置执行数据保存后的返回结果
						submitResult.setInsertCount(submitResult.getInsertCount()
								+ saveResult.getSaveCount());
						submitResult.setUpdateCount(submitResult.getUpdateCount()
								+ saveResult.getUpdateCount());
					} catch (Exception ex) {
						logger.error(ex.getMessage());
						// errorList is shared with optRows, so the cap of ten messages plus one
						// trailer counts failures across all batches.
						if (errorList.size() < 11) {
							String message = "数据导入到第" + i + "行出错";
							if (ex instanceof UncategorizedSQLException) {
								message = ExceptionUtils.getSQLMessage(dirInfo, message, ex);
							} else {
								message += "," + ex.getMessage();
							}
							errorList.add(message);
						}
						if (errorList.size() == 10)
							errorList.add("后面还有数据存在问题，请仔细检查数据格式！");
					} finally {
						oneList.clear();
						i++;
					}
				}
			} finally {
				// Cleared after either the batch attempt or the retries.
				dataList.clear();
			}

			System.out.println("导入数据数量：" + tranCount);
		}

		// 如果有问题数据，则提交失败
		if (errorList.size() > 0) {
			submitResult.setSuccess(false);
			// Messages are joined as bullet lines separated by HTML line breaks.
			String errMessage = "";
			for (String em : errorList) {
				errMessage += "● " + em + "<br/>";
			}
			submitResult.setMessage(errMessage);
		}
	}

	/**
	 * 读取每一行的内容
	 * 
	 * @param sheetIndex
	 *            sheet的index索引值
	 * @param curRow
	 *            当前行的数字索引值
	 * @param rowMap
	 *            第curRow+1行的数据，序号curRow(不重复，且是升序)——列值，见rowLimit
	 */
	@Override
	public void optRows(int sheetIndex, int curRow, Map<Integer, String> rowMap) throws SQLException {
		// 初始化对象导入的总数量（只在读到第一条记录前，不把已读取的数量归0）
		if (tranCount == 0)
			ReadinStatusAssist.setInitImportNum(importKey, total.intValue() - 3);

		// Row indexes 0 to 4 are never imported, so data starts at index 5; until the first row is
		// counted, each callback above sets the progress total to the inherited total minus 3.
		if (curRow > 4) {
			// Builds the row from the current fieldMap, so valideFile must have run before
			// processOneSheet.
			Map<String, Object> dataMap = setRowValue(rowMap, userInfo);
			// 保存前验证数据合法性
			Map<String, List<PluginConfig>> pluginConfigMap = DirDataValidator.getPluginConfigListMap(
					dirInfo, dirItemPlugInQueryApi);
			// Validation runs before buffering, with plugin configuration fetched again for each
			// row.
			DirDataValidator.validData(dataMap, dirInfo.getAbstractDirItems(), dirInfo,
					pluginConfigQueryApi, pluginConfigMap);

			dataList.add(dataMap);
			tranCount++;
			// The buffer is saved and cleared each time the count reaches a multiple of 1000.
			if (tranCount % 1000 == 0) {
				// 导入进度
				ReadinStatusAssist.setDataImportNum(importKey, tranCount.intValue());
				try {
					SaveResult saveResult = saveDataApi.saveOrUpdateDirInfoData(dirInfo, dataList,
							true, userInfo, null); // 执行插入、更新操作
					// 设置执行数据保存后的返回结果
					submitResult.setInsertCount(submitResult.getInsertCount()
							+ saveResult.getSaveCount());
					submitResult.setUpdateCount(submitResult.getUpdateCount()
							+ saveResult.getUpdateCount());
				} catch (Exception e) {
					List<Map<String, Object>> oneList = new ArrayList<Map<String, Object>>();
					// For tranCount 2000 the first message row is 2000 - 1000 + 5 = 1005, and i
					// then rises once per record in finally.
					Long i = tranCount - 1000 + 5;
					for (Map<String, Object> dataOne : dataList) {
						try {
							oneList.add(dataOne);
							SaveResult saveResult = saveDataApi.saveOrUpdateDirInfoData(dirInfo,
									oneList, true, userInfo, null); // 执行插入、更新操作
							// 设置执行数据保存后的返回结果
							submitResult.setInsertCount(submitResult.getInsertCount()
									+ saveResult.getSaveCount());
							submitResult.setUpdateCount(submitResult.getUpdateCount()
									+ saveResult.getUpdateCount());
						} catch (Exception ex) {
							logger.error(ex.getMessage());
							if (errorList.size() < 11) {
								String message = "数据导入到第" + i + "行出错";
								if (ex instanceof UncategorizedSQLException) {
									// SQL errors get their message from
									// ExceptionUtils.getSQLMessage with the directory; other
									// errors append their own message.
									message = ExceptionUtils.getSQLMessage(dirInfo, message, ex);
								} else {
									message += "," + ex.getMessage();
								}
								errorList.add(message);
							}
							if (errorList.size() == 10)
								errorList.add("后面还有数据存在问题，请仔细检查数据格式！");
						} finally {
							oneList.clear();
							i++;
						}
					}
				} finally {
					// Emptied whether the batch or the retries ran, so the next 1000 rows start
					// with an empty buffer.
					dataList.clear();
				}

				System.out.println("导入数据数量：" + tranCount);
			}
		}
	}

	/**
	 * 根据comment指定的字符串取得相应的目录信息对象
	 * 
	 * @param comment
	 *            表示目录编号的字符串
	 * @return
	 */
	private AbstractDirInfo getDirInfoByFile(String comment) {
		AbstractDirInfo dirInfo = null;
		// A blank comment yields null; otherwise every occurrence of the literal prefix 目录编号： is
		// removed and the rest is used as the directory code, with ZygxEnums.dirItems passed as
		// the enum argument.
		if (StringUtils.isNotBlank(comment)) {
			String dirCode = comment.replaceAll("目录编号：", "");
			dirInfo = dirInfoQueryApi.getDirInfoByCode(dirCode, new Enum[] { ZygxEnums.dirItems });
		}
		return dirInfo;
	}

	/**
	 * 将rowMap中的数据封装到map中并返回
	 * 
	 * @param rowMap
	 *            当前行对应的数据包装的Map
	 * @param userInfo
	 *            用户Session对象
	 * 
	 * @return Map<String,Object>返回的数据Map
	 */
	private Map<String, Object> setRowValue(Map<Integer, String> rowMap, UserInfo userInfo) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Every row gets the current user's name and id, organisation name and id, INSERTTYPE 0
		// and a fixed AUDIT_STATUS code alongside the cell values.
		dataMap.put("EDITUSER", userInfo.getUserName());
		dataMap.put("EDITUSER_ID", userInfo.getUserId());
		dataMap.put("EDITDEPT", userInfo.getOrgName());
		dataMap.put("EDITDEPT_ID", userInfo.getOrgId());
		dataMap.put("INSERTTYPE", 0);
		dataMap.put("AUDIT_STATUS", "013030000");

		// fieldMap keys are 1-based column positions that index rowMap, so columns not in fieldMap
		// are ignored.
		Set<Integer> keySet = fieldMap.keySet();
		for (Integer key : keySet) {
			AbstractDirItem dataField = fieldMap.get(key);
			if (dataField == null)
				continue;

			String cellValue = rowMap.get(key);
			// A missing cell becomes an empty string, so every mapped field is present in the
			// result.
			if (cellValue == null)
				cellValue = "";
			cellValue = cellValue.trim();

			if (ParseDirItemElement.isDict(dataField)) {
				// For dictionary fields, full-width commas become ASCII commas: 甲，乙 becomes 甲,乙.
				cellValue = cellValue.replaceAll("，", ",");
			}
			dataMap.put(dataField.getFieldName(), cellValue);
		}
		return dataMap;
	}

	/**
	 * 验证文件是否可以用于当前的目录信息
	 * 
	 * @param dirItems
	 *            目录字段对象的Set集合
	 * @param comments
	 *            存储表头信息的List对象
	 * @return
	 * @throws Exception
	 */
	private Set<AbstractDirItem> valideFile(Set<AbstractDirItem> dirItems, List<String> comments)
			throws Exception {
		Set<AbstractDirItem> authItems = new HashSet<AbstractDirItem>();

		// 放到map里便于查询
		HashMap<String, AbstractDirItem> map = new HashMap<String, AbstractDirItem>();
		Iterator<AbstractDirItem> iter = dirItems.iterator();
		while (iter.hasNext()) {
			AbstractDirItem dirItem = iter.next();
			// Keys are trimmed item codes, matched against the codes parsed from the column
			// comments.
			map.put(dirItem.getItemCode().trim(), dirItem);
		}

		// 验证Excel表格中第一行表头以及第二行的字段名称
		String idComment = comments.get(0);

		// 若导入的目录信息与当前的目录对象ID不一致，则导入失败
		if (idComment == null || (idComment.indexOf(dirInfo.getId()) == -1)) {
			// The first comment must contain the directory id; a null or empty comments list
			// throws here, and the caller reports that as a format error.
			throw new Exception("上传的Excel表格中的目录编号与当前打开的目录的编号不一致！");
		}

		// 取得第二行的内容，遍历该list,取得字段的code值
		comments.remove(0);

		// 字段集合对象(记录下该文件对应的字段集合)
		fieldMap = new HashMap<Integer, AbstractDirItem>();

		// 遍历第二行字段内容，如果找到对应的字段，则加入到authItems集合中
		for (int i = 0; i < comments.size(); i++) {
			// The first comment has been removed from the caller's list, so entry i now describes
			// column i + 1.
			String sCmt = comments.get(i);
			String sCode = null;
			try {
				// The code is the text after 编号： up to the next newline, so a comment containing
				// 编号：NAME followed by a newline yields NAME; with no newline after it, substring
				// throws and the comment is reported as an outdated template.
				int iStart = sCmt.indexOf("编号：") + 3;
				sCode = sCmt.substring(iStart, sCmt.indexOf("\n", iStart));
			} catch (Exception e) {
				throw new Exception("目录信息已经更新，请重新下载Excel模板再上传数据！");
			}
			if (sCode != null) {
				// Codes with no matching item are skipped, leaving that column unimported.
				AbstractDirItem f = map.get(sCode.trim());
				if (f != null) {
					// 下标与文件列序对应，从1开始计数
					fieldMap.put(i + 1, f);
					authItems.add(f);
				}
			}
		}
		return authItems;
	}

	// getter & setter

	public SaveDataApi getSaveDataApi() {
		return saveDataApi;
	}

	public void setSaveDataApi(SaveDataApi saveDataApi) {
		this.saveDataApi = saveDataApi;
	}

	public DirInfoQueryApi getDirInfoQueryApi() {
		return dirInfoQueryApi;
	}

	public void setDirInfoQueryApi(DirInfoQueryApi dirInfoQueryApi) {
		this.dirInfoQueryApi = dirInfoQueryApi;
	}

	public PluginConfigQueryApi getPluginConfigQueryApi() {
		return pluginConfigQueryApi;
	}

	public void setPluginConfigQueryApi(PluginConfigQueryApi pluginConfigQueryApi) {
		this.pluginConfigQueryApi = pluginConfigQueryApi;
	}

	public SubmitResult getSubmitResult() {
		return submitResult;
	}

	public void setSubmitResult(SubmitResult submitResult) {
		// The instance passed here receives all counts and error messages from the import.
		this.submitResult = submitResult;
	}

	public DirItemPlugInQueryApi getDirItemPlugInQueryApi() {
		return dirItemPlugInQueryApi;
	}

	public void setDirItemPlugInQueryApi(DirItemPlugInQueryApi dirItemPlugInQueryApi) {
		this.dirItemPlugInQueryApi = dirItemPlugInQueryApi;
	}
}
