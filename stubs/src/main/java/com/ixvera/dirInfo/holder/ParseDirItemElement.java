/* Stand-in for the platform's ParseDirItemElement: tells the widget of an item (sourceType 013026xxx, else by field type). */
package com.ixvera.dirInfo.holder;

import com.ixvera.dirInfo.entity.AbstractDirItem;

public class ParseDirItemElement {

	public static boolean isSelect(AbstractDirItem dirItem) {
		return "013026000".equals(dirItem.getSourceType());
	}

	public static boolean isRadio(AbstractDirItem dirItem) {
		return "013026001".equals(dirItem.getSourceType());
	}

	public static boolean isCheckBox(AbstractDirItem dirItem) {
		return "013026002".equals(dirItem.getSourceType());
	}

	public static boolean isDictTree(AbstractDirItem dirItem) {
		return "013026003".equals(dirItem.getSourceType());
	}

	public static boolean isSysNumber(AbstractDirItem dirItem) {
		return "013026004".equals(dirItem.getSourceType());
	}

	public static boolean isSession(AbstractDirItem dirItem) {
		return "013026005".equals(dirItem.getSourceType());
	}

	public static boolean isSingleOrgTree(AbstractDirItem dirItem) {
		return "013026006".equals(dirItem.getSourceType());
	}

	public static boolean isMulitOrgTree(AbstractDirItem dirItem) {
		return "013026007".equals(dirItem.getSourceType());
	}

	public static boolean isUrl(AbstractDirItem dirItem) {
		return "013026008".equals(dirItem.getSourceType());
	}

	/** 字典类控件：下拉、单选、复选、字典树，或数据来源控件 013109006000-003 */
	public static boolean isDict(AbstractDirItem dirItem) {
		String sourceType = dirItem.getSourceType();
		if (sourceType == null) {
			return false;
		}
		switch (sourceType) {
		case "013026000":
		case "013026001":
		case "013026002":
		case "013026003":
		case "013109006000":
		case "013109006001":
		case "013109006002":
		case "013109006003":
			return true;
		default:
			return false;
		}
	}

	public static boolean isDate(AbstractDirItem dirItem) {
		return ParseDirItemFieldType.isDate(dirItem);
	}

	public static boolean isFile(AbstractDirItem dirItem) {
		return ParseDirItemFieldType.isFile(dirItem);
	}

	public static boolean isTextArea(AbstractDirItem dirItem) {
		return ParseDirItemFieldType.isTextArea(dirItem);
	}

	/** 整数或小数 */
	public static boolean isNumber(AbstractDirItem dirItem) {
		return ParseDirItemFieldType.isInteger(dirItem) || ParseDirItemFieldType.isNumber(dirItem);
	}
}
