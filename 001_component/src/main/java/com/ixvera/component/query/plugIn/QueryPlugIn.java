/*
 * Declares one callback that takes a DataQuery, a set of AbstractDirItem subtypes, a data map, a
 * root flag and user info.
 */
package com.ixvera.component.query.plugIn;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.query.query.DataQuery;

import java.util.Map;
import java.util.Set;

/**
 * 插件接口
 *
 */
public interface QueryPlugIn {
	public void execute(DataQuery dataQuery,Set<? extends AbstractDirItem> dirItems, Map<String, Object> dataMap,boolean root,UserInfo userInfo);	
}
