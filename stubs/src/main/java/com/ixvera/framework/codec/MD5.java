/* Stand-in for the platform's MD5: commons-codec, lower-case hex of the UTF-8 bytes. */
package com.ixvera.framework.codec;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5 {

	public static String md5(String text) {
		return DigestUtils.md5Hex(text);
	}
}
