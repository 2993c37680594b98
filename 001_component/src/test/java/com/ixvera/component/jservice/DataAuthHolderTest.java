/*
 * Exercises DataAuthHolder against role-based row and item permissions. Row conditions come back
 * as a DataCriterion, which ids() runs through jdbcQuerier. Item grants decide which fields
 * formatDataList shows, decrypts, translates or masks. The grants and role links for A_FMT are
 * written only on the first fmtDir call, guarded by the static fed flag. storedRows encrypts one
 * fixed row with the holder and inserts it, so the formatting and decryption tests start from real
 * ciphertext.
 */
package com.ixvera.component.jservice;

import static org.junit.Assert.*;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.ComponentTestSupport;
import com.ixvera.component.utils.DirDataUtils;
import com.ixvera.dirAuth.entity.DataAuthCondition;
import com.ixvera.dirAuth.entity.DataAuthInfo;
import com.ixvera.dirAuth.entity.DataAuthItem;
import com.ixvera.dirAuth.queryApi.DirInfoRangeAuthApi;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.dirInfo.holder.DictTranslate;
import com.ixvera.encrypt.holder.EncryptException;
import com.ixvera.platform.org.domain.Org;
import com.ixvera.platform.org.service.OrgService;
import com.ixvera.platform.role.domain.Role;
import com.ixvera.platform.role.service.RoleService;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.query.ui.DataCriterion;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.*;

import javax.annotation.Resource;

import org.junit.Test;

public class DataAuthHolderTest extends ComponentTestSupport {

	/**
	 * Static so it outlives the test instances JUnit creates for each method; without it, every
	 * test that calls fmtDir would add the same grants and roles again.
	 */
	private static boolean fed;

	@Resource(name = "dataAuthHolder")
	private DataAuthHolder holder;
	@Resource(name = "dirInfoRangeAuthApi")
	private DirInfoRangeAuthApi authApi;
	@Resource(name = "roleService")
	private RoleService roleService;
	@Resource(name = "orgService")
	private OrgService orgService;
	@Resource(name = "dictTranslate")
	private DictTranslate dictTranslate;

	/** AR1：本机构且年龄>18；AR2：本行政区且（编辑人为管理员或本人）；两配置之间为“或” */
	@Test
	public void rowConditions() {
		dirInfo("A_ROW", "A_ROW", "行权限", "A_AUTH_ROW", item("A_R1", "ORG", "机构", SHORT_TEXT, 1), item("A_R2", "AGE", "年龄", INTEGER, 2),
				item("A_R3", "AREA", "区划", SHORT_TEXT, 3), item("A_R4", "EDITOR", "编辑人", SHORT_TEXT, 4));
		String[][] rows = { { "1", "机构AO2", "20", "区B", "x" }, { "2", "机构AO2", "10", "区A", "x" }, { "3", "y", "30", "区A", "用户AU1" },
				{ "4", "y", "30", "区A", "管理员" }, { "5", "y", "30", "区B", "用户AU1" }, { "6", "y", "30", "区B", "用户AU2" } };
		for (String[] row : rows) {
			// The cast hands the five strings to the five placeholders as the varargs array.
			jdbc().update("insert into A_AUTH_ROW (ID, ORG, AGE, AREA, EDITOR) values (?, ?, ?, ?, ?)", (Object[]) row);
		}
		rowAuth("AR1", cond("ORG", SHORT_TEXT, "013071000", "013116000000", "1"), cond("AGE", INTEGER, "013071002", "18", null));
		// The editor condition also gets a back operate/value pair. The test relies on this pair
		// to make the condition accept either 管理员 or the user's own editor value.
		DataAuthCondition editor = cond("EDITOR", SHORT_TEXT, "013071000", "管理员", "1");
		editor.setBackOperate("013071000");
		editor.setBackValue("013116000001");
		rowAuth("AR2", cond("AREA", SHORT_TEXT, "013071000", "013116000002", "1"), editor);
		// Org AO2 sits under AO1, an admin area named 区A, so AU1 in AO2 is expected to resolve to
		// area 区A.
		Org area = new Org(), org = new Org();
		area.setId("AO1");
		area.setName("区A");
		area.setIsAdminArea("1");
		org.setId("AO2");
		org.setParentId("AO1");
		orgService.addOrg(area);
		orgService.addOrg(org);
		// Expected [1, 3, 4]. Row 1 passes AR1 (org match, AGE 20 > 18), while row 2 fails on AGE
		// 10. Rows 3 and 4 pass AR2 (区A, with editor 用户AU1 or 管理员). Rows 5 and 6 lie in 区B.
		roleService.addUserRole("AU1", role("AR1"));
		roleService.addUserRole("AU1", role("AR2"));

		// 角色取自 roleService，行政区取自 orgService
		assertEquals("[1, 3, 4]", ids(holder.getDataCriterionOnAuth("A_ROW", user("AU1", "AO2"))));
		// 角色与行政区取自 UserInfo
		UserInfo au2 = user("AU2", "AO2", "AR2");
		// Among the 区B rows, only row 6 has editor 用户AU2; row 5 belongs to 用户AU1 and drops out.
		au2.setOrgArea("区B");
		assertEquals("[6]", ids(holder.getDataCriterionOnAuth("A_ROW", au2)));
		// Role AR9 has no row configuration on A_ROW, and the holder is expected to return null
		// rather than a criterion.
		assertNull(holder.getDataCriterionOnAuth("A_ROW", user("AU3", "AO2", "AR9")));
	}

