/* Stand-in for the platform's PluginConfig: a plug-in configuration naming its type and Spring bean, a plain bean. */
package com.ixvera.dirPlugIn.entity;

public class PluginConfig {

	private String id;
	/** 013108000000 保存前，013108000001 保存后，013108000007 不校验此项 */
	private String pluginType;
	private String beanId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPluginType() {
		return pluginType;
	}

	public void setPluginType(String pluginType) {
		this.pluginType = pluginType;
	}

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}
}
