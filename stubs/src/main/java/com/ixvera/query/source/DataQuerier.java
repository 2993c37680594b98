/* Stand-in for the platform's DataQuerier: runs a DataQuery (JdbcQuerier is the one implementation). */
package com.ixvera.query.source;

import java.util.List;
import java.util.Map;

import com.ixvera.framework.commons.QueryResult;
import com.ixvera.query.query.DataQuery;

public interface DataQuerier {

	/** rows matching, paging and order ignored */
	int count(DataQuery dataQuery);

	/** the page when a Limit is set, else all rows */
	List<Map<String, Object>> queryForList(DataQuery dataQuery);

	/** the page and a Limit with the total */
	QueryResult query(DataQuery dataQuery);
}
