/*
 * Fills each Product page from a single shared JDBC cursor, pulling rows until the page size is
 * reached or the cursor ends. Counting and closing are delegated to the attached JdbcResultSet.
 */
package com.ixvera.component.query.jdbc.reader;

import com.ixvera.component.query.jdbc.AbstractProductResultSet;
import com.ixvera.component.query.jdbc.Product;

import java.sql.ResultSet;
import java.util.Map;

public class JdbcProductResultSet extends AbstractProductResultSet {

	/**
	 * Assigned at most once; it is null for the empty result set that read returns for a missing
	 * query.
	 */
	JdbcProductReader.JdbcResultSet dataResultSet;

	protected Product current;

	public JdbcProductResultSet(int pageSize) {
		super(pageSize);
	}

	public JdbcProductResultSet(int pageSize, JdbcProductReader.JdbcResultSet jdbcResultSet) {
		this(pageSize);
		setJdbcResultSet(jdbcResultSet);
	}

	@Override
	public void close() {
		if (dataResultSet != null) {
			dataResultSet.close();
		}
	}

	@Override
	protected void doNext(Product p) throws Exception {
		ResultSet rs = dataResultSet.getResultSet();
		int num = 0;
		int pageSize = getLimit().getPageSize();

		// With page size 1000 and 2500 rows, three calls add 1000, 1000 and 500 rows, because the
		// cursor position persists between calls.
		while (rs.next()) {
			Map<String, Object> data = dataResultSet.getResultMap(rs);
			p.addData(data);
			num++;
			if (num % pageSize == 0) {
				break;
			}
		}
	}

	public void setJdbcResultSet(JdbcProductReader.JdbcResultSet jdbcResultSet) {
		if (dataResultSet != null) {
			// A cursor that is already attached is kept, and later calls are ignored.
			return;
		}
		this.dataResultSet = jdbcResultSet;

	}

	@Override
	public int total() {
		// 空结果集没有底层查询
		if (dataResultSet == null) {
			return 0;
		}
		// Runs a count query on every call and records the result in the limit.
		int totalCount = dataResultSet.getCount();
		limit.setTotalResults(totalCount);
		return totalCount;
	}

}
