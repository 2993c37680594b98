/*
 * Answers state and layout questions about a directory item for the page builders. isHidden,
 * canEdit, isOnlyRead, isOnlyReadView and isRequired compare a string flag with "1", or "0" for
 * show type, and return false for a null item. isEmptyItem returns true for null. The row and
 * text-area helpers let a non-blank configured input type decide first and fall back to the
 * database field type otherwise. Apart from getTextAreaHeight, these layout helpers read the item
 * without a null check, so callers must pass a non-null item.
 */
package com.ixvera.component.page;

import com.ixvera.component.ZygxDictionary;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.holder.ParseDirItemFieldType;
import com.ixvera.framework.utils.StringUtils;
import com.ixvera.query.utils.TypeHelper;

/**
 * 页面处理工具类
 * 
 */
public class PageUtils {

	/**
	 * 区分隐藏信息项
	 * 
	 * @param dirItem
	 * @return
	 */
	public static boolean isHidden(AbstractDirItem dirItem) {
		return dirItem != null && "1".equals(dirItem.getIsHidden());
	}

	/**
	 * 判断是否可修改
	 * 
	 * @param dirItem
	 * @return
	 */
	public static boolean canEdit(AbstractDirItem dirItem) {
		return dirItem != null && "1".equals(dirItem.getCanEdit());
	}
	
	/**
	 * 判断是否只读信息项
	 * 
	 * @param dirItem
	 * @return
	 */
	public static boolean isOnlyRead(AbstractDirItem dirItem) {
		return dirItem != null && "1".equals(dirItem.getIsRead());
	}

	/**
	 * 判断显示类型是否为仅查看(显示类型为0)
	 * 
	 * @param dirItem
	 * @return
	 */
	public static boolean isOnlyReadView(AbstractDirItem dirItem) {
		return dirItem != null && "0".equals(dirItem.getShowType());
	}

	/**
	 * 区分必填项,注意：在信息项查看页面中,所有信息项均不设置为必填！
	 * 
	 * @param dirItem
	 * @return
	 */
	public static boolean isRequired(AbstractDirItem dirItem) {
		return dirItem != null && "1".equals(dirItem.getIsRequired());
	}

	/**
	 * 区分空值信息项
	 * 
	 * @param dirItem
	 * @return
	 */
	public static boolean isEmptyItem(AbstractDirItem dirItem) {
		// A blank field name counts as empty, just like a null item; e.g. an item whose field name
		// is only spaces is empty.
		return dirItem == null || StringUtils.isBlank(dirItem.getFieldName());
	}

	/**
	 * 设置是否大文本框或单行输入框独占一行<br/>
	 * 
	 * @param dirItem
	 * @return
	 */
	public static boolean isHoldAllRow(AbstractDirItem dirItem) {
		// Reads the item without a null check, so a null item throws NullPointerException.
		String inputType = dirItem.getInputType();
		boolean isHoldAllRow = false;
		// 先以页面配置为准:独占行的类型为013102001
		if (StringUtils.isNotBlank(inputType)) {
			// When an input type is configured, only the single-row text box constant takes the
			// full row; any other configured type, even a text area, does not.
			if (ZygxDictionary.文本框显示类型_单行文本框.equals(inputType)) {
				isHoldAllRow = true;
			}
		} else {// 再以对应的数据库设计为准
			// With no input type, text-area and file field types take the full row.
			isHoldAllRow = (ParseDirItemFieldType.isTextArea(dirItem) || ParseDirItemFieldType.isFile(dirItem));
		}
		return isHoldAllRow;
	}

	/**
	 * 设置是否显示文本框<br/>
	 * 
	 * @param dirItem
	 * @return
	 */
	public static boolean getShowTextArea(AbstractDirItem dirItem) {
		String inputType = dirItem.getInputType();
		boolean getShowTextArea = false;
		// 先以页面配置为准:013102000和013102001以外的类型显示为文本域
		if (StringUtils.isNotBlank(inputType)) {
			if (!ZygxDictionary.文本框显示类型_普通文本框.equals(inputType) && !ZygxDictionary.文本框显示类型_单行文本框.equals(inputType)) {
				getShowTextArea = true;
			}
		} else {// 再以对应的数据库设计为准
			getShowTextArea = (ParseDirItemFieldType.isTextArea(dirItem));
		}
		return getShowTextArea;
	}

	/**
	 * 判断是否单行输入框<br/>
	 * 
	 * @param dirItem
	 * @return
	 */
	public static boolean isSingleRowInput(AbstractDirItem dirItem) {
		String inputType = dirItem.getInputType();
		boolean isSingleRowInput = false;
		// 单行输入框的类型为013102001
		if (StringUtils.isNotBlank(inputType) && ZygxDictionary.文本框显示类型_单行文本框.equals(inputType)) {
			isSingleRowInput = true;
		}
		return isSingleRowInput;
	}

	/**
	 * 获取大文本框的高度
	 * 
	 * @param dirItem
	 * @return
	 */
	public static String getTextAreaHeight(AbstractDirItem dirItem) {
		if (dirItem == null) {
			return null;
		}
		String inputType = dirItem.getInputType();
		// 先以配置信息项类型为准
		if (StringUtils.isNotBlank(inputType)) {
			// A configured input type alone decides the height, and any type other than the three
			// text-area sizes gets 30px.
			if (ZygxDictionary.文本框显示类型_小型文本域.equals(inputType)) {
				return "60px";
			} else if (ZygxDictionary.文本框显示类型_中型文本域.equals(inputType)) {
				return "100px";
			} else if (ZygxDictionary.文本框显示类型_大型文本域.equals(inputType)) {
				return "200px";
			} else {
				return "30px";
			}
		}

		// 再以对应的数据库字段类型为准
		if (ParseDirItemFieldType.isLongVarchar(dirItem)) {
			// Without a configured input type, long varchar fields get 60px, big varchar fields
			// 100px, and all others 30px.
			return "60px";
		} else if (ParseDirItemFieldType.isBigVarchar(dirItem)) {
			return "100px";
		} else {
			return "30px";
		}
	}

	/**
	 * 获取列宽度
	 * 
	 * @param dirItem
	 * @return
	 */
	public static String getWidthfieldType(AbstractDirItem dirItem) {
		String width = dirItem.getColumnWidth();
		// A numeric configured column width wins and is returned as is, e.g. 180. Otherwise the
		// width comes from the field type code, and unknown codes get 120.
		if (StringUtils.isNotBlank(width) && TypeHelper.isNumeric(width))
			return width;
		// With no field type, the configured value comes back unchanged, even if it is blank or
		// not numeric.
		if (dirItem.getFieldType() != null) {
			switch (dirItem.getFieldType()) {
			case "013007000":
				width = "120";
				break;
			case "013007001":
				width = "250";
				break;
			case "013007002":
				width = "350";
				break;
			case "013007003":
				width = "250";
				break;
			case "013007004":
				width = "80";
				break;
			case "013007005":
				width = "80";
				break;
			case "013007006":
				width = "350";
				break;
			default:
				width = "120";
				break;
			}
		}
		return width;
	}
}
