/* Stand-in for the platform's DirItemHolder: sorts a directory's items and maps them by field name. */
package com.ixvera.dirInfo.holder;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.ixvera.dirInfo.entity.AbstractDirItem;

public class DirItemHolder {

	/** 按 sortNo 排序（空值在后），相同时按字段名、再按ID，null 在后 */
	private static final Comparator<AbstractDirItem> SORT = Comparator
			.comparing(AbstractDirItem::getSortNo, Comparator.nullsLast(Comparator.<Integer>naturalOrder()))
			.thenComparing(AbstractDirItem::getFieldName, Comparator.nullsLast(Comparator.<String>naturalOrder()))
			.thenComparing(AbstractDirItem::getId, Comparator.nullsLast(Comparator.<String>naturalOrder()));

	/** 排好序的新集合 */
	public static <T extends AbstractDirItem> TreeSet<T> getSortDirItem(Set<T> dirItems) {
		TreeSet<T> sorted = new TreeSet<T>(SORT);
		sorted.addAll(dirItems);
		return sorted;
	}

	/** 字段名 -> 信息项 */
	public static <T extends AbstractDirItem> Map<String, T> getDirItemMapByFieldName(Set<T> dirItems) {
		Map<String, T> map = new LinkedHashMap<String, T>();
		for (T dirItem : dirItems) {
			map.put(dirItem.getFieldName(), dirItem);
		}
		return map;
	}
}
