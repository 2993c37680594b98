/*
 * Prepares one row's parameter map for a directory-defined table and builds the named-parameter
 * SQL that binds it. Callers fill system columns with setAddSysFieldInfo or setUpdateSysFieldInfo
 * and normalise each item's value with formatParamMap. They then run the map against
 * createInsertSql or one of the two update builders; every placeholder name in the SQL is a map
 * key. Temporary-table saves keep item values as text and carry AUDIT_STATUS, IS_VALID and
 * ERROR_MESSAGE columns, while form saves convert values to Date, Long or Double and carry
 * SYS_ENCRYPT. dictService is the only field, read only for dictionary multi-select items.
 */
package com.ixvera.component.save.holder;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.holder.ParseDirItemDataFormat;
import com.ixvera.dirInfo.holder.ParseDirItemElement;
import com.ixvera.dirInfo.holder.ParseDirItemFieldType;
import com.ixvera.framework.codec.UUID;
import com.ixvera.framework.utils.DateTimeUtils;
import com.ixvera.framework.utils.StringUtils;
import com.ixvera.platform.dict.domain.Dict;
import com.ixvera.platform.dict.service.DictService;
import com.ixvera.platform.org.domain.Org;
import com.ixvera.platform.user.domain.User;
import com.ixvera.platform.utils.SystemCache;
import com.ixvera.query.utils.TypeHelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean "saveDataHolder"; dictService has no injection annotation here and
 * is reached through setDictService.
 */
@Service("saveDataHolder")
public class SaveDataHolder {

	/**
	 * Must be set before formatParamMap meets a dictionary multi-select item, or the lookup below
	 * fails with a NullPointerException.
	 */
	private DictService dictService;

	/**
	 * 
	 * @描述：设置可空系统字段值
	 * 
	 * @方法名: setAddSysFieldInfo
	 * 
	 * @param paramMap
	 * @param dirInfo
	 * @param userInfo
	 */
	public void setAddSysFieldInfo(Map<String, Object> paramMap, AbstractDirInfo dirInfo, UserInfo userInfo) {
		// One Date instance is shared, so ADDTIME and UPDATETIME are equal on a new row.
		Date now = new Date();
		// A caller-supplied non-blank ID is kept; a new UUID is generated only when the key is
		// missing or blank.
		if (StringUtils.isBlank(paramMap.get("ID"))) {
			paramMap.put("ID", UUID.randomUUID());
		}
		paramMap.put("ADDTIME", now);
		paramMap.put("UPDATETIME", now);
		paramMap.put("DIR_ID", dirInfo.getId());
		paramMap.put("DIR_VER", dirInfo.getDirVersion());
		paramMap.put("ADD_PLAT_CODE", SystemCache.getPlatformCode());
		paramMap.put("UPDATE_PLAT_CODE", SystemCache.getPlatformCode());
		// Editor fields are only filled where blank, so values already in the map win; with a null
		// userInfo they stay as given.
		if (userInfo != null) {
			this.setDefualtValue(paramMap, "EDITUSER_ID", userInfo.getUserId());
			this.setDefualtValue(paramMap, "EDITUSER", userInfo.getUserName());
			this.setDefualtValue(paramMap, "EDITDEPT_ID", userInfo.getOrgId());
			this.setDefualtValue(paramMap, "EDITDEPT", userInfo.getOrgName());
		}
		// A null default still writes the key when the value is blank, so the :INSERTTYPE and
		// :AUDIT_STATUS placeholders find an entry.
		this.setDefualtValue(paramMap, "INSERTTYPE", null);
		this.setDefualtValue(paramMap, "IS_VALID", "1");
		this.setDefualtValue(paramMap, "ERROR_MESSAGE", "");
		this.setDefualtValue(paramMap, "AUDIT_STATUS", null);
	}

	/**
	 * Leaves ID, ADDTIME and DIR_ID alone; userInfo is dereferenced directly here, so it must be
	 * non-null.
	 */
	public void setUpdateSysFieldInfo(Map<String, Object> paramMap, AbstractDirInfo dirInfo, UserInfo userInfo) {
		paramMap.put("UPDATETIME", new Date());
		paramMap.put("UPDATE_PLAT_CODE", SystemCache.getPlatformCode());
		
		this.setDefualtValue(paramMap, "EDITUSER_ID", userInfo.getUserId());
		this.setDefualtValue(paramMap, "EDITUSER", userInfo.getUserName());
		this.setDefualtValue(paramMap, "EDITDEPT_ID", userInfo.getOrgId());
		this.setDefualtValue(paramMap, "EDITDEPT", userInfo.getOrgName());
		
		this.setDefualtValue(paramMap, "IS_VALID", "1");
		this.setDefualtValue(paramMap, "ERROR_MESSAGE", "");
		this.setDefualtValue(paramMap, "INSERTTYPE", null);
	}

