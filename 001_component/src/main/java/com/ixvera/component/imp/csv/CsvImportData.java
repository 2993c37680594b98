/*
 * Imports a GBK-encoded CSV into a directory and writes the two-row template that the import
 * expects. The import first counts the file's lines to set the progress total. Row 0 must name the
 * directory code and row 1 maps each column to an item code. Every later row becomes a field map
 * that is validated and saved in batches of 1000, retried one row at a time when a batch fails.
 * Progress and errors are reported through ReadinStatusAssist under importKey, and at most ten row
 * errors plus a trailer are returned in the result message.
 */
package com.ixvera.component.imp.csv;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.imp.ImportData;
import com.ixvera.component.imp.status.ReadinStatusAssist;
import com.ixvera.component.save.holder.DirDataValidator;
import com.ixvera.component.save.holder.SaveResult;
import com.ixvera.component.save.holder.SubmitResult;
import com.ixvera.component.utils.ExceptionUtils;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.enums.ZygxEnums;
import com.ixvera.dirInfo.holder.DirItemHolder;
import com.ixvera.dirInfo.holder.ParseDirItemElement;
import com.ixvera.dirPlugIn.entity.PluginConfig;
import com.ixvera.framework.utils.StringUtils;
import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.stereotype.Service;

/**
 * @description CSV导入类
 **/
@Service("csvImportData")
public class CsvImportData extends ImportData {
	
	private Logger logger = Logger.getLogger(getClass());

