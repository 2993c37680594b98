/* Stand-in for the platform's JdbcQuerier: builds the SQL of a DataQuery and runs it with Spring's JdbcTemplate. */
package com.ixvera.query.source.jdbc;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

import com.ixvera.framework.commons.QueryResult;
import com.ixvera.framework.commons.limit.LimitImpl;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.query.ui.DataCriterion;
import com.ixvera.query.query.ui.Limit;
import com.ixvera.query.query.ui.Order;
import com.ixvera.query.source.DataQuerier;

public class JdbcQuerier implements DataQuerier {

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/** " from T where ..." (no order) */
	public String getFromSQL(DataQuery dataQuery) {
		StringBuilder sql = new StringBuilder(" from ").append(dataQuery.getTableName());
		String sep = " where ";
		for (DataCriterion criterion : dataQuery.getCriterions()) {
			sql.append(sep).append(criterion.toSQL());
			sep = " and ";
		}
		return sql.toString();
	}

	/** the whole SELECT with its order, no paging */
	public String getQuerySQL(DataQuery dataQuery) {
		List<String> fields = dataQuery.getSelectFields();
		StringBuilder sql = new StringBuilder("select ").append(fields.isEmpty() ? "*" : String.join(", ", fields));
		sql.append(getFromSQL(dataQuery));
		String sep = " order by ";
		for (Order order : dataQuery.getOrders()) {
			sql.append(sep).append(order.toSQL());
			sep = ", ";
		}
		return sql.toString();
	}

	@Override
	public int count(DataQuery dataQuery) {
		return jdbcTemplate.queryForObject("select count(*)" + getFromSQL(dataQuery), Integer.class);
	}

	@Override
	public List<Map<String, Object>> queryForList(DataQuery dataQuery) {
		String sql = getQuerySQL(dataQuery);
		Limit limit = dataQuery.getLimit();
		if (limit != null) {
			int offset = (Math.max(limit.getCurPage(), 1) - 1) * limit.getPageSize();
			sql += " offset " + offset + " rows fetch next " + limit.getPageSize() + " rows only";
		}
		return jdbcTemplate.queryForList(sql);
	}

	@Override
	public QueryResult query(DataQuery dataQuery) {
		List<Map<String, Object>> rows = queryForList(dataQuery);
		Limit limit = dataQuery.getLimit();
		LimitImpl limitImpl;
		if (limit == null) {
			limitImpl = new LimitImpl(1, rows.size());
			limitImpl.setTotalResults(rows.size());
		} else {
			limitImpl = new LimitImpl(limit.getCurPage(), limit.getPageSize());
			limitImpl.setTotalResults(count(dataQuery));
		}
		QueryResult queryResult = new QueryResult();
		queryResult.setResult(rows);
		queryResult.setLimit(limitImpl);
		return queryResult;
	}
}
