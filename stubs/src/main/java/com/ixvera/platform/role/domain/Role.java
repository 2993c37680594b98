/* Stand-in for the platform's Role: a plain bean, a role by its code. */
package com.ixvera.platform.role.domain;

public class Role {

	private String roleCode;

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}
}
