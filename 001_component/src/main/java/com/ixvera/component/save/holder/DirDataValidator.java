/*
 * Checks each data row against a set of field definitions and returns per-row results. The row
 * overloads call the single-row validData, which calls checkIsValid for every field and writes
 * IS_VALID and ERROR_MESSAGE back into the row map, so callers see the outcome both in the
 * returned ValidateResult and in the data. checkIsValid runs checks in a fixed order: primary key,
 * then required, then number, date and byte length, then validation-rule plugins. The first
 * failing check ends it and its message is returned, with null meaning valid.
 * getPluginConfigListMap builds the optional map of configured plugins, keyed by field id, that
 * the five-argument overloads take.
 */
package com.ixvera.component.save.holder;

import com.ixvera.commons.utils.TextUtils;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.holder.ParseDirItemElement;
import com.ixvera.dirInfo.holder.ParseDirItemFieldType;
import com.ixvera.dirPlugIn.api.context.DirItemPlugInContext;
import com.ixvera.dirPlugIn.entity.PluginConfig;
import com.ixvera.dirPlugIn.entity.PluginDirItem;
import com.ixvera.dirPlugIn.jService.DirItemMassPluginExecuter;
import com.ixvera.dirPlugIn.queryApi.DirItemPlugInQueryApi;
import com.ixvera.dirPlugIn.queryApi.PluginConfigQueryApi;
import com.ixvera.framework.utils.StringUtils;
import com.ixvera.query.utils.TypeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 校验数据方法
 *
 */
public class DirDataValidator {
	
	/**
	 * 不使用已配置插件的校验
	 * @param dataList  数据列表
	 * @param dirItems dirItem表的set
	 * @param dirInfo 目录基本信息
	 * @param pluginConfigQueryApi 插件配置API 
	 * @return 验证结果
	 */
	public static List<ValidateResult>  validData(List<Map<String, Object>> dataList, Set<? extends AbstractDirItem> dirItems,
			AbstractDirInfo dirInfo,PluginConfigQueryApi pluginConfigQueryApi){
		return validData(dataList, dirItems, dirInfo, pluginConfigQueryApi,null);
	}
	
	/**
	 * 校验
	 * @param dataList  数据列表
	 * @param dirItems dirItem表的set
	 * @param dirInfo 目录基本信息
	 * @param pluginConfigQueryApi 插件配置API 
	 * @param pluginConfigMap dirItemId与插件配置的map
	 * @return 验证结果
	 */
	public static List<ValidateResult>  validData(List<Map<String, Object>> dataList, Set<? extends AbstractDirItem> dirItems,
			AbstractDirInfo dirInfo,PluginConfigQueryApi pluginConfigQueryApi,Map<String,List<PluginConfig>>  pluginConfigMap){
		ValidateResult validateResult=null;
		List<ValidateResult> validateResults= new ArrayList<ValidateResult>();
		// One result is added per row, in list order, so the results line up with the rows by
		// index; an empty list gives an empty result list.
		for(Map<String, Object> dataMap:dataList){
			validateResult=validData(dataMap, dirItems, dirInfo, pluginConfigQueryApi, pluginConfigMap);
			validateResults.add(validateResult);
		}
		return validateResults;
	}
	
	/**
	 * 不使用已配置插件的校验
	 * @param dataMap  数据
	 * @param dirItems dirItem表的set
	 * @param dirInfo 目录基本信息
	 * @param pluginConfigQueryApi 插件配置API
	 * @return 验证结果
	 */
	public static ValidateResult validData(Map<String, Object> dataMap, Set<? extends AbstractDirItem> dirItems,
			AbstractDirInfo dirInfo,PluginConfigQueryApi pluginConfigQueryApi) {
		return validData(dataMap, dirItems, dirInfo, pluginConfigQueryApi, null);
	}	
	
