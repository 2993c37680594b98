/*
 * Runs the component libraries end to end on an in-memory H2 database. It builds a directory with
 * four items and a small dictionary, creates the main and temp tables, saves two records as a
 * user, reads them back, and exports them as CSV inside a zip. The CSV is then printed from the
 * zip. The steps depend on order: the context must be refreshed before beans are fetched, and the
 * directory, dictionary and tables must exist before data is saved.
 */
package com.ixvera.example;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.export.ExportDataFactory;
import com.ixvera.component.query.QueryDataApi;
import com.ixvera.component.query.impl.BatchQueryImpl;
import com.ixvera.component.save.SaveDataApi;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.dirInfo.queryApi.DirInfoQueryApi;
import com.ixvera.platform.dict.domain.Dict;
import com.ixvera.platform.dict.service.DictService;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.source.jdbc.JdbcQuerier;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.sql.DataSource;

import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * 示例：在 H2 内存库上启动组件库，保存、查询并以 CSV 导出一个目录的数据。
 */
public class Example {

	public static void main(String[] args) throws Exception {
		GenericXmlApplicationContext context = new GenericXmlApplicationContext();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after connections close;
		// DriverManagerDataSource opens a new connection for each request, so without it the
		// tables would vanish between calls.
		DataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
		// Registered before refresh, so this singleton is already in the bean factory when the
		// beans from the XML files are created.
		context.getBeanFactory().registerSingleton("dataSource", dataSource);
		context.load("classpath:applicationContext-platform.xml", "classpath:applicationContext-component.xml");
		context.refresh();

		// 目录：企业名称（业务主键）、成立日期、注册资本、企业类型（字典下拉）
		DirInfo dirInfo = new DirInfo();
		dirInfo.setId("DIR001");
		dirInfo.setDirCode("EX-001");
		dirInfo.setDirName("企业名录");
		dirInfo.setTableName("T_ENTERPRISE");
		dirInfo.setDirVersion("1");
		dirInfo.setOrgName("示例局");
		Set<DirItem> items = new LinkedHashSet<DirItem>();
		items.add(item("I1", "QYMC", "企业名称", "013007000", null, 1));
		items.add(item("I2", "CLRQ", "成立日期", "013007003", null, 2));
		items.add(item("I3", "ZCZB", "注册资本", "013007005", null, 3));
		items.add(item("I4", "QYLX", "企业类型", "013007000", "013026000", 4));
		// LinkedHashSet keeps insertion order, so the first element is I1 (QYMC), which becomes
		// the business key.
		items.iterator().next().setIsPk("1");
		dirInfo.setDirItems(items);
		context.getBean(DirInfoQueryApi.class).addDirInfo(dirInfo);

		DictService dictService = context.getBean(DictService.class);
		// The root entry has a null parent code, and its two children name QYLX as parent. QYLX
		// matches the code set that item() gives to I4.
		dictService.addDict(dict("QYLX", null, "QYLX", "企业类型"));
		dictService.addDict(dict("QYLX01", "QYLX", "01", "有限责任公司"));
		dictService.addDict(dict("QYLX02", "QYLX", "02", "股份有限公司"));

		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// Columns shared by both tables; the trailing comma and space let each table's own columns
		// be appended directly.
		String system = "ID VARCHAR(50) PRIMARY KEY, ADDTIME TIMESTAMP, UPDATETIME TIMESTAMP, EDITUSER VARCHAR(100), EDITDEPT VARCHAR(100), "
				+ "INSERTTYPE VARCHAR(20), DIR_ID VARCHAR(50), DIR_VER VARCHAR(20), EDITUSER_ID VARCHAR(50), EDITDEPT_ID VARCHAR(50), "
				+ "PK_MD5 VARCHAR(50), ADD_PLAT_CODE VARCHAR(50), UPDATE_PLAT_CODE VARCHAR(50), ";
		jdbc.execute("create table T_ENTERPRISE (" + system
				+ "SYS_ENCRYPT VARCHAR(4000), QYMC VARCHAR(400), CLRQ TIMESTAMP, ZCZB DECIMAL(20,4), QYLX VARCHAR(400))");
		// In the temp table CLRQ and ZCZB are VARCHAR, whereas the main table declares them
		// TIMESTAMP and DECIMAL(20,4).
		jdbc.execute("create table T_ENTERPRISE_TEMP (" + system + "AUDIT_STATUS VARCHAR(20), IS_VALID VARCHAR(2), "
				+ "ERROR_MESSAGE VARCHAR(4000), QYMC VARCHAR(400), CLRQ VARCHAR(50), ZCZB VARCHAR(50), QYLX VARCHAR(400))");

		UserInfo user = new UserInfo();
		user.setUserId("U1");
		user.setUserName("张三");
		user.setOrgId("ORG1");
		user.setOrgName("示例局");
		user.setRoleCodeSet(Collections.<String>emptySet());

		SaveDataApi saveDataApi = (SaveDataApi) context.getBean("saveDataApiImpl");
		saveDataApi.addDirInfoData(dirInfo, record("甲公司", "2020-01-15", "1000000", "01"), false, user, null);
		// Date and capital are passed as strings, for example "2021-06-30" and "2500000.5",
		// although the main table columns are TIMESTAMP and DECIMAL.
		saveDataApi.addDirInfoData(dirInfo, record("乙公司", "2021-06-30", "2500000.5", "02"), false, user, null);

		JdbcQuerier jdbcQuerier = context.getBean(JdbcQuerier.class);
		QueryDataApi queryDataApi = (QueryDataApi) context.getBean("queryDataApiImpl");
		System.out.println("保存的记录：");
		// The query names only the table, with no conditions, and each row is read by column name.
		for (Map<String, Object> row : queryDataApi.findDirInfoDataForList(DataQuery.create("T_ENTERPRISE"), jdbcQuerier)) {
			System.out.println("  " + row.get("QYMC") + " | " + row.get("CLRQ") + " | " + row.get("ZCZB") + " | " + row.get("QYLX"));
		}

		File zip = File.createTempFile("example", ".zip");
		// Writes the zip to the temp file's path, with "example" passed as the final argument.
		ExportDataFactory.createExportData("csv").export(dirInfo,
				BatchQueryImpl.newInstance(DataQuery.create("T_ENTERPRISE"), jdbcQuerier), user, zip.getPath(), "example");
		// GBK is used both to decode entry names here and to decode the CSV bytes below; only
		// entries ending in .csv are printed.
		try (ZipFile zipFile = new ZipFile(zip, Charset.forName("GBK"))) {
			for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				if (entry.getName().endsWith(".csv")) {
					try (InputStream in = zipFile.getInputStream(entry)) {
						System.out.println("导出的 " + entry.getName() + "：");
						System.out.print(new String(in.readAllBytes(), "GBK"));
					}
				}
			}
		}
		// The temp file is deleted after reading. The in-memory database stays until the JVM
		// exits, even after the context closes.
		zip.delete();
		context.close();
	}

	/**
	 * Each item is editable, listed, viewable and exportable, and its item code equals its field
	 * name.
	 */
	private static DirItem item(String id, String fieldName, String itemName, String fieldType, String sourceType, int sortNo) {
		DirItem item = new DirItem();
		item.setId(id);
		item.setFieldName(fieldName);
		item.setItemCode(fieldName);
		item.setItemName(itemName);
		item.setFieldType(fieldType);
		item.setSourceType(sourceType);
		// A code set is set only for items with a source type; for I4 this gives "QYLX".
		item.setCodeSet(sourceType == null ? null : fieldName);
		item.setSortNo(sortNo);
		item.setIsEdit("1");
		item.setIsList("1");
		item.setIsView("1");
		item.setIsExport("1");
		item.setPublicScope("013001000");
		return item;
	}

	private static Dict dict(String code, String parentCode, String customCode, String name) {
		Dict dict = new Dict();
		dict.setCode(code);
		dict.setParentCode(parentCode);
		dict.setCustomCode(customCode);
		dict.setName(name);
		return dict;
	}

	/**
	 * The keys are the directory field names, which are also the table's column names.
	 */
	private static Map<String, Object> record(String qymc, String clrq, String zczb, String qylx) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("QYMC", qymc);
		data.put("CLRQ", clrq);
		data.put("ZCZB", zczb);
		data.put("QYLX", qylx);
		return data;
	}
}
