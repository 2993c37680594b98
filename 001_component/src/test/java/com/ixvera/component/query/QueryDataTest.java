/*
 * Exercises request and filter query assembly and the query API against five seeded rows whose IDs
 * are compared as comma-joined strings. setUp builds seven items over Q_ENT, inserts rows R1 to R5
 * into Q_ENT and Q_ENT_TEMP, and once per context registers a query plug-in that records its user
 * and filters KIND by qKind. Tests build a DataQuery through AassembleRequestQuery, from a map or
 * a mock request, or through AassembleFilterQuery, from item conditions. They run it with
 * jdbcQuerier, so each expected string encodes both which rows match and their order.
 */
package com.ixvera.component.query;

import static org.junit.Assert.*;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.ComponentTestSupport;
import com.ixvera.component.query.holder.AassembleFilterQuery;
import com.ixvera.component.query.holder.AassembleRequestQuery;
import com.ixvera.component.query.plugIn.QueryPlugIn;
import com.ixvera.dirInfo.entity.AbstractItemCondition;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.framework.commons.QueryResult;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.query.ui.DataCriteria;
import com.ixvera.query.query.ui.Order;

import java.util.*;

import javax.annotation.Resource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;

public class QueryDataTest extends ComponentTestSupport {

	@Resource(name = "queryDataApiImpl")
	private QueryDataApi queryDataApi;
	@Resource
	private ApplicationContext ctx;

	/**
	 * Reassigned in setUp before every test, so setters such as setSearchType or setSourceType
	 * called in one test do not carry into the next.
	 */
	private DirItem name, kind, tags, day, num, amt, memo;
	private Set<DirItem> items;
	/**
	 * Static because the plug-in lambda is registered only once per context and may outlive the
	 * instance that created it; a static field lets later instances read what it recorded.
	 */
	private static UserInfo pluginUser;

	@Before
	public void setUp() {
		name = item("Q1", "NAME", "名称", SHORT_TEXT, 1);
		kind = dictItem("Q2", "KIND", "类别", "013026000", "QK", 2);
		tags = dictItem("Q3", "TAGS", "标签", "013026002", "QT", 3);
		day = item("Q4", "DT", "日期", DATE, 4);
		num = item("Q5", "NUM", "数量", INTEGER, 5);
		amt = item("Q6", "AMT", "金额", DECIMAL, 6);
		memo = item("Q7", "MEMO", "备注", BIG_TEXT, 7);
		// With these flags off, MEMO drops out of the default select and NAME drops out of the
		// export select, as assembleOverloadsSelectTheirFields expects.
		memo.setIsList("0");
		name.setIsExport("0");
		items = dirInfo("Q_DIR", "QENT", "查询", "Q_ENT", name, kind, tags, day, num, amt, memo).getDirItems();
		// The same rows go into the formal table and its _TEMP twin, so calls with the temp flag
		// set see the same data.
		for (String t : new String[] { "Q_ENT", "Q_ENT_TEMP" }) {
			String sql = "insert into " + t + " (ID, UPDATETIME, NAME, KIND, TAGS, DT, NUM, AMT, MEMO) values (?,?,?,?,?,?,?,?,?)";
			// Values cover edge cases: R3's DT is exactly midnight, R4's NAME holds a literal
			// percent sign, R5 has empty text and null DT, NUM and AMT, and the TAGS tokens wx and
			// xv contain x without being x.
			jdbc().update(sql, "R1", "2024-02-04", "alpha one", "a", "x,y", "2024-01-01 10:00:00", 1, 1.5, "a");
			jdbc().update(sql, "R2", "2024-02-03", "beta two", "b", "y,x,w", "2024-01-02 23:30:00", 5, 2.5, "b");
			jdbc().update(sql, "R3", "2024-02-02", "gamma", "c", "wx,z", "2024-01-03 00:00:00", 10, null, "c");
			jdbc().update(sql, "R4", "2024-02-01", "alpha%", "a", "z,x", null, 20, null, "d");
			jdbc().update(sql, "R5", null, "", "", "xv", null, null, null, "e");
		}
		// registerSingleton rejects a name that is already bound, so only the first setUp in this
		// context adds the bean.
		if (!ctx.containsBean("qPlugIn")) {
			// The plug-in gets the query, items, parameter map, temp flag and user; it records the
			// user and adds an equality on KIND from qKind.
			QueryPlugIn plugIn = (q, dirItems, map, temp, user) -> {
				pluginUser = user;
				q.add(DataCriteria.eq("KIND", map.get("qKind")));
			};
			((ConfigurableApplicationContext) ctx).getBeanFactory().registerSingleton("qPlugIn", plugIn);
		}
	}

