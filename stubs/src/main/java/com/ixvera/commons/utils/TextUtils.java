/* Stand-in for the platform's TextUtils: a value as text. */
package com.ixvera.commons.utils;

public class TextUtils {

	/** 值的文本，null 为 "" */
	public static String getString(Object value) {
		return value == null ? "" : value.toString();
	}
}