	/**
	 * Overwrites the four editor keys unconditionally, unlike the blank-only defaulting above.
	 */
	public void setEditUser(Map<String, Object> paramMap, Org org, User user) {
		paramMap.put("EDITUSER_ID", user.getId());
		paramMap.put("EDITUSER", user.getName());
		paramMap.put("EDITDEPT_ID", org.getId());
		paramMap.put("EDITDEPT", org.getName());
	}

	public void formatParamMap(Map<String, Object> paramMap, AbstractDirItem dirItem, boolean isTempData,
			UserInfo userInfo) {
		// Reads the upper-cased key but writes back under getFieldName() as given, so a lower-case
		// field name leaves both keys in the map.
		Object objVal = paramMap.get(dirItem.getFieldName().toUpperCase());
		if (isTempData) {// 临时表保存
			objVal = this.formatTempData(dirItem, objVal);
		} else {// 正式表保存
			objVal = this.formatFormData(dirItem, objVal);
		}

		// 字典表单选 取子字段值
		if (ParseDirItemElement.isDict(dirItem) && "013026002".equals(dirItem.getSourceType())
				&& StringUtils.isBlank(objVal)) {
			// For a blank dictionary item of this source type, values come from keys
			// FIELD_1..FIELD_n, where n is the number of children of the code set; with COLOR,
			// three children, COLOR_1="a" and COLOR_3="c", the result is "a,c".
			StringBuffer sb = new StringBuffer();
			String codeSet = dirItem.getCodeSet();

			List<Dict> dicts = dictService.getDictsByParentCode(codeSet);
			for (int i = 1; i <= dicts.size(); i++) {
				objVal = paramMap.get(dirItem.getFieldName().toUpperCase() + "_" + i);
				if (objVal != null) {
					if (StringUtils.isNotBlank(sb.toString())) {
						sb.append(",");
					}
					sb.append(objVal);
				}
			}
			// When no sub-key was present, objVal is left as the last lookup, which is null.
			if (sb.length() > 0) {
				objVal = sb.toString();
			}
		}
		
		//若为空，则设置默认值
		String defaultValue = dirItem.getDefaultValue();
		// The default is applied after formatting, so it is stored as the raw default string, not
		// converted to Date or a number.
		if(StringUtils.isNotBlank(defaultValue) && StringUtils.isBlank(objVal)){
			objVal = defaultValue;
		}

		paramMap.put(dirItem.getFieldName(), objVal);
	}