	/**
	 * Joins the ID column in result order; no rows gives an empty string, which tests use to
	 * assert no match.
	 */
	private String ids(DataQuery q) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> row : jdbcQuerier.queryForList(q)) {
			sb.append(sb.length() > 0 ? "," : "").append(row.get("ID"));
		}
		return sb.toString();
	}

	/** 按参数组装（正式表），按查询顺序返回 ID */
	private String find(String... kv) {
		return ids(AassembleRequestQuery.assemble("Q_ENT", items, map(kv), false, null));
	}

	/**
	 * Reads kv as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
	 * key.
	 */
	private static Map<String, Object> map(String... kv) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	@Test
	public void queryDataApiReadsRowsPagesAndCounts() {
		assertEquals("gamma", queryDataApi.findDirInfoDataById("Q_ENT", "R3", jdbcQuerier).get("NAME"));
		assertNull(queryDataApi.findDirInfoDataById("Q_ENT", "NONE", jdbcQuerier));
		// R1 to R4 have a NUM; ordered by ID, setLimit(2, 3) asks for page 2 of size 3, which
		// holds only the fourth row, R4.
		DataQuery q = DataQuery.create("Q_ENT").add(DataCriteria.isNotNull("NUM")).addOrder(Order.asc("ID"));
		q.setLimit(2, 3);
		QueryResult page = queryDataApi.findDirInfoData(q, jdbcQuerier);
		assertEquals("R4", page.getResult().get(0).get("ID"));
		assertEquals(1, page.getResult().size());
		assertEquals(2, page.getLimit().getCurPage());
		assertEquals(3, page.getLimit().getPageSize());
		assertEquals(4, page.getLimit().getTotalResults());
		// The list call honours the limit (1 row) while the count ignores it and returns all 4
		// matches.
		assertEquals(1, queryDataApi.findDirInfoDataForList(q, jdbcQuerier).size());
		assertEquals(4, queryDataApi.countDirInfoData(q, jdbcQuerier));
	}

	@Test
	public void requestAndSignedInUserBecomeQuery() {
		UserInfo user = user("Q_U1", "Q_ORG");
		MockHttpServletRequest request = bindRequest(user);
		request.addParameter("NAME", "alpha");
		// qNone names no bean; the expected result shows assembly goes on and qPlugIn still runs.
		request.addParameter("queryPlugin", "qNone,qPlugIn");
		request.addParameter("qKind", "a");
		request.addParameter("sort", "NUM");
		request.addParameter("order", "DESC");
		// NUM < 0 matches no row, yet R4,R1 is expected, so this overload does not apply customSQL
		// from the request.
		request.addParameter("customSQL", "NUM < 0");
		// NAME containing alpha and KIND a leave R1 and R4; NUM descending puts R4 (20) before R1
		// (1).
		assertEquals("R4,R1", ids(AassembleRequestQuery.assemble("Q_ENT", items, request, false)));
		assertSame(user, pluginUser);
		request.setParameter("qKind", "b");
		assertEquals("", ids(AassembleRequestQuery.assemble("Q_ENT", items, request, false)));
	}

	@Test
	public void textSearchTypes() {
		// By default the value may sit anywhere: ph is in alpha one and alpha%.
		assertEquals("R1,R4", find("NAME", "ph"));
		name.setSearchType("013109002001");
		// Here the value is split on commas and a part must equal the whole name: gamma, finds R3,
		// gam finds nothing.
		assertEquals("R3", find("NAME", "gamma,"));
		assertEquals("", find("NAME", "gam"));
		name.setSearchType("013109002002");
		assertEquals("R2,R3", find("NAME", "gamma,beta two"));
		name.setSearchType("013109002004");
		assertEquals("R3", find("NAME", "%a"));
		name.setSearchType("013109002003");
		// Split on spaces, any part contained in NAME matches: one finds R1, mm finds gamma; the
		// empty part from the double space is dropped, else every row would match.
		assertEquals("R1,R3", find("NAME", "one  mm"));
		name.setSearchType("013109002005");
		// Parts must start NAME: be and ga give R2 and R3, a gives both alpha rows.
		assertEquals("R2,R3", find("NAME", "be ga"));
		assertEquals("R1,R4", find("NAME", "a"));
		name.setSearchType("013109002006");
		assertEquals("R2", find("NAME", "ph o"));
	}

	@Test
	public void dictDateAndNumberConditions() {
		assertEquals("R1,R4", find("KIND", "a"));
		// The leading empty part of ,a,c adds no condition.
		assertEquals("R1,R3,R4", find("KIND", ",a,c"));
		// TAGS matches whole comma tokens, so x misses R3 (wx,z) and R5 (xv), and xv finds only
		// R5.
		assertEquals("R1,R2,R4", find("TAGS", "x"));
		assertEquals("R1,R2,R3,R4", find("TAGS", "x,z"));
		assertEquals("R5", find("TAGS", "xv"));
		// The end date covers its whole day: R2 at 23:30 on 01-02 is in, R3 at midnight on 01-03
		// is out.
		assertEquals("R1,R2", find("DT", "2024-01-01", "DT_END", "2024-01-02"));
		assertEquals("R2,R3", find("DT", "2024-01-02"));
		// An impossible date such as 2024-02-30 adds no condition.
		assertEquals("R1,R2,R3,R4,R5", find("DT", "2024-02-30"));
		assertEquals("R1,R2", ids(AassembleRequestQuery.assemble("Q_ENT_TEMP", items, map("DT_END", "2024-01-02"), true, null)));
		// After this change the end counts as an instant: 2024-01-02 means midnight and excludes
		// R2 at 23:30 unless that time is given.
		day.setSearchType("013109002000");
		assertEquals("R1", find("DT_END", "2024-01-02"));
		assertEquals("R1,R2", find("DT_END", "2024-01-02 23:30:00"));
		// Number bounds are inclusive: 2 to 10 gives NUM 5 and 10; abc adds no condition, and AMT
		// 2.1 alone keeps only 2.5.
		assertEquals("R2,R3", find("NUM", "2", "NUM_END", "10"));
		assertEquals("R1,R2,R3,R4,R5", find("NUM", "abc"));
		assertEquals("R2", find("AMT", "2.1"));
		// With KIND's source type and a code set, NUM becomes a single-value match: 5 finds R2 and
		// NUM_END is not used as a bound.
		num.setSourceType("013026000");
		num.setCodeSet("QN");
		assertEquals("R2", find("NUM", "5", "NUM_END", "1"));
	}

	@Test
	public void customSqlOrderAndPaging() {
		assertEquals("R2,R3,R4", find("customSQL", "NUM > 4"));
		// sort without order runs descending: NUM 20, 10, 5.
		assertEquals("R4,R3,R2", find("customSQL", "NUM > 4", "sort", "NUM"));
		// MEMO descending would put R5 first; R1 to R5 is expected, so that sort is not applied.
		assertEquals("R1,R2,R3,R4,R5", find("sort", "MEMO", "order", "desc"));
		// KIND ascending, then NUM with no direction descending: R4 (a, 20), R1 (a, 1), R2 (b), R3
		// (c).
		assertEquals("R4,R1,R2,R3", find("orderBy", "KIND|asc,NUM", "customSQL", "ID <> 'R5'"));
		// Page 2 of size 2 is the third and fourth rows; a non-numeric page turns paging off.
		assertEquals("R3,R4", find("page", "2", "rows", "2"));
		assertEquals("R1,R2,R3,R4,R5", find("page", "abc", "rows", "2"));
	}

	@Test
	public void assembleOverloadsSelectTheirFields() {
		Map<String, Object> row = jdbcQuerier.queryForList(AassembleRequestQuery.assemble("Q_ENT", items, map(), false, null)).get(0);
		assertEquals(new HashSet<String>(Arrays.asList("ID", "UPDATETIME", "EDITDEPT_ID", "EDITDEPT", "SYS_ENCRYPT", "NAME", "KIND",
				"TAGS", "DT", "NUM", "AMT")), row.keySet());
		// Export on the temp table drops NAME and ID but adds MEMO and the validation columns.
		row = jdbcQuerier.queryForList(AassembleRequestQuery.exportAssemble("Q_ENT_TEMP", items, map(), true, null)).get(0);
		assertEquals(new HashSet<String>(Arrays.asList("KIND", "TAGS", "DT", "NUM", "AMT", "MEMO", "IS_VALID", "ERROR_MESSAGE",
				"UPDATETIME")), row.keySet());
		row = jdbcQuerier.queryForList(AassembleRequestQuery.allAssemble("Q_ENT", items, map(), false, null)).get(0);
		assertEquals(21, row.size());
		assertTrue(row.containsKey("SYS_ENCRYPT") && row.containsKey("PK_MD5") && row.containsKey("MEMO"));
	}

	private static AbstractItemCondition cond(String field, String type, String op, String value) {
		// The empty braces make an anonymous subclass, so a condition is built from setters alone.
		AbstractItemCondition c = new AbstractItemCondition() {
		};
		c.setFieldName(field);
		c.setFieldType(type);
		c.setBeforeOperate(op);
		c.setBeforeValue(value);
		return c;
	}

	private String filter(AbstractItemCondition... conditions) {
		// Ordering by ID keeps the expected strings independent of the database's row order.
		return ids(AassembleFilterQuery.assemble("Q_ENT", Arrays.asList(conditions)).addOrder(Order.asc("ID")));
	}

	@Test
	public void filterOperators() {
		// Each case is field, type, operator code, before value and expected IDs;
		// Arrays.toString(c) names a failing case, and a lone space adds no condition.
		String[][] cases = { { "NAME", SHORT_TEXT, "013071000", "gamma", "R3" }, { "NAME", LONG_TEXT, "013071001", "gamma", "R1,R2,R4,R5" },
				{ "NAME", BIG_TEXT, "013071006", "pha,two", "R1,R2,R4" }, { "NAME", SHORT_TEXT, "013071007", "alpha", "R2,R3,R5" },
				{ "NAME", SHORT_TEXT, "013071008", "a,be", "R1,R2,R4" }, { "NAME", SHORT_TEXT, "013071009", "a", "R2,R3,R5" },
				{ "NAME", SHORT_TEXT, "013071010", "a", "R3" }, { "NAME", SHORT_TEXT, "013071011", "o", "R1,R3,R4,R5" },
				{ "NAME", SHORT_TEXT, "013071012", "gamma,beta two", "R2,R3" }, { "NAME", SHORT_TEXT, "013071006", " ", "R1,R2,R3,R4,R5" },
				{ "AMT", DECIMAL, "013071013", null, "R3,R4,R5" }, { "DT", DATE, "013071014", null, "R1,R2,R3" },
				{ "NAME", SHORT_TEXT, "013071015", null, "R5" }, { "NAME", SHORT_TEXT, "013071016", null, "R1,R2,R3,R4" },
				{ "DT", DATE, "013071002", "2024-01-02", "R2,R3" }, { "DT", DATE, "013071005", "2024-01-02 23:30:00", "R1,R2" },
				{ "NUM", INTEGER, "013071003", "10", "R3,R4" }, { "NUM", INTEGER, "013071004", "10", "R1,R2" },
				{ "NUM", INTEGER, "013071000", "5", "R2" }, { "NUM", INTEGER, "013071001", "5", "R1,R3,R4" },
				{ "AMT", DECIMAL, "013071002", "1.5", "R2" }, { "AMT", DECIMAL, "013071005", "1.5", "R1" } };
		for (String[] c : cases) {
			assertEquals(Arrays.toString(c), c[4], filter(cond(c[0], c[1], c[2], c[3])));
		}
		// Runs after the loop so earlier AMT cases see the seeded values; it checks equality on a
		// seven-digit decimal.
		jdbc().update("update Q_ENT set AMT = 2500000.55 where ID = 'R2'");
		assertEquals("R2", filter(cond("AMT", DECIMAL, "013071000", "2500000.55")));
	}

	@Test
	public void filterRelations() {
		// Before bound 5 and back bound 10 on NUM: relation 1 needs both (R2, R3), relation 0
		// either (R1 to R4); R5 has no NUM.
		AbstractItemCondition between = cond("NUM", INTEGER, "013071003", "5");
		between.setBackOperate("013071005");
		between.setBackValue("10");
		between.setRelation("1");
		assertEquals("R2,R3", filter(between));
		between.setRelation("0");
		assertEquals("R1,R2,R3,R4", filter(between));
		// The empty before value is dropped and only the back operator applies, matching R1 and R4
		// on alpha.
		AbstractItemCondition blankBefore = cond("NAME", SHORT_TEXT, "013071008", "");
		blankBefore.setBackOperate("013071006");
		blankBefore.setBackValue("alpha");
		assertEquals("R1,R4", filter(blankBefore));
		// Several conditions all apply: of R1 (NUM 1) and R4 (NUM 20), only R4 passes the NUM test
		// against 5.
		assertEquals("R4", filter(blankBefore, cond("NUM", INTEGER, "013071002", "5")));
	}
}
