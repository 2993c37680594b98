/*
 * Pages through a query's rows by running the DataQuerier once per page and advancing the query's
 * own Limit after each fetch. newInstance forces paging to start at page 1. getTotal must run
 * before iteration, because it sets the page count that hasNext checks, and it caches the count
 * after the first call. Iteration ends when the current page passes the computed page count or
 * when a fetch comes back empty.
 */
package com.ixvera.component.query.impl;

import com.ixvera.component.query.BatchQuery;
import com.ixvera.framework.commons.QueryResult;
import com.ixvera.framework.commons.limit.LimitImpl;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.query.ui.Limit;
import com.ixvera.query.source.DataQuerier;

import java.util.List;
import java.util.Map;

public class BatchQueryImpl implements BatchQuery {
	private DataQuery dataQuery;
	private DataQuerier dataQuerier;
	/**
	 * -1 keeps hasNext false until getTotal finds a positive count; a count of 0 leaves it there.
	 */
	private int totalPage = -1;
	private Integer count = null;

	private BatchQueryImpl(DataQuery dataQuery,DataQuerier dataQuerier) {
		this.dataQuerier = dataQuerier;
		this.dataQuery = dataQuery;
	}
	
	public static BatchQueryImpl newInstance(DataQuery dataQuery,DataQuerier dataQuerier){
		if(dataQuery.getLimit()==null)
			dataQuery.setLimit(Limit.create());
		dataQuery.getLimit().setCurPage(1);
		return new BatchQueryImpl(dataQuery,dataQuerier);
	}
	
	@Override
	public int getTotal() {
        if(count==null){
        	count = dataQuerier.count(dataQuery);
        	if(count>0){
        		dataQuery.getLimit().setTotalResults(count);
        		// Ceiling division: 25 rows at page size 10 gives 24 / 10 + 1 = 3 pages.
        		totalPage =  (count - 1) / dataQuery.getLimit().getPageSize() + 1; // 总页数
        	}
        }
        return count;
	}
	
	@Override
	public boolean hasNext() {
		return dataQuery.getLimit().getCurPage() <= totalPage;
	}

	@Override
	public List<Map<String, Object>> next() {
		List<Map<String, Object>> datas = dataQuerier.queryForList(dataQuery);
		int curPage = dataQuery.getLimit().getCurPage();
		if(datas.size() == 0){
			// An empty page caps the page count at this page, so after the increment below hasNext
			// turns false.
			totalPage = curPage;
		}
		dataQuery.getLimit().setCurPage(curPage + 1);
		return datas;
	}

	@Override
	public QueryResult nextResult() {
		QueryResult queryResult = new QueryResult();
		List<Map<String, Object>> datas = dataQuerier.queryForList(dataQuery);
		int curPage = dataQuery.getLimit().getCurPage();
		if(datas.size() == 0){
			totalPage = curPage;
		}else{
			LimitImpl limit = new LimitImpl();
			limit.setCurPage(curPage);
			limit.setPageSize(dataQuery.getLimit().getPageSize());
			// The total set here is the row count of this page only.
			limit.setTotalResults(datas.size());
			queryResult.setResult(datas);
			queryResult.setLimit(limit);
		}
		dataQuery.getLimit().setCurPage(curPage + 1);
		return queryResult;
	}

	@Override
	public void close() {
		// 不需要关闭任何资源
	}

	@Override
	public DataQuery getDataQuery() {
		return dataQuery;
	}

	@Override
	public DataQuerier getDataQuerier() {
		return dataQuerier;
	}

}
