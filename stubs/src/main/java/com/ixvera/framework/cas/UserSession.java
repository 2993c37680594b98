/* Stand-in for the platform's UserSession: the signed-in user's org, from the UserInfo in the current session. */
package com.ixvera.framework.cas;

import com.ixvera.commons.utils.AssistUtils;
import com.ixvera.commons.utils.UserInfo;

public class UserSession {

	public static String getOrgId() {
		UserInfo userInfo = AssistUtils.getCurrUserInfo();
		return userInfo == null ? null : userInfo.getOrgId();
	}
}
