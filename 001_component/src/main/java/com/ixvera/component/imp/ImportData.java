/*
 * Defines the base class for file importers: each subclass imports a data file into a directory
 * and writes an import template for it. The four query and save services are injected by bean name
 * through @Resource. A subclass instance must therefore be created by the container, or the fields
 * stay null.
 */
package com.ixvera.component.imp;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.save.SaveDataApi;
import com.ixvera.component.save.holder.DirDataValidator;
import com.ixvera.component.save.holder.SubmitResult;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.queryApi.DirInfoQueryApi;
import com.ixvera.dirPlugIn.entity.PluginConfig;
import com.ixvera.dirPlugIn.queryApi.DirItemPlugInQueryApi;
import com.ixvera.dirPlugIn.queryApi.PluginConfigQueryApi;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

public abstract class ImportData {

	// 获取目录信息
	@Resource(name = "dirInfoQueryApi")
	protected DirInfoQueryApi dirInfoQueryApi;

	// 操作目录数据
	@Resource(name = "saveDataApiImpl")
	protected SaveDataApi saveDataApi;

	// 插件配置服务接口
	@Resource(name = "pluginConfigQueryApi")
	protected PluginConfigQueryApi pluginConfigQueryApi;

	// 目录项配置接口
	@Resource(name = "dirItemPlugInQueryApi")
	protected DirItemPlugInQueryApi dirItemPlugInQueryApi;

	/**
	 * <p>
	 * 方法摘要：导入数据
	 * </p>
	 * 
	 * @param dirInfo
	 *            目录信息
	 * @param filePath
	 *            导入数据文件路径
	 * @return 提交结果
	 */
	public abstract SubmitResult importData(AbstractDirInfo dirInfo, String filePath, UserInfo userInfo, String importKey);

	/**
	 * <p>
	 * 方法摘要：创建导入模板
	 * </p>
	 * 
	 * @param dirInfo
	 *            目录信息
	 * @param os
	 *            模板输出流
	 */
	public abstract void createInportModel(AbstractDirInfo dirInfo, OutputStream os);

	/**
	 * Delegates to the static DirDataValidator helper and passes the injected
	 * dirItemPlugInQueryApi. This lets subclasses get plugin configurations grouped by string key
	 * without calling the validator themselves. It depends on that field having been injected.
	 */
	protected Map<String, List<PluginConfig>> getPluginConfigListMap(AbstractDirInfo dirInfo) {
		return DirDataValidator.getPluginConfigListMap(dirInfo, dirItemPlugInQueryApi);
	}

}
