/*
 * Imports filled templates into each directory's _TEMP table and checks the templates, files that
 * are refused, row validation and the import status. Each test builds its own directory with dir
 * and writes a template for the chosen type. Some tests edit the template header to imitate
 * out-of-date or foreign files before records are appended. Each import uses a fresh status key.
 * Plugins registered as singletons in the shared context look at the status and values during a
 * save and record what they see in the static SEEN list.
 */
package com.ixvera.component.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;
import com.ixvera.component.ComponentTestSupport;
import com.ixvera.component.imp.status.ReadinStatus;
import com.ixvera.component.imp.status.ReadinStatusAssist;
import com.ixvera.component.save.holder.SubmitResult;
import com.ixvera.component.utils.ExcelUtils;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.dirPlugIn.api.Plugin;
import com.ixvera.dirPlugIn.api.context.DirInfoPlugInContext;
import com.ixvera.dirPlugIn.api.context.DirItemPlugInContext;
import com.ixvera.dirPlugIn.entity.PluginConfig;
import com.ixvera.dirPlugIn.entity.PluginDirItem;
import com.ixvera.dirPlugIn.queryApi.DirItemPlugInQueryApi;
import com.ixvera.dirPlugIn.queryApi.PluginConfigQueryApi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;

/** 导入：模板，CSV、Excel 2003、Excel 2007 与无模板导入到 _TEMP 表，导入状态 */
public class ImportDataTest extends ComponentTestSupport {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Resource(name = "noTempExcel2003ImportData")
	private ImportData noTemp;

	@Resource(name = "dirItemPlugInQueryApi")
	private DirItemPlugInQueryApi itemPlugIns;

	@Resource(name = "pluginConfigQueryApi")
	private PluginConfigQueryApi configs;

	@Autowired
	private ConfigurableApplicationContext context;

	/**
	 * Static because the plugins read it during a save; imp sets a new nanoTime-based key for
	 * every import.
	 */
	private static String key;

	/** 保存时看到的导入状态：总数 已完成 */
	static final List<String> SEEN = new ArrayList<String>();

	/**
	 * Records the status total and finished flag each time the item it is bound to is processed,
	 * so the test can see the status mid-import.
	 */
	public static class StatusProbe extends Plugin {
		public void execute(DirInfoPlugInContext c) {
		}

		public void execute(DirItemPlugInContext c) {
			ReadinStatus s = ReadinStatusAssist.getExistReadinStatus(key);
			SEEN.add(s.getImportDataTotal() + " " + s.isImportFinished());
		}
	}

	/** 业务主键 CODE、日期 BIZDATE、整数 AMOUNT、字典 KIND，及不可编辑的 NOTE */
	private DirInfo dir(String id) {
		DirItem code = item(id + "1", "CODE", "编号", SHORT_TEXT, 1), day = item(id + "2", "BIZDATE", "日期", DATE, 2);
		DirItem amount = item(id + "3", "AMOUNT", "数量", INTEGER, 3), note = item(id + "5", "NOTE", "备注", SHORT_TEXT, 5);
		code.setIsPk("1");
		code.setIsRequired("1");
		code.setItemRemark("业务主键");
		// With this data format the item keeps only the date, as the stored BIZDATE 2024-01-15
		// shows later.
		day.setDataFormat("013008003");
		amount.setUnit("个");
		// NOTE is not editable, so the templates leave it out, which the header assertions check.
		note.setIsEdit("0");
		DirInfo d = dirInfo(id, id + "C", id, "I_" + id, code, day, amount, dictItem(id + "4", "KIND", "类别", "013026000", "IKIND", 4), note);
		// The cycle points at the I_MONTH entry added next, whose name appears in the template's
		// source line.
		d.setProvideCycle("I_MONTH");
		dict("I_MONTH", "ICYCLE", "1", "每月");
		return d;
	}

	private static ImportData importer(String type) {
		return ImportDataFactory.createImportData(type);
	}

