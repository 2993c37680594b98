/*
 * Collects validation failures twice: a map keyed by item name that keeps the latest message,
 * which drives hasError and the printed text, and a list that keeps every failure's item, field,
 * value and message.
 */
package com.ixvera.component.save.holder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * @类描述：校验结果
 */
public class ValidateResult {

	private Map<String, String> errorMap = new HashMap<>();

	private List<Map<String, String>> errorList = new ArrayList<Map<String, String>>();

	public void addErrorMsg(String itemName, String fieldName, Object value, String validInfo) {
		// A repeated itemName replaces its earlier message here, but the list below still keeps
		// both entries.
		errorMap.put(itemName, validInfo);

		Map<String,String> validMap = new HashMap<String,String>();
		validMap.put("itemName", itemName);
		validMap.put("fieldName", fieldName);
		validMap.put("value", value==null?"":value.toString());
		validMap.put("validInfo", validInfo);
		errorList.add(validMap);
	}

	public String printErrorMsg() {
		return printErrorMsg("\n");
	}

	public String printErrorMsg(String join) {
		StringBuffer sb = new StringBuffer();
		Set<String> keySet = errorMap.keySet();
		for (String key : keySet) {
			// HashMap order is unspecified, and join also follows the last entry.
			sb.append(key + "：" + errorMap.get(key) + join);
		}
		return sb.toString();
	}

	public boolean hasError() {
		return errorMap.keySet().size() > 0;
	}
	
	// 获取errorList

	public List<Map<String, String>> getErrorList() {
		// Returns the internal list itself, so callers can change it.
		return errorList;
	}
}
