/* Stand-in for the platform's DataAuthInfo: a role's row-authority configuration on a directory, a plain bean. */
package com.ixvera.dirAuth.entity;

import java.util.Set;

public class DataAuthInfo {

	private String dirId;
	private String roleCode;
	/** 条件之间的关系由各条件的 relation 决定 */
	private Set<DataAuthCondition> dataAuthConditionSet;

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

	public Set<DataAuthCondition> getDataAuthConditionSet() {
		return dataAuthConditionSet;
	}

	public void setDataAuthConditionSet(Set<DataAuthCondition> dataAuthConditionSet) {
		this.dataAuthConditionSet = dataAuthConditionSet;
	}
}
