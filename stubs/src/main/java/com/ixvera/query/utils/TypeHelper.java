/* Stand-in for the platform's TypeHelper: tells and converts numbers and dates given as text. */
package com.ixvera.query.utils;

import java.math.BigDecimal;
import java.util.Date;

import com.ixvera.framework.utils.DateTimeUtils;

public class TypeHelper {

	/** signed, decimal point allowed */
	public static boolean isNumeric(String value) {
		return value != null && value.trim().matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)");
	}

	/** Long for whole numbers that fit, else BigDecimal; null when not numeric */
	public static Number toNumeric(String value) {
		if (!isNumeric(value)) {
			return null;
		}
		BigDecimal number = new BigDecimal(value.trim());
		try {
			return number.scale() <= 0 ? (Number) number.longValueExact() : number;
		} catch (ArithmeticException e) {
			return number;
		}
	}

	public static boolean isDate(String value) {
		return toDate(value) != null;
	}

	/** null for blank or unparseable text */
	public static Date toDate(String value) {
		return DateTimeUtils.parse(value, null);
	}
}
