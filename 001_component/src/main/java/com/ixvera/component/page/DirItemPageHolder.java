/*
 * Builds HTML table-cell fragments for search, edit, view and export forms from directory item
 * metadata. Each resolve method pairs a label cell from warpLabelItem with a value cell whose
 * widget comes from warpSearchItem, warpEditItem or warpViewItem. Those widget methods test the
 * item's element type in a fixed order and hand the markup to the injected BasicLabel. PageUtils
 * supplies the flag tests (hidden, read-only, required, empty) and the rules for full-row and
 * text-area layout. Depending on an item's read-only, show-type and can-edit flags, the edit and
 * view paths can pass the item to each other.
 */
package com.ixvera.component.page;

import com.ixvera.component.page.label.BasicLabel;
import com.ixvera.component.page.label.ParseDirItemSource;
import com.ixvera.component.utils.DirDataUtils;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.holder.ParseDirItemElement;
import com.ixvera.dirInfo.holder.ParseDirItemFieldType;
import com.ixvera.framework.utils.StringUtils;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Registered under the bean name dirItemPageHolder so other beans can inject it by name, the same
 * way this class injects its BasicLabel.
 */
@Service("dirItemPageHolder")
public class DirItemPageHolder {
	/**
	 * Produces the markup for every concrete widget; this class only chooses which builder to call
	 * and wraps the result in table cells.
	 */
	@Resource(name = "basicLabelImpl")
	private BasicLabel basicLabelImpl;

	/**
	 * 构建一个查询项
	 * 
	 * @param dirItem
	 * @return
	 */
	public String resolveSearchItem(AbstractDirItem dirItem) {
		// Emits two cells: a label without the required star, because isEdit is false, and the
		// search widget. An empty item still yields both cells, with nothing inside them.
		StringBuffer sb = new StringBuffer();
		String lable = warpLabelItem(dirItem, false);
		sb.append("<td class=\"u-item\">").append(lable).append("</td>");
		sb.append("<td>").append(warpSearchItem(dirItem)).append("</td>");
		return sb.toString();
	}

	/**
	 * 不同类型的查询框组装
	 * 
	 * @param dirItem
	 * @return
	 */
	public String warpSearchItem(AbstractDirItem dirItem) {
		if (PageUtils.isEmptyItem(dirItem)) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		if (StringUtils.isBlank(dirItem.getCodeSet()) && StringUtils.isNotBlank(dirItem.getCustomDictBeanId())) {
			// The custom dictionary bean id stands in for a missing code set so the dictionary
			// builders below have a source. This writes to the passed item itself, so the change
			// stays visible to the caller and to later calls.
			dirItem.setCodeSet(dirItem.getCustomDictBeanId());
		}

		// 1.下拉选择框
		if (ParseDirItemElement.isSelect(dirItem)) {
			sb.append(basicLabelImpl.warpSearchDictSelect(dirItem));
			return sb.toString();
		}
		// 2.单选
		if (ParseDirItemElement.isRadio(dirItem)) {
			// In search forms, radio and check-box items reuse the dictionary select builder,
			// unlike in warpEditItem where each has its own builder.
			sb.append(basicLabelImpl.warpSearchDictSelect(dirItem));
			return sb.toString();
		}
		// 3.复选
		if (ParseDirItemElement.isCheckBox(dirItem)) {
			sb.append(basicLabelImpl.warpSearchDictSelect(dirItem));
			return sb.toString();
		}
		// 4.日期
		if (ParseDirItemElement.isDate(dirItem)) {
			sb.append(basicLabelImpl.warpSearchWdate(dirItem));
			return sb.toString();
		}
		// 5.数字
		if (ParseDirItemElement.isNumber(dirItem)) {
			sb.append(basicLabelImpl.warpSearchNumber(dirItem));
			return sb.toString();
		}
		// 6.其它情况
		String fieldId = dirItem.getItemCode() + "_query";
		String fieldName = dirItem.getFieldName();
		sb.append("<input class=\"input\" style=\"width:90%;\" type=\"text\" id= \"" + fieldId + "\" name = \""
				+ fieldName + "\"");
		sb.append(" ></input>");

		return sb.toString();
	}

