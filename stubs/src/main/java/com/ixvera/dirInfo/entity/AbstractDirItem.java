/* Stand-in for the platform's AbstractDirItem: a plain bean, one item (column) of a directory. */
package com.ixvera.dirInfo.entity;

public abstract class AbstractDirItem {

	/** 信息项ID */
	private String id;
	/** 信息项编号 */
	private String itemCode;
	/** 信息项名称 */
	private String itemName;
	/** 说明 */
	private String itemRemark;
	/** 字段名 */
	private String fieldName;
	/** 字段类型 013007000-006 */
	private String fieldType;
	/** 字段长度（字节） */
	private Integer fieldLength;
	/** 小数位数 */
	private Integer decimalLength;
	/** 日期格式 013008xxx */
	private String dataFormat;
	/** 默认值 */
	private String defaultValue;
	/** 排序号 */
	private Integer sortNo;
	/** 控件（元素）类型 013026xxx / 013109006xxx */
	private String sourceType;
	/** 字典码 */
	private String codeSet;
	/** 过滤掉的字典值，逗号分隔 */
	private String fillterCodeSet;
	/** 自定义字典 bean */
	private String customDictBeanId;
	/** 自定义控件 bean */
	private String customLabelCode;
	/** 搜索方式 013109002xxx */
	private String searchType;
	/** 文本框显示类型 013102xxx */
	private String inputType;
	/** 显示类型，"0" 仅查看 */
	private String showType;
	/** 列宽 */
	private String columnWidth;
	/** 单选/复选每行个数 */
	private Integer rowNum;
	/** 单位 */
	private String unit;
	/** 固定值 */
	private String value;
	/** 校验插件配置ID，逗号分隔 */
	private String validateRule;
	/** 以下标志 "1" 为是 */
	private String isPk;
	private String isRequired;
	private String isEdit;
	private String canEdit;
	private String isRead;
	private String isHidden;
	private String isList;
	private String isQuery;
	private String isView;
	private String isExport;
	/** null/"0" 明文；"1" 加密不可解密；"2" 加密可解密 */
	private String isEncrypt;
	/** "1" 脱敏 */
	private String isDesensitize;
	/** 脱敏位置 013109003xxx */
	private String starSite;
	/** 脱敏起始位置 */
	private Integer startIndex;
	/** 脱敏星号个数 */
	private Integer starNumber;
	/** 公开范围，013001000 对所有用户公开 */
	private String publicScope;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemRemark() {
		return itemRemark;
	}

	public void setItemRemark(String itemRemark) {
		this.itemRemark = itemRemark;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public Integer getFieldLength() {
		return fieldLength;
	}

	public void setFieldLength(Integer fieldLength) {
		this.fieldLength = fieldLength;
	}

	public Integer getDecimalLength() {
		return decimalLength;
	}

	public void setDecimalLength(Integer decimalLength) {
		this.decimalLength = decimalLength;
	}

	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getCodeSet() {
		return codeSet;
	}

	public void setCodeSet(String codeSet) {
		this.codeSet = codeSet;
	}

	public String getFillterCodeSet() {
		return fillterCodeSet;
	}

	public void setFillterCodeSet(String fillterCodeSet) {
		this.fillterCodeSet = fillterCodeSet;
	}

	public String getCustomDictBeanId() {
		return customDictBeanId;
	}

	public void setCustomDictBeanId(String customDictBeanId) {
		this.customDictBeanId = customDictBeanId;
	}

	public String getCustomLabelCode() {
		return customLabelCode;
	}

	public void setCustomLabelCode(String customLabelCode) {
		this.customLabelCode = customLabelCode;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(String columnWidth) {
		this.columnWidth = columnWidth;
	}

	public Integer getRowNum() {
		return rowNum;
	}

	public void setRowNum(Integer rowNum) {
		this.rowNum = rowNum;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValidateRule() {
		return validateRule;
	}

	public void setValidateRule(String validateRule) {
		this.validateRule = validateRule;
	}

	public String getIsPk() {
		return isPk;
	}

	public void setIsPk(String isPk) {
		this.isPk = isPk;
	}

	public String getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(String isRequired) {
		this.isRequired = isRequired;
	}

	public String getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(String isEdit) {
		this.isEdit = isEdit;
	}

	public String getCanEdit() {
		return canEdit;
	}

	public void setCanEdit(String canEdit) {
		this.canEdit = canEdit;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(String isHidden) {
		this.isHidden = isHidden;
	}

	public String getIsList() {
		return isList;
	}

	public void setIsList(String isList) {
		this.isList = isList;
	}

	public String getIsQuery() {
		return isQuery;
	}

	public void setIsQuery(String isQuery) {
		this.isQuery = isQuery;
	}

	public String getIsView() {
		return isView;
	}

	public void setIsView(String isView) {
		this.isView = isView;
	}

	public String getIsExport() {
		return isExport;
	}

	public void setIsExport(String isExport) {
		this.isExport = isExport;
	}

	public String getIsEncrypt() {
		return isEncrypt;
	}

	public void setIsEncrypt(String isEncrypt) {
		this.isEncrypt = isEncrypt;
	}

	public String getIsDesensitize() {
		return isDesensitize;
	}

	public void setIsDesensitize(String isDesensitize) {
		this.isDesensitize = isDesensitize;
	}

	public String getStarSite() {
		return starSite;
	}

	public void setStarSite(String starSite) {
		this.starSite = starSite;
	}

	public Integer getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(Integer startIndex) {
		this.startIndex = startIndex;
	}

	public Integer getStarNumber() {
		return starNumber;
	}

	public void setStarNumber(Integer starNumber) {
		this.starNumber = starNumber;
	}

	public String getPublicScope() {
		return publicScope;
	}

	public void setPublicScope(String publicScope) {
		this.publicScope = publicScope;
	}
}
