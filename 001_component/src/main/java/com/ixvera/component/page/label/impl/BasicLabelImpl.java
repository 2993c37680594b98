/*
 * Builds HTML fragments, some with inline jQuery/EasyUI script, for search and edit form fields
 * described by an AbstractDirItem. Its item code becomes the element id (with suffixes such as
 * _query, _END or combobox_) and its field name becomes the submitted name. Dictionary-backed
 * controls take their options from DictTranslate, and warpDictTree uses DictService to look up a
 * code. Many read-only variants delegate to warpDefaultElement, and field values pass through
 * htmlValue or jsValue before they are embedded. The only state is the two injected services, so
 * calls need no order and each call returns a fresh string.
 */
package com.ixvera.component.page.label.impl;

import com.ixvera.commons.utils.AssistUtils;
import com.ixvera.component.ZygxDictionary;
import com.ixvera.component.page.PageUtils;
import com.ixvera.component.page.label.BasicLabel;
import com.ixvera.component.utils.DirDataUtils;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.holder.DictTranslate;
import com.ixvera.dirInfo.holder.ParseDirItemDataFormat;
import com.ixvera.dirInfo.holder.ParseDirItemFieldType;
import com.ixvera.framework.cas.UserSession;
import com.ixvera.framework.commons.query.Criteria;
import com.ixvera.framework.commons.query.Query;
import com.ixvera.framework.context.web.RequestContextHolder;
import com.ixvera.framework.utils.DateTimeUtils;
import com.ixvera.framework.utils.StringUtils;
import com.ixvera.platform.dict.domain.Dict;
import com.ixvera.platform.dict.service.DictService;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("basicLabelImpl")
public class BasicLabelImpl implements BasicLabel {

	/**
	 * Supplies the dictionary entries for an item's code set, and a single entry by parent code in
	 * warpSessionElement.
	 */
	@Resource(name = "dictTranslate")
	private DictTranslate dictTranslate;
	
	/**
	 * Used only by warpDictTree, to find the dictionary entry whose code equals the current field
	 * value.
	 */
	@Resource(name = "dictService")
	private DictService dictService;

	@Override	
	public String warpSearchDictSelect(AbstractDirItem dirItem) {
		// The _query suffix keeps the search control's id apart from the edit form's id, which is
		// the bare item code.
		String fieldId = dirItem.getItemCode()+"_query";
		String fieldName = dirItem.getFieldName();

		List<Dict> dictList = dictTranslate.getDictByCodeSet(dirItem);
		
		StringBuffer sb = new StringBuffer();
		sb.append("<select id=\""+fieldId+"\" name=\""+fieldName+"\" class=\"zzui-zzchosen\" multiple=\"multiple\" style=\"width:90%;\"");
		sb.append(" multiple = \"multiple\" data-searcher = \"输入搜索关键字（多选）\" >");
	     Dict child = null;
	    for(Iterator<Dict> iter = dictList.iterator(); iter.hasNext();) { 
			child = iter.next();
			// Each option submits the custom code and shows the name; the letter and shortLetter
			// attributes carry the entry's English and standard English names, for the searcher
			// that the data-searcher prompt describes.
			sb.append(new StringBuilder().append("<option value=\"").append(child.getCustomCode()).append("\" letter=\"").append(child.getEnglishName()).append("\" ").append("shortLetter=\"").append(child.getStandardEnName()).append("\" >").append(child.getName()).append("</option>").toString());
		} 
		sb.append("</select>");
		
		return sb.toString();
	}

	@Override
	public String warpSearchWdate(AbstractDirItem dirItem) {
		// The date-only format is the default; only the hour-minute-second search type switches to
		// the full timestamp pattern.
		String dateFmt = "yyyy-MM-dd";
		if (ZygxDictionary.搜索方式_时分秒.equals(dirItem.getSearchType())) {
			dateFmt = "yyyy-MM-dd HH:mm:ss";
		}
		String fieldId = dirItem.getItemCode()+"_query";
		String fieldName = dirItem.getFieldName();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("<table width=\"90%\"><tr>");
		sb.append("<td width=\"43%\">");
		sb.append("<input style=\"width:100%;\" class=\"Wdate\" type=\"text\" id= \""+fieldId+ "\" name = \"" + fieldName + "\"");
		// The start picker's maxDate refers to the _END field, and the end picker's minDate below
		// refers to the start field, so each picker limits its range to the other's current value.
		sb.append(" onfocus=\"WdatePicker({dateFmt:'"+dateFmt+"',maxDate:'#F{$dp.$D(\\'" + fieldId +"_END\\')}'})\" ></input>");
		sb.append("</td><td align=\"center\">").append("至");
		sb.append("</td><td width=\"43%\">");
		// The end bound reuses the base id and name with an _END suffix, so the server receives a
		// start and an end parameter for one field.
		sb.append("<input style=\"width:100%;\" class=\"Wdate\" type=\"text\" id= \""+fieldId+ "_END\" name = \"" + fieldName + "_END\"");
		sb.append(" onfocus=\"WdatePicker({dateFmt:'"+dateFmt+"',minDate:'#F{$dp.$D(\\'" + fieldId +"\\')}'})\" ></input>");
		sb.append("</td></tr></table>");
		
		return sb.toString();
	}

