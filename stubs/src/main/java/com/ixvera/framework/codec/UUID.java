/* Stand-in for the platform's UUID: java.util.UUID without dashes (32 hex characters). */
package com.ixvera.framework.codec;

public class UUID {

	public static String randomUUID() {
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}
}
