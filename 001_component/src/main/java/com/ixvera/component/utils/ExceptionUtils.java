/*
 * Builds a user-facing message for a failed SQL write. A hint is appended when the error text
 * contains the value-too-large suffix. For Oracle ORA-12899 messages, it turns the quoted column
 * name into the directory item's display name, using the field-to-name map built from dirInfo's
 * items.
 */
package com.ixvera.component.utils;

import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ExceptionUtils {

	/**
	 * oracle字符串长度过长异常后缀
	 */
	private static final String LENGTH_EXCEPTION = "的值太大";
	public static final String ORACLE_LENGTH_EXCEPTION = "ORA-12899";

	public static String getSQLMessage(AbstractDirInfo dirInfo, String message, Exception e) {
		String returnMessage = message;
		// The cause's message is preferred over the exception's own, since drivers often wrap the
		// database error.
		String err_message = (e.getCause() == null ? e : e.getCause()).getMessage();
		if (StringUtils.isNotBlank(err_message) && err_message.indexOf(LENGTH_EXCEPTION) > -1) {
			if (err_message.indexOf(ORACLE_LENGTH_EXCEPTION) > -1 && dirInfo != null) {
				try {
					Map<String, String> itemMap = new HashMap<String, String>();
					for(AbstractDirItem item : dirInfo.getAbstractDirItems()){
						itemMap.put(item.getFieldName(), item.getItemName());
					}
					// A message with "S"."T"."COL" length info splits into three parts on the
					// quote-dot-quote. The third part, split on quotes, gives COL first and the
					// remaining error text second. If there are too few parts, the catch adds the
					// generic hint instead.
					String[] errs = err_message.split("\"\\.\"");
					String[] fieldName = errs[2].split("\"");
					if(StringUtils.isNotBlank(fieldName[0])
							&& itemMap.get(fieldName[0])!=null){
						returnMessage += "，信息项["+itemMap.get(fieldName[0])+"]"+fieldName[1];
					}else{
						returnMessage += "，存在字符串长度过长，请检查数据";
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					returnMessage += "，存在字符串长度过长，请检查数据";
				}
			} else {
				returnMessage += "，存在字符串长度过长，请检查数据";
			}
		}
		return returnMessage;
	}

}
