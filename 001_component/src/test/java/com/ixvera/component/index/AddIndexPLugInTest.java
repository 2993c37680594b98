/*
 * Saves rows of directory SX through the save API and checks that the index client then holds
 * them, keyed by record id. Two plugin configs are attached to SX: the index plugin, and a
 * recorder bean that copies the context's "addIndexResult" parameter into a list. Each save call
 * is expected to run that chain once. After two calls the list therefore holds two results, which
 * are checked last.
 */
package com.ixvera.component.index;

import static com.ixvera.component.save.SaveDataApiImplTest.*;
import static org.junit.Assert.*;

import com.ixvera.bdc.client.BdsClient;
import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.ComponentTestSupport;
import com.ixvera.component.save.SaveDataApi;
import com.ixvera.dirInfo.entity.*;
import com.ixvera.dirPlugIn.api.Plugin;
import com.ixvera.dirPlugIn.api.context.DirInfoPlugInContext;
import com.ixvera.dirPlugIn.entity.PluginConfig;
import com.ixvera.dirPlugIn.queryApi.DirPlugInQueryApi;
import com.ixvera.inside.client.holder.JsonBean;

import java.util.*;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;

public class AddIndexPLugInTest extends ComponentTestSupport {

	@Resource(name = "saveDataApiImpl")
	private SaveDataApi api;
	@Resource(name = "bdsClient")
	private BdsClient bdsClient;
	@Resource(name = "dirPlugInQueryApi")
	private DirPlugInQueryApi dirPlugIns;
	@Autowired
	private ConfigurableApplicationContext context;

	/**
	 * Attaches the bean named beanId to directory SX. The recorder reads what the index plugin
	 * leaves in the context, so the test adds the index plugin first.
	 */
	private void after(String beanId) {
		PluginConfig config = new PluginConfig();
		config.setPluginType("013108000001");
		config.setBeanId(beanId);
		dirPlugIns.addPluginConfig("SX", config);
	}

	@Test
	public void savedRecordsReachTheIndexUnderTheirIds() {
		DirItem no = item("SX1", "S_NO", "编号", SHORT_TEXT, 1);
		// S_NO is the key, so the later K1 row updates the first record instead of adding a new
		// one. That is why the index ends with two documents and K1 keeps the id returned below.
		no.setIsPk("1");
		DirInfo dir = dirInfo("SX", "SX", "索引", "S_IDX", no, item("SX2", "S_NAME", "名称", SHORT_TEXT, 2));
		final List<Object> answers = new ArrayList<Object>();
		// Registered directly in the bean factory so the plugin config can find it by the bean id
		// "sIndexAnswer".
		context.getBeanFactory().registerSingleton("sIndexAnswer", new Plugin() {
			public void execute(DirInfoPlugInContext c) {
				answers.add(c.getParameter("addIndexResult"));
			}
		});
		after("addIndexPLugIn");
		after("sIndexAnswer");
		UserInfo user = user("S_U1", "S_O1");

		String id = api.addDirInfoData(dir, row("S_NO", "K1", "S_NAME", "甲"), false, user, null);
		assertEquals("甲", bdsClient.getDocuments("SX").get(id).get("S_NAME"));
		api.saveOrUpdateDirInfoData(dir, list(row("S_NO", "K1", "S_NAME", "乙"), row("S_NO", "K2", "S_NAME", "丙")), false, user, null);
		Map<String, Map<String, Object>> documents = bdsClient.getDocuments("SX");
		assertEquals(2, documents.size());
		assertEquals("乙", documents.get(id).get("S_NAME"));
		// The counts follow the calls: the first save indexes one record, and the second indexes
		// two (K1 and K2).
		assertEquals(Arrays.asList(1, 2), Arrays.asList(((JsonBean) answers.get(0)).getCount(), ((JsonBean) answers.get(1)).getCount()));
		assertTrue(((JsonBean) answers.get(1)).isSuccess());
	}
}
