/*
 * Converts one spreadsheet cell to a trimmed string, guided by a directory item's field type and
 * data format. Numeric cells of the date field type are read as date serials and formatted; all
 * other cells are forced to string and read as text.
 */
package com.ixvera.component.utils;

import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.framework.utils.DateTimeUtils;
import com.ixvera.query.utils.TypeHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;

public class ExcelUtils {

	/**
	 * 取单元格的值（这里——如果是日期类型，因为excel日期类型的问题，要先取double值，然后转换日期类型，太坑了）
	 */
	public static String getCellValue(Cell cell, AbstractDirItem dirItem) throws ParseException {
		String cellValue = "";
		// A null item returns an empty string and leaves the cell untouched.
		if (dirItem == null) {
			return cellValue;
		}

		// 日期类型
		if ("013007003".equals(dirItem.getFieldType()) && Cell.CELL_TYPE_NUMERIC == cell.getCellType()) {
			double value = cell.getNumericCellValue();
			Date date = DateUtil.getJavaDate(value);
			if (date != null) {
				Calendar calendar = Calendar.getInstance();
				int nowYear = calendar.get(Calendar.YEAR);
				calendar.setTime(date);
				int year = calendar.get(Calendar.YEAR);
				// A serial more than 90 years from the current year is not taken as a date, so the
				// cell is re-read as text and parsed.
				if (year - nowYear < -90 || year - nowYear > 90) {
					cell.setCellType(Cell.CELL_TYPE_STRING);
					cellValue = cell.getStringCellValue();
					date = TypeHelper.toDate(cellValue);
				}
				if ("013008003".equals(dirItem.getDataFormat())) {
					cellValue = DateTimeUtils.format(date, "yyyy-MM-dd");
				} else {
					cellValue = DateTimeUtils.format(date, "yyyy-MM-dd HH:mm:ss");
				}
			} else {
				cellValue = String.valueOf(value);
			}
		} else {
			// This changes the cell's type in place.
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cellValue = cell.getStringCellValue();
		}
		if (cellValue != null) {
			cellValue = cellValue.trim();
		} else {
			cellValue = "";
		}

		return cellValue;
	}

}
