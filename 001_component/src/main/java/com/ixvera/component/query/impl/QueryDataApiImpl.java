/*
 * Spring service with no state of its own that hands each query to the DataQuerier passed in by
 * the caller. The lookup by id builds its own DataQuery. The other three methods pass the caller's
 * DataQuery through unchanged.
 */
package com.ixvera.component.query.impl;

import com.ixvera.component.query.QueryDataApi;
import com.ixvera.framework.commons.QueryResult;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.query.ui.DataCriteria;
import com.ixvera.query.source.DataQuerier;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("queryDataApiImpl")
public class QueryDataApiImpl implements QueryDataApi{

	@Override
	public Map<String,Object> findDirInfoDataById(String tableName,String id, DataQuerier dataQuerier){
		DataQuery dataQuery=DataQuery.create(tableName);
		// Filters on the column literally named ID.
		dataQuery.add(DataCriteria.eq("ID", id));
		List<Map<String, Object>> datas=dataQuerier.queryForList(dataQuery);
		// Returns null when no row matches. If several rows match, only the first one in the
		// returned list is kept.
		return datas.size()==0?null:datas.get(0);
	}

	@Override
	public QueryResult findDirInfoData(DataQuery dataQuery, DataQuerier dataQuerier) {
		return dataQuerier.query(dataQuery);
	}

	@Override
	public List<Map<String, Object>> findDirInfoDataForList(DataQuery dataQuery,DataQuerier dataQuerier) {
		return dataQuerier.queryForList(dataQuery);
	}

	@Override
	public int countDirInfoData(DataQuery dataQuery, DataQuerier dataQuerier) {
		return dataQuerier.count(dataQuery);
	}
	
	
}
