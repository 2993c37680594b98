/* Stand-in for the platform's DataCriteria: factories of SQL conditions, values rendered as escaped literals. */
package com.ixvera.query.query.ui;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import com.ixvera.framework.utils.DateTimeUtils;

public class DataCriteria {

	/** a value as an SQL literal: numbers as is, dates as TIMESTAMP '...', the rest as quoted text */
	static String literal(Object value) {
		if (value == null) {
			return "NULL";
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof Number) {
			return value.toString();
		}
		if (value instanceof Date) {
			return "TIMESTAMP '" + DateTimeUtils.format((Date) value, "yyyy-MM-dd HH:mm:ss.SSS") + "'";
		}
		return "'" + value.toString().replace("'", "''") + "'";
	}

	private static DataCriterion compare(String field, String op, Object value) {
		return new DataCriterion(field + " " + op + " " + literal(value));
	}

	/** field: a column name or Function.to_date(column) */
	public static DataCriterion eq(String field, Object value) {
		return compare(field, "=", value);
	}

	public static DataCriterion ne(String field, Object value) {
		return compare(field, "<>", value);
	}

	public static DataCriterion gt(String field, Object value) {
		return compare(field, ">", value);
	}

	public static DataCriterion gte(String field, Object value) {
		return compare(field, ">=", value);
	}

	public static DataCriterion lt(String field, Object value) {
		return compare(field, "<", value);
	}

	public static DataCriterion lte(String field, Object value) {
		return compare(field, "<=", value);
	}

	/** no values match nothing */
	public static DataCriterion in(String field, Object[] values) {
		if (values == null || values.length == 0) {
			return new DataCriterion("1 = 0");
		}
		StringBuilder sql = new StringBuilder(field).append(" IN (");
		for (int i = 0; i < values.length; i++) {
			sql.append(i > 0 ? ", " : "").append(literal(values[i]));
		}
		return new DataCriterion(sql.append(")").toString());
	}

	public static DataCriterion in(String field, Collection<?> values) {
		return in(field, values.toArray());
	}

	public static DataCriterion like(String field, String value, String matchMode) {
		return like(field, value, matchMode, false);
	}

	/** matchMode ANYWHERE %v%, START v%, END %v, NONE v as typed */
	public static DataCriterion like(String field, String value, String matchMode, boolean ignoreCase) {
		String pattern;
		if ("START".equals(matchMode)) {
			pattern = value + "%";
		} else if ("END".equals(matchMode)) {
			pattern = "%" + value;
		} else if ("NONE".equals(matchMode)) {
			pattern = value;
		} else {
			pattern = "%" + value + "%";
		}
		if (ignoreCase) {
			return new DataCriterion("UPPER(" + field + ") LIKE UPPER(" + literal(pattern) + ")");
		}
		return new DataCriterion(field + " LIKE " + literal(pattern));
	}

	public static DataCriterion isNull(String field) {
		return new DataCriterion(field + " IS NULL");
	}

	public static DataCriterion isNotNull(String field) {
		return new DataCriterion(field + " IS NOT NULL");
	}

	public static DataCriterion isEmptyString(String field) {
		return new DataCriterion(field + " = ''");
	}

	public static DataCriterion isNotEmptyString(String field) {
		return new DataCriterion(field + " <> ''");
	}

	public static DataCriterion not(DataCriterion criterion) {
		return new DataCriterion("NOT (" + criterion.toSQL() + ")");
	}

	public static DataCriterion and(DataCriterion left, DataCriterion right) {
		return and(Arrays.asList(left, right));
	}

	public static DataCriterion or(DataCriterion left, DataCriterion right) {
		return or(Arrays.asList(left, right));
	}

	public static DataCriterion and(List<DataCriterion> criterions) {
		return join(criterions, " AND ");
	}

	public static DataCriterion or(List<DataCriterion> criterions) {
		return join(criterions, " OR ");
	}

	/** nulls skipped; one left is itself, none is null */
	private static DataCriterion join(List<DataCriterion> criterions, String op) {
		List<String> parts = new ArrayList<String>();
		DataCriterion single = null;
		for (DataCriterion c : criterions) {
			if (c != null) {
				parts.add(c.toSQL());
				single = c;
			}
		}
		if (parts.size() <= 1) {
			return single;
		}
		return new DataCriterion("(" + String.join(op, parts) + ")");
	}

	/** the fragment as is (bracketed so it joins safely) */
	public static DataCriterion customSQL(String sql) {
		return new DataCriterion("(" + sql + ")");
	}
}
