/*
 * Gives the component tests a Spring context that supplies a JDBC querier, the directory query API
 * and the dictionary service. Helpers build directory items, register a directory and create its
 * formal and _TEMP tables from the items, add dictionary entries, and create users. bindRequest
 * puts a user's session into a mock request bound to the current thread. unbindRequest runs after
 * every test to replace that binding with null.
 */
package com.ixvera.component;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.dirInfo.queryApi.DirInfoQueryApi;
import com.ixvera.framework.context.web.RequestContextHolder;
import com.ixvera.platform.dict.domain.Dict;
import com.ixvera.platform.dict.service.DictService;
import com.ixvera.query.source.jdbc.JdbcQuerier;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * 测试基类：在 H2 内存库上启动组件库与平台替身的 Spring 上下文，并提供目录、目录表、字典和用户。
 * 上下文在测试类之间共用，各测试类请使用自己的目录表名。
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext-test.xml")
public abstract class ComponentTestSupport {

	/**
	 * Field-type codes: columnType and dirInfo choose an item's column types by comparing its
	 * field type with these values.
	 */
	protected static final String SHORT_TEXT = "013007000", LONG_TEXT = "013007001", BIG_TEXT = "013007002", DATE = "013007003",
			INTEGER = "013007004", DECIMAL = "013007005", FILE = "013007006";

	@Resource(name = "jdbcQuerier")
	protected JdbcQuerier jdbcQuerier;

	@Resource(name = "dirInfoQueryApi")
	protected DirInfoQueryApi dirInfoQueryApi;

	@Resource(name = "dictService")
	protected DictService dictService;

	protected JdbcTemplate jdbc() {
		return jdbcQuerier.getJdbcTemplate();
	}

	@After
	public void unbindRequest() {
		// Binding null after each test replaces any request that bindRequest left on the thread,
		// so a user does not carry into the next test.
		RequestContextHolder.bind(null);
	}

	/** 目录项：可编辑、列表、查询、查看、导出，对所有人公开 */
	protected static DirItem item(String id, String fieldName, String itemName, String fieldType, int sortNo) {
		DirItem item = new DirItem();
		item.setId(id);
		item.setFieldName(fieldName);
		// The item code is set to the field name, so code and column name always agree in these
		// tests.
		item.setItemCode(fieldName);
		item.setItemName(itemName);
		item.setFieldType(fieldType);
		item.setSortNo(sortNo);
		item.setIsEdit("1");
		item.setIsList("1");
		item.setIsQuery("1");
		item.setIsView("1");
		item.setIsExport("1");
		item.setPublicScope("013001000");
		return item;
	}

	/** 字典目录项：codeSet 为字典的父编码 */
	protected static DirItem dictItem(String id, String fieldName, String itemName, String sourceType, String codeSet, int sortNo) {
		// Dictionary items are built as short-text items, so their formal-table columns are
		// VARCHAR(400).
		DirItem item = item(id, fieldName, itemName, SHORT_TEXT, sortNo);
		item.setSourceType(sourceType);
		item.setCodeSet(codeSet);
		return item;
	}

