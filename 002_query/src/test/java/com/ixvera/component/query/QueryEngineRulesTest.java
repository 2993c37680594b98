/*
 * Pins down how criteria, ordering, paging and counting behave when run by JdbcQuerier against a
 * five-row H2 table. Each check runs a query that selects ID, ordered by ID, and compares the
 * comma-joined IDs it returns.
 */
package com.ixvera.component.query;

import static com.ixvera.query.query.ui.DataCriteria.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvera.framework.commons.QueryResult;
import com.ixvera.framework.utils.DateTimeUtils;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.query.ui.DataCriterion;
import com.ixvera.query.query.ui.Function;
import com.ixvera.query.query.ui.Order;
import com.ixvera.query.source.jdbc.JdbcQuerier;

/** The engine rules the batch readers and the component rest on. */
public class QueryEngineRulesTest extends H2Fixture {

	private static JdbcQuerier querier;

	@BeforeClass
	public static void table() {
		// The rows cover the edge cases the tests use: NOTE is null in row 1, an empty string in
		// row 2 and holds a quote in row 4. NAME mixes upper and lower case, and row 4's DT
		// carries a time.
		querier = querier("rules", "create table E(ID int, NAME varchar(20), NUM int, NOTE varchar(20), DT varchar(20))",
				"insert into E values (1, 'Apple', 10, null, '2024-01-01'), (2, 'banana', 20, '', '2024-02-15'),"
						+ " (3, 'Cherry', 30, 'x', '2024-03-31'), (4, 'apple pie', 40, 'O''Neil', '2024-04-10 12:00:00'),"
						+ " (5, 'grape', 50, 'y', '2024-05-05')");
	}

	/** IDs of the rows a criterion selects, in ID order */
	private static String ids(DataCriterion criterion) {
		// Ordering by ID makes the joined string deterministic, so tests can compare it with a
		// literal.
		DataQuery query = DataQuery.create("E").addSelectField("ID").add(criterion).addOrder(Order.asc("ID"));
		return ids(querier.queryForList(query));
	}

	private static String ids(List<Map<String, Object>> rows) {
		List<String> ids = new ArrayList<String>();
		for (Map<String, Object> row : rows) {
			ids.add(row.get("ID").toString());
		}
		// No rows give "", which is what the no-match checks expect.
		return String.join(",", ids);
	}

	@Test
	public void comparisons() {
		assertEquals("2", ids(eq("NUM", 20)));
		// The value contains a single quote, so the query must pass it as a value and not splice
		// it into the SQL unescaped.
		assertEquals("4", ids(eq("NOTE", "O'Neil")));
		assertEquals("1,3,4,5", ids(ne("NUM", 20)));
		assertEquals("4,5", ids(gt("NUM", 30)));
		assertEquals("3,4,5", ids(gte("NUM", 30)));
		assertEquals("1,2", ids(lt("NUM", 30)));
		assertEquals("1,2,3", ids(lte("NUM", 30)));
		// a text column read as a timestamp, compared with dates
		assertEquals("3,4,5", ids(gte(Function.to_date("DT"), DateTimeUtils.parse("2024-03-01", null))));
		// Row 4's DT equals the bound exactly, so strict less-than leaves it out, while lte on the
		// next line takes it in.
		assertEquals("1,2,3", ids(lt(Function.to_date("DT"), DateTimeUtils.parse("2024-04-10 12:00:00", null))));
		assertEquals("1,2,3,4", ids(lte(Function.to_date("DT"), DateTimeUtils.parse("2024-04-10 12:00:00", null))));
	}

	@Test
	public void inLikeAndNulls() {
		assertEquals("1,5", ids(in("NAME", new String[] { "Apple", "grape" })));
		assertEquals("1,5", ids(in("NAME", new HashSet<String>(Arrays.asList("Apple", "grape")))));
		// An empty value list selects no rows; it is not dropped as "no condition".
		assertEquals("", ids(in("NAME", new String[0])));
		assertEquals("1,4", ids(like("NAME", "pp", "ANYWHERE")));
		// START is case-sensitive by default: "apple" matches only 'apple pie', not 'Apple'. The
		// extra true on the next line makes the match ignore case, giving 1 and 4.
		assertEquals("4", ids(like("NAME", "apple", "START")));
		assertEquals("1,4", ids(like("NAME", "APPLE", "START", true)));
		// Apple, apple pie and grape end in "e"; banana and Cherry do not.
		assertEquals("1,4,5", ids(like("NAME", "e", "END")));
		// NONE adds no wildcards, so '_' still matches one character ("gr_pe" finds grape). "rape"
		// below must match the whole value, so it finds nothing.
		assertEquals("5", ids(like("NAME", "gr_pe", "NONE")));
		assertEquals("", ids(like("NAME", "rape", "NONE")));
		assertEquals("1", ids(isNull("NOTE")));
		assertEquals("2,3,4,5", ids(isNotNull("NOTE")));
		// Row 2's '' counts as not null here, so it appears under isNotNull. isNotEmptyString
		// drops both the null row 1 and the empty row 2.
		assertEquals("2", ids(isEmptyString("NOTE")));
		assertEquals("3,4,5", ids(isNotEmptyString("NOTE")));
	}

	@Test
	public void combinations() {
		DataCriterion ten = eq("NUM", 10);
		assertEquals("2,3,4,5", ids(not(ten)));
		assertEquals("2,3,4", ids(and(gte("NUM", 20), lte("NUM", 40))));
		assertEquals("1,5", ids(or(ten, eq("NUM", 50))));
		// A null member of and() is dropped, leaving only NUM = 10.
		assertEquals("1", ids(and(null, ten)));
		// When a list holds one non-null criterion, that same object comes back rather than a
		// wrapper. An all-null or empty list gives null.
		assertSame(ten, or(Arrays.asList(null, ten)));
		assertSame(ten, and(Collections.singletonList(ten)));
		assertNull(and(Arrays.asList((DataCriterion) null, null)));
		assertNull(or(new ArrayList<DataCriterion>()));
		assertEquals("1,2,3,4,5", ids((DataCriterion) null)); // add(null) is ignored
		// a custom fragment keeps its own precedence when joined with AND
		DataQuery query = DataQuery.create("E").add(customSQL("NUM = 10 OR NUM = 50")).add(gt("NUM", 20));
		// Without its own parentheses the fragment would read NUM = 10 OR (NUM = 50 AND NUM > 20)
		// and select rows 1 and 5; getting only 5 shows it is wrapped.
		assertEquals("5", ids(querier.queryForList(query)));
	}

	@Test
	public void orderPagingAndCount() {
		DataQuery query = DataQuery.create("E").add(gt("NUM", 10)).addOrder(Order.desc("NUM"));
		assertEquals("5,4,3,2", ids(querier.queryForList(query))); // no Limit: all rows
		// Page 2 with page size 3: of the four matches 5,4,3,2, only ID 2 falls on the second
		// page.
		query.setLimit(2, 3);
		assertEquals("2", ids(querier.queryForList(query)));
		query.setLimit(1, 3);
		assertEquals("5,4,3", ids(querier.queryForList(query)));
		// count ignores the limit and counts all four rows with NUM above 10.
		assertEquals(4, querier.count(query));
		QueryResult result = querier.query(query);
		assertEquals("5,4,3", ids(result.getResult()));
		assertEquals(4, result.getLimit().getTotalResults());
		// Four rows at three per page need ceil(4/3) = 2 pages.
		assertEquals(2, result.getLimit().getTotalPage());
		// The from-part starts with a space so that it can follow a select list directly.
		assertTrue(querier.getFromSQL(query).startsWith(" from E where "));
	}
}
