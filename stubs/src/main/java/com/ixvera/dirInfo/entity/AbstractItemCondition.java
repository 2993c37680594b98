/* Stand-in for the platform's AbstractItemCondition: a plain bean, one filter condition on an item. */
package com.ixvera.dirInfo.entity;

public abstract class AbstractItemCondition {

	private String fieldName;
	private String fieldType;
	private String sourceType;
	/** "1" 与（AND），其它 或（OR） */
	private String relation;
	private String beforeOperate;
	private String beforeValue;
	private String backOperate;
	private String backValue;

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

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getBeforeOperate() {
		return beforeOperate;
	}

	public void setBeforeOperate(String beforeOperate) {
		this.beforeOperate = beforeOperate;
	}

	public String getBeforeValue() {
		return beforeValue;
	}

	public void setBeforeValue(String beforeValue) {
		this.beforeValue = beforeValue;
	}

	public String getBackOperate() {
		return backOperate;
	}

	public void setBackOperate(String backOperate) {
		this.backOperate = backOperate;
	}

	public String getBackValue() {
		return backValue;
	}

	public void setBackValue(String backValue) {
		this.backValue = backValue;
	}
}
