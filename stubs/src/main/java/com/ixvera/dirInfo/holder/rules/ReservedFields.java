/* Stand-in for the platform's ReservedFields: the system columns of a directory's tables, column -> label. */
package com.ixvera.dirInfo.holder.rules;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReservedFields {

	/** 正式表和临时表共有的系统字段 */
	public static Map<String, String> getUsedReservedWords() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("ID", "主键");
		map.put("ADDTIME", "添加时间");
		map.put("UPDATETIME", "更新时间");
		map.put("EDITUSER", "编辑人");
		map.put("EDITUSER_ID", "编辑人ID");
		map.put("EDITDEPT", "编辑部门");
		map.put("EDITDEPT_ID", "编辑部门ID");
		map.put("INSERTTYPE", "录入方式");
		map.put("DIR_ID", "目录ID");
		map.put("DIR_VER", "目录版本");
		map.put("PK_MD5", "业务主键MD5");
		map.put("ADD_PLAT_CODE", "添加平台编码");
		map.put("UPDATE_PLAT_CODE", "更新平台编码");
		return map;
	}

	/** 正式表的系统字段 */
	public static Map<String, String> getFormTableReservedWords() {
		Map<String, String> map = getUsedReservedWords();
		map.put("SYS_ENCRYPT", "加密数据");
		return map;
	}

	/** 临时表（<TABLE>_TEMP）的系统字段 */
	public static Map<String, String> getTempTableReservedWords() {
		Map<String, String> map = getUsedReservedWords();
		addTempWords(map);
		return map;
	}

	/** 两种表的全部系统字段 */
	public static Map<String, String> getTableReservedWords() {
		Map<String, String> map = getFormTableReservedWords();
		addTempWords(map);
		return map;
	}

	private static void addTempWords(Map<String, String> map) {
		map.put("AUDIT_STATUS", "审核状态");
		map.put("IS_VALID", "是否有效");
		map.put("ERROR_MESSAGE", "错误信息");
	}
}