	/** 登记目录，并新建（重建）它的正式表与 _TEMP 表 */
	protected DirInfo dirInfo(String id, String code, String name, String tableName, DirItem... items) {
		DirInfo dirInfo = new DirInfo();
		dirInfo.setId(id);
		dirInfo.setDirCode(code);
		dirInfo.setDirName(name);
		dirInfo.setTableName(tableName);
		dirInfo.setDirVersion("1");
		dirInfo.setOrgName("测试局");
		dirInfo.setDirItems(new LinkedHashSet<DirItem>(Arrays.asList(items)));
		// The directory is registered first; the tables are then dropped and recreated on every
		// call, so a reused table name starts empty.
		dirInfoQueryApi.addDirInfo(dirInfo);
		// System columns shared by both tables; ID is the primary key, so inserting a duplicate ID
		// fails.
		String system = "ID VARCHAR(50) PRIMARY KEY, ADDTIME TIMESTAMP, UPDATETIME TIMESTAMP, EDITUSER VARCHAR(100), EDITDEPT VARCHAR(100), "
				+ "INSERTTYPE VARCHAR(20), DIR_ID VARCHAR(50), DIR_VER VARCHAR(20), EDITUSER_ID VARCHAR(50), EDITDEPT_ID VARCHAR(50), "
				+ "PK_MD5 VARCHAR(50), ADD_PLAT_CODE VARCHAR(50), UPDATE_PLAT_CODE VARCHAR(50)";
		// Only the formal table gets SYS_ENCRYPT, and only the _TEMP table gets AUDIT_STATUS,
		// IS_VALID and ERROR_MESSAGE.
		StringBuilder form = new StringBuilder(system).append(", SYS_ENCRYPT VARCHAR(4000)");
		StringBuilder temp = new StringBuilder(system).append(", AUDIT_STATUS VARCHAR(20), IS_VALID VARCHAR(2), ERROR_MESSAGE VARCHAR(4000)");
		for (DirItem item : items) {
			form.append(", ").append(item.getFieldName()).append(' ').append(columnType(item.getFieldType()));
			// In the _TEMP table every item column is text whatever its type: CLOB for big text,
			// otherwise VARCHAR(4000).
			temp.append(", ").append(item.getFieldName()).append(BIG_TEXT.equals(item.getFieldType()) ? " CLOB" : " VARCHAR(4000)");
		}
		// The IF EXISTS form lets the first run, before either table exists, go through without
		// error.
		jdbc().execute("drop table if exists " + tableName + ", " + tableName + "_TEMP");
		jdbc().execute("create table " + tableName + " (" + form + ")");
		jdbc().execute("create table " + tableName + "_TEMP (" + temp + ")");
		return dirInfo;
	}

	/**
	 * DATE gives TIMESTAMP, and any unmatched type, including SHORT_TEXT and null, falls through
	 * to VARCHAR(400), because equals on a constant with a null argument is false.
	 */
	private static String columnType(String fieldType) {
		if (DATE.equals(fieldType)) {
			return "TIMESTAMP";
		} else if (INTEGER.equals(fieldType)) {
			return "BIGINT";
		} else if (DECIMAL.equals(fieldType)) {
			return "DECIMAL(20,4)";
		} else if (BIG_TEXT.equals(fieldType)) {
			return "CLOB";
		}
		return LONG_TEXT.equals(fieldType) || FILE.equals(fieldType) ? "VARCHAR(4000)" : "VARCHAR(400)";
	}

	/** 登记字典：父编码 parentCode 下的一项 */
	protected Dict dict(String code, String parentCode, String customCode, String name) {
		Dict dict = new Dict();
		dict.setCode(code);
		dict.setParentCode(parentCode);
		dict.setCustomCode(customCode);
		dict.setName(name);
		dictService.addDict(dict);
		return dict;
	}

	/**
	 * Role codes go into a set, so repeated codes collapse and passing none gives an empty set.
	 */
	protected static UserInfo user(String userId, String orgId, String... roleCodes) {
		UserInfo user = new UserInfo();
		user.setUserId(userId);
		user.setUserName("用户" + userId);
		user.setOrgId(orgId);
		user.setOrgName("机构" + orgId);
		user.setRoleCodeSet(new HashSet<String>(Arrays.asList(roleCodes)));
		return user;
	}

	/** 把登录用户放进当前线程所绑定请求的会话中，返回该请求以便加参数 */
	protected static MockHttpServletRequest bindRequest(UserInfo user) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The session is created and given the user before the request is bound, so the bound
		// request already carries the user.
		request.getSession().setAttribute("userInfo", user);
		RequestContextHolder.bind(request);
		return request;
	}
}
