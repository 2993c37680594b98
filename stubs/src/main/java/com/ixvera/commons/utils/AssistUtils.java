/* Stand-in for the platform's AssistUtils: the current user, request parameters and HTML escaping. */
package com.ixvera.commons.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.ixvera.framework.context.web.RequestContextHolder;

public class AssistUtils {

	/** 当前请求会话中的用户（属性 "userInfo"），没有时为 null */
	public static UserInfo getCurrUserInfo() {
		HttpServletRequest request = RequestContextHolder.getContext().getRequest();
		if (request == null) {
			return null;
		}
		HttpSession session = request.getSession(false);
		return session == null ? null : (UserInfo) session.getAttribute("userInfo");
	}

	/** 请求参数，多个值以 "," 连接 */
	public static Map<String, Object> parseRequest(HttpServletRequest request) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			map.put(entry.getKey(), String.join(",", entry.getValue()));
		}
		return map;
	}

	/** HTML 转义，null 为 "" */
	public static String html(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