	@Override
	public String warpSearchNumber(AbstractDirItem dirItem) {
		String fieldId = dirItem.getItemCode()+"_query";
		String fieldName = dirItem.getFieldName();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("<table width=\"90%\"><tr>");
		sb.append("<td width=\"43%\">");
		sb.append("<input style=\"width:100%;\"  type=\"text\" id= \""+fieldId+ "\" name = \"" + fieldName + "\" ");
		// A null decimal length counts as 0, so the integer-only filter in the else branch
		// applies.
		if ((dirItem.getDecimalLength()==null ? 0 : dirItem.getDecimalLength()) > 0) {
			// On each keyup the value must match digits, an optional dot and at most decimalLength
			// decimals; if it does not, the last typed character is dropped. For example, with
			// decimalLength 2, typing "12.345" fails the test and leaves "12.34".
			sb.append("onkeyup=\"this.value=/^\\d+\\.?\\d{0," + dirItem.getDecimalLength() 
				+ "}$/.test(this.value) ? this.value : this.value.substring(0,this.value.length -1)\" ");
		} else {
			// Strips a trailing run that starts with a non-digit, so "12a" becomes "12".
			sb.append("onkeyup=\"this.value=this.value.replace(/[^0-9]\\D*$/,'')\" ");
		}
		sb.append(" />");
		sb.append("</td><td align=\"center\">").append("至");
		sb.append("</td><td width=\"43%\">");
		sb.append("<input style=\"width:100%;\"  type=\"text\" id= \""+fieldId+ "_END\" name = \""+ fieldName + "_END\" ");
		// Same filter as the start input, so both ends of the range accept the same number format.
		if ((dirItem.getDecimalLength()==null ? 0 : dirItem.getDecimalLength()) > 0) {
			sb.append("onkeyup=\"this.value=/^\\d+\\.?\\d{0," + dirItem.getDecimalLength() 
				+ "}$/.test(this.value) ? this.value : this.value.substring(0,this.value.length -1)\" ");
		} else {
			sb.append("onkeyup=\"this.value=this.value.replace(/[^0-9]\\D*$/,'')\" ");
		}
		sb.append(" />");
		sb.append("</td></tr></table>");
		
		return sb.toString();
	}

	/**************************************************************************/
		
