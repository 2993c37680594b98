/* Stand-in for the platform's DataCriterion: one SQL condition, values already rendered as literals. */
package com.ixvera.query.query.ui;

public class DataCriterion {

	private final String sql;

	DataCriterion(String sql) {
		this.sql = sql;
	}

	public String toSQL() {
		return sql;
	}
}
