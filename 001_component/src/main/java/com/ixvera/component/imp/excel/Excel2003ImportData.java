/*
 * Imports rows from an .xls workbook built from the template written by ExcelImportData into a
 * directory's data store, reporting progress under the import key through ReadinStatusAssist.
 * importData opens the first sheet and finds the directory-code row. It then calls valideFile to
 * check the directory code and the directory ID held in a comment, and to map header columns to
 * directory items by the codes in their cell comments. Each later row becomes a field map through
 * setRowValue, is validated, and is saved through saveDataApi in batches of 1000. A failing batch
 * is retried row by row to collect per-row error messages.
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
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.stereotype.Service;

/** 
 * 类说明：Excel2003导入数据实现类
 */
@Service("excel2003ImportData")
public class Excel2003ImportData extends ExcelImportData
{
	private Logger logger = Logger.getLogger(this.getClass());

	@Override
	public SubmitResult importData(AbstractDirInfo dirInfo, String filePath, UserInfo userInfo, String importKey)
	{
		// Insert and update counts build up on this result across all batches; success is set to
		// false only on an early failure or when any row errors.
		SubmitResult submitResult = new SubmitResult();
		
		ReadinStatusAssist.getReadinStatus(importKey); 
		
		FileInputStream fin = null;
		Workbook wb = null;
		File file = new File(filePath);
		
		try
		{
			fin = new FileInputStream(file);
			wb = ExcelStyle.createWorkbook2003(fin);
		}
		catch (IOException e1)
		{
			ReadinStatusAssist.isImportError(importKey, "上传的文件解析错误！");	
			e1.printStackTrace();
			submitResult.setSuccess(false);
			submitResult.setMessage("上传的文件解析错误," + e1.getMessage());
			return submitResult;
		}
		
		Sheet sheet = wb.getSheetAt(0);
		int codeRowNum = sheet.getFirstRowNum();
		Row codeRow = sheet.getRow(codeRowNum);
		// A first row with no cells (getFirstCellNum is -1) is removed so the next row becomes the
		// directory-code row; only one such leading empty row is skipped.
		if (codeRow.getFirstCellNum() == -1) {
			sheet.removeRow(codeRow);
			codeRowNum = sheet.getFirstRowNum();
			codeRow = sheet.getRow(codeRowNum);
		}
		// Cell 0 holds the text "目录编号：<code>". It is used to look up the directory when none was
		// passed, and then to check the sheet against that directory.
		String firstRowCellVal = codeRow.getCell(0).getStringCellValue();
		if (dirInfo == null)
			dirInfo = this.getDirInfoByFile(firstRowCellVal);
		if (dirInfo == null)
		{
			ReadinStatusAssist.isImportError(importKey, "没有相应的目录信息！");	
			submitResult.setSuccess(false);
			submitResult.setMessage("没有相应的目录信息！");
			return submitResult;
		}
		
		// Item codes are trimmed as keys so they match the trimmed codes read from header
		// comments.
		HashMap<String, AbstractDirItem> map = new HashMap<String, AbstractDirItem>();
		Set<AbstractDirItem> dirItems = dirInfo.getAbstractDirItems();
		Iterator<AbstractDirItem> iter = dirItems.iterator();
		while (iter.hasNext())
		{
			AbstractDirItem dirItem = iter.next();
			map.put(dirItem.getItemCode().trim(), dirItem);
		}
		
		Map<Integer, AbstractDirItem> cellFieldMap = new HashMap<Integer, AbstractDirItem>();
		List<Integer> dataCellIndexs = new ArrayList<Integer>();
		
		try
		{
			// Fills dataCellIndexs and cellFieldMap with the header columns that name a known
			// item; any mismatch stops the import and appends the exception's message.
			valideFile(sheet, firstRowCellVal, codeRow, codeRowNum, dirInfo, dataCellIndexs, cellFieldMap, map);
		}
		catch(Exception e)
		{
			ReadinStatusAssist.isImportError(importKey, "导入失败，导入的文件格式错误");	
			submitResult.setSuccess(false);
			submitResult.setMessage("导入失败，导入的文件格式错误," + e.getMessage());
			return submitResult;
		}
		// Data starts on the row after this header row, which sits three rows below the code row.
		Integer firstRowNum = sheet.getFirstRowNum() + 3;// 目录编号行之后第三行为数据项标题行
		Integer totalRowNum = sheet.getPhysicalNumberOfRows();// 得到excel的总记录条数
		Long tranCount = 0L ;
		// Expected data rows are the physical rows minus the rows up to and including the header.
		// For example, code row 0, header row 3 and data rows 4 to 103 give 104 + 0 - 3 - 1 = 100.
		Long total = new Long(totalRowNum + sheet.getFirstRowNum() - firstRowNum - 1);
		
		
		ReadinStatusAssist.setInitImportNum(importKey, total.intValue());
		List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();		
		Map<String,Object> dataMap = null;
		List<String> errorList = new ArrayList<String>();
		for (int m = firstRowNum + 1; m <= sheet.getLastRowNum(); m++) {
			Row row = sheet.getRow(m);
			// Null (never written) rows are skipped and do not count toward tranCount.
			if (row != null && row.getRowNum() > firstRowNum) {
				dataMap = this.setRowValue(dirInfo, userInfo, dataCellIndexs,cellFieldMap, row);
				Map<String, List<PluginConfig>> pluginConfigMap = this.getPluginConfigListMap(dirInfo);
				DirDataValidator.validData(dataMap, dirItems, dirInfo, this.pluginConfigQueryApi, pluginConfigMap);
				dataList.add(dataMap);
				++tranCount;
				// Saves each full batch of 1000 rows, and the remaining partial batch when the row
				// just read is the sheet's last row.
				if (tranCount%1000==0 || m==sheet.getLastRowNum()) {
					ReadinStatusAssist.setDataImportNum(importKey, tranCount.intValue());
					try {
						SaveResult saveResult = this.saveDataApi.saveOrUpdateDirInfoData(dirInfo, dataList, true, userInfo, null);
						submitResult.setInsertCount(submitResult.getInsertCount() + saveResult.getSaveCount());
						submitResult.setUpdateCount(submitResult.getUpdateCount() + saveResult.getUpdateCount());
						
					} catch (Exception e) {
						List<Map<String,Object>> oneList = new ArrayList<Map<String,Object>>();
						Long i = 1L;
						// i is the 1-based sheet row of the batch's first entry, counted from the
						// header as if every data row were present. With header row 3, tranCount
						// 1000 gives 0 + 2 + 3 = 5 (row index 4), and tranCount 1250 gives 1000 +
						// 2 + 3 = 1005.
						if (tranCount % 1000 == 0) {
							i = tranCount - 1000 + 2 + firstRowNum;
						}else {
							i = tranCount / 1000 * 1000 + 2 + firstRowNum;
						}
						// Saving one row at a time isolates the failing rows; rows that do save
						// still add to the counts.
						for (Map<String,Object> dataOne : dataList) {
							try {
								oneList.add(dataOne);
								SaveResult saveResult = this.saveDataApi.saveOrUpdateDirInfoData(dirInfo, oneList, true, userInfo,null);
								submitResult.setInsertCount(submitResult.getInsertCount() + saveResult.getSaveCount());
								submitResult.setUpdateCount(submitResult.getUpdateCount() + saveResult.getUpdateCount());
							} catch (Exception ex) {
								logger.error(ex.getMessage());
								// Up to ten row messages are kept. Adding the tenth appends a
								// closing notice, which raises the size to 11, so later errors are
								// only logged.
								if (errorList.size() < 11) {
									String message = "数据导入到第" + i + "行出错";
									// For Spring's UncategorizedSQLException, ExceptionUtils
									// builds the message from the directory and the SQL error;
									// other exceptions have their own message appended.
									if (ex instanceof UncategorizedSQLException) {
										message = ExceptionUtils.getSQLMessage(dirInfo, message, ex);
									}else {
										message += "," + ex.getMessage();
									}
									errorList.add(message);
								}
								if (errorList.size() == 10) {
									errorList.add("后面还有数据存在问题，请仔细检查数据格式！");
								}
							}finally{								
								// Clearing oneList and advancing i in finally keeps each retry to
								// one row and keeps the row number in step even when a save fails.
								oneList.clear();
								i++;
							}
						}
					}finally{
						// The batch is cleared after both a successful save and a retry pass, so
						// the next batch starts empty.
						dataList.clear();
					}
					System.out.println("导入数据数量：" + tranCount);
				}
			}
		}
		
		// Messages are joined as bullet lines separated by HTML <br/> tags.
		if (errorList.size() > 0) {
			submitResult.setSuccess(false);
			String errMessage = "";
			for (String em : errorList) {
				errMessage += "● " + em + "<br/>";
			}
			submitResult.setMessage(errMessage);
		}
		// Only this path marks the import finished; the early returns report through isImportError
		// instead.
		ReadinStatusAssist.finishImport(importKey);
		return submitResult;
		
	}
	
