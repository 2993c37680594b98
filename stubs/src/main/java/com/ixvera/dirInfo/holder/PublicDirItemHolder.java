/* Stand-in for the platform's PublicDirItemHolder: a fresh short-text DirItem for a system column. */
package com.ixvera.dirInfo.holder;

import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.dirInfo.holder.rules.ReservedFields;

public class PublicDirItemHolder {

	public static AbstractDirItem getPublicDirItem(String fieldName) {
		DirItem dirItem = new DirItem();
		dirItem.setItemCode(fieldName);
		dirItem.setFieldName(fieldName);
		dirItem.setItemName(ReservedFields.getTableReservedWords().get(fieldName));
		dirItem.setFieldType("013007000");
		return dirItem;
	}
}
