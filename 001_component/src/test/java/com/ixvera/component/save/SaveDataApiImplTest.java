/*
 * Covers SaveDataApi add, update and saveOrUpdate through an eight-item directory from dir(id,
 * table), each test on its own table. Rows go in as plain maps and are read back by business key
 * S_NO. Tests check typed conversion, system columns from UserInfo and the platform.code property,
 * PK_MD5 from key values, encryption into SYS_ENCRYPT and edit limits. They also check batching,
 * InputRules flags, BatchSubmit closing, and when directory and item plug-ins run. row and list
 * are public static helpers that DirDataValidatorTest also uses.
 */
package com.ixvera.component.save;

import static org.junit.Assert.*;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.ComponentTestSupport;
import com.ixvera.component.jservice.DataAuthHolder;
import com.ixvera.component.save.holder.*;
import com.ixvera.dirInfo.entity.*;
import com.ixvera.dirPlugIn.api.Plugin;
import com.ixvera.dirPlugIn.api.context.*;
import com.ixvera.dirPlugIn.entity.*;
import com.ixvera.dirPlugIn.queryApi.*;
import com.ixvera.framework.commons.Input;

import java.math.BigDecimal;
import java.util.*;

import javax.annotation.Resource;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;

public class SaveDataApiImplTest extends ComponentTestSupport {

	@Resource(name = "saveDataApiImpl")
	private SaveDataApi api;
	@Resource(name = "dataAuthHolder")
	private DataAuthHolder dataAuthHolder;
	@Resource(name = "dirPlugInQueryApi")
	private DirPlugInQueryApi dirPlugIns;
	@Resource(name = "dirItemPlugInQueryApi")
	private DirItemPlugInQueryApi itemPlugIns;
	@Autowired
	private ConfigurableApplicationContext context;

	private final UserInfo user = user("S_U1", "S_O1");

	/** 业务主键、默认值、整数、小数、日期、加密、复选字典、不可编辑各一项 */
	private DirInfo dir(String id, String table) {
		// Item IDs are the directory ID plus the sort number, so in directory S4 the S_NAME item
		// is S42, which the item plug-in binds to.
		DirItem no = item(id + "1", "S_NO", "编号", SHORT_TEXT, 1), name = item(id + "2", "S_NAME", "名称", SHORT_TEXT, 2);
		DirItem secret = item(id + "6", "S_SECRET", "密文", SHORT_TEXT, 6), lock = item(id + "8", "S_LOCK", "锁定", SHORT_TEXT, 8);
		no.setIsPk("1");
		name.setDefaultValue("无名");
		// On formal saves encrypt flag 2 moves the value out of S_SECRET into SYS_ENCRYPT, and
		// isEdit 0 keeps S_LOCK from being written.
		secret.setIsEncrypt("2");
		lock.setIsEdit("0");
		return dirInfo(id, id, "保存", table, no, name, item(id + "3", "S_AGE", "年龄", INTEGER, 3), item(id + "4", "S_PRICE", "价格", DECIMAL, 4),
				item(id + "5", "S_DAY", "日期", DATE, 5), secret, dictItem(id + "7", "S_TAGS", "标签", "013026002", "S_TAG", 7), lock);
	}