	/**
	 * 构建一个编辑信息项
	 * 
	 * @param dirItem 信息项
	 * @return
	 */
	public String resolveEditItem(AbstractDirItem dirItem) {
		// With no data map, warpEditItem treats the form as a new record and fills in the item's
		// default value.
		return resolveEditItem(dirItem, null);
	}

	/**
	 * 构建一个带数据的编辑信息项<br/>
	 * 
	 * @param dirItem 信息项
	 * @param dataMap 数据
	 * @return
	 */
	public String resolveEditItem(AbstractDirItem dirItem, Map<String, Object> dataMap) {
		if (PageUtils.isEmptyItem(dirItem)) {
			return "";
		}
		// 判断是否为隐藏信息项
		if ("1".equals(dirItem.getIsHidden())) {
			// Hidden items return only the hidden element, with no label and no table cells.
			return basicLabelImpl.warpHiddenElement(dirItem, dataMap);
		}
		// 判断是否为查看页面,只读且仅查看
		if (PageUtils.isOnlyRead(dirItem) && PageUtils.isOnlyReadView(dirItem)) {
			// An item that is both read-only and has show type 0 is rendered as view markup
			// instead of an edit widget.
			return resolveViewItem(dirItem, dataMap);
		}
		StringBuffer sb = new StringBuffer();

		// isEdit is true here, so required items get the star marker.
		String lable = warpLabelItem(dirItem, true);

		if (PageUtils.isHoldAllRow(dirItem)) {
			// 单行输入框增加信息项
			if (PageUtils.isSingleRowInput(dirItem)) {
				sb.append("<td class=\"u-item\">").append(lable).append("</td>");
			} else { // 文本域增加信息项
				// Multi-line items align the label to the top of the cell so it sits beside the
				// first line of the text area.
				sb.append("<td class=\"u-item\" valign=\"top\">").append(lable).append("</td>");
			}
			// A full-row item's value cell spans three columns, so label and value fill a
			// four-column row; other items take one label/value pair of that row.
			sb.append("<td colspan=\"3\">");
		} else {
			sb.append("<td class=\"u-item\">").append(lable).append("</td>");
			sb.append("<td >");
		}
		sb.append(warpEditItem(dirItem, dataMap)).append("</td>");

		return sb.toString();
	}

	/**
	 * 信息项查看
	 * 
	 * @param dirItem 信息项
	 * @param dataMap 数据
	 * @return
	 */
	public String resolveViewItem(AbstractDirItem dirItem, Map<String, Object> dataMap) {
		if (PageUtils.isEmptyItem(dirItem)) {
			return "";
		}
		// 判断是否为隐藏信息项
		if ("1".equals(dirItem.getIsHidden())) {
			return basicLabelImpl.warpHiddenElement(dirItem, dataMap);
		}
		// 判断是否为可修改属性
		if("1".equals(dirItem.getCanEdit())) {
			// Items flagged as editable get the edit widget even on a view page.
			return resolveEditItem(dirItem,dataMap);
		}
		
		StringBuffer sb = new StringBuffer();
		// Labels in view mode never carry the required star.
		String lable = warpLabelItem(dirItem, false);
		// 判断是否为独占一行,大文本框、附件类型文本框独占一行
		if (PageUtils.isHoldAllRow(dirItem)) {
			// 单行输入框增加信息项
			if (PageUtils.isSingleRowInput(dirItem)) {
				sb.append("<td class=\"u-item\">").append(lable).append("</td>");
			} else { // 文本域增加信息项
				sb.append("<td class=\"u-item\" valign=\"top\">").append(lable).append("</td>");
			}
			sb.append("<td colspan=\"3\">");
		} else {
			sb.append("<td class=\"u-item\">").append(lable).append("</td>");
			sb.append("<td >");
		}
		sb.append(warpViewItem(dirItem, dataMap));
		sb.append("</td>");
		return sb.toString();
	}

