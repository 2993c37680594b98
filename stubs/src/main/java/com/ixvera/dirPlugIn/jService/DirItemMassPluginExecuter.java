/* Stand-in for the platform's DirItemMassPluginExecuter: runs an item's validation plug-ins until one reports an error. */
package com.ixvera.dirPlugIn.jService;

import com.ixvera.dirPlugIn.api.Plugin;
import com.ixvera.dirPlugIn.api.context.DirItemPlugInContext;
import com.ixvera.dirPlugIn.entity.PluginConfig;
import com.ixvera.dirPlugIn.queryApi.PluginConfigQueryApi;
import com.ixvera.framework.spring.BeanRepository;

public class DirItemMassPluginExecuter {

	private final PluginConfigQueryApi api;
	private final String validateRule;

	private DirItemMassPluginExecuter(PluginConfigQueryApi api, String validateRule) {
		this.api = api;
		this.validateRule = validateRule;
	}

	/**
	 * @param validateRule 逗号分隔的插件配置ID
	 */
	public static DirItemMassPluginExecuter create(PluginConfigQueryApi api, String validateRule) {
		return new DirItemMassPluginExecuter(api, validateRule);
	}

	public void excute(DirItemPlugInContext context) {
		for (String configId : validateRule.split(",")) {
			PluginConfig config = api.getPluginConfig(configId.trim());
			if (config == null) {
				continue;
			}
			Plugin plugin = (Plugin) BeanRepository.getBean(config.getBeanId());
			if (plugin != null) {
				plugin.execute(context);
			}
			String errorMessage = context.getErrorMessage();
			if (errorMessage != null && errorMessage.trim().length() > 0) {
				return;
			}
		}
	}
}