	/**
	 * note: 字典下拉框
	 */
	@Override	
	public String warpDictSelect(AbstractDirItem dirItem, String fieldValue, boolean isRead) {
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();

		List<Dict> dict = dictTranslate.getDictByCodeSet(dirItem);

		StringBuffer sb = new StringBuffer();
		
		// Read-only controls keep only the plain input class; validation classes are added only
		// when the field is editable.
		String classVal = " input ";
		if(!isRead) { // 不是只读时
			String valideCode = ParseDirItemDataFormat.getValideCode(dirItem);
			classVal += valideCode;
		}
		
		if(isRead) { // 只读
			// A disabled select is not submitted with the form, so in read mode a hidden text
			// input carries the field name and the escaped value.
			sb.append("<input type='text' name='" + fieldName + "' value='" + htmlValue(fieldValue) + "' style='display: none;'");
			sb.append(" class=\""+classVal+"\" />");
			sb.append("<select id=\""+fieldId+"\" style=\"width:90%;\" disabled=\"disabled\">");
		}else{ 
			sb.append("<select id=\""+fieldId+"\" name=\""+fieldName+"\" style=\"width:90%;\" ");
			sb.append(" class=\""+classVal+"\" >");
		}
		// The empty first option lets the control show no choice when fieldValue matches no entry.
		sb.append("<option value=\"\" >--请选择--</option>");
		
		boolean haveChoose = false;
		Dict child = null;
		for(Iterator<Dict> iter = dict.iterator(); iter.hasNext();){
			child = iter.next();
			String customCode = child.getCustomCode();
			String dicName = child.getName();
			String dictCode = child.getCode();
			boolean select = false;
			// Matching is tried only when both the field value and the entry's custom code are
			// non-blank; the value may equal the custom code, the code or the display name.
			if(StringUtils.isNotBlank(fieldValue) && StringUtils.isNotBlank(customCode)){ 
				if(!haveChoose) { // 尚未匹配到
					if(fieldValue.equals(customCode))
						select = true;
					if(fieldValue.equals(dictCode))
						select = true;
					if(fieldValue.equals(dicName)) {
						select = true;
					}
				}
			}
			// haveChoose ensures that at most one option is marked selected, the first match in
			// list order, even if later entries also match.
			if(select && !haveChoose) {// 执行到这里只能匹配第一个，
				// Whichever property matched, the option's value is always the custom code, so
				// saving the form normalises a stored code or name to the custom code.
				sb.append("<option value=\""+customCode+"\" selected=\"selected\" >"+dicName+"</option>");
				haveChoose = true;
			}else {
				sb.append("<option value=\""+customCode+"\" >"+dicName+"</option>");
			}
		}
		sb.append("</select>");
		return sb.toString();
	}
	
	
	/**************************************************************************
	 *    combobox 控件
	 **************************************************************************/
	/**
	 * note: 单选下拉框
	 */
	@Override
	public String _warpSingleSelect(AbstractDirItem dirItem, String fieldValue, boolean isRead) {
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();
		String fillterCodeSet = dirItem.getFillterCodeSet();
		String comboboxId = "combobox_" + fieldId;
		// 占行的百分比
		float width = 0.9f;
		
		StringBuffer sb = new StringBuffer();
		
		// An empty class here means the read-only combobox gets no validation class.
		String classVal = "";
		if(!isRead) { // 不是只读时
			String valideCode = ParseDirItemDataFormat.getValideCode(dirItem);
			// 值域校验
			classVal += valideCode;
		}
		// The hidden input takes the bare item code as its id and carries the submitted name; the
		// visible select uses the combobox_ prefix, so the two ids do not collide.
		sb.append("<input type='text' id=\"" + fieldId + "\" name='" + fieldName + "' value='" + htmlValue(fieldValue) 
				+ "' style='display: none;' class=\"" + classVal + "\" />");
		if(isRead) {
			sb.append("<select id=\"" + comboboxId + "\" class=\"easyui-combobox\" >");
		}else {
			sb.append("<select id=\"" + comboboxId + "\" class=\"" + classVal + "\" >");
		}
		sb.append("<option value=\"\" ></option>");
		
		List<Dict> dict = dictTranslate.getDictByCodeSet(dirItem);
		Dict child = null;
		for(Iterator<Dict> iter = dict.iterator(); iter.hasNext();){
			child = iter.next();
			String customCode = child.getCustomCode();
			
			// Entries whose custom code appears in the comma-separated filter set are left out of
			// the options.
			if(StringUtils.inStr(fillterCodeSet, customCode, ",")) { // 过滤的
				continue;
			}
			
			sb.append("<option value=\"" + customCode + "\">" + child.getName() + "</option>");
		} // end for
		sb.append("</select>");
		
		sb.append("<script type=\"text/javascript\">");
		sb.append("$(function() {");
		// 动态设置下拉框的长度
		sb.append("setEasyUiWidth('#" + comboboxId + "', " + width + ");");
		sb.append("$('#" + comboboxId + "').combobox({");
		
		// The combobox itself has no name, so onChange copies the selected value into the hidden
		// input, which is what the form submits.
		sb.append("onChange:function(newValue, oldValue) {");
		sb.append("var valStr = $('#" + comboboxId + "').combobox(\"getValue\");");
		sb.append("$(\"#" + fieldId + "\").val(valStr);");
		sb.append("}});"); // end combobox onChange
		
		if(StringUtils.isNotBlank(fieldValue)) {
			// The initial value is set by script after the combobox is built, and jsValue escapes
			// it so it can sit inside the single-quoted JavaScript literal.
			sb.append("$('#" + comboboxId + "').combobox('setValue','" + jsValue(fieldValue) + "');");
		}
		// 只读
		if(isRead) {
			// Disabling comes after setValue, so the stored value still shows in read mode.
			sb.append("$('#" + comboboxId + "').combobox('disable');");
		}
		sb.append("});");
		sb.append("</script>");
		return sb.toString();
	}

