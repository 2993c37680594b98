/* Stand-in for the platform's LimitImpl: page, size and total; totalPage derived, a page below 1 counts as 1. */
package com.ixvera.framework.commons.limit;

public class LimitImpl implements Limit {

	private int curPage;
	private int pageSize;
	private int totalResults;

	public LimitImpl() {
	}

	public LimitImpl(int curPage, int pageSize) {
		this.curPage = curPage;
		this.pageSize = pageSize;
	}

	@Override
	public int getCurPage() {
		return Math.max(curPage, 1);
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public int getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	@Override
	public int getTotalPage() {
		return pageSize <= 0 ? 0 : (totalResults + pageSize - 1) / pageSize;
	}

	@Override
	public int getFirstResult() {
		return (getCurPage() - 1) * pageSize;
	}

	@Override
	public int getLastResult() {
		return Math.min(getFirstResult() + pageSize, totalResults);
	}
}
