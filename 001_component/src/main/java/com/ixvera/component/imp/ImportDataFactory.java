/*
 * Picks an importer by data file type from a map that is supplied through setImportDataMap,
 * usually as bean configuration. Static callers reach the registered factory bean named
 * "importDataFactory" and ask it for the importer.
 */
package com.ixvera.component.imp;

import com.ixvera.framework.spring.BeanRepository;
import com.ixvera.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 导入器工厂类
 * 
 */
public class ImportDataFactory {

	// 导入器Map
	private Map<String, ImportData> importDataMap = new HashMap<String, ImportData>();

	/**
	 * <p>
	 * 方法摘要：创建导入器
	 * </p>
	 * 
	 * @param fileType
	 *            文件类型(数据文件类型)
	 * @return 导入器
	 */
	public static ImportData createImportData(String fileType) {
		// Each call looks up the container bean again, so this works only after that bean is
		// registered as an ImportDataFactory.
		ImportDataFactory importDataFactory = (ImportDataFactory) BeanRepository.getBean("importDataFactory");
		return importDataFactory.getImportData(fileType);
	}

	/**
	 * <p>
	 * 方法摘要：获取导入器
	 * </p>
	 * 
	 * @param fileType
	 *            文件类型
	 * @return 文件导入器
	 */
	public ImportData getImportData(String fileType) {
		// A null, empty or whitespace-only type returns null at once. An unregistered type also
		// ends up null, so callers must check.
		if (StringUtils.isBlank(fileType)) {
			return null;
		}
		return importDataMap.get(fileType);
	}

	public Map<String, ImportData> getImportDataMap() {
		return importDataMap;
	}

	/**
	 * The given map is stored as the same reference and replaces the default empty map.
	 */
	public void setImportDataMap(Map<String, ImportData> importDataMap) {
		this.importDataMap = importDataMap;
	}

}
