/* Stand-in for the platform's DirInfo: a plain bean, a directory holding its DirItems. */
package com.ixvera.dirInfo.entity;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class DirInfo extends AbstractDirInfo {

	private Set<DirItem> dirItems = new LinkedHashSet<DirItem>();

	/** 与 getDirItems() 相同的信息项（只读视图） */
	@Override
	public Set<AbstractDirItem> getAbstractDirItems() {
		return dirItems == null ? null : Collections.<AbstractDirItem>unmodifiableSet(dirItems);
	}

	public Set<DirItem> getDirItems() {
		return dirItems;
	}

	public void setDirItems(Set<DirItem> dirItems) {
		this.dirItems = dirItems;
	}
}
