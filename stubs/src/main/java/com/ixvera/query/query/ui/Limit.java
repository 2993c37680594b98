/* Stand-in for the platform's query Limit: the page to read (page 1 and 10 rows by default) and the total found. */
package com.ixvera.query.query.ui;

public class Limit {

	private int curPage = 1;
	private int pageSize = 10;
	private int totalResults;

	public static Limit create() {
		return new Limit();
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}
}
