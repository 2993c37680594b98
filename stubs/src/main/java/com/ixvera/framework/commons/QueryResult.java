/* Stand-in for the platform's QueryResult: a page of rows and its framework Limit. */
package com.ixvera.framework.commons;

import java.util.List;
import java.util.Map;

import com.ixvera.framework.commons.limit.Limit;

public class QueryResult {

	private List<Map<String, Object>> result;
	private Limit limit;

	public List<Map<String, Object>> getResult() {
		return result;
	}

	public void setResult(List<Map<String, Object>> result) {
		this.result = result;
	}

	public Limit getLimit() {
		return limit;
	}

	public void setLimit(Limit limit) {
		this.limit = limit;
	}

	/** first row, or null */
	public Object getFirstResult() {
		return result == null || result.isEmpty() ? null : result.get(0);
	}
}
