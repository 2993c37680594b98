/*
 * Deletes rows from a directory entry's table, either by a comma-separated ID list or by a
 * DataQuery's conditions. The table name comes from dirInfoQueryApi, and both statements run on
 * jdbcQuerier's JdbcTemplate.
 */
package com.ixvera.component.delete.impl;

import com.ixvera.component.delete.DeleteDataApi;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.queryApi.DirInfoQueryApi;
import com.ixvera.query.query.DataQuery;
import com.ixvera.query.source.jdbc.JdbcQuerier;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service(value="deleteDataApiImpl")
public class DeleteDataApiImpl implements DeleteDataApi {
	
	@Resource(name="dirInfoQueryApi")
	private DirInfoQueryApi dirInfoQueryApi;
	/**
	 * Has no injection annotation, so it must be supplied through setJdbcQuerier before either
	 * delete method runs.
	 */
	private JdbcQuerier jdbcQuerier;
	
	@Override
	public void deleteDirInfoData(String dirInfoId,String ids, boolean isTempData) {
		DirInfo dirInfo=dirInfoQueryApi.getDirInfoById(dirInfoId);
		String tableName=dirInfo.getTableName().toUpperCase();
		if(isTempData){
			// The trailing space keeps the SQL valid, since "where" follows directly.
			tableName+="_TEMP ";
		}
		// One placeholder per ID: "a,b,c" gives "?,?,?", and the three IDs are bound as parameters
		// rather than spliced into the SQL.
		String[] idArray = ids.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < idArray.length; i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		String deleteSql = "delete from "+tableName+" where ID in ("+placeholders+")";
		System.out.println("DeleteDataApi："+deleteSql);
		this.jdbcQuerier.getJdbcTemplate().update(deleteSql, (Object[]) idArray);
	}

	@Override
	public int deleteDataByDataQuery(DataQuery dataQuery) {
		String deleteSql="delete"+this.jdbcQuerier.getFromSQL(dataQuery);
		System.out.println("DeleteDataApi："+deleteSql);
		// Returns the number of rows the delete affected.
		return this.jdbcQuerier.getJdbcTemplate().update(deleteSql);
	}

	public JdbcQuerier getJdbcQuerier() {
		return jdbcQuerier;
	}

	public void setJdbcQuerier(JdbcQuerier jdbcQuerier) {
		this.jdbcQuerier = jdbcQuerier;
	}

}
