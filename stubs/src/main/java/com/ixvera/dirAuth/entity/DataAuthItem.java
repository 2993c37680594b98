/* Stand-in for the platform's DataAuthItem: a role's cell authority on one item of a directory, a plain bean. */
package com.ixvera.dirAuth.entity;

public class DataAuthItem {

	private String dirId;
	private String roleCode;
	private String itemId;

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
