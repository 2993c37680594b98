/* Stand-in for the platform's PluginExecuter: runs a directory's plug-in beans of one type, in order. */
package com.ixvera.dirPlugIn.jService;

import java.util.List;

import com.ixvera.dirPlugIn.api.Plugin;
import com.ixvera.dirPlugIn.api.context.DirInfoPlugInContext;
import com.ixvera.dirPlugIn.entity.PluginConfig;
import com.ixvera.dirPlugIn.queryApi.DirPlugInQueryApi;
import com.ixvera.framework.spring.BeanRepository;

public class PluginExecuter {

	private final List<PluginConfig> pluginConfigs;

	private PluginExecuter(List<PluginConfig> pluginConfigs) {
		this.pluginConfigs = pluginConfigs;
	}

	/**
	 * @param pluginType 013108000000 保存前，013108000001 保存后
	 */
	public static PluginExecuter create(String pluginType, DirPlugInQueryApi api, String dirId) {
		return new PluginExecuter(api.getPluginConfigs(dirId, pluginType));
	}

	public void excute(DirInfoPlugInContext context) {
		for (PluginConfig config : pluginConfigs) {
			Plugin plugin = (Plugin) BeanRepository.getBean(config.getBeanId());
			if (plugin != null) {
				plugin.execute(context);
			}
		}
	}
}
