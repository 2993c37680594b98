/*
 * Imports rows from the first sheet of an Excel 97-2003 workbook into a directory's data store,
 * without a downloaded template. importData opens the file and takes the first non-empty row as
 * the directory-code row and the row after it as the field-name header; valideFile then maps
 * header columns to directory items. Data rows start two rows below the code row, are built and
 * validated one at a time, and are saved in batches of 1000. A failed batch is retried row by row
 * to collect up to ten error messages plus a trailer, and progress and errors are reported through
 * ReadinStatusAssist under importKey.
 */
package com.ixvera.component.imp.excel;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.commons.wps.excel.ExcelStyle;
import com.ixvera.component.imp.status.ReadinStatusAssist;
import com.ixvera.component.save.holder.DirDataValidator;
import com.ixvera.component.save.holder.SaveResult;
import com.ixvera.component.save.holder.SubmitResult;
import com.ixvera.component.utils.ExceptionUtils;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirPlugIn.entity.PluginConfig;
import com.ixvera.framework.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.stereotype.Service;

/**
 * 没有模板的Excel导入
 * 
 */
@Service("noTempExcel2003ImportData")
public class NoTempExcel2003ImportData extends ExcelImportData {

	/**
	 * Logs the message of each row that fails when a failed batch is retried one record at a time.
	 */
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * 导入数据
	 * 
	 * @param dirInfo
	 *            目录信息
	 * @param filePath
	 *            要导入的文件的路径
	 * @param userInfo
	 *            用户信息
	 * @param importKey
	 *            导入缓存中的key值
	 */
	@Override
	public SubmitResult importData(AbstractDirInfo dirInfo, String filePath, UserInfo userInfo,
			String importKey) {
		// Collects insert and update totals across all batches; success is set to false on any
		// early return or when errors were gathered.
		SubmitResult submitResult = new SubmitResult();
		ReadinStatusAssist.getReadinStatus(importKey);

		// 创建工作簿
		FileInputStream fin = null;
		Workbook wb = null;
		File file = new File(filePath);
		try {
			fin = new FileInputStream(file);
			// Any IOException while opening or parsing ends the import at once with an error
			// status, before anything has been saved.
			wb = ExcelStyle.createWorkbook2003(fin);

		} catch (IOException e1) {
			ReadinStatusAssist.isImportError(importKey, "上传的文件解析错误！");
			e1.printStackTrace();

			submitResult.setSuccess(false);
			submitResult.setMessage("上传的文件解析错误," + e1.getMessage());
			return submitResult;
		}

		// 先验证Excel表格的头是否合法
		Sheet sheet = wb.getSheetAt(0);
		int codeRowNum = sheet.getFirstRowNum();
		Row codeRow = sheet.getRow(codeRowNum);

		// 得到第一行目录编号的数据，判断是否要读取本空行
		if (codeRow.getFirstCellNum() == -1) {
			// A first row with no cells (getFirstCellNum returns -1) is dropped from the in-memory
			// sheet so the next existing row becomes the code row; only one such row is skipped.
			sheet.removeRow(codeRow);
			codeRowNum = sheet.getFirstRowNum();
			codeRow = sheet.getRow(codeRowNum);
		}

		// 判断文件是否合法！
		String firstRowCellVal = codeRow.getCell(0).getStringCellValue();

		// 取得目录信息
		if (dirInfo == null) {
			// Without a caller-supplied directory, the text of the code row's first cell is used
			// to look it up.
			dirInfo = getDirInfoByFile(firstRowCellVal);
		}

		// 如果没有目录信息直接返回
		if (dirInfo == null) {
			ReadinStatusAssist.isImportError(importKey, "没有相应的目录信息！");
			submitResult.setSuccess(false);
			submitResult.setMessage("没有相应的目录信息！");
			return submitResult;
		}

		// 放到map里便于查询
		HashMap<String, AbstractDirItem> map = new HashMap<String, AbstractDirItem>();
		Set<AbstractDirItem> dirItems = dirInfo.getAbstractDirItems();
		Iterator<AbstractDirItem> iter = dirItems.iterator();
		while (iter.hasNext()) {
			AbstractDirItem dirItem = iter.next();
			// Keys are trimmed field names, while valideFile looks headers up by their trimmed,
			// upper-cased text, so a header matches only when that form equals a key.
			map.put(dirItem.getFieldName().trim(), dirItem);
		}

		// 定义字段名对应的那一列
		Map<Integer, AbstractDirItem> cellFieldMap = new HashMap<Integer, AbstractDirItem>();
		List<Integer> dataCellIndexs = new ArrayList<Integer>();

		try {
			// Fills dataCellIndexs and cellFieldMap with the header columns whose text names a
			// directory field, so columns with unknown headers are not imported; a code-row
			// mismatch throws and ends the import.
			valideFile(sheet, firstRowCellVal, codeRow, codeRowNum, dirInfo, dataCellIndexs,
					cellFieldMap, map);
		} catch (Exception e) {
			ReadinStatusAssist.isImportError(importKey, "导入失败，导入的文件格式错误");
			submitResult.setSuccess(false);
			submitResult.setMessage("导入失败，导入的文件格式错误," + e.getMessage());
			return submitResult;
		}

		// 创建目录数据
		Integer firstRowNum = sheet.getFirstRowNum() + 2;

		// 总行数
		Integer totalRowNum = sheet.getPhysicalNumberOfRows();
		Long tranCount = 0L;
		// Data begins two rows below the code row, so total is the physical row count minus the
		// code and header rows; for example, 102 physical rows starting at row 0 give 102 + 0 - 2
		// = 100.
		Long total = new Long(totalRowNum + sheet.getFirstRowNum() - firstRowNum);

		// 初始化对象导入的总数量
		ReadinStatusAssist.setInitImportNum(importKey, total.intValue());

		// 存放数据map
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> dataMap = null;
		// 导入时的错误信息
		List<String> errorList = new ArrayList<String>();

		for (int m = firstRowNum; m <= sheet.getLastRowNum(); m++) {
			Row row = sheet.getRow(m);

			// 非空验证
			if (row != null && row.getRowNum() >= firstRowNum) {
				// 存放数据map
				dataMap = setRowValue(dirInfo, userInfo, dataCellIndexs, cellFieldMap, row);
				// Plugin configuration is looked up again for every row and is passed with the row
				// to DirDataValidator before the row joins the batch.
				Map<String, List<PluginConfig>> pluginConfigMap = getPluginConfigListMap(dirInfo);
				DirDataValidator.validData(dataMap, dirItems, dirInfo, pluginConfigQueryApi,
						pluginConfigMap);

				dataList.add(dataMap);
				tranCount++;
				// A batch is written each time the count reaches a multiple of 1000, and once more
				// for the remainder when the loop index reaches the sheet's last row index.
				if (tranCount % 1000 == 0 || m == sheet.getLastRowNum()) {
					// 导入进度
					ReadinStatusAssist.setDataImportNum(importKey, tranCount.intValue());
					try {
						// The whole batch goes in one call, and its save and update counts are
						// added to the running totals.
						SaveResult saveResult = saveDataApi.saveOrUpdateDirInfoData(dirInfo,
								dataList, true, userInfo, null); // 执行插入、更新操作
						// 设置执行数据保存后的返回结果
						submitResult.setInsertCount(submitResult.getInsertCount()
								+ saveResult.getSaveCount());
						submitResult.setUpdateCount(submitResult.getUpdateCount()
								+ saveResult.getUpdateCount());

					} catch (Exception e) {
						List<Map<String, Object>> oneList = new ArrayList<Map<String, Object>>();
						// i is the row number shown in messages for the batch's first record: with
						// firstRowNum 2 and tranCount 2000, i = 2000 - 1000 + 2 + 2 = 1004; for a
						// remainder with tranCount 2350, i = 2000 + 2 + 2 = 2004.
						Long i = 1L;

						// 提交失败则提交每一条数据且记录错误信息
						if (tranCount % 1000 == 0)
							i = tranCount - 1000 + 2 + firstRowNum;
						else
							i = tranCount / 1000 * 1000 + 2 + firstRowNum;
						for (Map<String, Object> dataOne : dataList) {
							try {
								// Each record is saved alone so one bad row cannot hide the
								// others; records that succeed still add to the totals.
								oneList.add(dataOne);
								SaveResult saveResult = saveDataApi.saveOrUpdateDirInfoData(
										dirInfo, oneList, true, userInfo, null); // 执行插入、更新操作
								// 设置执行数据保存后的返回结果
								submitResult.setInsertCount(submitResult.getInsertCount()
										+ saveResult.getSaveCount());
								submitResult.setUpdateCount(submitResult.getUpdateCount()
										+ saveResult.getUpdateCount());
							} catch (Exception ex) {
								logger.error(ex.getMessage());
								// At most ten row messages are kept: when the tenth is added, a
								// trailer saying more rows have problems follows, making the list
								// eleven long and stopping further additions.
								if (errorList.size() < 11) {
									String message = "数据导入到第" + i + "行出错";
									if (ex instanceof UncategorizedSQLException) {
										// SQL errors are turned into a message by
										// ExceptionUtils.getSQLMessage; other errors just append
										// their own message.
										message = ExceptionUtils.getSQLMessage(dirInfo, message, ex);
									} else {
										message += "," + ex.getMessage();
									}
									errorList.add(message);
								}
								if (errorList.size() == 10)
									errorList.add("后面还有数据存在问题，请仔细检查数据格式！");
							} finally {
								// Runs whether or not the save failed, so oneList holds one record
								// per call and i advances once per record.
								oneList.clear();
								i++;
							}
						}
					} finally {
						// The batch is emptied after the batch save or after the per-row retries,
						// so the next flush never saves these records again.
						dataList.clear();
					}

					System.out.println("导入数据数量：" + tranCount);
				}
			}// if 非空验证 END
		}
		// 如果有问题数据，则提交失败
		if (errorList.size() > 0) {
			submitResult.setSuccess(false);
			// Errors are joined as bullet-prefixed lines separated by HTML line breaks.
			String errMessage = "";
			for (String em : errorList) {
				errMessage += "● " + em + "<br/>";
			}
			submitResult.setMessage(errMessage);
		}

		// The import is marked finished only on this path; early returns report through
		// isImportError instead.
		ReadinStatusAssist.finishImport(importKey);
		return submitResult;
	}