	@Test
	public void formatData() {
		DirInfo dir = fmtDir();
		UserInfo user = user("AU3", "AO1", "AR3");
		Map<String, Map<String, String>> codeSetMap = dictTranslate.warpCodeSetMap(dir.getDirItems());
		Set<String> fields = new HashSet<String>(Arrays.asList("A_F1", "A_F2", "A_F3", "A_F4", "A_F5", "A_F6", "A_F7"));
		// fields leaves out A_F8, so EXTRA is missing. SECRET comes back decrypted as the integer
		// 42 through AR3's A_F2 grant, while LOCKED stays null. HIDDEN is neither public nor
		// granted to AR3. KIND codes 1,2 are translated through dictionary AK. PHONE is masked
		// from position 4 for 4 characters: 138 + **** + 5678.
		Map<String, Object> m = holder.formatDataList(dir, fields, user, storedRows(), codeSetMap).get(0);
		assertEquals("1", m.get("ID"));
		assertEquals(42, m.get("SECRET"));
		assertNull(m.get("LOCKED"));
		assertNull(m.get("HIDDEN"));
		assertEquals("甲,乙", m.get("KIND"));
		assertEquals("138****5678", m.get("PHONE"));
		assertTrue(m.get("BIRTH") instanceof Date);
		assertFalse(m.containsKey("EXTRA"));

		// A null fields set keeps every column, EXTRA included. With the trailing true, values
		// come back as display text: the integer and the timestamp become strings, LOCKED gets the
		// encrypted placeholder, and HIDDEN gets an empty string.
		m = holder.formatDataList(dir, null, user, storedRows(), codeSetMap, true).get(0);
		assertEquals("42", m.get("SECRET"));
		assertEquals("*该项数据已加密", m.get("LOCKED"));
		assertEquals("", m.get("HIDDEN"));
		assertEquals("2020-01-02 00:00:00", m.get("BIRTH"));
		assertEquals("e", m.get("EXTRA"));

		// 全部权限：都可见、可解密、不脱敏
		m = holder.formatDataMap(dir, holder.createAllAuthDirItemMap(dir.getDirItems()), null, storedRows().get(0), null, true);
		// The all-authority item map decrypts LOCKED, shows HIDDEN and skips masking. Because no
		// code map is passed, KIND keeps its raw codes.
		assertEquals("机密", m.get("LOCKED"));
		assertEquals("h", m.get("HIDDEN"));
		assertEquals("13812345678", m.get("PHONE"));
		assertEquals("1,2", m.get("KIND"));
	}

