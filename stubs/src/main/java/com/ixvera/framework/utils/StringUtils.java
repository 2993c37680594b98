/* Stand-in for the platform's StringUtils: blank tests on any value's text, and list membership. */
package com.ixvera.framework.utils;

public class StringUtils {

	/** null, or text that trims to "" */
	public static boolean isBlank(Object value) {
		return value == null || value.toString().trim().isEmpty();
	}

	public static boolean isNotBlank(Object value) {
		return !isBlank(value);
	}

	/** item is one of the parts of list split by separator; false for a blank list */
	public static boolean inStr(String list, String item, String separator) {
		if (isBlank(list)) {
			return false;
		}
		for (String part : list.split(java.util.regex.Pattern.quote(separator))) {
			if (part.equals(item)) {
				return true;
			}
		}
		return false;
	}
}
