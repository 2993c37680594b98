/*
 * Reads one sheet of an .xlsx file with POI's streaming SAX reader, so rows are never all in
 * memory at once. processOneSheet opens the package read-only and parses the sheet twice. The
 * first parse, with RowCounter, sets the shared total field. The second feeds cells through
 * XSSFSheetXMLHandler into RowHandler, which hands each row that has cells to the subclass's
 * optRows, while DateFormatter rewrites date-formatted numbers. processComment opens the package
 * on its own and returns the sheet's comment texts. Both find the sheet through openSheet and end
 * with revert, which closes the package without saving.
 */
package com.ixvera.component.imp.excel.xls2007;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.util.SAXHelper;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler.SheetContentsHandler;
import org.apache.poi.xssf.model.CommentsTable;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.ixvera.framework.utils.DateTimeUtils;

/**
 * 以事件（SAX）方式逐行读取2007版本的Excel文件，避免大文件一次载入内存
 * 
 */
public abstract class XxlsAbstract {

	// 当前sheet最后一行的行号，从0开始（同Sheet.getLastRowNum()，DirXxlsImport以total-3为数据条数）
	protected Integer total = 0;

	/**
	 * 处理一行数据
	 * 
	 * @param sheetIndex
	 *            sheet的序号，从1开始
	 * @param curRow
	 *            行号，从1开始
	 * @param rowMap
	 *            列号(从1开始，升序)——单元格显示值，空单元格不在其中
	 */
	public abstract void optRows(int sheetIndex, int curRow, Map<Integer, String> rowMap) throws SQLException;

	/**
	 * 取得sheet中的全部批注，按先行后列的顺序
	 * 
	 * @param filePath
	 *            Excel文件路径
	 * @param sheetIndex
	 *            sheet的序号，从1开始
	 */
	public List<String> processComment(String filePath, int sheetIndex) throws Exception {
		List<String> comments = new ArrayList<String>();
		OPCPackage pkg = OPCPackage.open(filePath, PackageAccess.READ);
		try {
			XSSFReader.SheetIterator sheets = (XSSFReader.SheetIterator) new XSSFReader(pkg).getSheetsData();
			// The stream is opened and closed only to move the iterator onto the sheet, because
			// getSheetComments reports on the sheet last returned by next().
			openSheet(sheets, sheetIndex).close();
			CommentsTable commentsTable = sheets.getSheetComments();
			if (commentsTable != null) {
				// CellAddress按先行后列排序
				Map<CellAddress, XSSFComment> commentMap = new TreeMap<CellAddress, XSSFComment>(
						commentsTable.getCellComments());
				for (XSSFComment comment : commentMap.values()) {
					// A comment with no text still adds an empty string, so the list keeps one
					// entry per commented cell.
					comments.add(comment.getString() == null ? "" : comment.getString().getString());
				}
			}
		} finally {
			// revert closes the package without writing anything back, which suits a package
			// opened for reading.
			pkg.revert();
		}
		return comments;
	}

	/**
	 * 逐行读取sheet，每行（有内容的行）调用一次optRows
	 * 
	 * @param filePath
	 *            Excel文件路径
	 * @param sheetIndex
	 *            sheet的序号，从1开始
	 */
	public void processOneSheet(String filePath, int sheetIndex) throws Exception {
		OPCPackage pkg = OPCPackage.open(filePath, PackageAccess.READ);
		try {
			XSSFReader reader = new XSSFReader(pkg);
			ReadOnlySharedStringsTable strings = new ReadOnlySharedStringsTable(pkg);
			StylesTable styles = reader.getStylesTable();

			// 先取得最后一行的行号
			InputStream sheet = openSheet((XSSFReader.SheetIterator) reader.getSheetsData(), sheetIndex);
			try {
				RowCounter counter = new RowCounter();
				XMLReader parser = SAXHelper.newXMLReader();
				parser.setContentHandler(counter);
				parser.parse(new InputSource(sheet));
				// RowCounter yields the 1-based number of the last row element, so subtracting one
				// gives a 0-based index; a last row r="12" gives total 11, and a sheet with no
				// rows gives -1.
				total = counter.count - 1;
			} finally {
				sheet.close();
			}

			// 再逐行读取数据，单元格取Excel中显示的值，日期单元格除外
			sheet = openSheet((XSSFReader.SheetIterator) reader.getSheetsData(), sheetIndex);
			try {
				XMLReader parser = SAXHelper.newXMLReader();
				parser.setContentHandler(new XSSFSheetXMLHandler(styles, strings, new RowHandler(sheetIndex),
						new DateFormatter(), false));
				parser.parse(new InputSource(sheet));
			} catch (RowException e) {
				// RowException only ever wraps the SQLException from optRows, so unwrapping it
				// gives callers back the checked exception they expect.
				throw (SQLException) e.getCause();
			} finally {
				sheet.close();
			}
		} finally {
			pkg.revert();
		}
	}