	public String createInsertSql(String tableName, Set<? extends AbstractDirItem> dirItems, boolean isTempData) {
		// The column list and the values list are built in step; their orders must match position
		// by position. The table name is upper-cased, while item field names are used as given.
		StringBuffer sql = new StringBuffer("insert into " + tableName.toUpperCase() + " ( ");
		sql.append("ID").append(",");
		sql.append("ADDTIME").append(",");
		sql.append("UPDATETIME").append(",");
		sql.append("EDITUSER").append(",");
		sql.append("EDITDEPT").append(",");
		sql.append("INSERTTYPE").append(",");
		sql.append("DIR_ID").append(",");
		sql.append("DIR_VER").append(",");
		sql.append("EDITUSER_ID").append(",");
		sql.append("EDITDEPT_ID").append(",");
		sql.append("PK_MD5").append(",");
		sql.append("ADD_PLAT_CODE").append(",");
		sql.append("UPDATE_PLAT_CODE").append(",");

		if (isTempData) {
			sql.append("AUDIT_STATUS").append(",");
			sql.append("IS_VALID").append(",");
		} else {
			sql.append("SYS_ENCRYPT").append(",");
		}

		StringBuffer valMask = new StringBuffer("values ( ");
		valMask.append(":").append("ID").append(",");
		valMask.append(":").append("ADDTIME").append(",");
		valMask.append(":").append("UPDATETIME").append(",");
		valMask.append(":").append("EDITUSER").append(",");
		valMask.append(":").append("EDITDEPT").append(",");
		valMask.append(":").append("INSERTTYPE").append(",");
		valMask.append(":").append("DIR_ID").append(",");
		valMask.append(":").append("DIR_VER").append(",");
		valMask.append(":").append("EDITUSER_ID").append(",");
		valMask.append(":").append("EDITDEPT_ID").append(",");
		valMask.append(":").append("PK_MD5").append(",");
		valMask.append(":").append("ADD_PLAT_CODE").append(",");
		valMask.append(":").append("UPDATE_PLAT_CODE").append(",");
		if (isTempData) {
			valMask.append(":").append("AUDIT_STATUS").append(",");
			valMask.append(":").append("IS_VALID").append(",");
		} else {
			valMask.append(":").append("SYS_ENCRYPT").append(",");
		}

		// ERROR_MESSAGE comes after the flag-specific columns in both lists, keeping them aligned.
		if (isTempData) {
			sql.append("ERROR_MESSAGE").append(",");
			valMask.append(":").append("ERROR_MESSAGE").append(",");
		}

		Iterator<? extends AbstractDirItem> iter = dirItems.iterator();
		AbstractDirItem field = null;
		while (iter.hasNext()) {
			field = iter.next();
			// Null items are skipped rather than producing an empty column.
			if (field != null) {
				sql.append(field.getFieldName()).append(",");
				valMask.append(":").append(field.getFieldName()).append(",");
			}
		}
		// Drops the trailing comma; the system columns guarantee neither list is empty, giving
		// "insert into T ( ID,...,NAME ) values ( :ID,...,:NAME )".
		sql.deleteCharAt(sql.length() - 1);
		valMask.deleteCharAt(valMask.length() - 1);
		sql.append(" ) ");
		sql.append(valMask);
		sql.append(" )");

		return sql.toString();
	}

	/**
	 * md5更新
	 * 
	 * @param tableName
	 * @param dirItems
	 * @param isTempData
	 * @return
	 */
	public String createUpdateSqlMd5(String tableName, Set<? extends AbstractDirItem> dirItems, boolean isTempData) {
		// The map must carry PK_MD5 for the where clause to match.
		String sql = createUpdateSql(tableName, dirItems, isTempData);
		sql += " where PK_MD5=:PK_MD5";

		return sql;
	}

	/**
	 * id更新
	 * 
	 * @param tableName
	 * @param dirItems
	 * @param isTempData
	 * @return
	 */
	public String createUpdateSqlID(String tableName, Set<? extends AbstractDirItem> dirItems, boolean isTempData) {
		String sql = createUpdateSql(tableName, dirItems, isTempData);
		sql += " where ID=:ID";

		return sql;
	}

	/**
	 * 生成更新sql
	 * 
	 * @param tableName
	 * @param dirItems
	 * @param isTempData
	 * @return
	 */
	private String createUpdateSql(String tableName, Set<? extends AbstractDirItem> dirItems, boolean isTempData) {
		// ID, ADDTIME, DIR_ID and DIR_VER are never updated; for temp data AUDIT_STATUS is also
		// left unchanged.
		StringBuffer sql = new StringBuffer("update " + tableName.toUpperCase() + " set ");
		sql.append("UPDATETIME").append("=:").append("UPDATETIME").append(",");
		sql.append("EDITUSER").append("=:").append("EDITUSER").append(",");
		sql.append("EDITDEPT").append("=:").append("EDITDEPT").append(",");
		sql.append("EDITUSER_ID").append("=:").append("EDITUSER_ID").append(",");
		sql.append("EDITDEPT_ID").append("=:").append("EDITDEPT_ID").append(",");
		sql.append("UPDATE_PLAT_CODE").append("=:").append("UPDATE_PLAT_CODE").append(",");

		sql.append("INSERTTYPE").append("=:").append("INSERTTYPE").append(",");

		if (isTempData) {
			sql.append("IS_VALID").append("=:").append("IS_VALID").append(",");
			sql.append("ERROR_MESSAGE").append("=:").append("ERROR_MESSAGE").append(",");
		} else {
			sql.append("SYS_ENCRYPT").append("=:").append("SYS_ENCRYPT").append(",");
		}

		Iterator<? extends AbstractDirItem> iter = dirItems.iterator();
		AbstractDirItem field = null;
		while (iter.hasNext()) {
			field = iter.next();
			// Only items flagged editable with "1" are written; others keep their stored value.
			if ("1".equals(field.getIsEdit())) {
				sql.append(field.getFieldName()).append("=:").append(field.getFieldName()).append(",");
			}
		}
		// Removes the trailing comma; the system assignments keep the set clause non-empty.
		sql.deleteCharAt(sql.length() - 1);
		return sql.toString();
	}

