/*
 * Wraps a ProductResultSet from JdbcProductReader so a query can be walked batch by batch through
 * the BatchQuery interface. The query's paging settings move into a private Limit and are then
 * removed from the query. The reader therefore runs the query unpaged and does its own batching by
 * page size. Iteration and the total come from the result set, while the private Limit only tracks
 * the page number reported in each result. close releases the result set.
 */
package com.ixvera.component.query.impl;

import com.ixvera.component.query.BatchQuery;
import com.ixvera.component.query.jdbc.Product;
import com.ixvera.component.query.jdbc.ProductResultSet;
import com.ixvera.component.query.jdbc.reader.JdbcProductReader;
import com.ixvera.framework.commons.QueryResult;
import com.ixvera.framework.commons.limit.LimitImpl;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.query.ui.Limit;
import com.ixvera.query.source.DataQuerier;
import com.ixvera.query.source.jdbc.JdbcQuerier;

import java.util.List;
import java.util.Map;

public class JdbcProductQuery implements BatchQuery {

	private ProductResultSet productResultSet = null;
	private DataQuery dataQuery;
	private JdbcQuerier jdbcQuerier;

	private Limit limit = null; // 为了使用原始的当前页属性

	private Integer count = null;

	private JdbcProductQuery(DataQuery dataQuery, JdbcQuerier jdbcQuerier) {
		this.dataQuery = dataQuery;
		this.jdbcQuerier = jdbcQuerier;
	}

	public static JdbcProductQuery newInstance(DataQuery dataQuery,
			JdbcQuerier jdbcQuerier) {
		JdbcProductQuery jdbcProductQuery = new JdbcProductQuery(dataQuery,
				jdbcQuerier);
		jdbcProductQuery.initProductResultSet();
		return jdbcProductQuery;
	}

	private void initProductResultSet() {

		// Without a limit on the query a new default one is used; an existing one is reset to page
		// 1.
		if (dataQuery.getLimit() == null) {
			limit = Limit.create();
		} else {
			limit = dataQuery.getLimit();
			limit.setCurPage(1);
		}

		JdbcProductReader jdbcProductReader = new JdbcProductReader(jdbcQuerier);
		jdbcProductReader.setBatchSize(limit.getPageSize());

		// Cleared so the reader sees the whole query; getDataQuery afterwards returns it without a
		// limit.
		dataQuery.setLimit(null);

		productResultSet = jdbcProductReader.read(dataQuery);

	}

	@Override
	public int getTotal() {

		if (count == null) {

			count = productResultSet.total();

			if (count > 0) {
				limit.setTotalResults(count);
			}

		}
		return count;
	}

	@Override
	public boolean hasNext() {
		return productResultSet.hasNext();
	}

	@Override
	public List<Map<String, Object>> next() {
		Product current = productResultSet.next();

		limit.setCurPage(limit.getCurPage() + 1);
		return current.getDataList();
	}

	@Override
	public QueryResult nextResult() {
		Product current = productResultSet.next();

		List<Map<String, Object>> datas = current.getDataList();
		QueryResult queryResult = new QueryResult();
		// The page number is copied before the increment below, so the result reports the page it
		// actually holds.
		LimitImpl limitImpl = new LimitImpl(limit.getCurPage(),
				limit.getPageSize());
		limitImpl.setTotalResults(limit.getTotalResults());
		queryResult.setLimit(limitImpl);
		queryResult.setResult(datas);

		limit.setCurPage(limit.getCurPage() + 1);
		return queryResult;
	}

	@Override
	public void close() {
		if (productResultSet != null)
			productResultSet.close();
	}

	@Override
	public DataQuery getDataQuery() {
		return dataQuery;
	}

	@Override
	public DataQuerier getDataQuerier() {
		return jdbcQuerier;
	}
}
