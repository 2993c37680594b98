/*
 * Exports a three-row directory table, E_ENT, to zip files in each format, then reads each zip
 * back to check entry order, headers, values and the export status kept under each key. setUp adds
 * the dictionary entries once through a static flag. It then recreates the directory and tables,
 * encrypts one phone value into SYS_ENCRYPT and inserts three rows; the third has two type codes
 * and nulls elsewhere. Exports run with data authority on or off and through two batch readers.
 * Some tests lower maxExportNum by reflection on the object the factory returns, to force several
 * batches, and restore it in finally.
 */
package com.ixvera.component.export;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.csvreader.CsvReader;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.ComponentTestSupport;
import com.ixvera.component.export.status.ExportStatus;
import com.ixvera.component.export.status.ExportStatusAssist;
import com.ixvera.component.export.utils.ZipOutUtils;
import com.ixvera.component.jservice.DataAuthHolder;
import com.ixvera.component.query.BatchQuery;
import com.ixvera.component.query.impl.BatchQueryImpl;
import com.ixvera.component.query.impl.JdbcProductQuery;
import com.ixvera.component.utils.DirDataUtils;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.query.ui.DataCriteria;
import com.ixvera.query.query.ui.Order;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Sheet;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.test.util.ReflectionTestUtils;

/** 导出：五种格式写入 zip，数据经 dataAuthHolder 格式化，及导出状态 */
public class ExportDataTest extends ComponentTestSupport {

	/**
	 * Zip entry names and CSV contents are both read as GBK.
	 */
	private static final Charset GBK = Charset.forName("GBK");
	/**
	 * Static so the dictionary rows are added only once per run, since the context and database
	 * are shared across tests.
	 */
	private static boolean dictsAdded;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Resource(name = "dataAuthHolder")
	private DataAuthHolder dataAuthHolder;

	private DirInfo dir;
	/**
	 * The user holds only role E_ROLE; BZ has no public scope, so with data authority on it
	 * exports as empty.
	 */
	private final UserInfo user = user("EU1", "EORG", "E_ROLE");

	@Before
	public void setUp() throws Exception {
		if (!dictsAdded) {
			dict("E_QYLX01", "E_QYLX", "01", "有限公司");
			dict("E_QYLX02", "E_QYLX", "02", "股份公司");
			dict("E_CYCLE_D", null, "D", "每日");
			dictsAdded = true;
		}
		DirItem name = item("E1", "QYMC", "企业名称", SHORT_TEXT, 1), idNo = item("E4", "ZJHM", "证件号码", SHORT_TEXT, 4);
		name.setIsRequired("1");
		name.setItemRemark("全称");
		idNo.setUnit("位");
		idNo.setIsDesensitize("1");
		idNo.setStarSite("013109003001"); // 末尾 4 位打星
		idNo.setStarNumber(4);
		DirItem phone = item("E5", "LXDH", "联系电话", SHORT_TEXT, 5), remark = item("E6", "BZ", "内部备注", SHORT_TEXT, 6);
		phone.setIsEncrypt("1");
		remark.setPublicScope(null); // 未公开，也未授权给用户的角色
		dir = dirInfo("E001", "E-DIR", "E企业", "E_ENT", name, dictItem("E2", "QYLX", "企业类型", "013026000", "E_QYLX", 2),
				item("E3", "CLRQ", "成立日期", DATE, 3), idNo, phone, remark);
		dir.setProvideCycle("E_CYCLE_D");
		// The map must be mutable because the encrypted text is read back from it under
		// SYS_ENCRYPT for the first insert.
		Map<String, Object> secret = new HashMap<String, Object>(Collections.singletonMap("LXDH", "13800000000"));
		dataAuthHolder.encrypt(secret, dir, Collections.<AbstractDirItem>singleton(phone));
		String insert = "insert into E_ENT (ID, QYMC, QYLX, CLRQ, ZJHM, BZ, SYS_ENCRYPT) values (?,?,?,?,?,?,?)";
		// Row 1 has an encrypted phone and a midnight date; row 2 has a time of day and no
		// encrypted data; row 3 has only a name and two type codes.
		jdbc().update(insert, "1", "甲公司", "01", Timestamp.valueOf("2020-01-15 00:00:00"), "110101199001011234", "内部A",
				secret.get("SYS_ENCRYPT"));
		jdbc().update(insert, "2", "乙公司", "02", Timestamp.valueOf("2021-06-30 08:30:00"), "220202198512125678", "内部B", null);
		jdbc().update(insert, "3", "丙公司", "01,02", null, null, null, null);
	}

