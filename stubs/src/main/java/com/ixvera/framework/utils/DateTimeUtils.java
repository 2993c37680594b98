/* Stand-in for the platform's DateTimeUtils: SimpleDateFormat, guessing the usual forms when the given pattern does not read the text. */
package com.ixvera.framework.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

	/** longest first, so a shorter form never swallows a longer value */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyy/MM" };

	/** a given pattern first, then the usual forms; one of them must read the whole text, else null */
	public static Date parse(String value, String pattern) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		String text = value.trim();
		Date date = pattern == null ? null : read(text, pattern);
		return date != null ? date : read(text, PATTERNS);
	}

	private static Date read(String text, String... patterns) {
		for (String p : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(p);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			if (date != null && position.getIndex() == text.length()) {
				return date;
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