	@Test
	public void encryptAndDecrypt() throws EncryptException {
		DirInfo dir = fmtDir();
		// storedRows encrypts every item, so SECRET and LOCKED are nulled and their ciphertext
		// sits in SYS_ENCRYPT, not as plain text.
		Map<String, Object> stored = storedRows().get(0);
		assertNull(stored.get("SECRET"));
		assertNull(stored.get("LOCKED"));
		assertFalse(((String) stored.get("SYS_ENCRYPT")).contains("机密"));
		// The copy is taken before decrypt fills stored in place. It still holds the ciphertext
		// needed for the wrong-directory check further down.
		Map<String, Object> copy = new HashMap<String, Object>(stored);

		// Decrypting with AR3's listed items restores SECRET only. decryptAllData then restores
		// LOCKED as well.
		holder.decrypt(stored, dir, new HashSet<AbstractDirItem>(holder.getListAuthDiritems(dir, user("AU3", "AO1", "AR3"))));
		assertEquals(42, stored.get("SECRET"));
		assertNull(stored.get("LOCKED"));
		holder.decryptAllData(stored, dir);
		assertEquals("机密", stored.get("LOCKED"));

		// 小数解密后不失精度
		DirItem fee = item("A_F9", "FEE", "费用", DECIMAL, 9);
		// FEE is encrypted and decrypted under directory id A_FMT, and 1234567.89 must come back
		// as an equal BigDecimal.
		fee.setIsEncrypt("1");
		DirInfo feeDir = new DirInfo();
		feeDir.setId("A_FMT");
		feeDir.setDirItems(Collections.singleton(fee));
		Map<String, Object> money = new HashMap<String, Object>(Collections.singletonMap("FEE", new BigDecimal("1234567.89")));
		holder.encrypt(money, feeDir, Collections.<AbstractDirItem>singleton(fee));
		holder.decryptAllData(money, feeDir);
		assertEquals(new BigDecimal("1234567.89"), money.get("FEE"));

		// 密钥随目录而不同
		DirInfo other = new DirInfo();
		other.setId("A_OTHER");
		other.setDirItems(dir.getDirItems());
		// copy holds ciphertext made under A_FMT, so decrypting it as A_OTHER with the same items
		// must throw.
		try {
			holder.decryptAllData(copy, other);
			fail();
		} catch (EncryptException e) {
		}

		// 无加密项时清掉旧密文
		Map<String, Object> plain = new HashMap<String, Object>();
		plain.put("NAME", "n");
		plain.put("SYS_ENCRYPT", "old");
		// The only item passed is NAME, which is not encrypted. encrypt therefore leaves NAME as
		// it is and drops the stale SYS_ENCRYPT value.
		holder.encrypt(plain, dir, Collections.<AbstractDirItem>singleton(item("A_F1", "NAME", "名称", SHORT_TEXT, 1)));
		assertEquals("n", plain.get("NAME"));
		assertNull(plain.get("SYS_ENCRYPT"));
	}

