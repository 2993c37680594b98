/* Stand-in for the platform's ParseDirItemDataFormat: an item's date pattern and its browser-validation CSS class. */
package com.ixvera.dirInfo.holder;

import java.util.ArrayList;
import java.util.List;

import com.ixvera.dirInfo.entity.AbstractDirItem;

public class ParseDirItemDataFormat {

	/** 日期格式：013008003 yyyy-MM-dd，013008004 yyyy-MM-dd HH:mm:ss，013008009 yyyy-MM，其它 yyyy-MM-dd */
	public static String getDateFormat(AbstractDirItem dirItem) {
		String dataFormat = dirItem.getDataFormat();
		if ("013008004".equals(dataFormat)) {
			return "yyyy-MM-dd HH:mm:ss";
		}
		if ("013008009".equals(dataFormat)) {
			return "yyyy-MM";
		}
		return "yyyy-MM-dd";
	}

	/**
	 * 前台校验（jQuery validationEngine）读取的 class，如 validate[required,custom[integer],maxSize[400]]；
	 * 无需校验时为 ""
	 */
	public static String getValideCode(AbstractDirItem dirItem) {
		List<String> rules = new ArrayList<String>();
		if ("1".equals(dirItem.getIsRequired())) {
			rules.add("required");
		}
		if (ParseDirItemFieldType.isInteger(dirItem)) {
			rules.add("custom[integer]");
		} else if (ParseDirItemFieldType.isNumber(dirItem)) {
			rules.add("custom[number]");
		}
		if (ParseDirItemFieldType.isShortVarchar(dirItem) || ParseDirItemFieldType.isLongVarchar(dirItem)) {
			Integer length = dirItem.getFieldLength();
			if (length == null || length <= 0) {
				length = ParseDirItemFieldType.isShortVarchar(dirItem) ? 400 : 4000;
			}
			rules.add("maxSize[" + length + "]");
		}
		if (rules.isEmpty()) {
			return "";
		}
		return "validate[" + String.join(",", rules) + "]";
	}
}
