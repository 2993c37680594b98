/* Stand-in for the platform's DirItemPlugInQueryApi (bean "dirItemPlugInQueryApi"): item plug-in bindings held in memory. */
package com.ixvera.dirPlugIn.queryApi;

import java.util.ArrayList;
import java.util.List;

import com.ixvera.dirPlugIn.entity.PluginDirItem;

public class DirItemPlugInQueryApi {

	private final List<PluginDirItem> pluginDirItems = new ArrayList<PluginDirItem>();

	/** 目录各项绑定的插件，按绑定顺序 */
	public List<PluginDirItem> getPluginDirItems(String dirId) {
		List<PluginDirItem> result = new ArrayList<PluginDirItem>();
		for (PluginDirItem pluginDirItem : pluginDirItems) {
			if (dirId != null && dirId.equals(pluginDirItem.getDirId())) {
				result.add(pluginDirItem);
			}
		}
		return result;
	}

	public void addPluginDirItem(PluginDirItem pluginDirItem) {
		pluginDirItems.add(pluginDirItem);
	}
}
