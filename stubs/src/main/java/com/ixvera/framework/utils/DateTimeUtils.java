/* Stand-in for the platform's DateTimeUtils: SimpleDateFormat, guessing the usual forms when no pattern is given. */
package com.ixvera.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

	/** longest first, so a shorter form never swallows a longer value */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyy/MM" };

	/** null pattern = guess; blank or unparseable gives null */
	public static Date parse(String value, String pattern) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		String[] patterns = pattern == null ? PATTERNS : new String[] { pattern };
		for (String p : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(p);
			format.setLenient(false);
			try {
				return format.parse(value.trim());
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	public static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDateTime(Date date) {
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}
}
