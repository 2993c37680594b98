package com.ixvera.component.save;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.save.holder.BatchSubmit;
import com.ixvera.component.save.holder.OnSaveAfter;
import com.ixvera.component.save.holder.SaveResult;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.framework.commons.Input;

import java.util.List;
import java.util.Map;

/**
 * 数据保存API
 *
 */
public interface SaveDataApi {
	/**
	 * 添加DirInfo中的一条数据
	 * @param dirInfo dirInfo表内存储的目录实体
	 * @param dataMap 数据详细map
	 * @param isValid 是否需要验证数据
	 * @param userInfo 用户信息
	 * @param input 参数
	 * @return  创建成功的记录的主键
	 */
	public String addDirInfoData(AbstractDirInfo dirInfo, Map<String, Object> dataMap, boolean isValid,
			UserInfo userInfo, Input input);
	
	/**
	 * 批量数据添加目录
	 * @param dirInfo dirInfo表内存储的目录实体
	 * @param dataMapList 数据详细map列表
	 * @param isValid 是否需要验证数据
	 * @param userInfo 用户信息
	 * @param input 参数
	 * @return 主键列表
	 */
	public List<String> addDirInfoData(AbstractDirInfo dirInfo,List<Map<String, Object>> dataMapList , boolean isValid,
			UserInfo userInfo, Input input);
	
	/**
	 * 根据主键更新DirInfo中的一条数据
	 * @param dirInfo dirInfo表内存储的目录实体
	 * @param dataMap  数据详细map
	 * @param isValid 是否需要验证数据
	 * @param userInfo 用户信息
	 * @param input 参数
	 * @return 更新成功的记录的主键
	 */
	public String updateDirInfoDataById(AbstractDirInfo dirInfo, Map<String, Object> dataMap , boolean isValid,
			UserInfo userInfo, Input input);
	
	/**
	 * 更新DirInfo中的一条数据
	 * @param dirInfo dirInfo表内存储的目录实体
	 * @param dataMap  数据详细map
	 * @param isValid 是否需要验证数据
	 * @param userInfo 用户信息
	 * @param input 参数
	 * @return 更新成功的记录的主键
	 */
	public String updateDirInfoData(AbstractDirInfo dirInfo, Map<String, Object> dataMap, boolean isValid,
			UserInfo userInfo, Input input);
	
	/**
	 * 批量更新数据
	 * @param dirInfo dirInfo表内存储的目录实体
	 * @param dataMapList  数据详细map列表
	 * @param isValid 是否需要验证数据
	 * @param userInfo 用户信息
	 * @param input 参数
	 * @return 更新成功的记录的主键列表
	 */
	public List<String> updateDirInfoData(AbstractDirInfo dirInfo, List<Map<String, Object>> dataMapList, boolean isValid,
			UserInfo userInfo, Input input);
	
	/**
	 * 根据主键批量更新数据
	 * @param dirInfo dirInfo表内存储的目录实体
	 * @param dataMapList  数据详细map列表
	 * @param isValid 是否需要验证数据
	 * @param userInfo 用户信息
	 * @param input 参数
	 * @return 更新成功的记录的主键列表
	 */
	public List<String> updateDirInfoDataById(AbstractDirInfo dirInfo, List<Map<String, Object>> dataMapList, boolean isValid,
			UserInfo userInfo, Input input);
	
	/**
	 * 保存或更新数据
	 * @param dirInfo dirInfo表内存储的目录实体
	 * @param dataMapList  数据详细map列表
	 * @param isValid 是否需要验证数据
	 * @param userInfo 用户信息
	 * @param input 参数
	 * @return  保存结果 
	 */
	public SaveResult  saveOrUpdateDirInfoData(AbstractDirInfo dirInfo, List<Map<String, Object>> dataMapList, boolean isValid,
			UserInfo userInfo, Input input);
	
	/**
	 * 保存或更新数据
	 * @param dirInfo dirInfo表内存储的目录实体
	 * @param dataMapList  数据详细map列表
	 * @param isValid 是否需要验证数据
	 * @param onSaveAfter 保存后事件接口
	 * @param userInfo 用户信息
	 * @param input 参数
	 * @return  保存结果 
	 */
	public SaveResult  saveOrUpdateDirInfoData(AbstractDirInfo dirInfo, List<Map<String, Object>> dataMapList, boolean isValid,
			OnSaveAfter onSaveAfter,UserInfo userInfo, Input input);
	
	/**
	 * 分批导入数据接口
	 * @param dirInfo dirInfo表内存储的目录实体
	 * @param isValid 是否需要验证数据
	 * @param batchSubmit 分批提供数据
	 * @param userInfo 用户信息
	 * @param input 参数
	 * @return 保存结果
	 */
	public SaveResult  saveOrUpdateDirInfoData(AbstractDirInfo dirInfo, boolean isValid,BatchSubmit batchSubmit, UserInfo userInfo, Input input);
	
	
	
}
