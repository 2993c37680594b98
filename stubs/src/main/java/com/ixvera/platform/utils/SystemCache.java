/* Stand-in for the platform's SystemCache: this platform's code, from the system property platform.code. */
package com.ixvera.platform.utils;

public class SystemCache {

	public static String getPlatformCode() {
		return System.getProperty("platform.code");
	}
}
