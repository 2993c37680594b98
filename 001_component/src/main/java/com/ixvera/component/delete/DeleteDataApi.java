package com.ixvera.component.delete;

import com.ixvera.query.query.DataQuery;

public interface DeleteDataApi {
	/**
	 * 根据目录id数据库标识 ，删除对应ID
	 * @param dirInfoId 目录ID
	 * @param ids 需要删除的数据ID 逗号分割 
	 * @param isTemp 是否删除临时表数据
	 */
	public void deleteDirInfoData(String dirInfoId,String ids, boolean isTemp);
	
	/**
	 * 直接根据dataquery删除数据
	 * @param dataQuery
	 * @return
	 */
	public int deleteDataByDataQuery(DataQuery dataQuery);
}
