package com.ixvera.component.query;

import com.ixvera.framework.commons.QueryResult;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.source.DataQuerier;

import java.util.List;
import java.util.Map;

/**
 * 批量查询器
 */
public interface BatchQuery {

    /**
     * 获取批量查询的总大小
     * @return
     */
	int getTotal();
	
	/**
	 * 是否有下一批
	 * 
	 * @return
	 */
	boolean hasNext();

	/**
	 * 获取下一批的分页数据
	 * 
	 * @return
	 */
	List<Map<String, Object>> next();

	/**
	 * 获取下一批QueryResult
	 * 
	 * @return
	 */
	QueryResult nextResult();

	/**
	 * 关闭相关资源
	 */
	void close();
	
	/**
	 * 原始查询语句
	 * @return
	 */
	DataQuery getDataQuery();
	
	/**
	 * 原始查询器
	 * @return
	 */
	DataQuerier getDataQuerier();
	

}
