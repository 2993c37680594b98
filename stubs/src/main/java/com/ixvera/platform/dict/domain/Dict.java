/* Stand-in for the platform's Dict: a plain bean, one dictionary entry (a child of parentCode). */
package com.ixvera.platform.dict.domain;

public class Dict {

	/** 字典编码 */
	private String code;
	/** 上级字典编码 */
	private String parentCode;
	/** 自定义编码（数据中保存的值） */
	private String customCode;
	/** 名称 */
	private String name;
	/** 英文名 */
	private String englishName;
	/** 标准英文名 */
	private String standardEnName;
	/** 属性值，如 session 属性名 */
	private String properityValue;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getStandardEnName() {
		return standardEnName;
	}

	public void setStandardEnName(String standardEnName) {
		this.standardEnName = standardEnName;
	}

	public String getProperityValue() {
		return properityValue;
	}

	public void setProperityValue(String properityValue) {
		this.properityValue = properityValue;
	}
}