	/**
	 * 创建导入模板
	 * 
	 * @param dirInfo
	 *            目录信息
	 * @param out
	 *            写入的模板
	 */
	@Override
	public void createInportModel(AbstractDirInfo dirInfo, OutputStream out) {
	}

	/**
	 * 验证文件是否可以用于当前的目录信息
	 * 
	 * @param sheet
	 *            工作簿上的表
	 * @param dirInfo
	 *            目录信息
	 * @param firstRowCellVal
	 *            第一行单元格的值
	 * @param codeRow
	 *            包含目录编号的行
	 * @param codeRowNum
	 *            表示目录编号的所在行的行号
	 * @param dataCellIndexs
	 *            存储要读取的单元格对应的列索引的List对象
	 * @param cellFieldMap
	 *            存储字段名称对应的列和字段对象的映射关系的Map对象
	 * @param map
	 *            存储字段名称对应的字段对象的映射关系的Map对象
	 * @return 文件中找到的目录字段集合
	 * @throws Exception
	 */
	private Set<AbstractDirItem> valideFile(Sheet sheet, String firstRowCellVal, Row codeRow,
			int codeRowNum, AbstractDirInfo dirInfo, List<Integer> dataCellIndexs,
			Map<Integer, AbstractDirItem> cellFieldMap, HashMap<String, AbstractDirItem> map)
			throws Exception {
		// Collects every directory item matched by a header column, while the column positions are
		// handed back through dataCellIndexs and cellFieldMap.
		Set<AbstractDirItem> authItems = new HashSet<AbstractDirItem>();

		// 若导入的目录信息与当前的目录对象ID不一致，则导入失败
		if (firstRowCellVal == null || (firstRowCellVal.indexOf(dirInfo.getDirCode()) == -1)) {
			// The code row's first cell must contain the directory's code as a substring; a null
			// cell value also fails.
			throw new Exception("上传的Excel表格中的目录编号与当前打开的目录的编号不一致！");
		}

		// 验证第二行的字段名称是否对应
		int firstRowNum = codeRowNum + 1;
		// The header row is the one directly after the code row.
		Row firstRow = sheet.getRow(firstRowNum);

		// 遍历该行的所有单元格，判断单元格的值是否与目录字段的字段名称一致
		Iterator<Cell> iFirstRowCells = firstRow.cellIterator();
		while (iFirstRowCells.hasNext()) {
			Cell cell = iFirstRowCells.next();
			String cellValue = cell.getStringCellValue();
			if (StringUtils.isNotBlank(cellValue)) {
				// Blank header cells are skipped, and a header with no matching field leaves its
				// column out of both collections.
				AbstractDirItem f = map.get(cellValue.trim().toUpperCase());
				if (f != null) {
					dataCellIndexs.add(cell.getColumnIndex());
					cellFieldMap.put(cell.getColumnIndex(), f);
					authItems.add(f);
				}
			}
		}

		return authItems;
	}
}
