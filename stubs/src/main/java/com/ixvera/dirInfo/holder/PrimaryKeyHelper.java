/* Stand-in for the platform's PrimaryKeyHelper: a directory's business-key items (isPk "1") in item order. */
package com.ixvera.dirInfo.holder;

import java.util.ArrayList;
import java.util.List;

import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;

public class PrimaryKeyHelper {

	public static List<AbstractDirItem> getSortedPrimary(AbstractDirInfo dirInfo) {
		List<AbstractDirItem> pkItems = new ArrayList<AbstractDirItem>();
		for (AbstractDirItem dirItem : DirItemHolder.getSortDirItem(dirInfo.getAbstractDirItems())) {
			if ("1".equals(dirItem.getIsPk())) {
				pkItems.add(dirItem);
			}
		}
		return pkItems;
	}
}