	/**
	 * 构建来自于页面模板的一个导出信息项
	 * 
	 * @param dirItem
	 * @return
	 */
	public String resolveExportItem(AbstractDirItem dirItem) {
		StringBuffer sb = new StringBuffer();
		String lable = warpLabelItem(dirItem, true);
		// 标签占20%,内容占30%
		sb.append("<td class=\"u-item\" width=\"20%\">").append(lable).append("</td>");
		// A full-row item drops the width and spans three columns. In both cases the value cell is
		// closed at once and holds no content.
		if (PageUtils.isHoldAllRow(dirItem)) {
			sb.append("<td colspan=\"3\"  >");
		} else {
			sb.append("<td width=\"30%\">");
		}
		sb.append("</td>");
		return sb.toString();
	}

	/**
	 * 构建一个信息项标签
	 * 
	 * @param dirItem 信息项
	 * @param isEdit  是否编辑状态
	 * @return
	 */
	public String warpLabelItem(AbstractDirItem dirItem, boolean isEdit) {
		if (PageUtils.isEmptyItem(dirItem)) {
			return "";
		}
		String itemRemark = dirItem.getItemRemark(); // 信息项说明，作为标签前的说明信息
		String itemName = dirItem.getItemName();
		String unit = dirItem.getUnit();
		String lable = "";
		if (StringUtils.isNotBlank(itemRemark)) {
			// The remark appears as a hover title on an empty tip span placed before the name.
			lable += "<span class=\"valideTip\" title=\"" + itemRemark + "\">&nbsp;</span>";
		}
		lable += "<span id=\"" + dirItem.getItemCode() + "_label\">" + itemName;
		// A unit is shown only when it is non-blank and is none of the placeholders 无, / or \;
		// e.g. name Area with unit m2 gives Area(m2), while unit / gives just Area.
		if (StringUtils.isNotBlank(unit) && !"无".equals(unit) && !"/".equals(unit) && !"\\".equals(unit)) {
			lable += "(" + unit + ")";
		}
		// The star appears only in edit mode, so search and view labels never show it.
		if (isEdit && PageUtils.isRequired(dirItem)) {
			lable += "<span class=\"u-require\">*</span>";
		}
		// The full-width colon goes inside the span whose id is the item code plus _label.
		lable += "：</span>";
		return lable;
	}

