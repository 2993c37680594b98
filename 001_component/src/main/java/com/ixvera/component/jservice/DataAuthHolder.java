package com.ixvera.component.jservice;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.dirAuth.entity.DataAuthItem;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.encrypt.holder.EncryptException;
import com.ixvera.query.query.ui.DataCriterion;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DataAuthHolder {
	
	/**
	 * 查询目录功能配置的 行数据权限，返回查询控件
 	 * @param dirId 目录ID
	 * @param userInfo 当前用户信息
	 * @return 返回查询控件，无行数据权限配置则返回null，有配置则返回查询控件条件，该条件为多个行数据权限配置的“或”关系
	 */
	public DataCriterion getDataCriterionOnAuth(String dirId, UserInfo userInfo);
	
	/**
	 * 对查出来的数据，根据其上 列数据权限配置和 对加密数据解密，
	 * 对数据按 数据类型转换：日期 - 是日期格式，数字 - 是数字格式，其它都是string类型
	 * 
	 * @param dirInfo 当前目录数据
	 * @param authFieldNames 当前查询的字段名，如果无子集查询则可以为null
	 * @param userInfo 当前用户信息
	 * @param dataList 数据列表
	 * @param codeSetMap 代码集Map（已转换为<code,value>形式），如果无需代码转换则可以为null
	 * @return List<Map> 原始list数据
	 */
	public List<Map<String, Object>> formatDataList(DirInfo dirInfo, Set<String> authFieldNames, UserInfo userInfo, List<Map<String, Object>> dataList, Map<String, Map<String, String>> codeSetMap);
	
	/**
	 * 对查出来的数据，根据其上 列数据权限配置和 对加密数据解密
	 * 
	 * @param dirInfo 当前目录数据
	 * @param authFieldNames 当前查询的字段名，如果无子集查询则可以为null
	 * @param userInfo 当前用户信息
	 * @param dataList 数据列表
	 * @param codeSetMap 代码集Map（已转换为<code,value>形式），如果无需代码转换则可以为null
	 * @param isToString 是否按datatype转换成string
	 * @return List<Map> 原始list数据
	 */
	public List<Map<String, Object>> formatDataList(DirInfo dirInfo, Set<String> authFieldNames, UserInfo userInfo, List<Map<String, Object>> dataList, Map<String, Map<String, String>> codeSetMap, boolean isToString);

	/**
	 * 对查出来的一条数据，根据其上 列数据权限配置和 对加密数据解密
	 * 
	 * @param dirInfo 当前目录数据
	 * @param authDirItemMap 经过滤权限，返回给用户的字段集合
	 * @param authFieldNames 数据权限字段，当前查询的字段名，如果无子集查询则可以为null
	 * @param dataMap 数据
	 * @param codeSetMap 代码集Map（已转换为<code,value>形式），如果无需代码转换则可以为null
	 * @param isToString 是否按datatype转换成string
	 * @return Map 返回原始map
	 */
	public Map<String, Object> formatDataMap(DirInfo dirInfo, Map<String, DirItem> authDirItemMap, Set<String> authFieldNames, Map<String, Object> dataMap, Map<String, Map<String, String>> codeSetMap, boolean isToString);

	
	/**
	 * 取当前用户有权限的字段ID，拥有全部字段权限时返回null
	 */
	public Set<String> getAuthItemIds(DirInfo dirInfo, UserInfo userInfo);
	
	/**
	 * 取当前用户有权限的字段
	 */
	public Set<DirItem> getListAuthDiritems(DirInfo dirInfo, UserInfo userInfo);
	
	/**
	 * 数据加密
	 * @param dataMap
	 * @param dirInfo
	 * @param encryptItems
	 * @throws EncryptException
	 */
	public void encrypt(Map<String, Object> dataMap, AbstractDirInfo dirInfo
		, Set<AbstractDirItem> encryptItems) throws EncryptException;
	
	/**
	 * 数据解密
	 * @param dataMap
	 * @param dirInfo
	 * @param decryptItems
	 * @throws EncryptException 
	 */
	public void decrypt(Map<String, Object> dataMap, AbstractDirInfo dirInfo
		, Set<AbstractDirItem> decryptItems) throws EncryptException;
	
	/**
	 * 数据全部解密
	 * @param dataMap
	 * @param dirInfo
	 * @throws EncryptException 
	 */
	public void decryptAllData(Map<String, Object> dataMap, AbstractDirInfo dirInfo) throws EncryptException;
	
	/**
	 * 取目录全部权限时的字段Map
	 * @param dirItems
	 * @return
	 */
	public Map<String, DirItem> createAllAuthDirItemMap(Set<DirItem> dirItems);
	
	/*
	 * 查询数据单元格权限配置
	 */
	public List<DataAuthItem> getCellDataAuthItems(String dirId, UserInfo userInfo);
	
}
