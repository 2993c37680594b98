/* Stand-in for the platform's DataAuthCondition: one condition of a row-authority configuration, a plain bean. */
package com.ixvera.dirAuth.entity;

import com.ixvera.dirInfo.entity.AbstractItemCondition;

public class DataAuthCondition extends AbstractItemCondition {

	/** "1": the values are session-value codes (013116000000-002) to replace with the user's own */
	private String isSession;

	public String getIsSession() {
		return isSession;
	}

	public void setIsSession(String isSession) {
		this.isSession = isSession;
	}
}