	/**
	 * 组装编辑页面元素.根据信息项dirItem的类型实现不同的编辑框<br/>
	 * 
	 * @param dirItem 信息项
	 * @return 返回相应类型的页面组件
	 */
	public String warpEditItem(AbstractDirItem dirItem, Map<String, Object> dataMap) {
		if (PageUtils.isEmptyItem(dirItem)) {
			return "";
		}
		// 判断是否为隐藏信息项
		if ("1".equals(dirItem.getIsHidden())) {
			return basicLabelImpl.warpHiddenElement(dirItem, dataMap);
		}
		StringBuffer sb = new StringBuffer();
		// 如果没有指定树形字典的codeSet，则指定为自定义字典的自定义bean
		if (StringUtils.isBlank(dirItem.getCodeSet()) && StringUtils.isNotBlank(dirItem.getCustomDictBeanId())) {
			// As in warpSearchItem, this writes the fallback code set into the passed item itself.
			dirItem.setCodeSet(dirItem.getCustomDictBeanId());
		}
		// 单选和复选的默认行数
		Integer rowNum = dirItem.getRowNum();
		// Radio and check-box layouts use this row count; null, 0 or a negative value becomes 4,
		// while 3 stays 3.
		if (rowNum == null || rowNum <= 0) {
			rowNum = 4;
		}
		String fieldValue = null;
		if (dataMap != null) {
			// With data, the stored value goes through DirDataUtils even when the map has no entry
			// for the field, in which case null is passed. Without data, the default value is
			// used, except for file and date items, which start empty.
			fieldValue = DirDataUtils.dataToString(dirItem, dataMap.get(dirItem.getFieldName()));
		} else { // 设置新增页面的默认值
			if (!ParseDirItemElement.isFile(dirItem) && !ParseDirItemElement.isDate(dirItem)
					&& StringUtils.isNotBlank(dirItem.getDefaultValue())) {
				fieldValue = dirItem.getDefaultValue();
			} else {
				fieldValue = "";
			}
		}
		// The read-only flag is passed to each builder and also appends the read-only tip after
		// the widget.
		boolean isRead = PageUtils.isOnlyRead(dirItem);
		// 1.通过字典生成的下拉列表组装:包括自定义字典和固定字典
		if (ParseDirItemElement.isSelect(dirItem)) {
			// Checks run in this fixed order and the first match wins; e.g. an item that tests as
			// both select and date gets the select.
			sb.append(basicLabelImpl.warpDictSelect(dirItem, fieldValue, isRead));
			if (isRead) {
				sb.append(setElementReadTip());
			}
			return sb.toString();
		}

		// 2.通过字典生成的radio组装
		if (ParseDirItemElement.isRadio(dirItem)) {
			sb.append(basicLabelImpl.warpDictRadio(dirItem, fieldValue, rowNum, isRead));
			if (isRead) {
				sb.append(setElementReadTip());
			}
			return sb.toString();
		}

		// 3.通过字典生成的checkBox组装
		if (ParseDirItemElement.isCheckBox(dirItem)) {
			sb.append(basicLabelImpl.warpDictCheckBox(dirItem, fieldValue, rowNum, isRead));
			if (isRead) {
				sb.append(setElementReadTip());
			}
			return sb.toString();
		}

		// 3.单选数据源对应的元素组装
		if (ParseDirItemSource.isSingleSelect(dirItem)) {
			sb.append(basicLabelImpl._warpSingleSelect(dirItem, fieldValue, isRead));
			if (isRead) {
				sb.append(setElementReadTip());
			}
			return sb.toString();
		}
		// 3.多选数据源对应的元素组装
		if (ParseDirItemSource.isMultipleSelect(dirItem)) {
			sb.append(basicLabelImpl._warpMultipleSelect(dirItem, fieldValue, isRead));
			if (isRead) {
				sb.append(setElementReadTip());
			}
			return sb.toString();
		}

		// 4.树形单选元素组装
		if (ParseDirItemElement.isDictTree(dirItem)) {
			sb.append(basicLabelImpl.warpDictTree(dirItem, fieldValue, isRead));
			if (isRead) {
				sb.append(setElementReadTip());
			}
			return sb.toString();
		}

		// 5.默认文本只读框元素组装:
		// 5.1 系统默认元素
		if (ParseDirItemElement.isSysNumber(dirItem)) {
			// System-number items reuse the default text-box builder, the same one the final
			// fallback uses.
			sb.append(basicLabelImpl.warpDefaultElement(dirItem, fieldValue, isRead));
			if (isRead) {
				sb.append(setElementReadTip());
			}
			return sb.toString();
		}

		// 5.2 session默认元素
		if (ParseDirItemElement.isSession(dirItem)) {
			sb.append(basicLabelImpl.warpSessionElement(dirItem, fieldValue, isRead));
			if (isRead) {
				sb.append(setElementReadTip());
			}
			return sb.toString();
		}
		// 5.3 日期类型
		if (ParseDirItemElement.isDate(dirItem)) {
			sb.append(basicLabelImpl.warpDateElement(dirItem, fieldValue, isRead));
			if (isRead) {
				sb.append(setElementReadTip());
			}
			return sb.toString();
		}

		// 6.文件上传元素组装
		if (ParseDirItemElement.isFile(dirItem)) {
			sb.append(basicLabelImpl.warpFileElement(dirItem, fieldValue, isRead));
			if (isRead) {
				sb.append(setElementReadTip());
			}
			return sb.toString();
		}

		// 7.单选组织树元素组装
		if (ParseDirItemElement.isSingleOrgTree(dirItem)) {
			sb.append(basicLabelImpl.warpSingleOrgTree(dirItem, fieldValue, isRead));
			if (isRead) {
				sb.append(setElementReadTip());
			}
			return sb.toString();
		}

		// 8.多选组织树元素组装
		if (ParseDirItemElement.isMulitOrgTree(dirItem)) {
			sb.append(basicLabelImpl.warpMulitOrgTree(dirItem, fieldValue, isRead));
			if (isRead) {
				sb.append(setElementReadTip());
			}
			return sb.toString();
		}

		// 9.数字类型元素组装
		if (ParseDirItemElement.isNumber(dirItem)) {
			sb.append(basicLabelImpl.warpNumberElement(dirItem, fieldValue, isRead));
			if (isRead) {
				sb.append(setElementReadTip());
			}
			return sb.toString();
		}

		// 10.大文本框
		if (PageUtils.getShowTextArea(dirItem)) {
			// getShowTextArea decides from the configured input type first and from the field type
			// only when no input type is set.
			sb.append(basicLabelImpl.warpTextAreaElement(dirItem, fieldValue, isRead));
			if (isRead) {
				sb.append(setElementReadTip());
			}
			return sb.toString();
		}

		// 11.单文本输入框
		sb.append(basicLabelImpl.warpDefaultElement(dirItem, fieldValue, isRead));
		if (isRead) {
			sb.append(setElementReadTip());
		}
		return sb.toString();
	}

