/*
 * Maps file-type keys to ExportData instances. createExportData fetches the bean registered as
 * exportDataFactory and delegates to getExportData, which returns null for a blank type or an
 * unmapped key.
 */
package com.ixvera.component.export;

import com.ixvera.framework.spring.BeanRepository;
import com.ixvera.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ExportDataFactory {
	
	private Map<String,ExportData> exportDataMap=new HashMap<String,ExportData>();
	
	
	public static ExportData createExportData(String fileType){
		ExportDataFactory exportDataFactory = (ExportDataFactory) BeanRepository.getBean("exportDataFactory");
		return exportDataFactory.getExportData(fileType);
	}
	
	public ExportData getExportData(String fileType){
		if(StringUtils.isBlank(fileType)){
			return null;
		}else{
			return exportDataMap.get(fileType);
		}
	}

	public Map<String, ExportData> getExportDataMap() {
		return exportDataMap;
	}

	/**
	 * Replaces the whole map rather than merging into it.
	 */
	public void setExportDataMap(Map<String, ExportData> exportDataMap) {
		this.exportDataMap = exportDataMap;
	}
}
