/*
 * Two string key constants that mark saving or updating as disabled.
 */
package com.ixvera.component.save.holder;

public interface InputRules {
	/**
	 * 禁用保存
	 */
	public static final String isNotSave="saveApi_isNotSave";
	/**
	 * 禁用更新
	 */
	public static final String isNotUpdate="saveApi_isNotUpdate";
}