	/**
	 * 组装查看页面元素.根据信息项dirItem的类型实现不同的查看框<br/>
	 * 
	 * @param dirItem 信息项
	 * @return 返回相应类型的页面组件
	 */
	public String warpViewItem(AbstractDirItem dirItem, Map<String, Object> dataMap) {
		// 处理空信息项
		if (PageUtils.isEmptyItem(dirItem)) {
			return "";
		}
		// 处理隐藏信息项
		if (PageUtils.isHidden(dirItem)) {
			return basicLabelImpl.warpHiddenElement(dirItem, dataMap);
		}
		String fieldName = dirItem.getFieldName();
		String fieldId = dirItem.getItemCode();
		// A missing map or a missing entry gives an empty string without calling DirDataUtils.
		Object value = dataMap == null ? null : dataMap.get(fieldName);
		String fieldValue = null;
		if (value == null) {
			fieldValue = "";
		} else {
			fieldValue = DirDataUtils.dataToString(dirItem, value);
		}
		StringBuffer sb = new StringBuffer();
		// The file check here reads the database field type, not the element type; file items get
		// only the file view builder.
		if (ParseDirItemFieldType.isFile(dirItem)) {
			sb.append(basicLabelImpl.warpFileViewElement(dirItem, fieldValue));
		} else {
			if (ParseDirItemElement.isUrl(dirItem) && fieldValue.matches("(?is)(https?|ftp|mailto):.*|[^:/?#]*([/?#].*)?")) { // 仅 http/https/ftp/mailto 或无协议时生成链接
				sb.append("<a id=\"" + fieldId + "\" name=\"" + fieldName + "\"  href=\"" + escapeHtml(fieldValue)
						+ "\" target=\"_blank\"  />");
			}
			// The value text follows any link: text areas use the textarea view builder, and other
			// items get an escaped span whose id is the item code.
			if (PageUtils.getShowTextArea(dirItem)) {
				sb.append(basicLabelImpl.warpTextareaViewElement(dirItem, fieldValue));
			} else {
				sb.append("<span id=\"" + fieldId + "\" >" + escapeHtml(fieldValue) + "</span>");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Replaces each of &, <, >, " and ' with its entity and copies every other character; e.g.
	 * a<b&c becomes a&lt;b&amp;c, and null gives an empty string.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Fixed marker that warpEditItem appends after read-only widgets; its title says the item is
	 * read-only.
	 */
	private String setElementReadTip(){
		return " <span class=\"readTip\" title=\"信息项只读\">&nbsp;</span> ";
	}
}
