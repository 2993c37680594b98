/* Stand-in for the platform's Input: named parameters the caller sets, kept in a map. */
package com.ixvera.framework.commons;

import java.util.HashMap;
import java.util.Map;

public class Input {

	private Map<String, Object> parameters = new HashMap<String, Object>();

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	/** true for "true" or "1" */
	public boolean getBooleanParameter(String name) {
		Object value = parameters.get(name);
		return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
	}
}