	@Override
	public void createInportModel(AbstractDirInfo dirInfo, OutputStream out)
	{
		// The 2003 template uses the xls workbook type.
		this.createInportModel(dirInfo, out,"xls");
	}
	
	/**
	 * Checks that the sheet came from this directory's template. The code cell must contain the
	 * directory code, and its comment, minus the "目录ID：" prefix, must equal the directory ID. It
	 * then reads the header row's cell comments; columns with no comment, or with a code not in
	 * map, are ignored. Returns the matched items.
	 */
	private Set<AbstractDirItem> valideFile(Sheet sheet, String firstRowCellVal,Row codeRow,int codeRowNum, AbstractDirInfo dirInfo,
			List<Integer> dataCellIndexs,  Map<Integer, AbstractDirItem> cellFieldMap, HashMap<String, AbstractDirItem> map) throws Exception
	{
		Set<AbstractDirItem> authItems = new HashSet<AbstractDirItem>();
		if (firstRowCellVal != null && firstRowCellVal.indexOf(dirInfo.getDirCode()) != -1)
		{
			Comment firstRowCellComment = codeRow.getCell(0).getCellComment();
			if (firstRowCellComment != null && firstRowCellComment.getString()
					.getString().replaceFirst("目录ID：", "").trim().equals(dirInfo.getId().toString()))
			{
				int firstRowNum = codeRowNum + 3;// 目录编号行之后第三行为数据项标题行
				Row firstRow = sheet.getRow(firstRowNum);					
				Iterator<Cell> iFirstRowCells = firstRow.cellIterator();

				while (iFirstRowCells.hasNext())
				{
					Cell cell = iFirstRowCells.next();
					Comment comment = cell.getCellComment();
					if (comment != null)
					{
						String sCmt = comment.getString().getString(), sCode = null;
						try
						{
							// The code runs from just after the three-character "编号：" up to the
							// next line break, as the template writes it. For example,
							// "编号：NAME\n说明：x" gives "NAME". Without that line break, substring
							// throws, and the error is reported as an outdated template.
							int iStart = sCmt.indexOf("编号：") + 3;
							sCode = sCmt.substring(iStart, sCmt.indexOf("\n", iStart));
						}
						catch (Exception e)
						{
							throw new Exception("目录信息已经更新，请重新下载Excel模板再上传数据！");
						}
						if (sCode != null)
						{
							AbstractDirItem f = map.get(sCode.trim());
							if (f != null)
							{
								dataCellIndexs.add(cell.getColumnIndex());
								cellFieldMap.put(cell.getColumnIndex(), f);
								authItems.add(f);
							}
						}
					}
				}
			}
			else
			{
				throw new Exception("目录信息已经更新，请重新下载Excel模板再上传数据！");
			}
		}else
		{
			throw new Exception("上传的Excel表格中的目录编号与当前打开的目录的编号不一致！");
		}
		return authItems;
	}

}
