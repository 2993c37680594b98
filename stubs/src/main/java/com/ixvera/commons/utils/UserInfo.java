/* Stand-in for the platform's UserInfo: a plain bean, the signed-in user kept in the session ("userInfo"). */
package com.ixvera.commons.utils;

import java.io.Serializable;
import java.util.Set;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String orgId;
	private String orgName;
	/** 机构所属行政区 */
	private String orgArea;
	private Set<String> roleCodeSet;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgArea() {
		return orgArea;
	}

	public void setOrgArea(String orgArea) {
		this.orgArea = orgArea;
	}

	public Set<String> getRoleCodeSet() {
		return roleCodeSet;
	}

	public void setRoleCodeSet(Set<String> roleCodeSet) {
		this.roleCodeSet = roleCodeSet;
	}
}