	public static Map<String, Object> row(Object... kv) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			// Keys are cast to String, so every even position must hold one.
			row.put((String) kv[i], kv[i + 1]);
		}
		return row;
	}

	@SafeVarargs
	public static List<Map<String, Object>> list(Map<String, Object>... rows) {
		// Copied into an ArrayList so the list can grow or shrink, which Arrays.asList does not
		// allow.
		return new ArrayList<Map<String, Object>>(Arrays.asList(rows));
	}

	private Map<String, Object> stored(String table, String no) {
		// queryForMap fails unless exactly one row matches, so each read also checks that S_NO is
		// unique.
		return jdbc().queryForMap("select * from " + table + " where S_NO=?", no);
	}

	@Test
	public void addStoresConvertedRowWithSystemFields() throws Exception {
		// A JVM-wide property read for ADD_PLAT_CODE and UPDATE_PLAT_CODE; it stays set for later
		// tests.
		System.setProperty("platform.code", "S_PLAT");
		dict("S_TAG1", "S_TAG", "a", "甲");
		dict("S_TAG2", "S_TAG", "b", "乙");
		DirInfo dir = dir("S1", "S_ADD");
		// S_TAGS_1 and S_TAGS_2 fold into S_TAGS as a,b; S_LOCK is not editable and is dropped.
		String id = api.addDirInfoData(dir, row("S_NO", "K1", "S_AGE", "12", "S_PRICE", "3.5", "S_DAY", "2020-01-02", "S_SECRET", "机密",
				"S_TAGS_1", "a", "S_TAGS_2", "b", "S_LOCK", "x"), false, user, null);
		Map<String, Object> r = stored("S_ADD", "K1");
		assertEquals(id, r.get("ID"));
		assertEquals(32, id.length());
		// PK_MD5 hashes each key value followed by a comma: S_NO K1 gives the md5 of K1, with its
		// comma.
		assertEquals(Arrays.asList("S1", "1", "用户S_U1", "S_U1", "机构S_O1", "S_O1", "S_PLAT", "S_PLAT", DigestUtils.md5Hex("K1,")),
				Arrays.asList(r.get("DIR_ID"), r.get("DIR_VER"), r.get("EDITUSER"), r.get("EDITUSER_ID"), r.get("EDITDEPT"), r.get("EDITDEPT_ID"),
						r.get("ADD_PLAT_CODE"), r.get("UPDATE_PLAT_CODE"), r.get("PK_MD5")));
		assertNotNull(r.get("ADDTIME"));
		assertEquals(r.get("ADDTIME"), r.get("UPDATETIME"));
		assertEquals(12L, r.get("S_AGE"));
		// compareTo ignores scale, so 3.5 matches however many decimals the column keeps.
		assertEquals(0, new BigDecimal("3.5").compareTo((BigDecimal) r.get("S_PRICE")));
		assertEquals("2020-01-02 00:00:00.0", r.get("S_DAY").toString());
		assertEquals("无名", r.get("S_NAME"));
		assertEquals("a,b", r.get("S_TAGS"));
		assertNull(r.get("S_LOCK"));
		// The secret is absent from its column and returns to r only after decrypt.
		assertNull(r.get("S_SECRET"));
		assertNotNull(r.get("SYS_ENCRYPT"));
		dataAuthHolder.decrypt(r, dir, dir.getAbstractDirItems());
		assertEquals("机密", r.get("S_SECRET"));

		// A row that brings its own ID keeps it; others get a generated one, returned in input
		// order.
		List<String> ids = api.addDirInfoData(dir, list(row("ID", "S_GIVEN", "S_NO", "K2"), row("S_NO", "K3")), false, user, null);
		assertEquals(ids.get(1), stored("S_ADD", "K3").get("ID"));
		assertEquals("S_GIVEN", stored("S_ADD", "K2").get("ID"));
	}

	@Test
	public void updateByIdAndByKeyChangesEditableItemsAndEditor() {
		DirInfo dir = dir("S2", "S_UPD");
		String id = api.addDirInfoData(dir, row("S_NO", "K1", "S_NAME", "旧"), false, user, null);
		// Setting S_LOCK and an old UPDATETIME directly lets the update show that a non-editable
		// column survives and the timestamp is refreshed.
		jdbc().update("update S_UPD set S_LOCK='锁', UPDATETIME=TIMESTAMP '2000-01-01 00:00:00'");
		api.updateDirInfoDataById(dir, row("ID", id, "S_NO", "K1", "S_NAME", "新", "S_LOCK", "改"), false, user("S_U2", "S_O2"), null);
		Map<String, Object> r = stored("S_UPD", "K1");
		assertEquals(Arrays.asList("新", "锁", "S_U2", "S_O2"), Arrays.asList(r.get("S_NAME"), r.get("S_LOCK"), r.get("EDITUSER_ID"), r.get("EDITDEPT_ID")));
		assertTrue(((Date) r.get("UPDATETIME")).after(java.sql.Timestamp.valueOf("2001-01-01 00:00:00")));

		// Without an ID the row is matched on S_NO, keeping the original ID and switching the
		// editor back to S_U1.
		api.updateDirInfoData(dir, list(row("S_NO", "K1", "S_NAME", "再", "S_AGE", "7")), false, user, null);
		r = stored("S_UPD", "K1");
		assertEquals(Arrays.asList(id, "再", 7L, "S_U1"), Arrays.asList(r.get("ID"), r.get("S_NAME"), r.get("S_AGE"), r.get("EDITUSER_ID")));
	}

	@Test
	public void saveOrUpdateInsertsNewKeysAndUpdatesStoredOnes() {
		DirInfo dir = dir("S3", "S_SOU");
		String id = api.addDirInfoData(dir, row("S_NO", "K1", "S_NAME", "旧"), false, user, null);
		Map<String, Object> k1 = row("S_NO", "K1", "S_NAME", "新");
		SaveResult result = api.saveOrUpdateDirInfoData(dir, list(k1, row("S_NO", "K2", "S_NAME", "甲"), row("S_NO", "K2", "S_NAME", "乙")), false, user, null);
		// Three rows, one insert, one update, three successes; the duplicate K2 leaves a single
		// stored row holding the later value 乙.
		assertEquals(Arrays.asList(3, 1, 1, 3), Arrays.asList(result.getTotal(), result.getSaveCount(), result.getUpdateCount(), result.getSuccessCount()));
		// The stored ID is written back into the caller's row map.
		assertEquals(id, k1.get("ID"));
		assertEquals("新", stored("S_SOU", "K1").get("S_NAME"));
		assertEquals(Arrays.asList("乙"), jdbc().queryForList("select S_NAME from S_SOU where S_NO='K2'", String.class));
	}

	@Test
	public void compositeKeyNeedsOnePartWithAValue() {
		DirItem no = item("S61", "S_NO", "编号", SHORT_TEXT, 1), sub = item("S62", "S_SUB", "子号", SHORT_TEXT, 2);
		no.setIsPk("1");
		sub.setIsPk("1");
		DirInfo dir = dirInfo("S6", "S6", "复合", "S_PK2", no, sub);
		api.addDirInfoData(dir, row("S_SUB", "2"), false, user, null);
		// S_NO is missing, so its part is empty and the hash input becomes ,2, with a comma after
		// each part.
		assertEquals(DigestUtils.md5Hex(",2,"), jdbc().queryForObject("select PK_MD5 from S_PK2", String.class));
		try {
			// All key parts empty is rejected with a RuntimeException carrying this message.
			api.addDirInfoData(dir, row("S_NO", "", "S_SUB", ""), false, user, null);
			fail();
		} catch (RuntimeException e) {
			assertEquals("业务主键不能为空! 复合主键至少有一个不能为空！", e.getMessage());
		}
	}

	/**
	 * Hands out batches in order and records close; getTotal is fixed at 2 to match the two
	 * single-row batches of its first use.
	 */
	static class Submit implements BatchSubmit {
		final Iterator<List<Map<String, Object>>> batches;
		boolean closed;

		@SafeVarargs
		Submit(List<Map<String, Object>>... batches) {
			this.batches = Arrays.asList(batches).iterator();
		}

		public int getTotal() {
			return 2;
		}

		public boolean hasNext() {
			return batches.hasNext();
		}

		public List<Map<String, Object>> next() {
			return batches.next();
		}

		public void close() {
			closed = true;
		}
	}

	@Test
	public void saveOrUpdateFollowsInputRulesBatchesAndBatchSubmit() {
		DirInfo dir = dir("S5", "S_BAT");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 1001; i++) {
			rows.add(row("S_NO", "B" + i));
		}
		final List<Integer> afters = new ArrayList<Integer>();
		// The callback receives each batch size: 1001 rows split into 1000 and 1.
		api.saveOrUpdateDirInfoData(dir, rows, false, (input, total) -> afters.add(total), user, null);
		assertEquals(Arrays.asList(1000, 1), afters);

		Input noSave = new Input(), noUpdate = new Input();
		// Both 1 and true set a flag: isNotSave skips the new N1 but still updates B0, isNotUpdate
		// inserts N2 but leaves B0 at 新.
		noSave.setParameter(InputRules.isNotSave, "1");
		noUpdate.setParameter(InputRules.isNotUpdate, "true");
		SaveResult result = api.saveOrUpdateDirInfoData(dir, list(row("S_NO", "B0", "S_NAME", "新"), row("S_NO", "N1")), false, user, noSave);
		assertEquals(Arrays.asList(0, 1), Arrays.asList(result.getSaveCount(), result.getUpdateCount()));
		result = api.saveOrUpdateDirInfoData(dir, list(row("S_NO", "B0", "S_NAME", "再"), row("S_NO", "N2")), false, user, noUpdate);
		assertEquals(Arrays.asList(1, 0), Arrays.asList(result.getSaveCount(), result.getUpdateCount()));
		assertEquals("新", stored("S_BAT", "B0").get("S_NAME"));
		assertEquals(Arrays.asList("N2"), jdbc().queryForList("select S_NO from S_BAT where S_NO like 'N%'", String.class));

		Submit submit = new Submit(list(row("S_NO", "B1", "S_NAME", "改")), list(row("S_NO", "N3")));
		// The result total comes from getTotal; the API drains every batch and closes the submit.
		result = api.saveOrUpdateDirInfoData(dir, false, submit, user, null);
		assertTrue(submit.closed && !submit.hasNext());
		assertEquals(Arrays.asList(2, 1, 1, 2), Arrays.asList(result.getTotal(), result.getSaveCount(), result.getUpdateCount(), result.getSuccessCount()));
		// A row with no key fails, and close is still expected to have run.
		submit = new Submit(list(row("S_NAME", "无主键")));
		try {
			api.saveOrUpdateDirInfoData(dir, false, submit, user, null);
			fail();
		} catch (RuntimeException e) {
			assertTrue(submit.closed);
		}
	}

	/** 目录插件记下调用，目录项插件给 S_NAME 加 "!" */
	static class Recorder extends Plugin {
		/**
		 * Static and shared by every Recorder bean, so calls from all beans collect here in call
		 * order.
		 */
		static final List<String> CALLS = new ArrayList<String>();
		final String tag;

		Recorder(String tag) {
			this.tag = tag;
		}

		public void execute(DirInfoPlugInContext c) {
			// Each entry is tag, plug-in enum, whether the first row already has an ID, and
			// whether a user was passed.
			CALLS.add(tag + c.getPlugInEnum() + (c.getDatas().get(0).get("ID") != null) + (c.getUserInfo() != null));
		}

		public void execute(DirItemPlugInContext c) {
			c.getData().put("S_NAME", c.getData().get("S_NAME") + "!");
		}
	}

	private PluginConfig config(String id, String type, String beanId) {
		PluginConfig config = new PluginConfig();
		config.setId(id);
		config.setPluginType(type);
		config.setBeanId(beanId);
		// Registered once per context and reused by later calls with the same bean name.
		if (!context.containsBean(beanId)) {
			context.getBeanFactory().registerSingleton(beanId, new Recorder(beanId));
		}
		return config;
	}

	@Test
	public void pluginsRunAroundFormalSavesOnly() {
		DirInfo dir = dir("S4", "S_PLG");
		// The expected CALLS show S4B running before each formal save, with no ID yet, and S4A
		// after it, with the ID set.
		dirPlugIns.addPluginConfig("S4", config("S4B", "013108000000", "sBefore"));
		dirPlugIns.addPluginConfig("S4", config("S4A", "013108000001", "sAfter"));
		PluginDirItem bound = new PluginDirItem();
		bound.setDirId("S4");
		bound.setItemId("S42");
		bound.setPluginConfig(config("S4I", null, "sItem"));
		itemPlugIns.addPluginDirItem(bound);

		api.addDirInfoData(dir, row("S_NO", "K1", "S_NAME", "名"), false, user, null);
		assertEquals("名!", stored("S_PLG", "K1").get("S_NAME"));
		api.saveOrUpdateDirInfoData(dir, list(row("S_NO", "K1", "S_NAME", "改")), false, user, null);
		assertEquals("改!", stored("S_PLG", "K1").get("S_NAME"));
		assertEquals(Arrays.asList("sBeforesavefalsetrue", "sAftersavetruetrue", "sBeforesaveOrUpdatefalsetrue", "sAftersaveOrUpdatetruetrue"), Recorder.CALLS);

		// A temp save runs no directory or item plug-in: CALLS stays at 4, and S_NAME, S_SECRET
		// and S_DAY are stored as given with IS_VALID 1.
		api.addDirInfoData(dir, row("S_NO", "K9", "S_NAME", "临", "S_SECRET", "机密", "S_DAY", "2020-01-02"), true, user, null);
		assertEquals(4, Recorder.CALLS.size());
		Map<String, Object> temp = jdbc().queryForMap("select * from S_PLG_TEMP where S_NO='K9'");
		assertEquals(Arrays.asList("临", "机密", "2020-01-02", "1"), Arrays.asList(temp.get("S_NAME"), temp.get("S_SECRET"), temp.get("S_DAY"), temp.get("IS_VALID")));
		// The list form of a formal add runs the item plug-in too.
		api.addDirInfoData(dir, list(row("S_NO", "K2", "S_NAME", "批")), false, user, null);
		assertEquals("批!", stored("S_PLG", "K2").get("S_NAME"));
	}
}
