/* Stand-in for the platform's PluginDirItem: a plug-in configuration bound to one item of a directory, a plain bean. */
package com.ixvera.dirPlugIn.entity;

public class PluginDirItem {

	private String dirId;
	private String itemId;
	private PluginConfig pluginConfig;

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public PluginConfig getPluginConfig() {
		return pluginConfig;
	}

	public void setPluginConfig(PluginConfig pluginConfig) {
		this.pluginConfig = pluginConfig;
	}
}
