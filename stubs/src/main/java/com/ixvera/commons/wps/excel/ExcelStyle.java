/* Stand-in for the platform's ExcelStyle: POI usermodel, "xls" as HSSF and "xlsx" as XSSF. */
package com.ixvera.commons.wps.excel;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelStyle {

	private static boolean isXlsx(String fileType) {
		return "xlsx".equalsIgnoreCase(fileType);
	}

	/**
	 * 创建工作簿：in为null时新建，否则读取；fileType为"xlsx"时用XSSF，其余用HSSF
	 */
	public static Workbook createWorkbook(InputStream in, String fileType) throws IOException {
		if (isXlsx(fileType)) {
			return in == null ? new XSSFWorkbook() : new XSSFWorkbook(in);
		}
		return in == null ? new HSSFWorkbook() : new HSSFWorkbook(in);
	}

	/**
	 * 读取Excel 2003(.xls)工作簿
	 */
	public static Workbook createWorkbook2003(InputStream in) throws IOException {
		return new HSSFWorkbook(in);
	}

	/**
	 * 创建单元格样式
	 * 
	 * @param align
	 *            "center"居中，其余左对齐
	 */
	public static CellStyle createCellStyle(Workbook wb, String fontName, int fontSize, boolean bold, String align) {
		Font font = wb.createFont();
		font.setFontName(fontName);
		font.setFontHeightInPoints((short) fontSize);
		font.setBold(bold);

		CellStyle cs = wb.createCellStyle();
		cs.setFont(font);
		cs.setAlignment("center".equalsIgnoreCase(align) ? HorizontalAlignment.CENTER : HorizontalAlignment.LEFT);
		return cs;
	}

	/**
	 * 创建单元格批注（由调用方通过cell.setCellComment挂到单元格上）
	 */
	public static Comment createCellComment(Sheet sheet, Cell cell, String text, String fileType) {
		Drawing<?> drawing = sheet.getDrawingPatriarch();
		if (drawing == null) {
			drawing = sheet.createDrawingPatriarch();
		}
		CreationHelper helper = sheet.getWorkbook().getCreationHelper();
		ClientAnchor anchor = helper.createClientAnchor();
		anchor.setCol1(cell.getColumnIndex() + 1);
		anchor.setCol2(cell.getColumnIndex() + 4);
		anchor.setRow1(cell.getRowIndex());
		anchor.setRow2(cell.getRowIndex() + 4);

		Comment comment = drawing.createCellComment(anchor);
		comment.setString(helper.createRichTextString(text));
		return comment;
	}

	/**
	 * 创建富文本字符串
	 */
	public static RichTextString createRichText(String text, String fileType) {
		if (isXlsx(fileType)) {
			return new XSSFRichTextString(text);
		}
		return new HSSFRichTextString(text);
	}
}