	@Override
	public SubmitResult importData(AbstractDirInfo dirInfo, String filePath, UserInfo userInfo,
			String importKey) {
		SubmitResult submitResult = new SubmitResult();
		Map<String, AbstractDirItem> map = new HashMap<String, AbstractDirItem>();
		Map<Integer, AbstractDirItem> cellFieldMap = new HashMap<Integer, AbstractDirItem>();
		List<Integer> dataCellIndexs = new ArrayList<Integer>();
		
		Long total = 0L;
		//获取本次导入的数据总数
		File file = new File(filePath);
        // When the path is not a regular file, the count is skipped and total stays 0.
        if (file.isFile()) {
            FileReader fr = null;
            BufferedReader br = null;
            try {
            	// 新建FileReader并对它进行缓冲
            	fr = new FileReader(file);
            	br = new BufferedReader(fr);
            	// Every physical line is counted, including the two header rows. The reader here
            	// uses the platform charset, so only line breaks matter, not GBK decoding.
            	while (br.readLine() != null) {
            	   total++;
            	}
			} catch (Exception e) {
				ReadinStatusAssist.isImportError(importKey, "上传的文件文件格式错误！");
                e.printStackTrace();
	        	submitResult.setSuccess(false);
	    		submitResult.setMessage("上传的文件解析错误," + e.getMessage());
	    		return submitResult;
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
        }
		// Removes the directory row and the item row from the count. A file of one or two lines
		// keeps its raw count rather than dropping to zero.
		if (total > 2) {
			total = total - 2;
		}
		ReadinStatusAssist.setInitImportNum(importKey, total.intValue());
		// Starts at -1 so that the first record read is numbered 0.
		Long rowNum = -1L;
		//存放临时数据
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		//存放错误信息
		List<String> errorList = new ArrayList<String>();
		CsvReader csvReader = null;
		try {
			csvReader = new CsvReader(filePath, ',', Charset.forName("GBK"));
			String[] rowData = null;
			//逐行读入数据
			while (csvReader.readRecord()) {
				rowData = csvReader.getValues();
				rowNum++;
				if (rowNum == 0) {
					if (rowData == null || rowData.length == 0) {
						ReadinStatusAssist.isImportError(importKey, "cvs模版没有目录编号信息");
			        	submitResult.setSuccess(false);
			    		submitResult.setMessage("cvs模版没有目录编号信息");
			    		return submitResult;
					}
					// The template writes "目录编号：<code>" into this cell, so it is both the
					// stale-template check and the lookup key when no dirInfo was passed in.
					String dirComment = rowData[0];
					if (StringUtils.isBlank(dirComment)) {
						ReadinStatusAssist.isImportError(importKey, "csv模版不是最新模版");
				    	submitResult.setSuccess(false);
						submitResult.setMessage("csv模版不是最新模版");
						return submitResult;
					}
					if (dirInfo == null) {
						dirInfo = getDirInfoByFile(dirComment);
					}
					if (dirInfo == null) {
						ReadinStatusAssist.isImportError(importKey, "没有相应的目录信息！");
				    	submitResult.setSuccess(false);
						submitResult.setMessage("没有相应的目录信息！");
						return submitResult;
					}
					//判断目录编号是否改变
					if (dirComment.indexOf(dirInfo.getDirCode()) == -1) {
						ReadinStatusAssist.isImportError(importKey, "目录信息已经更新，请重新下载Csv模板再上传数据！");
				        submitResult.setSuccess(false);
				        submitResult.setMessage("目录信息已经更新，请重新下载Csv模板再上传数据！");
				        return submitResult;
					}
				}
				if (rowNum == 1) {
					//根据目录获得所有指标信息
					Set<AbstractDirItem> dirItems = dirInfo.getAbstractDirItems();
					Iterator<AbstractDirItem> iter = dirItems.iterator(); 
					while (iter.hasNext()) {
						AbstractDirItem dirItem = iter.next();
						// Keys are the trimmed item codes. The header lookup below uses the code
						// text exactly as it appears after the colon.
						map.put(dirItem.getItemCode().trim(), dirItem);
					}
					
					for (int i = 0; i < rowData.length; i++) {
						String cellComment = rowData[i];
						//指标名称:指标编号
						String[] itemInfos = cellComment.split(":");
						if(itemInfos.length < 2 || StringUtils.isBlank(itemInfos[1])){
							ReadinStatusAssist.isImportError(importKey, "目录信息已经更新，请重新下载Csv模板再上传数据！");
					        submitResult.setSuccess(false);
				        	submitResult.setMessage("目录信息已经更新，请重新下载Csv模板再上传数据！");
				        	return submitResult;
						}
					    String itemCode = itemInfos[1];
					    AbstractDirItem dirItem = map.get(itemCode);
						if (dirItem != null) {
							dataCellIndexs.add(i);
							cellFieldMap.put(i, dirItem);
						}
					}
				}
				if (rowNum > 1) {
					//设置一行值
					Map<String, Object> dataMap = setRowValue(dirInfo, userInfo, dataCellIndexs,
							cellFieldMap, rowData);
					//验证数据
					Map<String, List<PluginConfig>> pluginConfigMap = getPluginConfigListMap(dirInfo);
					DirDataValidator.validData(dataMap, dirInfo.getAbstractDirItems(), dirInfo,
							pluginConfigQueryApi, pluginConfigMap);
					dataList.add(dataMap);
					
					// dataList is cleared in the finally below, so its size runs 1..1000 and then
					// returns to 0, and this fires once per full batch.
					if (dataList.size() % 1000 == 0) {
						try {
							//1000条为一个批次插入数据
							SaveResult saveResult = saveDataApi.saveOrUpdateDirInfoData(dirInfo, dataList, true, userInfo, null);
							submitResult.setInsertCount(submitResult.getInsertCount() + saveResult.getSaveCount());
							submitResult.setUpdateCount(submitResult.getUpdateCount() + saveResult.getUpdateCount());
						} catch (Exception e) {
							List<Map<String, Object>> oneList = new ArrayList<Map<String, Object>>();
							Long i = rowNum-1000 + 2;
							for (Map<String, Object> dataOne : dataList) {
								try {
									//每次对一条数据进行插入
									oneList.add(dataOne);
									SaveResult saveResult = saveDataApi.saveOrUpdateDirInfoData(dirInfo, oneList, true, userInfo, null);
									submitResult.setInsertCount(submitResult.getInsertCount() + saveResult.getSaveCount());
									submitResult.setUpdateCount(submitResult.getUpdateCount() + saveResult.getUpdateCount());
								} catch (Exception ex) {
									logger.error(ex.getMessage());
									// Messages are added while fewer than 11 exist. When the tenth
									// message is added, the trailer makes 11, so no further row
									// errors are recorded.
									if (errorList.size() < 11) {
										String message = "数据导入到第"+i+"行出错";
										if(ex instanceof UncategorizedSQLException) {
											message = ExceptionUtils.getSQLMessage(dirInfo, message, ex);
										}else {
											message = message + "," +ex.getMessage();
										}
										errorList.add(message);
									}
									if (errorList.size() == 10) {
										errorList.add("后面还有数据存在问题，请仔细检查数据格式！");
									}
								} finally {
									oneList.clear();
									// Incremented in finally so the line number advances whether
									// the row saved or failed.
									i++;
								}
						   }
						} finally {
							dataList.clear();
						}
						// Rows 2..rowNum are data rows, so rowNum-1 rows have been processed.
						System.out.println("导入数据数量：" + (rowNum.intValue()-1));
						ReadinStatusAssist.setDataImportNum(importKey, rowNum.intValue()-1);
					}
				}
			}
		} catch(Exception e) {
			logger.error(e.getMessage());
			ReadinStatusAssist.isImportError(importKey, "导入失败：" + e.getMessage());
			submitResult.setSuccess(false);
			submitResult.setMessage("导入失败：" + e.getMessage());
			return submitResult;
		} finally {
			if (csvReader != null) {
				csvReader.close();
			}
		}
		
		// Flushes the final partial batch. When the row count was an exact multiple of 1000,
		// dataList is empty and this is skipped.
		if (dataList.size() % 1000 != 0) {
			try {
				//插入剩余数据
				SaveResult saveResult = saveDataApi.saveOrUpdateDirInfoData(dirInfo, dataList, true, userInfo, null);
				submitResult.setInsertCount(submitResult.getInsertCount() + saveResult.getSaveCount());
				submitResult.setUpdateCount(submitResult.getUpdateCount() + saveResult.getUpdateCount());
			} catch (Exception e) {
				List<Map<String, Object>> oneList = new ArrayList<Map<String, Object>>();
				Long i = rowNum/1000*1000 + 3;
				for (Map<String, Object> dataOne : dataList) {
					try {
						//每次对一条数据进行插入
						oneList.add(dataOne);
						SaveResult saveResult = saveDataApi.saveOrUpdateDirInfoData(dirInfo, oneList, true, userInfo, null);
						submitResult.setInsertCount(submitResult.getInsertCount() + saveResult.getSaveCount());
						submitResult.setUpdateCount(submitResult.getUpdateCount() + saveResult.getUpdateCount());
					} catch (Exception ex) {
						logger.error(ex.getMessage());
						if (errorList.size() < 11) {
							String message = "数据导入到第"+i+"行出错";
							if(ex instanceof UncategorizedSQLException) {
								message = ExceptionUtils.getSQLMessage( dirInfo, message, ex);
							}else {
								message = message + "," +ex.getMessage();
							}
							errorList.add(message);
						}	
						if (errorList.size() == 10) {
							errorList.add("后面还有数据存在问题，请仔细检查数据格式！");
						}
				   } finally {
					   oneList.clear();
					   i++;
				   } 
				}
			} finally {
				dataList.clear();
			}
			System.out.println("导入数据数量：" + (rowNum.intValue()-1));
			ReadinStatusAssist.setDataImportNum(importKey, rowNum.intValue()-1);
		}
		
		// Row errors mark the result as failed, but the insert and update counts still include
		// every row that saved.
		if (errorList.size() > 0) {
			submitResult.setSuccess(false);
			String errMessage = "";
			for (String em : errorList) {
				// Each error becomes a bullet-prefixed line ended by an HTML break, ready for
				// display.
				errMessage += "● " + em + "<br/>";
			}
			submitResult.setMessage(errMessage);
		}
		// Only the normal path reaches this. Every early return reports through isImportError
		// instead.
		ReadinStatusAssist.finishImport(importKey);
		return submitResult;
	}

	/**
	 * Builds the two header rows that importData checks: the directory code, then one
	 * "name(unit):code" cell per editable item, in the order returned by
	 * DirItemHolder.getSortDirItem.
	 */
	@Override
	public void createInportModel(AbstractDirInfo dirInfo, OutputStream out) {
		//获取排序后的目录指标
		TreeSet<AbstractDirItem> dirItems = DirItemHolder.getSortDirItem(dirInfo.getAbstractDirItems());
		Iterator<AbstractDirItem> it = dirItems.iterator();
		//每行数据
		List<String[]> rows = new ArrayList<String[]>();
		StringBuffer dirInfos = new StringBuffer();
		StringBuffer fieldInfos = new StringBuffer();
		while (it.hasNext()) {
			AbstractDirItem dirItem = it.next();
			// Only items whose isEdit is "1" get a template column.
			if(!"1".equals(dirItem.getIsEdit())) {
				continue;
			}
			if(StringUtils.isNotBlank(fieldInfos.toString())) {
				fieldInfos.append(",");
			}
			String fieldname = dirItem.getItemName();
            if (StringUtils.isNotBlank(dirItem.getUnit())) {
            	fieldname = fieldname + "(" + dirItem.getUnit() + ")";
            }
            fieldInfos.append(fieldname + ":" + dirItem.getItemCode());
            if(StringUtils.isBlank(dirInfos.toString())) {
            	dirInfos.append("目录编号：" + dirInfo.getDirCode());
            }else {
            	// The trailing commas added here become empty strings that String.split discards,
            	// so row 0 always ends up as the single labelled cell.
            	dirInfos.append(",");
            }
		}
		rows.add(dirInfos.toString().split(","));
		// With no editable items both buffers are empty, and each row becomes one empty cell.
		rows.add(fieldInfos.toString().split(","));
		try {
			CsvWriter csvWriter = new CsvWriter(out, ',', Charset.forName("GBK"));
			for (String[] row : rows) {
				csvWriter.writeRecord(row);
			}
			csvWriter.close();
		} catch (IOException e) {
			// IOException is wrapped unchecked, so callers of the template writer see a
			// RuntimeException.
			throw new RuntimeException("创建Csv模板出错！", e);
		}
	}
	
	/**
	 * @description 根据文件获取目录信息
	 **/
	private AbstractDirInfo getDirInfoByFile(String firstRowCellVal) {
		AbstractDirInfo dirInfo = null;
		if (StringUtils.isNotBlank(firstRowCellVal)) {
			// Strips the label written by createInportModel and treats the rest of the cell as the
			// directory code. The directory is fetched with ZygxEnums.dirItems, because the item
			// rows are read from it next.
			String dirCode = firstRowCellVal.replaceAll("目录编号：","");
			dirInfo = dirInfoQueryApi.getDirInfoByCode(dirCode,new Enum[]{ZygxEnums.dirItems});
		}
		return dirInfo;
	}
	
	/**
	 * @description 设置每一行的值
	 **/
	private Map<String, Object> setRowValue(AbstractDirInfo dirInfo, UserInfo userInfo, List<Integer> dataCellIndexs,
			Map<Integer, AbstractDirItem> cellFieldMap, String[] rowData) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Every row carries the importing user's and organisation's edit fields, plus a fixed
		// insert type and audit status.
		dataMap.put("EDITUSER", userInfo.getUserName());
		dataMap.put("EDITUSER_ID", userInfo.getUserId());
		dataMap.put("EDITDEPT", userInfo.getOrgName());
		dataMap.put("EDITDEPT_ID", userInfo.getOrgId());
		dataMap.put("INSERTTYPE", 0);
		dataMap.put("AUDIT_STATUS", "013030000");
		
		int len = dataCellIndexs.size();
		// Only mapped columns are read, so unknown header columns are ignored.
		for (int s = 0; s < len; s++) {
			int i = dataCellIndexs.get(s);
			AbstractDirItem dataField = cellFieldMap.get(i);
			if (dataField != null) {
				// Rows shorter than the header give an empty string instead of throwing an index
				// error.
				String cellValue = i < rowData.length ? rowData[i] : null;
				if (cellValue == null) {
					cellValue = "";
				}
				cellValue = cellValue.trim();

				if (ParseDirItemElement.isDict(dataField)) {
					// Full-width commas become ASCII commas in dictionary fields, so multi-value
					// entries use a single separator.
					cellValue = cellValue.replaceAll("，", ",");
				}
				// Values are keyed by the item's field name, not its item code.
				dataMap.put(dataField.getFieldName(), cellValue);
			}
		}
		return dataMap;
	}
}
