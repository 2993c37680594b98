/*
 * Checks DirDataValidator.validData on a directory of eleven items. Each of the first ten is set
 * up to fail exactly one check in the bad row. A rule plug-in bean and a plug-in config bound to
 * S_SKIP are registered first, and getPluginConfigListMap turns them into the map validData
 * consults. The test then validates a faulty row, a clean row as a list, and the clean row again
 * without the plug-in map. It reads errors from ValidateResult and the IS_VALID and ERROR_MESSAGE
 * values validData writes into the row.
 */
package com.ixvera.component.save;

import static com.ixvera.component.save.SaveDataApiImplTest.row;
import static org.junit.Assert.*;

import com.ixvera.component.ComponentTestSupport;
import com.ixvera.component.save.holder.*;
import com.ixvera.dirInfo.entity.*;
import com.ixvera.dirPlugIn.api.Plugin;
import com.ixvera.dirPlugIn.api.context.*;
import com.ixvera.dirPlugIn.entity.*;
import com.ixvera.dirPlugIn.queryApi.*;

import java.util.*;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;

public class DirDataValidatorTest extends ComponentTestSupport {

	@Resource(name = "pluginConfigQueryApi")
	private PluginConfigQueryApi configs;
	@Resource(name = "dirItemPlugInQueryApi")
	private DirItemPlugInQueryApi itemPlugIns;
	@Autowired
	private ConfigurableApplicationContext context;

	/**
	 * Yields n ASCII characters, one byte each, so n is also the byte length the validator
	 * measures.
	 */
	private static String text(int length) {
		return String.join("", Collections.nCopies(length, "a"));
	}

	@Test
	public void validDataMarksEachFaultyItem() {
		DirItem no = item("SV1", "S_NO", "编号", SHORT_TEXT, 1), req = item("SV2", "S_REQ", "必填", SHORT_TEXT, 2);
		DirItem file = item("SV3", "S_FILE", "附件", FILE, 3), len = item("SV7", "S_LEN", "定长", SHORT_TEXT, 7);
		DirItem rule = item("SVA", "S_RULE", "规则", SHORT_TEXT, 10), skip = item("SVB", "S_SKIP", "免检", INTEGER, 11);
		no.setIsPk("1");
		req.setIsRequired("1");
		file.setIsRequired("1");
		len.setFieldLength(4);
		// SV_X has no registered config and adds no error; only SV_R's plug-in runs.
		rule.setValidateRule("SV_X,SV_R");
		skip.setIsRequired("1");
		DirInfo dir = dirInfo("SV", "SV", "校验", "S_VAL", no, req, file, item("SV4", "S_NUM", "数字", DECIMAL, 4), item("SV5", "S_INT", "整数", INTEGER, 5),
				item("SV6", "S_DAY", "日期", DATE, 6), len, item("SV8", "S_SHORT", "短文本", SHORT_TEXT, 8), item("SV9", "S_LONG", "长文本", LONG_TEXT, 9), rule, skip);
		// The item hook flags every value other than ok; the directory hook does nothing.
		context.getBeanFactory().registerSingleton("sRulePlugIn", new Plugin() {
			public void execute(DirInfoPlugInContext c) {
			}

			public void execute(DirItemPlugInContext c) {
				if (!"ok".equals(c.getValue())) {
					c.setErrorMessage("规则不符");
				}
			}
		});
		PluginConfig ruleConfig = new PluginConfig(), skipConfig = new PluginConfig();
		ruleConfig.setId("SV_R");
		ruleConfig.setBeanId("sRulePlugIn");
		configs.addPluginConfig(ruleConfig);
		// Bound to S_SKIP, this plug-in type exempts the item when the plug-in map is passed: its
		// required flag and the non-integer x raise no error.
		skipConfig.setPluginType("013108000007");
		PluginDirItem bound = new PluginDirItem();
		bound.setDirId("SV");
		bound.setItemId("SVB");
		bound.setPluginConfig(skipConfig);
		itemPlugIns.addPluginDirItem(bound);
		// Built after the binding is added, so the map includes it.
		Map<String, List<PluginConfig>> plugIns = DirDataValidator.getPluginConfigListMap(dir, itemPlugIns);

		// Blank S_NO and the empty array [] count as missing; 5, 401 and 4001 bytes exceed the
		// limits 4, 400 and 4000 by one.
		Map<String, Object> bad = row("S_NO", " ", "S_FILE", "[]", "S_NUM", "abc", "S_INT", "1.5", "S_DAY", "不是日期", "S_LEN", "abcde",
				"S_SHORT", text(401), "S_LONG", text(4001), "S_RULE", "bad", "S_SKIP", "x");
		ValidateResult result = DirDataValidator.validData(bad, dir.getDirItems(), dir, configs, plugIns);
		// A TreeMap keyed by field name ignores error order; each field is expected to carry one
		// message.
		Map<String, Object> errors = new TreeMap<String, Object>();
		for (Map<String, String> error : result.getErrorList()) {
			errors.put(error.get("fieldName"), error.get("validInfo"));
		}
		String tooLong = "字符的实际字节长度为%d(一个汉字为两个字节)，超过规定的%d字节！";
		Map<String, Object> expected = new TreeMap<String, Object>(row("S_NO", "主键不能为空！", "S_REQ", "不能为空！", "S_FILE", "不能为空！", "S_NUM", "不是有效数字！",
				"S_INT", "不是整数！", "S_DAY", "不是有效日期格式！", "S_LEN", String.format(tooLong, 5, 4), "S_SHORT", String.format(tooLong, 401, 400),
				"S_LONG", String.format(tooLong, 4001, 4000), "S_RULE", "规则不符"));
		assertEquals(expected, errors);
		assertEquals("0", bad.get("IS_VALID"));
		// Each error is prefixed with the item title and a full-width colon and ends with a
		// semicolon.
		assertTrue(((String) bad.get("ERROR_MESSAGE")).contains("编号：主键不能为空！;"));

		Map<String, Object> good = row("S_NO", "K1", "S_REQ", "有", "S_FILE", "[{}]", "S_NUM", "-1.5", "S_INT", "-3", "S_DAY", "2020-01-02",
				"S_LEN", "abcd", "S_SHORT", text(400), "S_LONG", text(4000), "S_RULE", "ok");
		DirDataValidator.validData(Arrays.asList(good), dir.getDirItems(), dir, configs, plugIns);
		// A passing row gets IS_VALID 1 and a null ERROR_MESSAGE.
		assertEquals(Arrays.asList("1", null), Arrays.asList(good.get("IS_VALID"), good.get("ERROR_MESSAGE")));
		// 没有插件配置时免检项照常校验
		assertEquals("免检：不能为空！;", DirDataValidator.validData(good, dir.getDirItems(), dir, configs).printErrorMsg(";"));
		assertEquals("0", good.get("IS_VALID"));
	}
}