	private static DataQuery query() {
		return DataQuery.create("E_ENT").addOrder(Order.asc("ID"));
	}

	private BatchQuery impl() {
		return BatchQueryImpl.newInstance(query(), jdbcQuerier);
	}

	private BatchQuery product(int batchSize) {
		DataQuery query = query();
		// The batch size goes into the query's limit, so product(2) reads the three rows as a
		// batch of two and then one.
		query.setLimit(1, batchSize);
		return JdbcProductQuery.newInstance(query, jdbcQuerier);
	}

	/** 导出到临时 zip，按顺序返回条目名 -> 内容 */
	private Map<String, byte[]> export(String type, BatchQuery batchQuery, boolean isDataAuth, String key) throws Exception {
		File file = new File(tmp.getRoot(), key + ".zip");
		// The key names the status that assertStatus reads back; isDataAuth decides whether
		// decryption, masking and hidden items apply, while dictionary names appear either way.
		ExportDataFactory.createExportData(type).export(dir, batchQuery, user, file.getPath(), key, isDataAuth);
		return read(file);
	}

	private static Map<String, byte[]> read(File file) throws Exception {
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		// The LinkedHashMap keeps zip order, so tests can assert that the usage note comes before
		// the data file.
		try (ZipFile zip = new ZipFile(file, GBK)) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				entries.put(entry.getName(), zip.getInputStream(entry).readAllBytes());
			}
		}
		return entries;
	}

	private static List<List<String>> csv(byte[] bytes) throws Exception {
		CsvReader reader = new CsvReader(new ByteArrayInputStream(bytes), ',', GBK);
		List<List<String>> rows = new ArrayList<List<String>>();
		while (reader.readRecord()) {
			rows.add(asList(reader.getValues()));
		}
		return rows;
	}

	private static void assertStatus(String key, int total, int count, boolean finished, String error) {
		// Comparing the four values as one list shows all of them in a single failure message; the
		// error text counts only when the status is flagged as an error.
		ExportStatus status = ExportStatusAssist.getExistExportStatus(key);
		assertEquals(asList(total, count, finished, error), asList(status.getExportDataTotal(), status.getExportDataCount(),
				status.isExportFinished(), status.isExportError() ? status.getExportErrorInfo() : null));
	}

	@Test
	public void csvWithNoteHeaderRowsAndTheUsersView() throws Exception {
		Map<String, byte[]> zip = export("csv", impl(), true, "E-csv");
		assertEquals(asList("资源使用说明.txt", "E企业.csv"), new ArrayList<String>(zip.keySet()));
		assertTrue(new String(zip.get("资源使用说明.txt")).contains("此信息资源仅供政府部门内部办公使用"));
		List<List<String>> rows = csv(zip.get("E企业.csv"));
		// Row 0 holds the directory code, row 1 the name:field headers with the unit in brackets,
		// and data starts at row 2.
		assertEquals(asList("目录编号：E-DIR"), rows.get(0));
		assertEquals(asList("企业名称:QYMC", "企业类型:QYLX", "成立日期:CLRQ", "证件号码(位):ZJHM", "联系电话:LXDH", "内部备注:BZ"), rows.get(1));
		// With data authority on, the ID number has its last four digits starred, the phone shows
		// an encrypted notice, the date gains a time part and BZ is empty.
		assertEquals(asList("甲公司", "有限公司", "2020-01-15 00:00:00", "11010119900101****", "*该项数据已加密", ""), rows.get(2));
		// Row 3 shows both dictionary names joined by a comma, and its null date and ID become
		// empty strings; the phone still shows the notice although this row has no encrypted data.
		assertEquals(asList("丙公司", "有限公司,股份公司", "", "", "*该项数据已加密", ""), rows.get(4));
		// Two header rows plus three records.
		assertEquals(5, rows.size());
		assertStatus("E-csv", 3, 3, true, null);
	}

	@Test
	public void xlsWithHeaderBlockCommentsAndAllItems() throws Exception {
		Map<String, byte[]> zip = export("xls", product(100), false, "E-xls");
		assertEquals(asList("资源使用说明.txt", "E企业.xls"), new ArrayList<String>(zip.keySet()));
		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(zip.get("E企业.xls")));
		HSSFSheet sheet = wb.getSheetAt(0);
		// The xls layout puts code, name and source lines in rows 0 to 2, field headers in row 3,
		// and records from row 4 onward.
		HSSFCell code = sheet.getRow(0).getCell(0), required = sheet.getRow(3).getCell(0);
		assertEquals("目录编号：E-DIR", code.getStringCellValue());
		assertEquals("目录ID：E001", code.getCellComment().getString().getString());
		assertEquals("E企业", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals("数据来源：测试局   数据上传频率：每日  (红色为必填项)", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals("企业名称", required.getStringCellValue());
		assertEquals("编号：QYMC\n说明：全称", required.getCellComment().getString().getString());
		// The required item's header is red, checked through the font of its first rich-text run.
		assertEquals(Font.COLOR_RED, wb.getFontAt(required.getRichStringCellValue().getFontAtIndex(0)).getColor());
		HSSFCell plain = sheet.getRow(3).getCell(3);
		assertEquals("证件号码(位)", plain.getStringCellValue());
		// A header that is not required has no red font in its cell style.
		assertNotEquals(Font.COLOR_RED, wb.getFontAt(plain.getCellStyle().getFontIndex()).getColor());
		List<String> first = new ArrayList<String>();
		sheet.getRow(4).forEach(cell -> first.add(cell.getStringCellValue()));
		// isDataAuth=false：全部目录项，解密、不脱敏
		assertEquals(asList("甲公司", "有限公司", "2020-01-15 00:00:00", "110101199001011234", "13800000000", "内部A"), first);
		// Last row index 6 is header rows 0 to 3 plus three records.
		assertEquals(6, sheet.getLastRowNum());
		assertStatus("E-xls", 3, 3, true, null);
	}

	@Test
	public void jsonXmlAndPdfCarryTheFormattedRecords() throws Exception {
		JsonNode json = new ObjectMapper().readTree(export("json", impl(), true, "E-json").get("E企业.json"));
		assertEquals(3, json.size());
		// JSON carries the same formatted values as CSV, keyed by field name.
		assertEquals(asList("甲公司", "有限公司", "2020-01-15 00:00:00", "11010119900101****", ""), asList(json.get(0).get("QYMC").asText(),
				json.get(0).get("QYLX").asText(), json.get(0).get("CLRQ").asText(), json.get(0).get("ZJHM").asText(), json.get(0).get("BZ").asText()));
		assertEquals("股份公司", json.get(1).get("QYLX").asText());

		// product(2) feeds the XML in two batches, yet all three rows end up under one root
		// element.
		Element root = new SAXReader().read(new ByteArrayInputStream(export("xml", product(2), true, "E-xml").get("E企业.xml"))).getRootElement();
		assertEquals(asList("E-DIR", "E企业"), asList(root.attributeValue("code"), root.attributeValue("name")));
		List<Element> rows = root.elements();
		assertEquals(3, rows.size());
		assertEquals(asList("乙公司", "股份公司", "2021-06-30 08:30:00", "22020219851212****"), asList(rows.get(1).elementText("QYMC"),
				rows.get(1).elementText("QYLX"), rows.get(1).elementText("CLRQ"), rows.get(1).elementText("ZJHM")));

		Map<String, byte[]> pdfZip = export("pdf", impl(), false, "E-pdf");
		assertEquals(asList("资源使用说明.txt", "E企业.pdf"), new ArrayList<String>(pdfZip.keySet()));
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdfZip.get("E企业.pdf")), 1);
		// PDF is checked only for text on page one, with data authority off, so the full ID,
		// decrypted phone and internal note all appear.
		for (String expected : asList("企业名称", "证件号码(位)", "甲公司", "有限公司", "2020-01-15 00:00:00", "110101199001011234", "13800000000", "内部B")) {
			assertTrue(expected + " in " + text, text.contains(expected));
		}
		assertStatus("E-pdf", 3, 3, true, null);
	}

	/** 两种批量读取器按批读完每条记录一次，各批续写在同一文件中 */
	@Test
	public void bothBatchReadersExportEveryRecordOnceOverSeveralBatches() throws Exception {
		// Records follow the two header rows in ID order, and none is repeated across the batch
		// boundary.
		List<List<String>> rows = csv(export("csv", product(2), true, "E-batch1").get("E企业.csv"));
		assertEquals(asList("甲公司", "乙公司", "丙公司"), asList(rows.get(2).get(0), rows.get(3).get(0), rows.get(4).get(0)));
		assertEquals(5, rows.size());
		ExportData xls = ExportDataFactory.createExportData("xls");
		// Lowering maxExportNum to 2 makes the xls export take three rows in two batches, which
		// must continue in the same sheet.
		ReflectionTestUtils.setField(xls, "maxExportNum", 2);
		try {
			Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(export("xls", impl(), true, "E-batch2").get("E企业.xls"))).getSheetAt(0);
			assertEquals(asList("甲公司", "乙公司", "丙公司"), asList(sheet.getRow(4).getCell(0).getStringCellValue(),
					sheet.getRow(5).getCell(0).getStringCellValue(), sheet.getRow(6).getCell(0).getStringCellValue()));
		} finally {
			// Reset to 7000 whether or not the asserts pass, because later tests use the same
			// object.
			ReflectionTestUtils.setField(xls, "maxExportNum", 7000);
		}
		assertStatus("E-batch2", 3, 3, true, null);
	}

	/** 总数整除每批条数时不多出空文件；json 各批写进同一个数组 */
	@Test
	public void evenBatchesMakeNoEmptyFileAndJsonStaysOneArray() throws Exception {
		for (String type : asList("json", "xml", "pdf")) {
			ExportData export = ExportDataFactory.createExportData(type);
			// One row per batch divides three rows exactly; the zip must still hold only the note
			// and one data file.
			ReflectionTestUtils.setField(export, "maxExportNum", 1);
			try {
				Map<String, byte[]> zip = export(type, impl(), true, "E-even-" + type);
				assertEquals(asList("资源使用说明.txt", "E企业." + type), new ArrayList<String>(zip.keySet()));
				if ("json".equals(type)) {
					// All three batches must land in one JSON array.
					assertEquals(3, new ObjectMapper().readTree(zip.get("E企业.json")).size());
				}
			} finally {
				ReflectionTestUtils.setField(export, "maxExportNum", 7000);
			}
			assertStatus("E-even-" + type, 3, 3, true, null);
		}
	}

	@Test
	public void statusErrorsCancelAndRemove() throws Exception {
		DirInfo empty = new DirInfo();
		empty.setDirItems(Collections.<DirItem>emptySet());
		File none = new File(tmp.getRoot(), "none.zip");
		// An empty item set is refused before any data is read: total and count stay 0 and the
		// export is still marked finished.
		ExportDataFactory.createExportData("json").export(empty, impl(), user, none.getPath(), "E-noItems");
		assertStatus("E-noItems", 0, 0, true, "目录没有可以导出的目录项!");

		// A criterion that matches no ID gives zero rows, which is reported as its own error.
		ExportDataFactory.createExportData("csv").export(dir, BatchQueryImpl.newInstance(query().add(DataCriteria.eq("ID", "x")), jdbcQuerier),
				user, none.getPath(), "E-noRows");
		assertStatus("E-noRows", 0, 0, true, "该目录中没有数据!");
		assertFalse(none.exists()); // 两种错误都不写文件

		// The cancel is registered under the key before the export starts, and the export then
		// honours it: the status reads total 3, count 2, not finished.
		ExportStatusAssist.canelExport("E-cancel"); // 第一批之后即停止
		ExportDataFactory.createExportData("csv").export(dir, product(2), user, new File(tmp.getRoot(), "c.zip").getPath(), "E-cancel");
		assertStatus("E-cancel", 3, 2, false, null);

		ExportStatusAssist.removeExportStatus("E-cancel");
		// Once removed, the key is unknown and the lookup returns null.
		assertNull(ExportStatusAssist.getExistExportStatus("E-cancel"));
	}

	/** 写不出文件的导出标为出错；取消的导出留下已关闭、可读的 zip */
	@Test
	public void failedExportIsAnErrorAndCancelledExportClosesTheZip() throws Exception {
		File notDir = tmp.newFile();
		try {
			// A regular file used as a parent directory makes zip creation throw.
			ZipOutUtils.createZipOut(dir, new File(notDir, "z.zip"));
			fail();
		} catch (RuntimeException expected) {
		}
		for (String type : asList("csv", "xls", "json", "xml", "pdf")) {
			// For each format, an unwritable path must be recorded as both an error and finished
			// instead of escaping from export.
			ExportDataFactory.createExportData(type).export(dir, impl(), user, new File(notDir, "x.zip").getPath(), "E-fail-" + type);
			ExportStatus status = ExportStatusAssist.getExistExportStatus("E-fail-" + type);
			assertTrue(type, status.isExportError() && status.isExportFinished());

			ExportStatusAssist.canelExport("E-stop-" + type);
			File file = new File(tmp.getRoot(), "stop-" + type + ".zip");
			// The cancelled export must still leave a readable zip that contains the data entry;
			// for PDF, the second row from the first batch must appear on page one.
			ExportDataFactory.createExportData(type).export(dir, product(2), user, file.getPath(), "E-stop-" + type);
			assertStatus("E-stop-" + type, 3, 2, false, null);
			byte[] entry = read(file).get("E企业." + type);
			assertNotNull(type, entry);
			if ("pdf".equals(type)) {
				assertTrue(PdfTextExtractor.getTextFromPage(new PdfReader(entry), 1).contains("乙公司"));
			}
		}
	}

	@Test
	public void exportFilePathUnderFileRootAndNoteByDirCode() throws Exception {
		String old = System.getProperty("file.root");
		// file.root is changed only for this test and then put back, or cleared if it was unset,
		// so later tests see the original setting.
		System.setProperty("file.root", tmp.getRoot().getPath());
		try {
			String path = DirDataUtils.getExportFilePath(dir);
			String prefix = new File(tmp.getRoot(), "E企业/测试局/E企业").getPath();
			// Expected layout: root, directory name, organisation name, directory name again, then
			// fourteen digits and .zip.
			assertTrue(path, path.startsWith(prefix) && path.substring(prefix.length()).matches("\\d{14}\\.zip"));
			ExportDataFactory.createExportData("xml").export(dir, impl(), user, path, "E-path");
			assertEquals(asList("资源使用说明.txt", "E企业.xml"), new ArrayList<String>(read(new File(path)).keySet()));
		} finally {
			if (old == null) {
				System.clearProperty("file.root");
			} else {
				System.setProperty("file.root", old);
			}
		}
		DirInfo special = new DirInfo();
		// A directory with only this code set gets a usage note that contains the phrase checked
		// below.
		special.setDirCode("29H050-50AA001");
		File file = tmp.newFile();
		ZipOutUtils.createZipOut(special, file).close();
		assertTrue(new String(read(file).get("资源使用说明.txt")).contains("工商登记业务系统"));
	}
}
