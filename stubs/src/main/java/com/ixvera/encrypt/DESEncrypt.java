/* Stand-in for the platform's DESEncrypt: DES (javax.crypto) keyed by the password's first 8 bytes, Base64 text. */
package com.ixvera.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.ixvera.encrypt.holder.EncryptException;

public class DESEncrypt {

	/** 明文 -> Base64 密文；空串仍为空串 */
	public static String encrypt(String data, String password) throws EncryptException {
		if (data == null || data.isEmpty()) {
			return data;
		}
		try {
			byte[] bytes = cipher(Cipher.ENCRYPT_MODE, password).doFinal(data.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(bytes);
		} catch (GeneralSecurityException e) {
			throw new EncryptException("加密失败：" + e.getMessage(), e);
		}
	}

	/** Base64 密文 -> 明文；空串仍为空串 */
	public static String decrypt(String data, String password) throws EncryptException {
		if (data == null || data.isEmpty()) {
			return data;
		}
		try {
			byte[] bytes = cipher(Cipher.DECRYPT_MODE, password).doFinal(Base64.getDecoder().decode(data));
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new EncryptException("解密失败：" + e.getMessage(), e);
		}
	}

	private static Cipher cipher(int mode, String password) throws GeneralSecurityException {
		// DESKeySpec 取密码的前 8 个字节
		DESKeySpec keySpec = new DESKeySpec(password.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		return cipher;
	}
}
