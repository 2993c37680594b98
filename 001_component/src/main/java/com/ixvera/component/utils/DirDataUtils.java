/*
 * Converts directory record values between typed objects and strings, hashes a record's primary
 * key values, masks values with asterisks, and builds a timestamped zip export path. getMd5Code
 * joins key values in the order PrimaryKeyHelper sorts them, so equal key values give equal
 * hashes. replaceStar first renders a value through dataToString and then masks it by the item's
 * star settings.
 */
package com.ixvera.component.utils;

import com.ixvera.commons.utils.PathUtils;
import com.ixvera.component.ZygxDictionary;
import com.ixvera.component.page.PageUtils;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.holder.ParseDirItemFieldType;
import com.ixvera.dirInfo.holder.PrimaryKeyHelper;
import com.ixvera.framework.codec.MD5;
import com.ixvera.framework.utils.DateTimeUtils;
import com.ixvera.framework.utils.StringUtils;
import com.ixvera.query.utils.TypeHelper;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class DirDataUtils {

	public static String getMd5Code(AbstractDirInfo dirInfo, Map<String, Object> dataMap) {
		List<AbstractDirItem> pkDirItems = PrimaryKeyHelper.getSortedPrimary(dirInfo);
		return getMd5Code(pkDirItems, dataMap);
	}

	/**
	 * Returns null when there are no key items. Each key value becomes text followed by a comma,
	 * so keys "A01" and null give "A01,," before hashing. Dates are normalized to yyyy-MM-dd
	 * HH:mm:ss, so a Date and its string form hash alike.
	 */
	public static String getMd5Code(List<? extends AbstractDirItem> pkDirItems, Map<String, Object> dataMap) {
		StringBuffer md5Sb = new StringBuffer();
		String md5Code;

		if (pkDirItems == null || pkDirItems.isEmpty()) {
			return null;
		}
		for (AbstractDirItem dirItem : pkDirItems) {
			Object data = dataMap.get(dirItem.getFieldName());
			String value = "";
			if (ParseDirItemFieldType.isDate(dirItem) && data != null) {
				Date date = null;
				if (data instanceof Date) {
					date = (Date) data;
				} else {
					// A non-Date value on a date field is parsed from its text; if parsing gives
					// null, that key part stays empty.
					date = TypeHelper.toDate(String.valueOf(data));
				}
				if (date != null) {
					value = DateTimeUtils.format(date, "yyyy-MM-dd HH:mm:ss");
				}
			} else {
				if (data == null) {
					data = "";
				}
				value = data.toString();
			}
			md5Sb.append(value).append(",");
		}
		md5Code = md5Sb.toString();
		// Removing the commas tests whether every key part is empty. A composite key with at least
		// one non-empty part passes this check.
		if (StringUtils.isBlank(md5Code.replace(",", ""))) {
			throw new RuntimeException("业务主键不能为空! 复合主键至少有一个不能为空！");
		}
		if (StringUtils.isNotBlank(md5Code)) {
			md5Code = MD5.md5(md5Code);
		}
		return md5Code;
	}

	/**
	 * 导出文件路径
	 */
	public static String getExportFilePath(AbstractDirInfo dirInfo) {
		// The path is the directory path, then the org name, then the dir name with a
		// yyyyMMddHHmmss stamp and .zip; nothing is created on disk. Two exports in the same
		// second get the same path.
		String filePath = PathUtils.getRealDirPath(dirInfo.getDirName());
		String backupFilePath = filePath + File.separator + dirInfo.getOrgName();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String backupFileName = dirInfo.getDirName() + sdf.format(new Date()) + ".zip";
		filePath = backupFilePath + File.separator + backupFileName;
		return filePath;
	}

	/**
	 * Empty items always give "". A null value, or a Date on an item not typed as date, falls back
	 * to the item's default value, or "" if that is blank.
	 */
	public static String dataToString(AbstractDirItem dirItem, Object value) {
		if (PageUtils.isEmptyItem(dirItem)) {
			return "";
		}
		String fieldValue = null;
		if (value == null) {

		} else if (value instanceof Date) {
			Date date = (Date) value;
			if (date != null) {
				if (ParseDirItemFieldType.isDate(dirItem)) {
					fieldValue = DateTimeUtils.formatDateTime(date);
				}
			}
		} else {
			// 转换成字符串
			fieldValue = value.toString();
		}
		if (fieldValue == null) {
			if (StringUtils.isNotBlank(dirItem.getDefaultValue())) {
				fieldValue = dirItem.getDefaultValue();
			} else {
				fieldValue = "";
			}
		}
		return fieldValue;
	}

	/**
	 * For date, integer and number items, blank text becomes null. Non-numeric text makes
	 * Integer.valueOf and BigDecimal throw NumberFormatException. Any other type returns the text
	 * unchanged, including null.
	 */
	public static Object dataToObject(AbstractDirItem dirItem, String value) {
		if (PageUtils.isEmptyItem(dirItem)) {
			return "";
		}
		Object fieldValue = null;
		if (ParseDirItemFieldType.isDate(dirItem)) {
			if (StringUtils.isBlank(value)) {
				fieldValue = null;
			} else {
				fieldValue = TypeHelper.toDate(value);
			}
		} else if (ParseDirItemFieldType.isInteger(dirItem)) {
			if (StringUtils.isBlank(value)) {
				fieldValue = null;
			} else {
				fieldValue = Integer.valueOf(value);
			}
		} else if (ParseDirItemFieldType.isNumber(dirItem)) {
			if (StringUtils.isBlank(value)) {
				fieldValue = null;
			} else {
				fieldValue = new BigDecimal(value);
			}
		} else {
			fieldValue = value;
		}
		return fieldValue;
	}

	public static String replaceStar(AbstractDirItem dirItem, Object value) {
		String fieldValue = dataToString(dirItem, value);

		return replaceStar(dirItem.getStarSite(), dirItem.getStartIndex(), dirItem.getStarNumber(), fieldValue);
	}

	/**
	 * A blank value gives "", and a blank or unknown starSite leaves the value unmasked.
	 * startIndex is 1-based, and a masked result never grows longer than the input.
	 */
	public static String replaceStar(String starSite, Integer startIndex, Integer starNumber, String fieldValue) {
		if (StringUtils.isBlank(fieldValue)) {
			return "";
		}

		if (StringUtils.isBlank(starSite)) {
			return fieldValue;
		}
		switch (starSite) {
		// With starNumber 3, "13812345678" becomes "***12345678"; if the value is no longer than
		// starNumber, it is fully starred.
		case ZygxDictionary.添加星号_左起:
			if (starNumber != null && starNumber > 0) {
				if (fieldValue.length() > starNumber) {
					fieldValue = getStars(starNumber) + fieldValue.substring(starNumber);
				} else {
					fieldValue = getStars(fieldValue.length());
				}
			}
			break;
		case ZygxDictionary.添加星号_右起:
			if (starNumber != null && starNumber > 0) {
				if (fieldValue.length() > starNumber) {
					fieldValue = fieldValue.substring(0, fieldValue.length() - starNumber) + getStars(starNumber);
				} else {
					fieldValue = getStars(fieldValue.length());
				}
			}
			break;
		// With startIndex 4 and starNumber 4 on "13812345678", 11 > 7, so the result is "138" +
		// "****" + "5678". With "abcde", startIndex 4 and starNumber 5, the count is cut to 2,
		// giving "abc**".
		case ZygxDictionary.添加星号_中间:
			if (startIndex != null && startIndex > 0 && fieldValue.length() >= startIndex) {
				if (starNumber != null && starNumber > 0) {
					if (fieldValue.length() > startIndex + starNumber - 1) {
						fieldValue = fieldValue.substring(0, startIndex - 1) + getStars(starNumber) + fieldValue
								.substring(startIndex + starNumber - 1);
					} else {
						// 只能取到哪里
						starNumber = Math.min(starNumber, fieldValue.length() - startIndex + 1);
						fieldValue = fieldValue.substring(0, startIndex - 1) + getStars(starNumber);
					}
				} else {
					// With no positive starNumber, every character from startIndex to the end is
					// masked, so "abcde" at index 2 gives "a****".
					starNumber = fieldValue.length() - startIndex + 1;
					fieldValue = fieldValue.substring(0, startIndex - 1) + getStars(starNumber);
				}
			}
			break;
		default:
			break;
		}
		return fieldValue;
	}

	private static String getStars(int starNumber) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < starNumber; i++) {
			sb.append("*");
		}
		return sb.toString();
	}

}
