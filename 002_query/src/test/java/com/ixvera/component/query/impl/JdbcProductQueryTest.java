/*
 * Checks that JdbcProductQuery returns every row of a 25-row table once, in order and in batches
 * of the page size, over a single connection. A blank table name gives a total of 0 and no
 * batches.
 */
package com.ixvera.component.query.impl;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ixvera.component.query.H2Fixture;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.query.ui.Order;
import com.ixvera.query.source.jdbc.JdbcQuerier;

public class JdbcProductQueryTest extends H2Fixture {

	@Test
	public void readsBatchesFromOneResultSet() {
		JdbcQuerier querier = tableOf25("product");
		DataQuery query = DataQuery.create("T").addOrder(Order.asc("ID"));
		query.setLimit(1, 10);

		JdbcProductQuery product = JdbcProductQuery.newInstance(query, querier);
		assertEquals(25, product.getTotal());
		// The counter is read after getTotal, so the connection used for the total is not part of
		// the check at the end.
		int opened = connections;
		List<Integer> sizes = new ArrayList<Integer>();
		int expectedId = 1; // every row once, in order
		while (product.hasNext()) {
			List<Map<String, Object>> rows = product.next();
			sizes.add(rows.size());
			for (Map<String, Object> row : rows) {
				assertEquals(expectedId++, ((Number) row.get("ID")).intValue());
			}
		}
		// Closed before the checks so that the single read connection is released even though all
		// batches were already taken.
		product.close();
		assertEquals(Arrays.asList(10, 10, 5), sizes);
		// 25 rows seen once each leave the counter at 26.
		assertEquals(26, expectedId);
		// Exactly one new connection shows that the batches are all read from one open result set
		// and not from a query per page.
		assertEquals("one connection for the whole read", opened + 1, connections);
	}

	@Test
	public void blankTableGivesNothing() {
		// A table name of only a space yields total 0 and no batches; it does not throw.
		JdbcProductQuery product = JdbcProductQuery.newInstance(DataQuery.create(" "), tableOf25("blank"));
		assertEquals(0, product.getTotal());
		assertFalse(product.hasNext());
	}
}