	/**
	 * 校验 请注意这边dataMap中会放入IS_VALID与ERROR_MESSAGE字段
	 * @param dataMap  数据
	 * @param dirItems dirItem表的set
	 * @param dirInfo 目录基本信息
	 * @param pluginConfigQueryApi 插件配置API
	 * @param pluginConfigMap dirItemId与插件配置的map
	 * @return 验证结果
	 */
	public static ValidateResult validData(Map<String, Object> dataMap, Set<? extends AbstractDirItem> dirItems,
			AbstractDirInfo dirInfo,PluginConfigQueryApi pluginConfigQueryApi,Map<String,List<PluginConfig>>  pluginConfigMap) {
		ValidateResult validateResult = new ValidateResult();
		String isValid = "1";
		// Every field is checked even after one fails, so a row's result collects all failing
		// fields, not only the first.
		for (AbstractDirItem dirItem : dirItems) {
			Object value = dataMap.get(dirItem.getFieldName());
			String error;
			// With no plugin map, no configured plugins reach checkIsValid, so no field can be
			// skipped by plugin type.
			if (pluginConfigMap != null){
				List<PluginConfig> pluginConfigs=pluginConfigMap.get(dirItem.getId());
				error=checkIsValid(value, dirItem, dirInfo, pluginConfigQueryApi,pluginConfigs);
			}else{
				error=checkIsValid(value, dirItem, dirInfo, pluginConfigQueryApi,null);
			}
			if (error!= null) {
				validateResult.addErrorMsg(dirItem.getItemName(), dirItem.getFieldName(), value, error);
				isValid = "0";
			}
		}
		// The flag is stored as the string "1" or "0"; on success ERROR_MESSAGE is set to null,
		// which clears any message left in the map by an earlier run.
		dataMap.put("IS_VALID", isValid);
		if ("0".equals(isValid)) {
			// Failing fields' messages are joined with ";" into one string.
			dataMap.put("ERROR_MESSAGE", validateResult.printErrorMsg(";"));
		}else {
			dataMap.put("ERROR_MESSAGE", null);
		}
		return validateResult;
	}
	
	
	/**
	 * 不使用已配置插件的单个字段校验
	 * @param value 值
	 * @param dirItem  字段信息
	 * @param dirInfo  目录基本信息
	 * @param pluginConfigQueryApi 插件配置API
	 * @return 错误信息
	 */
	public static String checkIsValid(Object value, AbstractDirItem dirItem, AbstractDirInfo dirInfo,PluginConfigQueryApi pluginConfigQueryApi) {
		return checkIsValid(value, dirItem, dirInfo, pluginConfigQueryApi, null);
	}
	
	
	/**
	 * 校验单个字段
	 * @param value 值
	 * @param dirItem  字段信息
	 * @param dirInfo  目录基本信息
	 * @param pluginConfigQueryApi 插件配置API
	 * @param pluginConfigs 字段已配置的插件集合
	 * @return 错误信息
	 */
	public static String checkIsValid(Object value, AbstractDirItem dirItem, AbstractDirInfo dirInfo,PluginConfigQueryApi pluginConfigQueryApi,List<PluginConfig> pluginConfigs) {
		// If any configured plugin for this field has this exact plugin type, the field passes at
		// once and no other check runs.
		if(pluginConfigs != null){
			for(PluginConfig item : pluginConfigs){
				if("013108000007".equals(item.getPluginType())){
					return null;
				}
			}
		}
		String  validVal = TextUtils.getString(value);
		// The primary-key check comes before the required check, so a blank key reports the key
		// message even when the field is also required.
		if (dirItem.getIsPk() != null && "1".equals(dirItem.getIsPk())
				&& StringUtils.isBlank(validVal)) {
			return "主键不能为空！";
		}
		
		/**
		 * 检查是否为空
		 */
		if (dirItem.getIsRequired() != null && "1".equals(dirItem.getIsRequired())) {
			if (StringUtils.isBlank(validVal)) {
				return "不能为空！";
			}
			// A file field whose value is the text "[]" counts as empty for a required field.
			if (ParseDirItemElement.isFile(dirItem) && "[]".equals(validVal)) {
				return "不能为空！";
			}
		}
		// A blank value skips all format, length and rule checks, so an optional field left empty
		// is valid.
		if (StringUtils.isNotBlank(validVal)) {
			/**
			 * 检查数字及小数和整数
			 */
			if ((ParseDirItemFieldType.isInteger(dirItem)) || (ParseDirItemFieldType.isNumber(dirItem))) {				
				if (!TypeHelper.isNumeric(validVal)) {
					return "不是有效数字！";
				} else {
					// A numeric value with a dot after its first character fails for integer
					// fields; for example "1.5" has its dot at index 1, so it fails.
					if (ParseDirItemFieldType.isInteger(dirItem) && validVal.indexOf(".") > 0) {
						return "不是整数！";
					}
				}
			}
			/**
			 * 检查日期
			 */
			if ((ParseDirItemFieldType.isDate(dirItem)))  {
				if (!TypeHelper.isDate(validVal)) {
					return "不是有效日期格式！";
				}
			}
			/**
			 * 检查长度，单位为字节
			 */
			if (ParseDirItemFieldType.isShortVarchar(dirItem) || ParseDirItemFieldType.isLongVarchar(dirItem)) {
				// Tabs and line breaks are removed before counting, so "ab\n" counts as two
				// characters' bytes.
				validVal=validVal.replaceAll("[\\t\\n\\r]", "");
				Integer fieldLength = dirItem.getFieldLength();
				// A missing or non-positive length falls back to 400 bytes for short text and 4000
				// for long text.
				if (fieldLength == null || fieldLength <= 0) {
					if (ParseDirItemFieldType.isShortVarchar(dirItem)) {
						fieldLength = 400;
					} else if (ParseDirItemFieldType.isLongVarchar(dirItem)) {
						fieldLength = 4000;
					}
				}
				// Length is counted in bytes of the platform default charset, not in characters,
				// so multi-byte characters use up the limit faster.
				int length = validVal.getBytes().length;
				if(length > fieldLength ) {
					return "字符的实际字节长度为"+length+"(一个汉字为两个字节)，超过规定的"+fieldLength+"字节！";				
				}
			}
			if (StringUtils.isNotBlank(dirItem.getValidateRule())) {
				DirItemPlugInContext pluginContext=new DirItemPlugInContext();
				pluginContext.setDirItem(dirItem);
				pluginContext.setValue(validVal);
				pluginContext.setDirInfo(dirInfo);
				// Only fields with a validation rule run plugins; the plugin reports failure by
				// setting an error message on the context.
				DirItemMassPluginExecuter validatePlugIn = DirItemMassPluginExecuter.create(pluginConfigQueryApi, dirItem.getValidateRule());
				try{
					validatePlugIn.excute(pluginContext);
					// A blank plugin message means the value passed.
					if(!StringUtils.isNotBlank(pluginContext.getErrorMessage())){
						return null;
					}
					return pluginContext.getErrorMessage();
				}catch(Exception e){
					// A failing plugin call is reported as a field error, with the exception text
					// used when it has no message.
					return e.getMessage() != null ? e.getMessage() : e.toString();
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取插件map
	 * @param dirInfo 目录基本信息
	 * @param dirItemPlugInQueryApi 字段插件查询API
	 * @return dirItemId与插件配置的map
	 */
	public static Map<String,List<PluginConfig>>  getPluginConfigListMap(AbstractDirInfo dirInfo,DirItemPlugInQueryApi dirItemPlugInQueryApi){
		List<PluginDirItem> pluginDirItemList=dirItemPlugInQueryApi.getPluginDirItems(dirInfo.getDirId());
		List<PluginConfig> pluginConfigs=null;
		Map<String,List<PluginConfig>>  pluginConfigMap=new HashMap<String,List<PluginConfig>>();
		// Each field id gets one list, and every plugin entry for that id is appended in the order
		// the query returned them.
		for(PluginDirItem pluginDirItem:pluginDirItemList){
			if (pluginConfigMap.get(pluginDirItem.getItemId()) == null){
				pluginConfigs= new ArrayList<PluginConfig>();
				pluginConfigs.add(pluginDirItem.getPluginConfig());
				pluginConfigMap.put(pluginDirItem.getItemId(),pluginConfigs);
			}else{
				pluginConfigs=pluginConfigMap.get(pluginDirItem.getItemId());
				pluginConfigs.add(pluginDirItem.getPluginConfig());
				pluginConfigMap.put(pluginDirItem.getItemId(),pluginConfigs);
			}
		}
		return pluginConfigMap;
	}
}
