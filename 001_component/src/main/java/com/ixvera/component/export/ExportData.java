package com.ixvera.component.export;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.jservice.DataAuthHolder;
import com.ixvera.component.query.BatchQuery;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.holder.DictTranslate;

import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ExportData {
	
	protected Logger logger=LoggerFactory.getLogger(getClass());
	
	@Resource(name="dictTranslate")
	protected DictTranslate dictTranslate;
	
	@Resource(name="dataAuthHolder")
	protected DataAuthHolder dataAuthHolder;
	
	protected int maxExportNum=7000;

	/**
	 * 导出数据
	 * @param dirInfo 需要导出的目录信息，目录项需要按照目录项排序号进行排序
	 * @param batchQuery 数据的查询条件
	 * @param userInfo 用户对象信息
	 * @param filePath 导出的文件路径
	 * @param exportKey 导出文件key标识
	 */
	public void export(DirInfo dirInfo, BatchQuery batchQuery,UserInfo userInfo,String filePath,String exportKey){
		export(dirInfo,batchQuery,userInfo,filePath,exportKey,true);
	}
	
	
	/**
	 * 导出数据
	 * @param dirInfo 需要导出的目录信息，目录项需要按照目录项排序号进行排序
	 * @param batchQuery 数据的查询条件
	 * @param userInfo 用户对象信息
	 * @param filePath 导出的文件路径
	 * @param exportKey 导出文件key标识
	 * @param isDataAuth 是否执行数据权限控制
	 */
	public abstract void export(DirInfo dirInfo, BatchQuery batchQuery,UserInfo userInfo,String filePath,String exportKey,boolean isDataAuth);


	/**
	 * 补充或者修改导出信息（默认无实现。由子类重写实现。）
	 * @param dirInfo
	 * @param userInfo
	 * @param dataMap
	 */
	public void formatData(DirInfo dirInfo, UserInfo userInfo, Map<String, Object> dataMap) {}

	
	

	
	
}
