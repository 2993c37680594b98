/*
 * Checks that BatchQueryImpl walks a 25-row table one page at a time, sized by the query's limit,
 * through both next() and nextResult(). A fresh instance starts again from page 1.
 */
package com.ixvera.component.query.impl;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ixvera.component.query.H2Fixture;
import com.ixvera.framework.commons.QueryResult;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.query.ui.Order;
import com.ixvera.query.source.jdbc.JdbcQuerier;

public class BatchQueryImplTest extends H2Fixture {

	@Test
	public void readsPagesOfTen() {
		JdbcQuerier querier = tableOf25("batch");
		DataQuery query = DataQuery.create("T").addOrder(Order.asc("ID"));
		// The page size of 10 sets the batch size; 25 rows then come as 10, 10 and 5.
		query.setLimit(1, 10);

		BatchQueryImpl batch = BatchQueryImpl.newInstance(query, querier);
		assertEquals(25, batch.getTotal());
		for (int size : new int[] { 10, 10, 5 }) {
			assertTrue(batch.hasNext());
			assertEquals(size, batch.next().size());
		}
		assertFalse(batch.hasNext());

		batch = BatchQueryImpl.newInstance(query, querier);
		assertEquals(25, batch.getTotal());
		for (int page = 1; page <= 3; page++) {
			QueryResult result = batch.nextResult();
			List<Map<String, Object>> rows = result.getResult();
			assertEquals(page < 3 ? 10 : 5, rows.size());
			// Rows are ordered by ID, so page n starts at (n-1)*10+1: 1, 11, 21.
			assertEquals((page - 1) * 10 + 1, ((Number) rows.get(0).get("ID")).intValue());
			// Each QueryResult reports the page it holds, so the limit advances one page per call.
			assertEquals(page, result.getLimit().getCurPage());
			assertEquals(10, result.getLimit().getPageSize());
		}
		assertFalse(batch.hasNext());
	}
}
