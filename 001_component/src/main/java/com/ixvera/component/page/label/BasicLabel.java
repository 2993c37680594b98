/*
 * Declares builders that each turn a directory item into a String, one per kind of form control,
 * leaving the output to the implementation. Most builders also take the current value as a String
 * and a boolean isOnlyInfo flag.
 */
package com.ixvera.component.page.label;

import com.ixvera.dirInfo.entity.AbstractDirItem;

import java.util.Map;

public interface BasicLabel {

	/**
	 * The three search builders take only the item, with no current value and no flag.
	 */
	public String warpSearchDictSelect(AbstractDirItem dirItem);

	public String warpSearchWdate(AbstractDirItem dirItem);

	public String warpSearchNumber(AbstractDirItem dirItem);

	public String warpDictSelect(AbstractDirItem dirItem, String value, boolean isOnlyInfo);

	public String _warpSingleSelect(AbstractDirItem dirItem, String value, boolean isOnlyInfo);

	public String _warpMultipleSelect(AbstractDirItem dirItem, String value, boolean isOnlyInfo);

	/**
	 * The radio and checkbox builders also take an int cellNum alongside the value and flag.
	 */
	public String warpDictRadio(AbstractDirItem dirItem, String value, int cellNum, boolean isOnlyInfo);

	public String warpDictCheckBox(AbstractDirItem dirItem, String value, int cellNum, boolean isOnlyInfo);

	public String warpDictTree(AbstractDirItem dirItem, String value, boolean isOnlyInfo);

	public String warpOrgNameSelect(AbstractDirItem dirItem, String value, boolean isOnlyInfo);

	public String warpFileElement(AbstractDirItem dirItem, String value, boolean isOnlyInfo);

	/**
	 * The file edit and file view builders, and the textarea view builder, take a value but no
	 * isOnlyInfo flag.
	 */
	public String warpFileEditElement(AbstractDirItem dirItem, String value);

	public String warpFileViewElement(AbstractDirItem dirItem, String value);

	public String warpTextareaViewElement(AbstractDirItem dirItem, String value);

	public String warpSingleOrgTree(AbstractDirItem dirItem, String value, boolean isOnlyInfo);

	public String warpMulitOrgTree(AbstractDirItem dirItem, String value, boolean isOnlyInfo);

	public String warpTextAreaElement(AbstractDirItem dirItem, String value, boolean isOnlyInfo);

	public String warpSessionElement(AbstractDirItem dirItem, String value, boolean isOnlyInfo);

	public String warpDateElement(AbstractDirItem dirItem, String value, boolean isOnlyInfo);

	/**
	 * Unlike the other flags, isOnlyInfo here is a boxed Boolean, so callers can also pass null.
	 */
	public String warpNumberElement(AbstractDirItem dirItem, String value, Boolean isOnlyInfo);

	public String warpDefaultElement(AbstractDirItem dirItem, String value, boolean isOnlyInfo);

	/**
	 * Takes the whole data map instead of a single value string, and has no flag.
	 */
	public String warpHiddenElement(AbstractDirItem dirItem, Map<String, Object> data);
	
}