	/**
	 * note: 多选下拉框
	 */
	@Override
	public String _warpMultipleSelect(AbstractDirItem dirItem, String fieldValue, boolean isRead) {
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();
		String fillterCodeSet = dirItem.getFillterCodeSet();
		String comboboxId = "combobox_" + fieldId;
		// 占行的百分比
		float width = 0.9f;
		
		StringBuffer sb = new StringBuffer();
		
		String classVal = "";
		if(!isRead) { // 不是只读时
			String valideCode = ParseDirItemDataFormat.getValideCode(dirItem);
			// 值域校验
			classVal += valideCode;
		}
		// As in the single select, the hidden input holds the submitted value and the combobox
		// only edits it.
		sb.append("<input type='text' id=\"" + fieldId + "\" name='" + fieldName + "' value='" + htmlValue(fieldValue) 
				+ "' style='display: none;' class=\"" + classVal + "\" />");
		if(isRead) {
			sb.append("<select id=\"" + comboboxId + "\" class=\"easyui-combobox\" >");
		}else {
			sb.append("<select id=\"" + comboboxId + "\" class=\"" + classVal + "\" >");
		}
		sb.append("<option value=\"\" ></option>");
		
		List<Dict> dict = dictTranslate.getDictByCodeSet(dirItem);
		Dict child = null;
		for(Iterator<Dict> iter = dict.iterator(); iter.hasNext();){
			child = iter.next();
			String customCode = child.getCustomCode();
			
			if(StringUtils.inStr(fillterCodeSet, customCode, ",")) { // 过滤的
				continue;
			}
			
			sb.append("<option value=\"" + customCode + "\">" + child.getName() + "</option>");
		} // end for
		sb.append("</select>");
		
		sb.append("<script type=\"text/javascript\">");
		sb.append("$(function() {");
		// 动态设置下拉框的长度
		sb.append("setEasyUiWidth('#" + comboboxId + "', " + width + ");");
		sb.append("$('#" + comboboxId + "').combobox({multiple:true,");
		
		
		sb.append("onChange:function(newValue, oldValue) {");
		// Selected values are joined with commas. If the empty option is among them, the joined
		// string starts with a comma, which the next line removes: selecting "" and "A" gives ",A"
		// and then "A".
		sb.append("var vals = $('#" + comboboxId + "').combobox(\"getValues\");");
		sb.append("var valStr = vals.join(\",\");");
		sb.append("if(K.isNotBlank(valStr) && valStr.charAt(0) == \",\") {valStr=valStr.substring(1);}");
		sb.append("$(\"#" + fieldId + "\").val(valStr);");
		sb.append("}})"); // end combobox onChange
		
		sb.append(";");
		
		if(StringUtils.isNotBlank(fieldValue)) {
			// The stored comma-separated value is split back into an array so each code is
			// preselected; "A,B" selects both A and B.
			sb.append("var arr = '" + jsValue(fieldValue) + "'.split(\",\");");
			sb.append("$('#" + comboboxId + "').combobox('setValues', arr);");
		}
		// 只读
		if(isRead) {
			sb.append("$('#" + comboboxId + "').combobox('disable');");
		}
		sb.append("});");
		sb.append("</script>");
		
		return sb.toString();
	}

	
	@Override
	public String warpDictRadio(AbstractDirItem dirItem, String fieldValue, int rowNum, boolean isRead) {
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();
		String fillterCodeSet = dirItem.getFillterCodeSet();
		
		StringBuffer sb = new StringBuffer();
		List<Dict> dictList = dictTranslate.getDictByCodeSet(dirItem);
		
		String crlf = "";
		int i = 1;
		boolean haveChoose = false;
		// 值域校验
		String classVal = " ";
		// Unlike the select controls, the validation code is computed here regardless of isRead,
		// but it is written only when the field is editable.
		String valideCode = ParseDirItemDataFormat.getValideCode(dirItem);
		classVal += valideCode;

		sb.append("<div style=\"width:90%;\" >");
		// i counts only the radios that are rendered, since filtered entries continue before i++,
		// so ids stay consecutive from 1.
		for (Dict child : dictList) {
			String dicName = child.getName();
			String dictCode = child.getCode();
			String customCode = child.getCustomCode();
			
			if(StringUtils.inStr(fillterCodeSet, customCode, ",")) { // 过滤的
				continue;
			}
			// rowNum sets how many radios go on a line: with rowNum 3, a <BR> follows the 3rd, 6th
			// and so on. A rowNum of 0 throws ArithmeticException in the modulo.
			if(i % rowNum == 0){
				crlf = "<BR>";
			}else {
				crlf = "";
			}
			
			boolean select = false;
			// A value matches when it equals the custom code, the code or the name, and only the
			// first matching radio is checked.
			if(StringUtils.isNotBlank(fieldValue) && StringUtils.isNotBlank(customCode)){ 
				if(!haveChoose) { // 尚未匹配到
					if(fieldValue.equals(customCode))
						select = true;
					if(fieldValue.equals(dictCode))
						select = true;
					if(fieldValue.equals(dicName)) {
						select = true;
					}
				}
			}
			
			if(!haveChoose && select) {
				sb.append("<input id=\"").append(fieldId).append("_").append(i).append("\" type=\"radio\" name=\"").append(fieldName);
				sb.append("\" value=\"").append(customCode).append("\" checked ");
				if (isRead) {
					sb.append(setElementRead());
				}
				// 值域校验
				if (!isRead && i == 1) {
					sb.append(" class=\""+classVal+"\" ");
				}
				sb.append(" >");
				// The label's for attribute points at the radio's numbered id, so clicking the
				// text selects that radio.
				sb.append("<label style=\"vertical-align: middle;\" for=\"").append(fieldId).append("_").append(i).append("\">");
				sb.append(dicName).append("</label>");
				haveChoose = true;
			}else {
				sb.append("<input id=\"").append(fieldId).append("_").append(i).append("\" type=\"radio\" name=\"").append(fieldName).append("\"");
				if (isRead) {
					sb.append(setElementRead());
				}
				// 值域校验
				if (!isRead && i == 1) {
					sb.append(" class=\""+classVal+"\" ");
				}
				sb.append(" value=\"").append(customCode).append("\" >");
				sb.append("<label style=\"vertical-align: middle;\" for=\"").append(fieldId).append("_").append(i).append("\">");
				sb.append(dicName).append("</label>");
			}
			sb.append(crlf);
			
			i++;
		} // end dictList
		sb.append("</div>");
		return sb.toString();
	}


	
	/**
	 * note: 字典复选框 
	 */
	@Override
	public String warpDictCheckBox(AbstractDirItem dirItem, String fieldValue, int rowNum, boolean isRead) {
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();
		String fillterCodeSet = dirItem.getFillterCodeSet();
		
		StringBuffer sb = new StringBuffer();
		List<Dict> dictList = dictTranslate.getDictByCodeSet(dirItem);

		// i numbers the rendered checkboxes from 1 and also drives the line breaks; filtered
		// entries do not advance it.
		int i = 1; 
		String crlf = "";
		Dict child = null;
		sb.append("<div style=\"width:90%;\" >");
		// 值域校验
		String classVal = " ";
		String valideCode = ParseDirItemDataFormat.getValideCode(dirItem);
		classVal += valideCode;
		for(Iterator<Dict> iter = dictList.iterator(); iter.hasNext();){
			child = iter.next();
			String customCode = child.getCustomCode();
			String dicName = child.getName();
			String dictCode = child.getCode();
			if(StringUtils.inStr(fillterCodeSet, customCode, ",")) { // 过滤的
				continue;
			}
			if(i % rowNum== 0) {
				crlf = "<BR/>";
			}else {
				crlf = "";
			}
			
			boolean select = false;
			if(StringUtils.isNotBlank(fieldValue) && StringUtils.isNotBlank(customCode)) {
				// inStr checks membership in the comma-separated field value, so several boxes can
				// be checked at once; for example "A,C" checks the boxes whose custom code, code
				// or name is A or C.
				if(StringUtils.inStr(fieldValue, customCode, ",")) { // 为了匹配多个复选框
					select = true;
				}
				if(StringUtils.inStr(fieldValue, dictCode, ",")) { // 为了匹配多个复选框
					select = true;
				}
				if(StringUtils.inStr(fieldValue, dicName, ",")) { // 为了匹配多个复选框
					select = true;
				}
			}
			
			if(select){// 执行到这里
				// Each checkbox gets its own name, fieldName_i, so the form submits one parameter
				// per checked box rather than one repeated name.
				sb.append("<input id=\"" + fieldId + "_"+i+"\" type=\"checkbox\" name=\""+fieldName+"_"+i+"\" value=\"" + customCode + "\" checked = \"checked\" ");
				if (isRead) {
					sb.append(" readonly=\"readonly\" ");
				}
				// The validation class is attached to the first checkbox only.
				if (!isRead && i == 1) { // 值域校验
					sb.append(" class=\""+classVal+"\" ");
				}
				sb.append(" ><label style=\"vertical-align: middle;\" for=\"" + fieldId + "_"+i+"\">" + dicName + "</label>" + "&nbsp;");
			}else {
				sb.append("<input id=\"" + fieldId + "_"+i+"\" type=\"checkbox\" name=\""+fieldName+"_"+i+"\" value=\"" + customCode + "\"");
				if (isRead) {
					sb.append(" readonly=\"readonly\" ");
				}
				if (!isRead && i == 1) { // 值域校验
					sb.append(" class=\""+classVal+"\" ");
				}
				sb.append(" ><label style=\"vertical-align: middle;\" for=\"" + fieldId + "_"+i+"\">" + dicName + "</label>" + "&nbsp;");
			}
			sb.append(crlf);
			i++;
		} // end dictList
		sb.append("</div>");
		return sb.toString();
	}
	

