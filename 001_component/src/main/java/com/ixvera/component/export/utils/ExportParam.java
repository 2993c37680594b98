/*
 * Holds the settings for one export as a serializable bean: a data-permission flag that starts
 * true, a format bean id and an Input of query conditions. The id and the Input stay null until
 * their setters are called.
 */
package com.ixvera.component.export.utils;

import com.ixvera.framework.commons.Input;

import java.io.Serializable;

public class ExportParam implements Serializable {

	private static final long serialVersionUID = -8193967347578950768L;

	// 是否需要数据权限控制
	private boolean isDataAuth = true;

	// 当前目录导出的类
	private String formatBeanId = null;

	// 查询条件对象
	private Input input = null;

	public boolean isDataAuth() {
		return isDataAuth;
	}

	/**
	 * Only an explicit false turns data-permission control off.
	 */
	public void setDataAuth(boolean isDataAuth) {
		this.isDataAuth = isDataAuth;
	}

	public String getFormatBeanId() {
		return formatBeanId;
	}

	public void setFormatBeanId(String formatBeanId) {
		this.formatBeanId = formatBeanId;
	}

	public Input getInput() {
		return input;
	}

	public void setInput(Input input) {
		this.input = input;
	}

}
