/* Stand-in for the platform's DirGroupItem: a plain bean, an item placed in a group at a position. */
package com.ixvera.dirInfo.entity;

public class DirGroupItem {

	private DirItem dirItem;
	private Integer sortNo;

	public DirItem getDirItem() {
		return dirItem;
	}

	public void setDirItem(DirItem dirItem) {
		this.dirItem = dirItem;
	}

	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}
}