	/**
	 * note: 字典树形结构
	 */
	@Override
	public String warpDictTree(AbstractDirItem dirItem, String fieldValue, boolean isRead) {
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();

		String codeSet = dirItem.getCodeSet();

		// Read mode shows the raw value through the plain text element instead of the tree.
		if (isRead) {
			return this.warpDefaultElement(dirItem, fieldValue, isRead);
		}
		
		StringBuffer sb = new StringBuffer();
		String nodeId = "";
		// nodeId becomes fieldValue only when a dictionary entry with exactly that code exists;
		// otherwise it stays empty and the tree preselects nothing.
		if (StringUtils.isNotBlank(fieldValue)) {
			Query query = Query.create(Dict.class);
			query.add(Criteria.eq("code", fieldValue));
			Dict dict = (Dict)dictService.getDict(query).getFirstResult();
			if (dict != null) {
				nodeId = dict.getCode();
			}
		}
		// 字典的value
		sb.append("<select class=\"dict_comboxtree\" el=\""+fieldId+"\" rootId=\""+codeSet+"\" nodeId=\""+htmlValue(nodeId)+"\" style=\"width:90%;\" ></select>");
		sb.append("<input type=\"hidden\" id=\"" + fieldId + "\" name=\"" + fieldName + "\" value=\"" + htmlValue(fieldValue) + "\" >");
		sb.append("</input>");
		
		return sb.toString();
	}

	
	/**
	 * note: 组织机构名称下拉框
	 */
	@Override
	public String warpOrgNameSelect(AbstractDirItem dirItem, String fieldValue, boolean isRead) {
		// Read mode falls back to the plain text element, so no org tree is built.
		if(isRead) {
			return this.warpDefaultElement(dirItem, fieldValue, isRead);
		}
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();
		
		StringBuffer sb = new StringBuffer();
		// A blank org id from the session is normalised to "", so the orgId attribute is always
		// present.
		String orgId = UserSession.getOrgId();
		if(StringUtils.isBlank(orgId)) {
			orgId = "";
		}
		// 组织机构Id
		sb.append("<select class=\"org_comboxtree\" id=\""+fieldId+"_combox\" el=\""+fieldId+"\" orgId=\""+orgId+"\" selectItem=\""+htmlValue(fieldValue)+"\" style=\"width:90%;\" ></select>");
		sb.append("<input type=\"hidden\" id=\"" + fieldId + "\" name=\"" + fieldName + "\" value=\"" + htmlValue(fieldValue) + "\" >");
		sb.append("</input>"); // 关闭标签
		
		return sb.toString();
	}

