/*
 * Classifies a directory item's value source as one of four select or grid kinds by comparing its
 * source type with ZygxDictionary constants. Each static check works on its own and needs both the
 * source type and the code set to be non-blank, so an item without a code set never counts as any
 * kind, whatever its source type.
 */
package com.ixvera.component.page.label;

import com.ixvera.component.ZygxDictionary;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.framework.utils.StringUtils;

public class ParseDirItemSource {

	/**
	 * 判断是否是字典单选值
	 * 
	 * @param dirItem 目录单个项
	 * @return 判断结果
	 */
	public static boolean isSingleSelect(AbstractDirItem dirItem) {
		// A null dirItem makes this getter call throw NullPointerException, as in the other three
		// checks.
		String sourceType = dirItem.getSourceType();
		String codeSet = dirItem.getCodeSet();
		boolean isSingleSelect = false;
		// A blank code set gives false even when the source type equals the single-select
		// constant.
		if (StringUtils.isNotBlank(sourceType) && StringUtils.isNotBlank(codeSet)
				&& ZygxDictionary.数据来源_单选下拉搜索.equals(sourceType)) {
			isSingleSelect = true;
		}
		return isSingleSelect;
	}

	/**
	 * 判断是否是字典多选值
	 * 
	 * @param dirItem 目录单个项
	 * @return 判断结果
	 */
	public static boolean isMultipleSelect(AbstractDirItem dirItem) {
		String sourceType = dirItem.getSourceType();
		String codeSet = dirItem.getCodeSet();
		boolean isMultipleSelect = false;
		// Same rule as the single-select check, compared against the multiple-select constant
		// instead.
		if (StringUtils.isNotBlank(sourceType) && StringUtils.isNotBlank(codeSet)
				&& ZygxDictionary.数据来源_多选下拉搜索.equals(sourceType)) {
			isMultipleSelect = true;
		}
		return isMultipleSelect;
	}

	/**
	 * 判断是否是单表单选值
	 * 
	 * @param dirItem 目录单个项
	 * @return 判断结果
	 */
	public static boolean isSingleGrid(AbstractDirItem dirItem) {
		String sourceType = dirItem.getSourceType();
		String codeSet = dirItem.getCodeSet();
		boolean isSingleGrid = false;
		// The grid checks differ from the select checks only in the constant compared.
		if (StringUtils.isNotBlank(sourceType) && StringUtils.isNotBlank(codeSet)
				&& ZygxDictionary.数据来源_单选列表搜索.equals(sourceType)) {
			isSingleGrid = true;
		}
		return isSingleGrid;
	}

	/**
	 * 判断是否是单表多选值
	 * 
	 * @param dirItem 目录单个项
	 * @return 判断结果
	 */
	public static boolean isMultipleGrid(AbstractDirItem dirItem) {
		String sourceType = dirItem.getSourceType();
		String codeSet = dirItem.getCodeSet();
		boolean isMultipleGrid = false;
		// The code set is required here too, although only the source type picks the kind.
		if (StringUtils.isNotBlank(sourceType) && StringUtils.isNotBlank(codeSet) && ZygxDictionary.数据来源_多选列表搜索.equals(sourceType)) {
			isMultipleGrid = true;
		}
		return isMultipleGrid;
	}
}
