/* Stand-in for the platform's DirItemHandlePluginExecuter: runs the plug-in beans bound to an item, in order. */
package com.ixvera.dirPlugIn.jService;

import java.util.List;

import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirPlugIn.api.Plugin;
import com.ixvera.dirPlugIn.api.context.DirItemPlugInContext;
import com.ixvera.dirPlugIn.entity.PluginDirItem;
import com.ixvera.dirPlugIn.queryApi.DirItemPlugInQueryApi;
import com.ixvera.framework.spring.BeanRepository;

public class DirItemHandlePluginExecuter {

	private final List<PluginDirItem> pluginDirItems;

	private DirItemHandlePluginExecuter(List<PluginDirItem> pluginDirItems) {
		this.pluginDirItems = pluginDirItems;
	}

	public static DirItemHandlePluginExecuter create(DirItemPlugInQueryApi api, String dirId) {
		return new DirItemHandlePluginExecuter(api.getPluginDirItems(dirId));
	}

	public void excute(DirItemPlugInContext context, AbstractDirItem dirItem) {
		for (PluginDirItem pluginDirItem : pluginDirItems) {
			if (pluginDirItem.getItemId() != null && pluginDirItem.getItemId().equals(dirItem.getId())) {
				Plugin plugin = (Plugin) BeanRepository.getBean(pluginDirItem.getPluginConfig().getBeanId());
				if (plugin != null) {
					plugin.execute(context);
				}
			}
		}
	}
}
