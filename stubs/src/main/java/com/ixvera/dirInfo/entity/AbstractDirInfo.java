/* Stand-in for the platform's AbstractDirInfo: a plain bean describing one data directory. */
package com.ixvera.dirInfo.entity;

import java.util.Set;

public abstract class AbstractDirInfo {

	private String id;
	private String dirCode;
	private String dirName;
	private String dirVersion;
	private String orgName;
	private String provideCycle;
	private String tableName;

	/** 目录的全部信息项 */
	public abstract Set<AbstractDirItem> getAbstractDirItems();

	/** 目录ID：与 getId() 相同 */
	public String getDirId() {
		return id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDirCode() {
		return dirCode;
	}

	public void setDirCode(String dirCode) {
		this.dirCode = dirCode;
	}

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public String getDirVersion() {
		return dirVersion;
	}

	public void setDirVersion(String dirVersion) {
		this.dirVersion = dirVersion;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getProvideCycle() {
		return provideCycle;
	}

	public void setProvideCycle(String provideCycle) {
		this.provideCycle = provideCycle;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