	/**
	 * Replaces the value when StringUtils.isBlank holds for it, which covers a missing key, null
	 * and blank text.
	 */
	private void setDefualtValue(Map<String, Object> paramMap, String fieldName, Object defualtValue) {
		Object objVal = paramMap.get(fieldName);
		if (StringUtils.isBlank(objVal)) {
			paramMap.put(fieldName, defualtValue);
		}
	}

	/**
	 * Temporary tables store text: strings pass through unchanged, dates are formatted with the
	 * item's date format, and blank input becomes null.
	 */
	private Object formatTempData(AbstractDirItem dirItem, Object objVal) {
		if (StringUtils.isBlank(objVal)) {
			return null;
		}
		Object value = null;

		if (ParseDirItemElement.isDate(dirItem)) {
			Date date = null;
			if (objVal.getClass() == String.class) {
				value = objVal;
			} else if (objVal.getClass() == Date.class) {
				date = (Date) objVal;
				String dtaFormat = ParseDirItemDataFormat.getDateFormat(dirItem);
				value = DateTimeUtils.format(date, dtaFormat);
			} else if (objVal instanceof Date) {
				Date timestamp = (Date) objVal;
				date = new Date(timestamp.getTime());
				String dtaFormat = ParseDirItemDataFormat.getDateFormat(dirItem);
				value = DateTimeUtils.format(date, dtaFormat);
			}
		} else if (ParseDirItemElement.isNumber(dirItem)) {
			// toPlainString avoids exponent notation, so 1E+3 is stored as "1000".
			if (objVal.getClass() == BigDecimal.class) {
				BigDecimal bigDecimal = (BigDecimal) objVal;
				value = bigDecimal.toPlainString();
			} else {
				value = objVal + "";
			}
		} else {
			value = objVal.toString();
		}
		return value;
	}

	/**
	 * Form tables receive typed values; the integer check comes before the general number check,
	 * so integer items never reach the Double branch.
	 */
	private Object formatFormData(AbstractDirItem dirItem, Object objVal) {
		if (StringUtils.isBlank(objVal)) {
			return null;
		}
		Object value = null;

		if (ParseDirItemElement.isDate(dirItem)) {
			if (objVal.getClass() == String.class) {
				// Strings are parsed through TypeHelper.toDate.
				value = TypeHelper.toDate((String) objVal);
			} else if (objVal.getClass() == Date.class) {
				value = objVal;
			} else if (objVal instanceof Date) {
				Date timestamp = (Date) objVal;
				value = new Date(timestamp.getTime());
			}
		} else if (ParseDirItemFieldType.isInteger(dirItem)) {
			// BigDecimal is truncated by longValue, so 12.9 becomes 12; other non-Integer values
			// go through Long.valueOf, which throws NumberFormatException for text like "12.5".
			if (objVal.getClass() == BigDecimal.class) {
				BigDecimal bigDecimal = (BigDecimal) objVal;
				value = bigDecimal.longValue();
			} else if (objVal.getClass() == Integer.class) {
				value = objVal;
			} else {
				value = Long.valueOf(objVal.toString());
			}
		} else if (ParseDirItemFieldType.isNumber(dirItem)) {
			if (objVal.getClass() == BigDecimal.class) {
				BigDecimal bigDecimal = (BigDecimal) objVal;
				value = bigDecimal.doubleValue();
			} else if (objVal.getClass() == Float.class) {
				value = objVal;
			} else {
				Double dValue = Double.valueOf(objVal.toString());
				// Whole numbers become Long, so "3.0" gives 3, while "3.5" stays the Double 3.5.
				if (dValue % 1 == 0) {
					value = dValue.longValue();
				} else {
					value = dValue;
				}
			}
		} else {
			value = objVal.toString();
		}

		return value;
	}

	public DictService getDictService() {
		return dictService;
	}

	/**
	 * Supplies the service formatParamMap uses to count a code set's children.
	 */
	public void setDictService(DictService dictService) {
		this.dictService = dictService;
	}

}
