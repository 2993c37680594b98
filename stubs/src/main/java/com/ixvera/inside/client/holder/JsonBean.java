/* Stand-in for the platform's JsonBean: the answer of an inside-service client, a plain bean. */
package com.ixvera.inside.client.holder;

public class JsonBean {

	private boolean success;
	private String message;
	private int count;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