	@Test
	public void itemAuthority() {
		DirInfo dir = fmtDir();
		// AR3 gets every item except A_F4, the HIDDEN item that only AR4 is granted. A_F3 and A_F6
		// are not public but are granted to AR3.
		assertEquals("[A_F1, A_F2, A_F3, A_F5, A_F6, A_F7, A_F8]", new TreeSet<String>(holder.getAuthItemIds(dir, user("AU3", "AO1", "AR3"))).toString());
		// AU4 passes no roles in UserInfo but has AR3 and AR4 through roleService; the holder is
		// expected to return null here.
		assertNull(holder.getAuthItemIds(dir, user("AU4", "AO1")));
		Set<String> names = new TreeSet<String>();
		// AR9 has no grants, so only the four items whose public scope fmtDir leaves untouched are
		// listed.
		for (DirItem item : holder.getListAuthDiritems(dir, user("AU5", "AO1", "AR9"))) {
			names.add(item.getFieldName());
		}
		assertEquals("[BIRTH, EXTRA, KIND, NAME]", names.toString());

		// AR3 has cell entries on A_FMT (A_F6) and on A_ROW (A_R1), and only the A_FMT one is
		// returned. AU4's two roles give two entries.
		List<DataAuthItem> cells = holder.getCellDataAuthItems("A_FMT", user("AU3", "AO1", "AR3"));
		assertEquals(1, cells.size());
		assertEquals("A_F6", cells.get(0).getItemId());
		assertEquals(2, holder.getCellDataAuthItems("A_FMT", user("AU4", "AO1")).size());
	}

	@Test
	public void replaceStar() {
		// Traced cases: left with count 3 stars the first three characters of 12345, and right
		// with count 2 stars the last two. A count past the end is clamped (right 5 on 123, mid
		// 2,9). mid with no count stars from its start to the end. A start past the end, or a null
		// site, returns the value unchanged. A null value gives an empty string.
		String left = "013109003000", right = "013109003001", mid = "013109003002";
		assertEquals("***45", DirDataUtils.replaceStar(left, null, 3, "12345"));
		assertEquals("123**", DirDataUtils.replaceStar(right, null, 2, "12345"));
		assertEquals("***", DirDataUtils.replaceStar(right, null, 5, "123"));
		assertEquals("1**45", DirDataUtils.replaceStar(mid, 2, 2, "12345"));
		assertEquals("1****", DirDataUtils.replaceStar(mid, 2, 9, "12345"));
		assertEquals("12***", DirDataUtils.replaceStar(mid, 3, null, "12345"));
		assertEquals("12345", DirDataUtils.replaceStar(mid, 6, 1, "12345"));
		assertEquals("12345", DirDataUtils.replaceStar(null, 1, 1, "12345"));
		assertEquals("", DirDataUtils.replaceStar(left, null, 1, null));
	}

	/** 目录 A_FMT：SECRET（整数）、LOCKED 加密，HIDDEN、PHONE 及二者不公开；AR3 可解 SECRET、脱敏看 PHONE，AR4 可看 HIDDEN */
	private DirInfo fmtDir() {
		DirItem secret = item("A_F2", "SECRET", "密值", INTEGER, 2), locked = item("A_F3", "LOCKED", "锁定", SHORT_TEXT, 3),
				hidden = item("A_F4", "HIDDEN", "隐藏", SHORT_TEXT, 4), phone = item("A_F6", "PHONE", "电话", SHORT_TEXT, 6);
		for (DirItem item : new DirItem[] { secret, locked, hidden, phone }) {
			// Clearing the public scope hides these four items from any role that has no grant for
			// them, as the AR9 case in itemAuthority shows.
			item.setPublicScope(null);
		}
		secret.setIsEncrypt("1");
		locked.setIsEncrypt("1");
		// The middle mode from position 4 for 4 characters turns 13812345678 into 138****5678.
		phone.setStarSite("013109003002");
		phone.setStartIndex(4);
		phone.setStarNumber(4);
		DirInfo dir = dirInfo("A_FMT", "A_FMT", "格式化", "A_AUTH_FMT", item("A_F1", "NAME", "名称", SHORT_TEXT, 1), secret, locked, hidden,
				dictItem("A_F5", "KIND", "类别", "013026002", "AK", 5), phone, item("A_F7", "BIRTH", "日期", DATE, 7), item("A_F8", "EXTRA", "其他", SHORT_TEXT, 8));
		// The grants, cell entries, AU4's roles and dictionary AK are written on the first call
		// only; later calls just rebuild the DirInfo.
		if (!fed) {
			fed = true;
			authApi.grantItem("AR3", "A_FMT", "A_F2", "2", "0");
			authApi.grantItem("AR3", "A_FMT", "A_F3", "1", "0");
			authApi.grantItem("AR3", "A_FMT", "A_F6", "0", "1");
			authApi.grantItem("AR4", "A_FMT", "A_F4", "0", "0");
			cell("AR3", "A_FMT", "A_F6");
			cell("AR4", "A_FMT", "A_F4");
			cell("AR3", "A_ROW", "A_R1");
			roleService.addUserRole("AU4", role("AR3"));
			roleService.addUserRole("AU4", role("AR4"));
			dict("AK1", "AK", "1", "甲");
			dict("AK2", "AK", "2", "乙");
		}
		return dir;
	}