	private SubmitResult imp(ImportData importer, DirInfo d, String path) {
		// A fresh key per import, so status() and the plugins see only this run.
		key = "I" + System.nanoTime();
		return importer.importData(d, path, user("IU", "IORG"), key);
	}

	private String file(byte[] bytes) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), bytes);
		return f.getPath();
	}

	private byte[] template(String type, DirInfo d) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		importer(type).createInportModel(d, out);
		return out.toByteArray();
	}

	/** CSV 模板（edit 改写其两行表头）后接 javacsv 写的记录 */
	private String csv(DirInfo d, UnaryOperator<String> edit, String[]... rows) throws Exception {
		StringWriter text = new StringWriter();
		// The template is read as GBK text so edit can rewrite its header lines as a string before
		// the records are appended.
		text.write(edit.apply(new String(template("csv", d), "GBK")));
		CsvWriter w = new CsvWriter(text, ',');
		for (String[] row : rows) {
			w.writeRecord(row);
		}
		w.close();
		return file(text.toString().getBytes("GBK"));
	}

	/** Excel 模板（edit 改写其表头）后接记录 */
	private String excel(String type, DirInfo d, Consumer<Sheet> edit, Object[]... rows) throws Exception {
		Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(template(type, d)));
		edit.accept(wb.getSheetAt(0));
		return write(wb.getSheetAt(0), rows);
	}

	private String write(Sheet sheet, Object[]... rows) throws Exception {
		Workbook wb = sheet.getWorkbook();
		CellStyle date = wb.createCellStyle();
		// Dates get an m/d/yy style so the reader sees a date-formatted number rather than text.
		date.setDataFormat(wb.createDataFormat().getFormat("m/d/yy"));
		for (Object[] values : rows) {
			// New rows go after the current physical row count; with rows 1 to 4 and 9 present the
			// count is 5, so records go to rows 5 and 6 and row 9 stays after a gap.
			Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
			for (int i = 0; i < values.length; i++) {
				Cell cell = row.createCell(i);
				if (values[i] instanceof Date) {
					cell.setCellValue((Date) values[i]);
					cell.setCellStyle(date);
				} else if (values[i] instanceof Double) {
					cell.setCellValue((Double) values[i]);
				} else {
					// Any other value must be a String, such as an invalid date given as text.
					cell.setCellValue((String) values[i]);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return file(out.toByteArray());
	}

	private String row(DirInfo d, String code, String columns) {
		// concat_ws joins the columns with | and leaves out nulls, so an empty AMOUNT simply
		// disappears, as in N2|1.
		return jdbc().queryForObject("select concat_ws('|', " + columns + ") from I_" + d.getId() + "_TEMP where CODE = ?", String.class, code);
	}

	private String status() {
		ReadinStatus s = ReadinStatusAssist.getExistReadinStatus(key);
		// On success the error text is empty, which leaves a trailing space, as in "2 2 true false
		// ".
		return s.getImportDataTotal() + " " + s.getImportDataCount() + " " + s.isImportFinished() + " " + s.isImportError() + " " + s.getImportErrorInfo();
	}

	@Test
	public void templatesCarryDirectoryAndEditableItems() throws Exception {
		DirInfo d = dir("IT");
		CsvReader csv = new CsvReader(new ByteArrayInputStream(template("csv", d)), ',', Charset.forName("GBK"));
		csv.readRecord();
		// The CSV template has the directory code line, then the editable items as name:field with
		// the unit in brackets.
		assertEquals("[目录编号：ITC]", Arrays.toString(csv.getValues()));
		csv.readRecord();
		assertEquals("[编号:CODE, 日期:BIZDATE, 数量(个):AMOUNT, 类别:KIND]", Arrays.toString(csv.getValues()));
		for (String type : new String[] { "xls", "xlsx" }) {
			Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(template(type, d)));
			Sheet sheet = wb.getSheetAt(0);
			Cell a1 = sheet.getRow(0).getCell(0);
			assertEquals("目录编号：ITC 目录ID：IT", a1.getStringCellValue() + " " + a1.getCellComment().getString().getString());
			assertEquals("IT", sheet.getRow(1).getCell(0).getStringCellValue());
			assertTrue(sheet.getRow(2).getCell(0).getStringCellValue().startsWith("数据来源：测试局   数据上传频率：每月"));
			Row head = sheet.getRow(3);
			StringBuilder heads = new StringBuilder();
			for (Cell cell : head) {
				heads.append(cell.getStringCellValue()).append('=').append(cell.getCellComment().getString().getString()).append(';');
			}
			// Each header comment holds the field code and the item remark; the remark label is
			// printed even when the remark is empty.
			assertEquals(type, "编号=编号：CODE\n说明：业务主键;日期=编号：BIZDATE\n说明：;数量(个)=编号：AMOUNT\n说明：;类别=编号：KIND\n说明：;", heads.toString());
			// 必填项（编号）红字，其余不是
			RichTextString required = head.getCell(0).getRichStringCellValue();
			// xls keeps run fonts as indexes into the workbook, while xlsx returns the font
			// itself, hence the two paths.
			Font font = required instanceof HSSFRichTextString ? wb.getFontAt(((HSSFRichTextString) required).getFontAtIndex(0))
					: ((XSSFRichTextString) required).getFontAtIndex(0);
			assertEquals(type, Font.COLOR_RED, font.getColor());
			// No formatting runs means the header of a non-required item is plain.
			assertEquals(type, 0, head.getCell(1).getRichStringCellValue().numFormattingRuns());
		}
	}

	@Test
	public void importsFilledTemplatesIntoTempTable() throws Exception {
		// The shared context may already hold the probe from an earlier run.
		if (!context.containsBean("iStatusProbe")) {
			context.getBeanFactory().registerSingleton("iStatusProbe", new StatusProbe());
		}
		Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-15");
		for (String type : new String[] { "csv", "xls", "xlsx" }) {
			DirInfo d = dir("I" + type);
			PluginConfig probe = new PluginConfig();
			probe.setBeanId("iStatusProbe");
			PluginDirItem bind = new PluginDirItem();
			bind.setDirId(d.getId());
			// Bound to the CODE item, the probe runs once for each imported row.
			bind.setItemId(d.getId() + "1");
			bind.setPluginConfig(probe);
			itemPlugIns.addPluginDirItem(bind);
			// A1 is valid, with its two dictionary codes separated by a full-width comma; A2 has
			// an impossible date and a non-numeric amount.
			String path = "csv".equals(type) ? csv(d, t -> t, new String[] { "A1", "2024-01-15", "3", "1，2" }, new String[] { "A2", "2021-02-30", "x", "" })
					: excel(type, d, s -> {
					}, new Object[] { "A1", day, 3.0, "1，2" }, new Object[] { "A2", "2021-02-30", "x", "" });
			// The second pass imports the same file again; CODE is the business key, so both rows
			// are updated rather than inserted.
			for (int pass = 0; pass < 2; pass++) {
				SEEN.clear();
				SubmitResult r = imp(importer(type), d, path);
				assertTrue(type, r.isSuccess());
				assertEquals(type, pass == 0 ? 2 : 0, r.getInsertCount());
				assertEquals(type, pass * 2, r.getUpdateCount());
				// During the save the total is already 2 but finished is false, which is why each
				// probe entry reads "2 false".
				assertEquals(type, "2 2 true false ", status());
				assertEquals(type, "[2 false, 2 false]", SEEN.toString());
			}
			// The full-width comma becomes 1,2, and EDITUSER and EDITDEPT come from the generated
			// user and organisation names.
			assertEquals(type, "2024-01-15|3|1,2|1|用户IU|机构IORG|013030000", row(d, "A1", "BIZDATE, AMOUNT, KIND, IS_VALID, EDITUSER, EDITDEPT, AUDIT_STATUS"));
			// The invalid row is still stored, with IS_VALID 0 and the amount error listed before
			// the date error.
			assertEquals(type, "0|数量：不是有效数字！;日期：不是有效日期格式！;", row(d, "A2", "IS_VALID, ERROR_MESSAGE"));
		}
	}

	/** 导入失败：结果与状态都报错，_TEMP 表中没有数据 */
	private void fails(ImportData importer, DirInfo d, String path, String message) {
		SubmitResult r = imp(importer, d, path);
		assertFalse(message, r.isSuccess());
		assertTrue(r.getMessage(), r.getMessage().endsWith(message));
		// Any total, nothing imported, finished, flagged as an error, with a one-word error text.
		assertTrue(status(), status().matches("\\d+ 0 true true \\S+"));
		assertEquals(0, (int) jdbc().queryForObject("select count(*) from I_" + d.getId() + "_TEMP", Integer.class));
	}

	@Test
	public void importersRejectFilesNotMadeForTheDirectory() throws Exception {
		DirInfo d = dir("IE"), other = dir("IO");
		String[] rec = { "E1" };
		Object[] xrec = { "E1" };
		String otherDir = "上传的Excel表格中的目录编号与当前打开的目录的编号不一致！", outdated = "目录信息已经更新，请重新下载Excel模板再上传数据！";
		// A template made for another directory carries that directory's code in A1.
		fails(importer("xls"), d, excel("xls", other, s -> {
		}, xrec), otherDir);
		fails(importer("xlsx"), d, excel("xlsx", other, s -> {
		}, xrec), otherDir);
		// Removing the A1 comment, or rewriting a header comment, makes the template look out of
		// date.
		fails(importer("xls"), d, excel("xls", d, s -> s.getRow(0).getCell(0).removeCellComment(), xrec), outdated);
		fails(importer("xlsx"), d, excel("xlsx", d, s -> s.getRow(3).getCell(0).getCellComment()
				.setString(s.getWorkbook().getCreationHelper().createRichTextString("说明：")), xrec), outdated);
		// The importer without a template still checks the code in A1 against the directory.
		fails(noTemp, d, write(new HSSFWorkbook().createSheet(), new Object[] { "目录编号：IOC" }, new Object[] { "CODE" }, xrec), otherDir);
		// A leading comma shifts the CSV header, which is reported as a template that is not the
		// latest.
		fails(importer("csv"), d, csv(d, t -> "," + t, rec), "csv模版不是最新模版");
		// A header missing a field code, or a header from another directory, counts as out of
		// date.
		fails(importer("csv"), d, csv(d, t -> t.replace(":AMOUNT", ""), rec), "目录信息已经更新，请重新下载Csv模板再上传数据！");
		fails(importer("csv"), d, csv(other, t -> t, rec), "目录信息已经更新，请重新下载Csv模板再上传数据！");
	}

	@Test
	public void noTemplateExcelMatchesColumnsByFieldName() throws Exception {
		DirInfo d = dir("IN");
		// Headers are matched to field names regardless of case or order, and the unknown third
		// column is ignored.
		String path = write(new HSSFWorkbook().createSheet(), new Object[] { "目录编号：INC" }, new Object[] { "amount", "code", "其他" },
				new Object[] { 7.0, "N1", "z" }, new Object[] { "", "N2" });
		assertEquals(2, imp(noTemp, d, path).getInsertCount());
		// N2's empty amount is stored as null, and the row still counts as valid.
		assertEquals("N1|7|1 N2|1", row(d, "N1", "CODE, AMOUNT, IS_VALID") + " " + row(d, "N2", "CODE, AMOUNT, IS_VALID"));
		assertEquals("2 2 true false ", status());
	}

	@Test
	public void excelDateCellsTakeTheItemsDateFormat() throws Exception {
		Cell cell = new HSSFWorkbook().createSheet().createRow(0).createCell(0);
		cell.setCellValue(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-01-15 08:30"));
		DirItem day = item("IX", "D", "日期", DATE, 1);
		// Without a data format the date keeps its time; after the format is set, the same cell is
		// cut to the date.
		assertEquals("2024-01-15 08:30:00", ExcelUtils.getCellValue(cell, day));
		day.setDataFormat("013008003");
		assertEquals("2024-01-15", ExcelUtils.getCellValue(cell, day));
	}

	/** 空行之后的记录也导入，最后一批也保存 */
	@Test
	public void excelImportsRowsAfterBlankRows() throws Exception {
		DirInfo d = dir("IB");
		String path = excel("xls", d, s -> {
			// Shifting rows 0 to 3 down by one leaves row 0 blank; B3 on row 9 follows a gap after
			// the records on rows 5 and 6.
			s.shiftRows(0, 3, 1);
			s.createRow(9).createCell(0).setCellValue("B3");
		}, new Object[] { "B1" }, new Object[] { "B2" });
		assertEquals(3, imp(importer("xls"), d, path).getInsertCount());
		assertEquals("3 3 true false ", status());
		Sheet sheet = new HSSFWorkbook().createSheet();
		// Row 0 is left empty, so the code and header land on rows 1 and 2; with row 9 already
		// holding N3 the physical count is 4, and N1 goes to row 4.
		sheet.createRow(0);
		write(sheet, new Object[] { "目录编号：IBC" }, new Object[] { "CODE" });
		sheet.createRow(9).createCell(0).setCellValue("N3");
		assertEquals(2, imp(noTemp, d, write(sheet, new Object[] { "N1" })).getInsertCount());
		assertEquals("2 2 true false ", status());
	}

	@Test
	public void csvShortRowsLeaveTheMissingColumnsEmpty() throws Exception {
		DirInfo d = dir("IS");
		// S1 has only its code and S2 stops after AMOUNT; the missing columns are empty and both
		// rows stay valid.
		assertEquals(2, imp(importer("csv"), d, csv(d, t -> t, new String[] { "S1" }, new String[] { "S2", "", "5" })).getInsertCount());
		assertEquals("S1|1 S2|5|1", row(d, "S1", "CODE, IS_VALID") + " " + row(d, "S2", "CODE, AMOUNT, IS_VALID"));
	}

	/** 读取中途出错的 xlsx 以失败结束；进度中已读条数不会在每行归 0 */
	@Test
	public void xlsxReadingFailsAsErrorAndKeepsItsProgress() throws Exception {
		DirInfo d = dir("IP");
		// 1001 one-cell rows, each holding only a CODE value.
		Object[][] rows = new Object[1001][];
		for (int k = 0; k < rows.length; k++) {
			rows[k] = new Object[] { "P" + (k + 1) };
		}
		String path = excel("xlsx", d, s -> {
		}, rows);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(path)); ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				byte[] b = in.readAllBytes();
				out.putNextEntry(new ZipEntry(e.getName()));
				// Cutting sheet1.xml in half leaves broken XML, so parsing fails partway through
				// the sheet.
				out.write(b, 0, e.getName().endsWith("sheet1.xml") ? b.length / 2 : b.length);
			}
		}
		// An empty expected message accepts any error text; the status must show failure and the
		// _TEMP table must stay empty.
		fails(importer("xlsx"), d, file(bytes.toByteArray()), "");

		if (!context.containsBean("iCountProbe")) {
			context.getBeanFactory().registerSingleton("iCountProbe", new Plugin() {
				public void execute(DirInfoPlugInContext c) {
				}

				public void execute(DirItemPlugInContext c) {
					SEEN.add(c.getValue() + " " + ReadinStatusAssist.getExistReadinStatus(key).getImportDataCount());
				}
			});
		}
		PluginConfig probe = new PluginConfig();
		probe.setId("IP_R");
		probe.setBeanId("iCountProbe");
		configs.addPluginConfig(probe);
		// Using the config id as every item's validation rule makes the probe record values during
		// the import.
		d.getDirItems().forEach(i -> i.setValidateRule("IP_R"));
		SEEN.clear();
		assertEquals(1001, imp(importer("xlsx"), d, path).getInsertCount());
		// Index 1000 is the 1001st probe entry, made for P1001 while the status already counts the
		// 1000 earlier rows.
		assertEquals("P1001 1000", SEEN.get(1000));
		assertEquals("1001 1001 true false ", status());
	}
}
