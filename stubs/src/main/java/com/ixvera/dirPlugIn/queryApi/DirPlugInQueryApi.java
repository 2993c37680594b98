/* Stand-in for the platform's DirPlugInQueryApi (bean "dirPlugInQueryApi"): directory plug-in configurations held in memory. */
package com.ixvera.dirPlugIn.queryApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ixvera.dirPlugIn.entity.PluginConfig;

public class DirPlugInQueryApi {

	/** dirId -> 按配置顺序的插件 */
	private final Map<String, List<PluginConfig>> configs = new HashMap<String, List<PluginConfig>>();

	/** 目录上某类型的插件，按配置顺序 */
	public List<PluginConfig> getPluginConfigs(String dirId, String pluginType) {
		List<PluginConfig> result = new ArrayList<PluginConfig>();
		List<PluginConfig> dirConfigs = configs.get(dirId);
		if (dirConfigs != null) {
			for (PluginConfig config : dirConfigs) {
				if (pluginType != null && pluginType.equals(config.getPluginType())) {
					result.add(config);
				}
			}
		}
		return result;
	}

	public void addPluginConfig(String dirId, PluginConfig pluginConfig) {
		List<PluginConfig> dirConfigs = configs.get(dirId);
		if (dirConfigs == null) {
			dirConfigs = new ArrayList<PluginConfig>();
			configs.put(dirId, dirConfigs);
		}
		dirConfigs.add(pluginConfig);
	}
}
