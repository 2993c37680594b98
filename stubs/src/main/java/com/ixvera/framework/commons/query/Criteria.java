/* Stand-in for the platform's Criteria: an equality condition on one entity property. */
package com.ixvera.framework.commons.query;

public class Criteria {

	private final String property;
	private final Object value;

	private Criteria(String property, Object value) {
		this.property = property;
		this.value = value;
	}

	/** 属性等于该值 */
	public static Criteria eq(String property, Object value) {
		return new Criteria(property, value);
	}

	public String getProperty() {
		return property;
	}

	public Object getValue() {
		return value;
	}
}
