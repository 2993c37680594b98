/*
 * Declares lookups over directory-info data, each run through a given DataQuerier: one row as a
 * map by table and key, a QueryResult, a list of row maps, or a count.
 */
package com.ixvera.component.query;

import com.ixvera.framework.commons.QueryResult;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.source.DataQuerier;

import java.util.List;
import java.util.Map;

public interface QueryDataApi {

    public Map<String,Object> findDirInfoDataById(String tableName, String pkValue, DataQuerier dataQuerier);

    public QueryResult findDirInfoData(DataQuery dataQuery, DataQuerier dataQuerier) ;

    public List<Map<String,Object>> findDirInfoDataForList(DataQuery dataQuery, DataQuerier dataQuerier) ;

    public int countDirInfoData(DataQuery dataQuery, DataQuerier dataQuerier) ;

}
