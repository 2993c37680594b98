package com.ixvera.component.page;

import static org.junit.Assert.*;

import com.ixvera.component.ComponentTestSupport;
import com.ixvera.component.page.label.BasicLabel;
import com.ixvera.component.page.label.CustomLabel;
import com.ixvera.component.page.label.LabelBean;
import com.ixvera.dirInfo.entity.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class DirInfoPageHolderTest extends ComponentTestSupport {

	@Resource(name = "dirInfoPageHolder")
	private DirInfoPageHolder holder;
	@Resource(name = "basicLabelImpl")
	private BasicLabel label;
	@Autowired
	private ApplicationContext ctx;

	@Before
	public void dicts() {
		// @Before runs before every test, but the dictionaries persist, and registerSingleton
		// fails for a name that is already registered. Setup therefore stops once PSEX exists.
		if (!dictService.getDictsByParentCode("PSEX").isEmpty()) {
			return;
		}
		dict("PSEX1", "PSEX", "1", "男");
		dict("PSEX2", "PSEX", "2", "女");
		dict("PSEX3", "PSEX", "3", "未知");
		dict("PTREE1", "PTREE", "t1", "树节点");
		// Its property value names the session attribute that a PSES-coded item reads; the edit
		// form test sets P_ATTR on the session and expects its value.
		dict("PSES1", "PSES", "s", "会话").setProperityValue("P_ATTR");
		dict("002000002", "PSESORG", "o", "机构"); // 平台约定：该编码表示取登录用户的机构
		// Codes 1 and 10 check that checkboxes match whole codes, not prefixes. Code 3 has a null
		// name, which rendering must tolerate.
		dict("PCHK1", "PCHK", "1", "一");
		dict("PCHK10", "PCHK", "10", "十");
		dict("PCHK3", "PCHK", "3", null);
		((ConfigurableApplicationContext) ctx).getBeanFactory().registerSingleton("PLabel", new Label());
	}

	/** 查询标签占 rowNum 格 */
	public static class Label implements CustomLabel {
		/**
		 * Takes 2 × rowNum table cells and passes rowNum along, so rowNum 3 fills a whole six-cell
		 * query row.
		 */
		public LabelBean getIndexLabel(AbstractDirItem item) {
			return new LabelBean("<td colspan=\"" + 2 * item.getRowNum() + "\">L" + item.getItemCode() + "</td>", item.getRowNum());
		}

		public String getEditLabel(AbstractDirItem item, Map<String, Object> data) {
			return "<td>E" + data.get(item.getFieldName()) + "</td>";
		}

		public String getViewLabel(AbstractDirItem item, Map<String, Object> data) {
			return "<td>V" + data.get(item.getFieldName()) + "</td>";
		}
	}

	private static DirItem it(String field, String type, String sourceType, String codeSet, int sortNo) {
		DirItem item = item("I" + field, field, "名" + field, type, sortNo);
		item.setSourceType(sourceType);
		item.setCodeSet(codeSet);
		return item;
	}

	private static Set<DirItem> set(DirItem... items) {
		return new LinkedHashSet<DirItem>(Arrays.asList(items));
	}

	private static DirInfo dir(Set<DirItem> items) {
		DirInfo dirInfo = new DirInfo();
		dirInfo.setDirCode("PDIR");
		dirInfo.setDirItems(items);
		return dirInfo;
	}

	/**
	 * Arguments alternate a DirItem and an Integer sort number, e.g. group("g", d, 1, a, 2). An
	 * odd count or swapped types ends in an exception.
	 */
	private static DirGroup group(String name, Object... itemAndSort) {
		Set<DirGroupItem> gis = new LinkedHashSet<DirGroupItem>();
		for (int i = 0; i < itemAndSort.length; i += 2) {
			DirGroupItem gi = new DirGroupItem();
			gi.setDirItem((DirItem) itemAndSort[i]);
			gi.setSortNo((Integer) itemAndSort[i + 1]);
			gis.add(gi);
		}
		DirGroup g = new DirGroup();
		g.setGroupName(name);
		g.setDirGroupItems(gis);
		return g;
	}

	private static void has(String html, String... regexes) {
		for (String regex : regexes) {
			assertTrue(regex + " not in " + html, Pattern.compile(regex).matcher(html).find());
		}
	}

	/** 各段文字依次出现 */
	private static void order(String html, String... parts) {
		// Each search starts one past the previous match, so the fragments must occur at strictly
		// increasing positions. A missing fragment gives -1 and fails.
		int at = -1;
		for (String part : parts) {
			int next = html.indexOf(part, at + 1);
			assertTrue(part + " after " + at + " in " + html, next > at);
			at = next;
		}
	}

	@Test
	public void searchFormPutsQueryItemsThreeARowByKind() {
		DirItem num = it("P_NUM", INTEGER, null, null, 2);
		DirItem hidden = it("P_NQ", SHORT_TEXT, null, null, 0);
		hidden.setIsQuery("0");
		// Query items are laid out by sortNo, three per row. P_SEL, P_NUM and P_DATE fill the
		// first row, and P_TXT starts the second, which is padded with two empty label/input
		// pairs. P_NQ is not a query item. Integer and date items also get an _END input for a
		// range.
		String html = holder.searchFillinForm(set(it("P_TXT", SHORT_TEXT, null, null, 4), it("P_DATE", DATE, null, null, 3), num,
				it("P_SEL", SHORT_TEXT, "013026002", "PSEX", 1), hidden));
		order(html, "<tr>", "P_SEL_label", "P_NUM_label", "P_DATE_label", "</tr><tr>", "P_TXT_label",
				"<td></td><td></td><td></td><td></td></tr></table></form>");
		assertFalse(html.contains("P_NQ"));
		has(html, "<select id=\"P_SEL_query\" name=\"P_SEL\"[^>]*multiple=\"multiple\"[^>]*>"
				+ "<option value=\"1\"[^>]*>男</option><option value=\"2\"[^>]*>女</option><option value=\"3\"[^>]*>未知</option></select>",
				"name = \"P_DATE\" onfocus=\"WdatePicker\\(\\{dateFmt:'yyyy-MM-dd'", "name = \"P_DATE_END\"",
				"name = \"P_NUM\" onkeyup", "name = \"P_NUM_END\"", "<input class=\"input\"[^>]*id= \"P_TXT_query\" name = \"P_TXT\"");
	}

	@Test
	public void gridHeaderHasCheckboxAndListItemsWithFormatters() {
		DirItem time = it("P_D2", DATE, null, null, 2), ym = it("P_D3", DATE, null, null, 3), enc = it("P_ENC", SHORT_TEXT, null, null, 6);
		DirItem noAuth = it("P_NA", DATE, null, null, 8), notList = it("P_NL", SHORT_TEXT, null, null, 9), w = it("P_W", INTEGER, null, null, 10);
		// These two data-format codes switch P_D2 and P_D3 to the time and year-month formatters
		// expected below.
		time.setDataFormat("013008004");
		ym.setDataFormat("013008009");
		enc.setIsEncrypt("1");
		notList.setIsList("0");
		w.setColumnWidth("77");
		w.setUnit("元");
		w.setItemRemark("说明W");
		// The items are given in reverse order. The header lists them by sortNo after a checkbox
		// column, skips P_NL, which is not listed, and marks P_NA, left out of auth, with
		// format_no_auth.
		Set<DirItem> items = set(w, notList, noAuth, it("INSERTTYPE", SHORT_TEXT, null, null, 7), enc, it("AUDIT_STATUS", SHORT_TEXT, null, null, 5),
				it("P_F", FILE, null, null, 4), ym, time, it("P_D1", DATE, null, null, 1));
		Set<String> auth = new HashSet<String>();
		for (DirItem item : items) {
			auth.add(item.getId());
		}
		auth.remove("IP_NA");
		String html = holder.gridFillin(items, auth);
		// Default widths here are 250 for dates, 350 for files and 120 for AUDIT_STATUS. P_W's own
		// width 77 replaces the default, its unit 元 is shown in parentheses, and items without a
		// remark show 无说明.
		has(html, "^<thead><tr><th field = \"ck\" checkbox = \"true\"></th><th field = \"P_D1\"  formatter = \"format_date\"  width=\"250\"",
				"<th field = \"P_D2\"  formatter = \"format_time\" ", "<th field = \"P_D3\"  formatter = \"format_ymdate\" ",
				"<th field = \"P_F\"  formatter = \"format_file\"  width=\"350\"", "<th field = \"AUDIT_STATUS\"  formatter = \"format_check\"  width=\"120\"",
				"<th field = \"P_ENC\"  formatter = \"format_encrypt\" ", "<th field = \"INSERTTYPE\"  formatter = \"format_insert_type\" ",
				"<th field = \"P_NA\"  formatter = \"format_no_auth\" ", "itemRemark = \"无说明\"",
				"<th field = \"P_W\"  width=\"77\" sortable = true  itemRemark = \"说明W\"  align = \"center\" >名P_W\\(元\\)</th></tr></thead>$");
		order(html, "P_D1", "P_D2", "P_D3", "P_F", "AUDIT_STATUS", "P_ENC", "INSERTTYPE", "P_NA", "P_W");
		assertFalse(html.contains("P_NL"));
		// 不按授权时：加密项无格式，未授权项按类型
		html = holder.gridFillin(items, null);
		has(html, "<th field = \"P_ENC\"  width", "<th field = \"P_NA\"  formatter = \"format_date\" ");
		assertFalse(html.contains("format_no_auth"));
	}

	@Test
	public void editFormShowsEachElementWithItsValue() {
		DirItem sel = it("P_SEL", SHORT_TEXT, "013026000", "PSEX", 1), ro = it("P_RO", SHORT_TEXT, null, null, 16);
		DirItem hid = it("P_HID", SHORT_TEXT, null, null, 15), num = it("P_NUM", DECIMAL, null, null, 11), ds1 = it("P_DS1", SHORT_TEXT, "013109006000", "PSEX", 17);
		sel.setIsRequired("1");
		ro.setIsRead("1");
		hid.setIsHidden("1");
		num.setDecimalLength(2);
		// Filter 2 removes code 2 from P_DS1's options, leaving 1 and 3.
		ds1.setFillterCodeSet("2");
		Set<DirItem> items = set(sel, it("P_RAD", SHORT_TEXT, "013026001", "PSEX", 2), it("P_CHK", SHORT_TEXT, "013026002", "PSEX", 3),
				it("P_TREE", SHORT_TEXT, "013026003", "PTREE", 4), it("P_NO", SHORT_TEXT, "013026004", null, 5), it("P_SES", SHORT_TEXT, "013026005", "PSES", 6),
				it("P_SORG", SHORT_TEXT, "013026005", "PSESORG", 7), it("P_ORG1", SHORT_TEXT, "013026006", null, 8), it("P_ORG2", SHORT_TEXT, "013026007", null, 9),
				it("P_DATE", DATE, null, null, 10), num, it("P_AREA", LONG_TEXT, null, null, 12), it("P_FILE", FILE, null, null, 13),
				it("P_TXT", SHORT_TEXT, null, null, 14), hid, ro, ds1, it("P_DS2", SHORT_TEXT, "013109006001", "PSEX", 18));
		// The session attribute P_ATTR supplies P_SES's value in place of the stored 旧值. The bound
		// user's org PORG9 becomes P_SORG's orgId.
		bindRequest(user("PU1", "PORG9")).getSession().setAttribute("P_ATTR", "会话值");
		Map<String, Object> data = new HashMap<String, Object>();
		String[] kv = { "ID", "id-1", "P_SEL", "2", "P_RAD", "1", "P_CHK", "1,3", "P_TREE", "PTREE1", "P_NO", "NO-7", "P_SES", "旧值", "P_SORG", "O1",
				"P_ORG1", "机构A", "P_ORG2", "机构B", "P_AREA", "a<b>", "P_FILE", "[{\"n\":\"f\"}]", "P_TXT", "x\"<y>", "P_HID", "h1", "P_RO", "r1",
				"P_DS1", "1", "P_DS2", "1,3" };
		for (int i = 0; i < kv.length; i += 2) {
			data.put(kv[i], kv[i + 1]);
		}
		// The edit form shows this date-time as the date 2024-01-02 only, while the view form in
		// the last test shows the full time.
		data.put("P_DATE", new GregorianCalendar(2024, 0, 2, 10, 11, 12).getTime());
		data.put("P_NUM", new BigDecimal("3.50"));
		String html = holder.resolveEditForm(dir(items), items, data);
		// Values are HTML-escaped: a<b> becomes a&lt;b&gt; and quotes become &quot;. ID and
		// EDITUSER_ID are appended as hidden inputs.
		has(html, "^<form id=\"PDIR\" class=\"u-form\"",
				"<span id=\"P_SEL_label\">名P_SEL<span class=\"u-require\">\\*</span>：</span>",
				"<select id=\"P_SEL\" name=\"P_SEL\"[^>]*class=\" input validate\\[required,maxSize\\[400\\]\\]\" ><option value=\"\" >--请选择--</option>"
						+ "<option value=\"1\" >男</option><option value=\"2\" selected=\"selected\" >女</option>",
				"name=\"P_RAD\" value=\"1\" checked", "name=\"P_RAD\" value=\"2\" >",
				"name=\"P_CHK_1\" value=\"1\" checked", "name=\"P_CHK_2\" value=\"2\" >", "name=\"P_CHK_3\" value=\"3\" checked",
				"class=\"dict_comboxtree\" el=\"P_TREE\" rootId=\"PTREE\" nodeId=\"PTREE1\"", "name = \"P_NO\" value = \"NO-7\"",
				"name = \"P_SES\" value = \"会话值\"", "class=\"org_comboxtree\" id=\"P_SORG_combox\" el=\"P_SORG\" orgId=\"PORG9\" selectItem=\"O1\"",
				"name = \"P_ORG1\"  onfocus=\"showSingleOrgTree\\('P_ORG1'\\)\"  value = \"机构A\"", "onfocus=\"showMultiOrgTree\\('P_ORG2'\\)\"  value = \"机构B\"",
				"name=\"P_DATE\" onfocus=\"WdatePicker\\(\\{dateFmt:'yyyy-MM-dd'\\}\\)\" style=\"width:90%;\"  value = \"2024-01-02\"",
				"name = \"P_NUM\" value = \"3.50\" [^>]*easyui-numberbox[^>]*precision=\"2\"",
				"valign=\"top\"><span[^>]*>名P_AREA：</span></td><td colspan=\"3\"><textarea name=\"P_AREA\"[^>]*>a&lt;b&gt;</textarea>",
				"name=\"P_FILE\" id=\"P_FILE\" value=\"\\[\\{&quot;n&quot;:&quot;f&quot;\\}\\]\"", "name = \"P_TXT\" value = \"x&quot;&lt;y&gt;\"",
				"<input type='text' id='P_HID' name='P_HID' value='h1' style='display: none;' />",
				"id= \"P_RO\" value = \"r1\"  readOnly='readOnly' [^<]*<input type='text' name='P_RO' value='r1'[^<]*</input> <span class=\"readTip\"",
				"<select id=\"combobox_P_DS1\" [^>]*><option value=\"\" ></option><option value=\"1\">男</option><option value=\"3\">",
				"combobox\\('setValue','1'\\)", "combobox\\(\\{multiple:true", "var arr = '1,3'.split",
				"<input type='text' id='ID' name='ID' value='id-1' style='display: none;' />", "id='EDITUSER_ID' name='EDITUSER_ID' value='' ");
		assertFalse(html.contains("旧值"));
	}

	@Test
	public void editFormLaysOutGroupsColumnsAndFullRows() {
		DirItem a = it("P_A", SHORT_TEXT, null, null, 1), b = it("P_B", SHORT_TEXT, null, null, 2), c = it("P_C", LONG_TEXT, null, null, 3);
		DirItem d = it("P_D", SHORT_TEXT, null, null, 4), e = it("P_E", DATE, null, null, 5), noEdit = it("P_X", SHORT_TEXT, null, null, 6);
		noEdit.setIsEdit("0");
		b.setDefaultValue("默认B");
		e.setDefaultValue("2020-01-01");
		Set<DirItem> items = set(a, b, c, d, e, noEdit);
		// Group 基本信息 renders D (1) and A (2) in its own titled block, and P_D appears nowhere
		// else. B, C and E follow. B sits alone with an empty pair because the long-text C takes a
		// full row with colspan 3, and E is padded the same way. P_X is not editable and is left
		// out.
		String html = holder.resolveEditForm(dir(items), items, Arrays.asList(group("基本信息", d, 1, a, 2)));
		order(html, "<div class=\"the_title\" style=\"width:99.8%;\">基本信息</div>", "<tr>", "P_D_label", "P_A_label", "</tr></table></div>",
				"<tr>", "P_B_label", "<td></td><td></td></tr><tr>", "P_C_label", "colspan=\"3\"", "</tr><tr>", "P_E_label",
				"<td></td><td></td></tr></table></div>", "id='ID'");
		has(html, "name = \"P_B\" value = \"默认B\"", "name=\"P_E\" onfocus=[^>]*style=\"width:90%;\"  />");
		assertFalse(html.contains("P_X"));
		assertEquals(1, html.split("P_D_label").length - 1);
		// 单列：每行一项（分组时已把 D、A 的序号改为 1、2）
		Map<String, Object> data = new HashMap<String, Object>(Collections.singletonMap("P_A", "v"));
		// In single-column mode each of the five editable items gets its own row, hence five <tr>
		// tags.
		html = holder.resolveEditForm(dir(items), items, null, data, true);
		has(html, "<colgroup><col width=\"30%\" /><col width=\"70%\" /></colgroup><tr><td class=\"u-item\"><span id=\"P_D_label\">[^<]*</span></td><td ><input[^>]*></input></td></tr><tr>",
				"</tr><tr><td class=\"u-item\"><span id=\"P_A_label\">[^<]*</span></td><td ><input[^>]*name = \"P_A\" value = \"v\"[^>]*></input></td></tr><tr>");
		assertEquals(5, html.split("<tr>").length - 1);
		// 没有可编辑的非隐藏项
		c.setIsHidden("1");
		html = holder.resolveEditForm(dir(items), set(c, noEdit), Collections.<DirGroup>emptyList(), data);
		assertEquals("<form id=\"PDIR\" class=\"u-form\" method=\"post\" enctype=\"multipart/form-data\" style=\"width:100%;\" >该表单您没有授权的信息项</form>", html);
	}

	@Test
	public void viewFormShowsValuesAndHidesUnauthorizedOrEncrypted() {
		DirItem hid = it("P_HID", SHORT_TEXT, null, null, 7), ce = it("P_CE", SHORT_TEXT, null, null, 8), nv = it("P_NV", SHORT_TEXT, null, null, 9);
		hid.setIsHidden("1");
		ce.setCanEdit("1");
		nv.setIsView("0");
		DirItem txt = it("P_TXT", SHORT_TEXT, null, null, 1);
		Set<DirItem> items = set(txt, it("P_URL", SHORT_TEXT, "013026008", null, 2), it("P_AREA", BIG_TEXT, null, null, 3),
				it("P_FILE", FILE, null, null, 4), it("P_NA", SHORT_TEXT, null, null, 5), it("P_ENC", SHORT_TEXT, null, null, 6), hid, ce, nv);
		Map<String, Object> data = new HashMap<String, Object>();
		String[] kv = { "P_TXT", "x<y>", "P_URL", "http://a/?b=1&c=2", "P_AREA", "长<文>", "P_FILE", "[\"f\"]", "P_NA", "秘密", "P_ENC", "*该项数据已加密",
				"P_HID", "h1", "P_CE", "ce", "P_NV", "nv", "ID", "id-9" };
		for (int i = 0; i < kv.length; i += 2) {
			data.put(kv[i], kv[i + 1]);
		}
		Set<String> auth = new HashSet<String>();
		for (DirItem item : items) {
			auth.add(item.getId());
		}
		auth.remove("IP_NA");
		// P_NA is missing from auth, so it shows 该目录项不公开 and its value 秘密 never appears. P_ENC's
		// placeholder is shown without the leading *. P_HID becomes a hidden input, P_CE an input
		// because it can be edited, and P_NV is left out. The URL becomes a link with & escaped.
		String html = holder.resolveViewDirInfo(dir(items), items, null, auth, data);
		has(html, "^<form id=\"PDIR\"  class=\"u-form\"", "<td >[^<]*<span id=\"P_TXT\" >x&lt;y&gt;</span></td>",
				"<a id=\"P_URL\" name=\"P_URL\"  href=\"http://a/\\?b=1&amp;c=2\" target=\"_blank\"  />",
				"<td colspan=\"3\"><div id=\"P_AREA\" style=\"width:96%;height:100px;overflow: auto;\" >长&lt;文&gt;</div>",
				"<div name=\"P_FILE_queue\" id=\"P_FILE_queue\" data=\"\\[&quot;f&quot;\\]\" isEdit=\"false\"",
				"名P_NA：</td><td ><span [^>]*>该目录项不公开</span>", "名P_ENC：</td><td ><span [^>]*>该项数据已加密</span>",
				"id='P_HID' name='P_HID' value='h1'", "name = \"P_CE\" value = \"ce\"", "id='ID' name='ID' value='id-9'");
		assertFalse(html.contains("秘密") || html.contains("P_NV"));
		// 不按授权、按组、单列
		html = holder.resolveViewDirInfo(dir(items), items, Arrays.asList(group("组一", txt, 1)), null, data, true);
		order(html, "组一</div>", "<col width=\"70%\" />", "P_TXT_label", "</table></div>", "P_URL_label", "P_NA_label", "秘密");
		List<DirGroup> groups = Arrays.asList(group("组一", txt, 1));
		// The four-argument form with groups is expected to equal the six-argument form with null
		// auth and false.
		assertEquals(holder.resolveViewDirInfo(dir(items), items, groups, null, data, false), holder.resolveViewDirInfo(dir(items), items, groups, data));
		// P_NV is not viewable, which leaves no item to show.
		has(holder.resolveViewDirInfo(dir(items), set(nv), data), "该表单您没有授权的信息项");
	}

	@Test
	public void exportFormAndDescription() {
		DirItem a = it("P_A", SHORT_TEXT, null, null, 1), b = it("P_B", LONG_TEXT, null, null, 2), c = it("P_C", SHORT_TEXT, null, null, 3);
		DirItem d = it("P_D", SHORT_TEXT, null, null, 4), e = it("P_E", SHORT_TEXT, null, null, 5), f = it("P_F", SHORT_TEXT, null, null, 6);
		a.setIsRequired("1");
		a.setItemRemark("说明A");
		DirInfo dirInfo = dir(set(d, c, b, a, e, f));
		// Group 组C comes first. The rest follow by sortNo: A with its required star, B as a full
		// long-text row, D and E sharing a row, and F padded. The shaded background alternates row
		// by row within each block, starting shaded.
		String html = holder.resolveExportDirInfo(dirInfo, Arrays.asList(group("组C", c, 1)));
		order(html, "<form style=\"width:100%;\"><div ><div class=\"the_title\">组C</div>", "<tr height=\"30\"  bgcolor=\"#F3F3F3\" >",
				"P_C_label", "<td width=\"20%\"></td><td width=\"30%\"></td></tr></table></div><br /><div >", "P_A_label", "<span class=\"u-require\">*</span>",
				"<td width=\"20%\"></td><td width=\"30%\"></td></tr><tr height=\"30\">", "P_B_label", "<td colspan=\"3\"  ></td></tr>",
				"<tr height=\"30\"  bgcolor=\"#F3F3F3\" >", "P_D_label", "P_E_label", "</tr><tr height=\"30\" >", "P_F_label",
				"<td width=\"20%\"></td><td width=\"30%\"></td></tr></table></div></form>");
		assertEquals(1, html.split("P_C_label").length - 1);
		// The description follows the set's insertion order D, C, B, A, E, F rather than sortNo,
		// and adds A's remark.
		assertEquals(" 填表说明：<br/>1、名P_D：<br/>2、名P_C：<br/>3、名P_B：<br/>4、名P_A：说明A<br/>5、名P_E：<br/>6、名P_F：<br/>", holder.resolveDirInfoDesc(dirInfo));
	}

	@Test
	public void customLabelReplacesSearchEditAndViewElements() {
		// Each entry is an item's rowNum; entries above zero use PLabel, which takes 2 × rowNum
		// cells. Zero-valued items fall to PNone, which has no bean here, and are expected to
		// render as a plain label and input taking 2 cells.
		int[] cells = { 0, 3, 0, 2, 0, 0, 2, 3, 1, 3, 0 };
		List<DirItem> list = new ArrayList<DirItem>();
		for (int i = 0; i < cells.length; i++) {
			DirItem item = it("P_C" + i, SHORT_TEXT, null, null, i);
			item.setCustomLabelCode(cells[i] > 0 ? "PLabel" : "PNone");
			item.setRowNum(cells[i]);
			list.add(item);
		}
		String html = holder.searchFillinForm(new HashSet<DirItem>(list));
		Matcher row = Pattern.compile("<tr>(.*?)</tr>").matcher(html);
		int rows = 0;
		while (row.find()) {
			// A plain <td> counts as one cell and a colspan as its value; one digit suffices
			// because no span here exceeds 6.
			Matcher td = Pattern.compile("<td(?: colspan=\"(\\d)\")?").matcher(row.group(1));
			int width = 0;
			while (td.find()) {
				width += td.group(1) == null ? 1 : Integer.parseInt(td.group(1));
			}
			assertEquals(row.group(1), 6, width);
			rows++;
		}
		// Widths in order are 2,6,2,4,2,2,4,6,2,6,2. Packing them into six-cell rows without
		// splitting gives: C0 | C1 | C2+C3 | C4+C5 | C6 | C7 | C8 | C9 | C10. That is nine rows.
		assertEquals(9, rows);
		order(html, "P_C0_label", "LP_C1", "P_C2_label", "LP_C3", "P_C4_label", "P_C5_label", "LP_C6", "LP_C7", "LP_C8", "LP_C9", "P_C10_label");
		DirItem c = list.get(1), plain = list.get(0);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("P_C1", "值1");
		data.put("P_C0", "值0");
		// The custom item's edit and view output comes straight from getEditLabel and getViewLabel
		// with the row data, placed after plain C0.
		has(holder.resolveEditForm(dir(set(c, plain)), set(c, plain), data), "<tr><td class=\"u-item\"><span id=\"P_C0_label\">.*name = \"P_C0\" value = \"值0\".*<td>E值1</td></tr>");
		has(holder.resolveViewDirInfo(dir(set(c, plain)), set(c, plain), data), "<span id=\"P_C0\" >值0</span></td><td>V值1</td></tr>");
	}

	@Test
	public void pagesShowTypedValuesWholeCodesAndNoNullOrScriptLink() {
		DirItem hd = it("P_HD", DATE, null, null, 4);
		hd.setIsHidden("1");
		Set<DirItem> items = set(it("P_D", DATE, null, null, 1), it("P_N", DECIMAL, null, null, 2), it("P_URL", SHORT_TEXT, "013026008", null, 3), hd);
		Map<String, Object> data = new HashMap<String, Object>();
		Date date = new GregorianCalendar(2024, 0, 2, 10, 11, 12).getTime();
		data.put("P_D", date);
		data.put("P_HD", date);
		data.put("P_N", new BigDecimal("3.50"));
		data.put("P_URL", "javascript:alert(1)");
		// The view form shows dates with their time, keeps BigDecimal 3.50 as written, and renders
		// a javascript: URL as plain text with no href.
		String html = holder.resolveViewDirInfo(dir(items), items, data);
		has(html, "<span id=\"P_D\" >2024-01-02 10:11:12</span>", "<span id=\"P_N\" >3.50</span>", "id='P_HD' name='P_HD' value='2024-01-02 10:11:12'",
				"<span id=\"P_URL\" >javascript:alert\\(1\\)</span>");
		assertFalse(html.contains("href"));
		// 复选框按整个编码匹配，缺名称的字典项不出错；会话无值、下拉框无值时值为空
		items = set(it("P_CHK", SHORT_TEXT, "013026002", "PCHK", 1), it("P_SES", SHORT_TEXT, "013026005", "PSES", 2));
		bindRequest(user("PU1", "PORG9"));
		// The value 10 checks only code 10, not 1. With no P_ATTR set on the new request's
		// session, P_SES's value is empty.
		html = holder.resolveEditForm(dir(items), items, new HashMap<String, Object>(Collections.singletonMap("P_CHK", "10")));
		has(html, "name=\"P_CHK_1\" value=\"1\" class", "name=\"P_CHK_2\" value=\"10\" checked", "name=\"P_CHK_3\" value=\"3\" >", "name = \"P_SES\" value = \"\" ");
		// With null data the single select still renders, with an empty value.
		has(label._warpSingleSelect(it("P_DS", SHORT_TEXT, "013109006000", "PSEX", 1), null, false), "name='P_DS' value='' ");
	}
}
