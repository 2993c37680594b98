/* Stand-in for the platform's ParseDirItemFieldType: tells an item's field type (fieldType 013007000-006). */
package com.ixvera.dirInfo.holder;

import com.ixvera.dirInfo.entity.AbstractDirItem;

public class ParseDirItemFieldType {

	/** 短文本 */
	public static boolean isShortVarchar(AbstractDirItem dirItem) {
		return "013007000".equals(dirItem.getFieldType());
	}

	/** 长文本 */
	public static boolean isLongVarchar(AbstractDirItem dirItem) {
		return "013007001".equals(dirItem.getFieldType());
	}

	/** 大文本（CLOB） */
	public static boolean isBigVarchar(AbstractDirItem dirItem) {
		return "013007002".equals(dirItem.getFieldType());
	}

	public static boolean isVarchar(AbstractDirItem dirItem) {
		return isShortVarchar(dirItem) || isLongVarchar(dirItem) || isBigVarchar(dirItem);
	}

	public static boolean isTextArea(AbstractDirItem dirItem) {
		return isLongVarchar(dirItem) || isBigVarchar(dirItem);
	}

	public static boolean isDate(AbstractDirItem dirItem) {
		return "013007003".equals(dirItem.getFieldType());
	}

	public static boolean isInteger(AbstractDirItem dirItem) {
		return "013007004".equals(dirItem.getFieldType());
	}

	/** 小数 */
	public static boolean isNumber(AbstractDirItem dirItem) {
		return "013007005".equals(dirItem.getFieldType());
	}

	/** 附件列表（JSON 文本） */
	public static boolean isFile(AbstractDirItem dirItem) {
		return "013007006".equals(dirItem.getFieldType());
	}
}
