/*
 * Defines shared string key constants for query rule names.
 */
package com.ixvera.component.query.holder;

public interface QueryRules {

	/**
	 * Key string for the custom SQL rule.
	 */
	public final static String customSQL = "customSQL";
	
	/**
	 * 查询插件的beanId，多个beanId用逗号分隔
	 */
	public final static String queryPlugin = "queryPlugin"; 
	
}
