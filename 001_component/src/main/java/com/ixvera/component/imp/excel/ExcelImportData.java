/*
 * Shared Excel support for the directory import classes. createInportModel writes a blank template
 * for a directory, and getDirInfoByFile and setRowValue read back what that template holds. The
 * template puts the directory code in row 0, with the directory ID in a cell comment. Row 1 holds
 * the directory name, row 2 the source and upload frequency, and row 3 one header cell per
 * editable item, whose comment holds the item code. Subclasses parse the header comments to map
 * columns to items, then call setRowValue for each data row.
 */
package com.ixvera.component.imp.excel;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.commons.wps.excel.ExcelStyle;
import com.ixvera.component.imp.ImportData;
import com.ixvera.component.utils.ExcelUtils;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.enums.ZygxEnums;
import com.ixvera.dirInfo.holder.DirItemHolder;
import com.ixvera.dirInfo.holder.ParseDirItemElement;
import com.ixvera.dirInfo.queryApi.DirInfoQueryApi;
import com.ixvera.framework.utils.StringUtils;
import com.ixvera.platform.dict.service.DictService;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public abstract class ExcelImportData extends ImportData
{

	/**
	 * Turns the directory's provide-cycle code into the display name shown in row 2 of the
	 * template.
	 */
	private DictService dictService;
	
	protected void createInportModel(AbstractDirInfo dirInfo, OutputStream out, String fileType)
	{
		try
		{
			Workbook wb = null;
			try
			{
				// fileType selects the workbook format; the 2003 subclass passes "xls".
				wb = ExcelStyle.createWorkbook(null, fileType);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			CellStyle cs = ExcelStyle.createCellStyle(wb, "黑体", 10, true,
					"center");
			cs.setBorderBottom(CellStyle.BORDER_THIN);
			cs.setBorderLeft(CellStyle.BORDER_THIN);
			cs.setBorderRight(CellStyle.BORDER_THIN);
			cs.setBorderTop(CellStyle.BORDER_THIN);
			
			Font redFont = wb.createFont();
			redFont.setFontName("黑体");
			redFont.setFontHeightInPoints((short)10);
			redFont.setColor(Font.COLOR_RED);
			
			Sheet sheet = wb.createSheet();
			// Freezes the first four rows (title block and header) so they stay in view while
			// scrolling through data.
			sheet.createFreezePane(0, 4);
			Row row = sheet.createRow(3);
			row.setHeightInPoints(20);
			Cell cell = null;

			Map<Integer, AbstractDirItem> cellFieldMap = new HashMap<Integer, AbstractDirItem>();
			TreeSet<AbstractDirItem> dirItems = DirItemHolder.getSortDirItem(dirInfo.getAbstractDirItems());
			Iterator<AbstractDirItem> it = dirItems.iterator();
			// The default column style is set for as many columns as there are items, including
			// items later skipped as not editable.
			for (int k = 0; k < dirItems.size(); k++)
			{
				sheet.setDefaultColumnStyle(k, 
						ExcelStyle.createCellStyle(wb, "黑体", 10, false, "center"));
			}
			int index = 0;
			while (it.hasNext())
			{
				AbstractDirItem dirItem = it.next();
				
				// Only items whose isEdit is "1" get a column, so index counts editable items and
				// can be smaller than the item count.
				if (!"1".equals(dirItem.getIsEdit()))
				{
					continue;
				}
				cell = row.createCell(index);
				cell.setCellType(Cell.CELL_TYPE_STRING);
				cell.setCellStyle(cs);
				String fieldname = dirItem.getItemName();
				if (StringUtils.isNotBlank(dirItem.getUnit()))
				{
					fieldname += "(" + dirItem.getUnit() + ")";

				}
				// Any non-null isRequired other than "0" makes the header red, matching the
				// "红色为必填项" note in row 2.
				if ((dirItem.getIsRequired() != null) && !dirItem.getIsRequired().equals("0"))
				{
					RichTextString rtString = ExcelStyle.createRichText(fieldname, fileType);
					rtString.applyFont(redFont);
					
					cell.setCellValue(rtString);
				}
				else
				{
					cell.setCellValue(fieldname);
				}

				// The code is followed by a line break because the importer reads the code up to
				// the first "\n" after "编号：".
				String comment = "编号：" + dirItem.getItemCode()  + "\n";
				comment += "说明："+ (dirItem.getItemRemark()==null?"":dirItem.getItemRemark());
				cell.setCellComment(ExcelStyle.createCellComment(sheet, cell, comment, fileType));

				cellFieldMap.put(index, dirItem);
				// Column width is in 1/256ths of a character, so 7500 is about 29 characters.
				sheet.setColumnWidth(index, (2*3750));
				
				index++;
			}

			// Rows 0 to 2 are merged across the same columns as the header row, from 0 to index -
			// 1.
			sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, index - 1));
			sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, index - 1));
			sheet.addMergedRegion(new CellRangeAddress(2, 2, 0, index - 1));

			cs = ExcelStyle.createCellStyle(wb, "宋体", 10, false, "left");
			row = sheet.createRow(0);
			cell = row.createCell(0);
			cell.setCellStyle(cs);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue("目录编号：" + dirInfo.getDirCode());
			// The importer strips the "目录ID：" prefix from this comment and compares the rest with
			// the open directory's ID.
			cell.setCellComment(ExcelStyle.createCellComment(sheet, cell, "目录ID：" + dirInfo.getId(), fileType));

			
			row = sheet.createRow(2);
			cell = row.createCell(0);
			cell.setCellStyle(cs);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue("数据来源："+ dirInfo.getOrgName() + "   数据上传频率：" + dictService.getDictNameByCode(dirInfo.getProvideCycle())+"  (红色为必填项)");

			cs = ExcelStyle.createCellStyle(wb, "宋体", 18, true, "center");
			row = sheet.createRow(1);
			row.setHeightInPoints(24);
			cell = row.createCell(0);
			cell.setCellStyle(cs);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(dirInfo.getDirName());

			wb.write(out);
		}
		catch (Exception e)
		{
			// Any failure, including one while writing to out, is rethrown unchecked with the
			// template error message.
			throw new RuntimeException("创建Excel模板出错！", e);
		}
	}

	/**
	 * Strips the "目录编号：" label from the code cell text and looks the directory up, with its items,
	 * by the remaining code; blank text returns null without a lookup.
	 */
	protected AbstractDirInfo getDirInfoByFile(String firstRowCellVal)
	{

		AbstractDirInfo dirInfo = null;
		if (StringUtils.isNotBlank(firstRowCellVal))
		{
			String dirCode = firstRowCellVal.replaceAll("目录编号：", "");
			dirInfo = this.dirInfoQueryApi.getDirInfoByCode(dirCode,ZygxEnums.dirItems);
		}

		return dirInfo;
	}

	/**
	 * Builds one row's field map: audit columns from the user, a fixed INSERTTYPE and
	 * AUDIT_STATUS, then each mapped column's value keyed by its item's field name. Columns whose
	 * cell is absent are left out of the map rather than set to empty.
	 */
	protected Map<String, Object> setRowValue(AbstractDirInfo dirInfo, UserInfo userInfo, List<Integer> dataCellIndexs,
			Map<Integer, AbstractDirItem> cellFieldMap, Row row)
	{

		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("EDITUSER", userInfo.getUserName());
		dataMap.put("EDITUSER_ID", userInfo.getUserId());
		dataMap.put("EDITDEPT", userInfo.getOrgName());
		dataMap.put("EDITDEPT_ID", userInfo.getOrgId());
		dataMap.put("INSERTTYPE", 0);
		dataMap.put("AUDIT_STATUS", "013030000");
		
		int len = dataCellIndexs.size();
		for (int s = 0; s < len; s++) {			
			int i = dataCellIndexs.get(s);
			Cell cell = row.getCell(i);
			AbstractDirItem dataField = cellFieldMap.get(i);

			if (dataField != null)
			{
				String cellValue = "";
				if (cell != null)
				{
					try
					{
						// Formatting depends on the item; a ParseException falls back to the
						// cell's raw text.
						cellValue = ExcelUtils.getCellValue(cell, dataField);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
						cellValue = cell.toString();
					}
					
					if (cellValue == null)
					{
						cellValue = "";
					}
					cellValue = cellValue.trim();
					if (ParseDirItemElement.isFile(dataField))
					{
					}

					if (ParseDirItemElement.isDict(dataField))
					{
						// Full-width commas in dictionary values become ASCII commas, so "a，b" is
						// stored as "a,b".
						cellValue = cellValue.replaceAll("，", ",");
					}

					dataMap.put(dataField.getFieldName(), cellValue);
				}
			
			}
		}
		

		return dataMap;
	}

	/**
	 * dirInfoQueryApi is inherited from ImportData; this accessor pair exposes the inherited
	 * field.
	 */
	public DirInfoQueryApi getDirInfoQueryApi()
	{
		return dirInfoQueryApi;
	}

	public void setDirInfoQueryApi(DirInfoQueryApi dirInfoQueryApi)
	{
		this.dirInfoQueryApi = dirInfoQueryApi;
	}

	public DictService getDictService()
	{
		return dictService;
	}

	public void setDictService(DictService dictService)
	{
		this.dictService = dictService;
	}

}
