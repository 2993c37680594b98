/* Stand-in for the platform's DirAuthHolder: reads an item's isEncrypt / isDesensitize flags. */
package com.ixvera.dirAuth.holder;

import com.ixvera.dirInfo.entity.AbstractDirItem;

public class DirAuthHolder {

	/** 已加密："1" 加密且不可解密，"2" 加密且可解密 */
	public static boolean isEncrypted(AbstractDirItem dirItem) {
		return "1".equals(dirItem.getIsEncrypt()) || "2".equals(dirItem.getIsEncrypt());
	}

	/** 当前用户可解密 */
	public static boolean isDecode(AbstractDirItem dirItem) {
		return "2".equals(dirItem.getIsEncrypt());
	}

	/** 需脱敏显示 */
	public static boolean isDesensitize(AbstractDirItem dirItem) {
		return "1".equals(dirItem.getIsDesensitize());
	}
}
