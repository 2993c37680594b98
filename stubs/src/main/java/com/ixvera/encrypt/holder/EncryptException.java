/* Stand-in for the platform's EncryptException: the checked failure of DESEncrypt. */
package com.ixvera.encrypt.holder;

public class EncryptException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