	/**
	 * 定位到第sheetIndex个sheet（从1开始），返回其内容流
	 */
	private InputStream openSheet(XSSFReader.SheetIterator sheets, int sheetIndex) throws Exception {
		// Sheets are counted from 1 in workbook order, and each stream passed over is closed
		// before moving on.
		for (int i = 1; sheets.hasNext(); i++) {
			InputStream in = sheets.next();
			if (i == sheetIndex) {
				return in;
			}
			in.close();
		}
		// Reached when the sheets run out, and also for any index of zero or below, since the
		// counter starts at 1.
		throw new IllegalArgumentException("Excel文件中没有第" + sheetIndex + "个sheet");
	}

	/**
	 * 收集一行的单元格，行结束时交给optRows
	 */
	private class RowHandler implements SheetContentsHandler {

		private int sheetIndex;
		private Map<Integer, String> rowMap;
		/**
		 * 1-based column of the previous cell in the current row, used when a cell has no
		 * reference.
		 */
		private int lastCol;

		RowHandler(int sheetIndex) {
			this.sheetIndex = sheetIndex;
		}

		@Override
		public void startRow(int rowNum) {
			// A new TreeMap per row keeps columns ascending and leaves the map already given to
			// optRows untouched.
			rowMap = new TreeMap<Integer, String>();
			lastCol = 0;
		}

		@Override
		public void cell(String cellReference, String formattedValue, XSSFComment comment) {
			// 列号从1开始；缺少r属性时按上一列顺延
			lastCol = cellReference == null ? lastCol + 1 : new CellAddress(cellReference).getColumn() + 1;
			rowMap.put(lastCol, formattedValue);
		}

		@Override
		public void endRow(int rowNum) {
			// A row element that reported no cells is dropped, so optRows only sees rows with
			// content.
			if (rowMap.isEmpty()) {
				return;
			}
			try {
				// The handler's row numbers are 0-based, so one is added to meet the 1-based
				// contract of optRows.
				optRows(sheetIndex, rowNum + 1, rowMap);
			} catch (SQLException e) {
				// SheetContentsHandler callbacks cannot throw checked exceptions, so the
				// SQLException leaves the parse wrapped and is unwrapped in processOneSheet.
				throw new RowException(e);
			}
		}

		@Override
		public void headerFooter(String text, boolean isHeader, String tagName) {
		}
	}

	/**
	 * 日期格式的数字单元格不取显示值（如m/d/yy），取yyyy-MM-dd，格式带时间的取yyyy-MM-dd HH:mm:ss
	 */
	private static class DateFormatter extends DataFormatter {

		@Override
		public String formatRawCellContents(double value, int formatIndex, String formatString) {
			// Only numbers that are both date-formatted and within Excel's valid date range are
			// rewritten; everything else keeps POI's usual display text.
			if (DateUtil.isADateFormat(formatIndex, formatString) && DateUtil.isValidExcelDate(value)) {
				// An h or s anywhere in the format, in either case, marks a time part: m/d/yy
				// gives yyyy-MM-dd, while m/d/yy h:mm gives yyyy-MM-dd HH:mm:ss.
				String pattern = formatString.toLowerCase().matches(".*[hs].*") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
				return DateTimeUtils.format(DateUtil.getJavaDate(value), pattern);
			}
			return super.formatRawCellContents(value, formatIndex, formatString);
		}
	}

	/**
	 * 取得sheet中最后一个row节点的行号（从1开始），没有r属性的row节点按上一行顺延
	 */
	private static class RowCounter extends DefaultHandler {

		private int count;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if ("row".equals(localName)) {
				String r = attributes.getValue("r");
				// The r attribute is used whenever present, so skipped empty rows still count:
				// rows r=1 and r=5 followed by one with no r leave count 6.
				count = r == null ? count + 1 : Integer.parseInt(r);
			}
		}
	}

	/**
	 * 在SAX回调中传递optRows抛出的SQLException
	 */
	private static class RowException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		RowException(SQLException e) {
			super(e);
		}
	}
}
