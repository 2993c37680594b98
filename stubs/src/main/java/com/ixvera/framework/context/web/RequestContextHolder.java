/* Stand-in for the platform's RequestContextHolder: the request bound to the current thread (bind() plays the web filter). */
package com.ixvera.framework.context.web;

import javax.servlet.http.HttpServletRequest;

public class RequestContextHolder {

	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();

	private static final RequestContextHolder CONTEXT = new RequestContextHolder();

	public static RequestContextHolder getContext() {
		return CONTEXT;
	}

	/** 当前线程的请求，没有时为 null */
	public HttpServletRequest getRequest() {
		return REQUEST.get();
	}

	/** 把请求绑定到当前线程，null 解除绑定 */
	public static void bind(HttpServletRequest request) {
		if (request == null) {
			REQUEST.remove();
		} else {
			REQUEST.set(request);
		}
	}
}
