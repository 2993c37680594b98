/* Stand-in for the platform's PluginConfigQueryApi (bean "pluginConfigQueryApi"): plug-in configurations by id, in memory. */
package com.ixvera.dirPlugIn.queryApi;

import java.util.HashMap;
import java.util.Map;

import com.ixvera.dirPlugIn.entity.PluginConfig;

public class PluginConfigQueryApi {

	private final Map<String, PluginConfig> configs = new HashMap<String, PluginConfig>();

	/** null when there is no such configuration */
	public PluginConfig getPluginConfig(String id) {
		return configs.get(id);
	}

	public void addPluginConfig(PluginConfig pluginConfig) {
		configs.put(pluginConfig.getId(), pluginConfig);
	}
}
