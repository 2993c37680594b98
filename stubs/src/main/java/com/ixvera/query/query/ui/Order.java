/* Stand-in for the platform's Order: one ORDER BY term. */
package com.ixvera.query.query.ui;

public class Order {

	private final String sql;

	private Order(String sql) {
		this.sql = sql;
	}

	public static Order asc(String field) {
		return new Order(field + " ASC");
	}

	public static Order desc(String field) {
		return new Order(field + " DESC");
	}

	public String toSQL() {
		return sql;
	}
}