	@Override
	public String warpFileElement(AbstractDirItem dirItem, String fieldValue, boolean isRead) {
		// Read and edit modes both produce a hidden input and a queue div, and only edit mode adds
		// the upload input.
		if (isRead) {
			return this.warpFileViewElement(dirItem, fieldValue);
		}
		return this.warpFileEditElement(dirItem, fieldValue);
	}
	
	/**
	 * note: 文件列表，编辑状态
	 */
	@Override
	public String warpFileEditElement(AbstractDirItem dirItem, String fieldValue) {
		// The value is passed through AssistUtils.html before it is placed in the value and data
		// attributes.
		fieldValue = AssistUtils.html(fieldValue);
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();

		String uploadId = fieldId+"_upload";
		String queueId = fieldId+"_queue";

		StringBuffer sb = new StringBuffer();
		
		sb.append("<input type=\"hidden\" name=\""+fieldName+"\" id=\"" + fieldId + "\"");
		// A blank value is replaced by "[]" in the hidden input, while the queue div's data
		// attribute below gets "" for null.
		if(StringUtils.isNotBlank(fieldValue)) {
			sb.append(" value=\"" + fieldValue+"\" ");
		}
		else {
			sb.append(" value=\"[]\" ");
		}
		sb.append("/>");
		// 上传控件
		sb.append("<input name=\"" + uploadId + "\" id=\"" + uploadId + "\" inputId=\"" + fieldId + "\" queueId=\"" + queueId + "\" type=\"file\" class=\"file_upload_el\" />");
		sb.append("<div name=\"" + queueId + "\" id=\"" + queueId + "\" data=\"" + ( fieldValue==null ? "" : fieldValue) + "\" isEdit=\"true\" class=\"queue-item\" inputId=\"" + fieldId + "\" />");
		
		return sb.toString();
	}

