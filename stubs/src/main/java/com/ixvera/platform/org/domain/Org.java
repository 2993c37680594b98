/* Stand-in for the platform's Org: a plain bean, one organisation in the org tree. */
package com.ixvera.platform.org.domain;

public class Org {

	private String id;
	private String name;
	/** 上级机构ID */
	private String parentId;
	/** "1" 为行政区划 */
	private String isAdminArea;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getIsAdminArea() {
		return isAdminArea;
	}

	public void setIsAdminArea(String isAdminArea) {
		this.isAdminArea = isAdminArea;
	}
}