	/** 加密后存入 A_AUTH_FMT 的一行，再查出 */
	private List<Map<String, Object>> storedRows() {
		// Insertion order keeps keySet and values aligned column for column in the insert
		// statement built below.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		String[] keys = { "ID", "NAME", "SECRET", "LOCKED", "HIDDEN", "KIND", "PHONE", "BIRTH", "EXTRA" };
		Object[] values = { "1", "张三", 42, "机密", "h", "1,2", "13812345678", Timestamp.valueOf("2020-01-02 00:00:00"), "e" };
		for (int i = 0; i < keys.length; i++) {
			row.put(keys[i], values[i]);
		}
		DirInfo dir = dirInfoQueryApi.getDirInfoById("A_FMT");
		try {
			// encrypt rewrites row in place before the insert, so the encrypted columns go into
			// the table as ciphertext.
			holder.encrypt(row, dir, new HashSet<AbstractDirItem>(dir.getDirItems()));
		} catch (EncryptException e) {
			throw new IllegalStateException(e);
		}
		// The table is emptied first so the query returns exactly this one row for callers'
		// get(0).
		jdbc().update("delete from A_AUTH_FMT");
		jdbc().update("insert into A_AUTH_FMT (" + String.join(", ", row.keySet()) + ") values ("
				+ String.join(", ", Collections.nCopies(row.size(), "?")) + ")", row.values().toArray());
		return jdbcQuerier.queryForList(DataQuery.create("A_AUTH_FMT"));
	}

	private String ids(DataCriterion criterion) {
		// The sorted set gives a stable string such as [1, 3, 4] whatever order the query returns.
		Set<Object> ids = new TreeSet<Object>();
		for (Map<String, Object> row : jdbcQuerier.queryForList(DataQuery.create("A_AUTH_ROW").add(criterion))) {
			ids.add(row.get("ID"));
		}
		return ids.toString();
	}

	/**
	 * Fills only the before side of a condition. Callers add the back side where a rule needs a
	 * second alternative, as the editor condition does.
	 */
	private static DataAuthCondition cond(String field, String type, String operate, String value, String isSession) {
		DataAuthCondition condition = new DataAuthCondition();
		condition.setFieldName(field);
		condition.setFieldType(type);
		condition.setBeforeOperate(operate);
		condition.setBeforeValue(value);
		condition.setIsSession(isSession);
		return condition;
	}

	private void rowAuth(String roleCode, DataAuthCondition... conditions) {
		DataAuthInfo info = new DataAuthInfo();
		info.setDirId("A_ROW");
		info.setRoleCode(roleCode);
		info.setDataAuthConditionSet(new LinkedHashSet<DataAuthCondition>(Arrays.asList(conditions)));
		authApi.addDataAuthInfo(info);
	}

	private void cell(String roleCode, String dirId, String itemId) {
		DataAuthItem item = new DataAuthItem();
		item.setRoleCode(roleCode);
		item.setDirId(dirId);
		item.setItemId(itemId);
		authApi.addDataAuthItem(item);
	}

	private static Role role(String code) {
		Role role = new Role();
		role.setRoleCode(code);
		return role;
	}
}
