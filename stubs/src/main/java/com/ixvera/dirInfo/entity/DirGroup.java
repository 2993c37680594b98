/* Stand-in for the platform's DirGroup: a plain bean, a named group of a directory's items. */
package com.ixvera.dirInfo.entity;

import java.util.Set;

public class DirGroup {

	private String groupName;
	private Set<DirGroupItem> dirGroupItems;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Set<DirGroupItem> getDirGroupItems() {
		return dirGroupItems;
	}

	public void setDirGroupItems(Set<DirGroupItem> dirGroupItems) {
		this.dirGroupItems = dirGroupItems;
	}
}
