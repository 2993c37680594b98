/*
 * Per-item hooks: one returns a LabelBean, and two build edit and view Strings from an item plus a
 * data map.
 */
package com.ixvera.component.page.label;

import com.ixvera.dirInfo.entity.AbstractDirItem;

import java.util.Map;

public interface CustomLabel {

	public LabelBean getIndexLabel(AbstractDirItem item);
	
	public String getEditLabel(AbstractDirItem item, Map<String, Object> data);
	
	public String getViewLabel(AbstractDirItem item, Map<String, Object> data);
}