	/**
	 * note: 文件列表，查看状态 
	 */
	@Override
	public String warpFileViewElement(AbstractDirItem dirItem, String fieldValue) {
		fieldValue = AssistUtils.html(fieldValue);
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();

		String queueId = fieldId+"_queue";

		StringBuffer sb = new StringBuffer();
		
		sb.append("<input type=\"hidden\" name=\""+fieldName+"\" id=\"" + fieldId + "\" />");
		// isEdit="false" marks the queue as display-only, and the hidden input has no value
		// attribute.
		sb.append("<div name=\"" + queueId + "\" id=\"" + queueId + "\" data=\"" + fieldValue + "\" isEdit=\"false\" class=\"queue-item\" inputId=\"" + fieldId + "\" />");
		
		return sb.toString();
	}

	
	/**
	 * note: 文本框，查看状态
	 */
	@Override
	public String warpTextareaViewElement ( 
			AbstractDirItem dirItem, String fieldValue) {
		String fieldId = dirItem.getItemCode();
		// PageUtils supplies the height, so the view box matches the height of the edit-mode
		// textarea.
		String height = PageUtils.getTextAreaHeight(dirItem);
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\""+fieldId+"\"");
		sb.append(" style=\"width:96%;height:"+height+";overflow: auto;\" >");
		// htmlValue turns null into "" and escapes markup, so the text shows literally inside the
		// div.
		sb.append(htmlValue(fieldValue) + "</div>");
		return sb.toString();
	}
	/**
	 * note: 单选组织机构
	 */
	@Override
	public String warpSingleOrgTree(AbstractDirItem dirItem, String fieldValue, boolean isRead) {
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();
		// The read-only display is the plain text element; the tree popup is wired only for
		// editable fields.
		if(isRead) {
			return this.warpDefaultElement(dirItem, fieldValue, isRead);
		}
		String classVal = ParseDirItemDataFormat.getValideCode(dirItem);
		classVal += " input";
		
		StringBuffer sb = new StringBuffer();
		// Focusing the text box calls showSingleOrgTree with the field name, and the hidden
		// input's id is built from that same name plus _OrgId.
		String onfocus = " onfocus=\"showSingleOrgTree('"+fieldName+"')\" ";
		// The hidden _OrgId input has no name, so it is not submitted; it only gives client script
		// a place to keep a value.
		sb.append("<input type=\"hidden\" id= \""+fieldName+ "_OrgId\" ></input>");
		
		sb.append("<input type=\"text\" id= \""+fieldId+ "\" name = \"" + fieldName + "\" " + onfocus);
		// A null value writes no value attribute, while an empty string writes value = "".
		if(fieldValue!=null) {
			sb.append(" value = \"" + htmlValue(fieldValue) + "\" ");
		}
		sb.append(" style=\"width:90%;\" class=\""+classVal+"\" >");
		sb.append("</input>");
		
		return sb.toString();
	}

	/**
	 * note: 多选组织机构
	 */
	@Override
	public String warpMulitOrgTree(AbstractDirItem dirItem, String fieldValue, boolean isRead) {
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();
		if(isRead) {
			return this.warpDefaultElement(dirItem, fieldValue, isRead);
		}
		String classVal = ParseDirItemDataFormat.getValideCode(dirItem);
		classVal += " input";
		
		StringBuffer sb = new StringBuffer();
		// Same markup as the single org tree except the focus handler, which opens the
		// multi-select tree.
		String onfocus = " onfocus=\"showMultiOrgTree('"+fieldName+"')\" ";
		sb.append("<input type=\"hidden\" id= \""+fieldName+ "_OrgId\" ></input>");
		
		sb.append("<input type=\"text\" id= \""+fieldId+ "\" name = \"" + fieldName + "\" " + onfocus);
		if(fieldValue!=null) {
			sb.append(" value = \"" + htmlValue(fieldValue) + "\" ");
		}
		sb.append(" style=\"width:90%;\" class=\""+classVal+"\" >");
		sb.append("</input>");
		
		return sb.toString();
	}


	
	/**
	 * 生成文本域
	 * 
	 */
	@Override
	public String warpTextAreaElement (AbstractDirItem dirItem, String fieldValue, boolean isRead) {
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();
		String height = PageUtils.getTextAreaHeight(dirItem);

		StringBuffer sb = new StringBuffer();
		sb.append("<textarea name=\""+fieldName+"\" id=\""+fieldId+"\" ");
		sb.append(" style=\"width:96%;height:" + height + ";\" ");
		String classVal = " input ";
		// Read mode adds readOnly; in that case the class stays " input " with no validation code.
		if(isRead) {
			sb.append(setElementRead());
		}else{// 值域校验
			String valideCode = ParseDirItemDataFormat.getValideCode(dirItem);
			classVal += valideCode;
		}
		sb.append(" class=\""+classVal+"\" >");
		// The escaped value is written as the textarea's body; null leaves it empty.
		if(fieldValue!= null)
			sb.append(htmlValue(fieldValue));
		sb.append("</textarea>");
		
		return sb.toString();
	}
	
	/**
	 * note: 取 session 中的值
	 */
	@Override
	public String warpSessionElement(AbstractDirItem dirItem, String fieldValue, boolean isRead) {
		String codeSet = dirItem.getCodeSet();
		StringBuffer sb = new StringBuffer();
				
		// 查找session中的全局变量
		Dict dict = dictTranslate.getDictByParentCode(codeSet);
		if(dict != null) {
			// 特殊处理组织机构
			if("002000002".equals(dict.getCode())) {
				sb.append(this.warpOrgNameSelect(dirItem, fieldValue, isRead));
				return sb.toString();
			}
			String dictProperityValue = dict.getProperityValue();
			if(dictProperityValue != null) { // 去session中找该值
				// The session attribute named by the entry's property value replaces fieldValue. A
				// missing attribute gives null, which htmlValue renders as "", and an attribute
				// that is not a String throws ClassCastException.
				fieldValue = (String)RequestContextHolder.getContext().getRequest().getSession().getAttribute(dictProperityValue);
			}
		}
		sb.append(this.warpDefaultElement(dirItem, fieldValue, isRead));
		return sb.toString();
	}

	/**
	 * note: 日期控件
	 */
	@Override
	public String warpDateElement(AbstractDirItem dirItem, String fieldValue, boolean isRead) {
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();

		// The item's date format is used both for the picker's dateFmt and for normalising the
		// initial value.
		String dateFormat = ParseDirItemDataFormat.getDateFormat(dirItem);

		if(isRead) {
			return this.warpDefaultElement(dirItem, fieldValue, isRead);
		}
		
		// 值域校验
		String classVal = " Wdate ";
		if(!isRead) { // 不是只读时
			String valideCode = ParseDirItemDataFormat.getValideCode(dirItem);
			classVal += valideCode;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("<input class=\""+classVal+"\" type=\"text\" id=\"" + fieldId + "\" name=\"" + fieldName + "\" onfocus=\"WdatePicker(");
		sb.append("{dateFmt:'"+dateFormat+"'}");
		sb.append(")\" style=\"width:90%;\" ");
		
		// 设置日期默认值
		if(StringUtils.isNotBlank(fieldValue)) {
			// The value is parsed and reformatted with the same pattern. If parse returns null the
			// raw text is kept, and if it throws, no value attribute is written at all.
			try{
				Date date = DateTimeUtils.parse(fieldValue, dateFormat);
				if(date != null) { // 格式化
					fieldValue = DateTimeUtils.format(date, dateFormat);
				}
				sb.append(" value = \"" + htmlValue(fieldValue) + "\" ");
			} catch (Exception e) {
				
			}
		}
		
		sb.append(" />");
		
		return sb.toString();
	}
	
	

	/**
	 * note: 数值 
	 */
	@Override
	public String warpNumberElement(AbstractDirItem dirItem, String fieldValue, Boolean isRead) {
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();
		
		// Read mode shows the raw value as plain text. isRead is a Boolean, so a null here throws
		// NullPointerException when it is unboxed.
		if(isRead) {
			return this.warpDefaultElement(dirItem, fieldValue, isRead);
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<input type=\"text\" id= \""+fieldId+ "\" name = \"" + fieldName+"\"");
		// 设置值
		if(fieldValue!=null) {
			sb.append(" value = \"" + htmlValue(fieldValue) + "\" ");
		}
		if(isRead) {
			sb.append(setElementRead());
		}
		// 值域校验
		String classVal = " easyui-numberbox input ";
		if(!isRead) { // 不是只读时
			String valideCode = ParseDirItemDataFormat.getValideCode(dirItem);
			classVal += valideCode;
		}
		sb.append(" style=\"width:90%;\" class=\""+classVal+"\" ");
		
		// For number-typed items, precision comes from the decimal length, and null counts as 0.
		if(ParseDirItemFieldType.isNumber(dirItem)) {
			sb.append(" precision=\"" + (dirItem.getDecimalLength()==null ? 0 : dirItem.getDecimalLength()) + "\" ");
		}
		
		sb.append(" ></input>");
		return sb.toString();
	}

	/**
	 * note: 字符串 
	 */
	@Override
	public String warpDefaultElement(AbstractDirItem dirItem, String fieldValue, boolean isRead) {
		String fieldId = dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();
		
		// 值域校验
		String classVal = " input ";
		if(!isRead) { // 不是只读时
			String valideCode = ParseDirItemDataFormat.getValideCode(dirItem);
			classVal += valideCode;
		}

		String width = null;
		// Fields that PageUtils marks as single-row inputs are 96% wide; all others are 90%.
		if (PageUtils.isSingleRowInput(dirItem)) {
			width = "96%";
		} else {
			width = "90%";
		}
		
		StringBuffer sb = new StringBuffer();
		if(isRead) {
			// In read mode the visible input has no name and is read-only; a separate hidden input
			// carries the name so the value is still submitted.
			sb.append("<input type=\"text\" id= \""+fieldId+"\" value = \"" + htmlValue(fieldValue) + "\" ");
			sb.append(setElementRead());
			sb.append(" class=\"input\" style=\"width:" + width + ";\"/>");
			
			sb.append("<input type='text' name='" + fieldName + "' value='" + htmlValue(fieldValue) + "' style='display: none;' ");
		}else{ // 不是只读
			sb.append("<input type=\"text\" id= \""+fieldId+ "\" name = \"" + fieldName + "\"");
			sb.append(" value = \"" + htmlValue(fieldValue) + "\" style=\"width:" + width + ";\"");
		}
		// In edit mode the same class string closes the single editable input.
		sb.append(" class=\""+classVal+"\" ></input>");
		
		return sb.toString();
	}
	
	/**
	 * 只读状态
	 *
	 */
	private String setElementRead() {
		// This attribute string is spliced into the tags of text inputs, textareas and radios when
		// isRead is true.
		return " readOnly='readOnly' ";
	}

	/**
	 * HTML 实体转义
	 */
	private String htmlValue(String value) {
		// Null becomes "", so callers can embed a missing value as an empty attribute or body.
		if (value == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			// Escapes the five characters that can end an HTML attribute or open a tag, in either
			// quote style; for example a"b<c becomes a&quot;b&lt;c.
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * JavaScript 字符串转义
	 */
	private String jsValue(String value) {
		// Unlike htmlValue, null stays null; the callers above call this only after checking that
		// the value is not blank.
		if (value == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			// The backslash is escaped first in the switch, so the escapes added for quotes and
			// newlines are not doubled.
			case '\\': out.append("\\\\"); break;
			case '\'': out.append("\\'"); break;
			case '"': out.append("\\\""); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '<': case '>': case '&': case '\u2028': case '\u2029':
				out.append(String.format("\\u%04x", (int) c)); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * 生成隐藏字段
	 */
	@Override
	public String warpHiddenElement(AbstractDirItem dirItem, Map<String, Object> dataMap) {
		String itemCode =  dirItem.getItemCode();
		String fieldName = dirItem.getFieldName();
		
		String fieldValue = null;
		// A null map, or a missing or null entry, gives "", so the hidden input always has a value
		// attribute.
		if (dataMap != null && dataMap.get(fieldName) != null) {
			// DirDataUtils turns the raw map value into a string according to the item's
			// definition before it is escaped.
			fieldValue = DirDataUtils.dataToString(dirItem, dataMap.get(fieldName));
		} else {
			fieldValue = "";
		}
		return "<input type='text' id='" + itemCode + "' name='" + fieldName + "' value='" + htmlValue(fieldValue) + "' style='display: none;' />";
	}

}
