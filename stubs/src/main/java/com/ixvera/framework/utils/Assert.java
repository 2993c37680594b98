/* Stand-in for the platform's Assert: throws IllegalArgumentException when the check fails. */
package com.ixvera.framework.utils;

public class Assert {

	public static void notNull(Object value) {
		if (value == null) {
			throw new IllegalArgumentException("[Assertion failed] - the argument must not be null");
		}
	}
}
