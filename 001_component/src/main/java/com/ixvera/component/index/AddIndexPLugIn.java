/*
 * Plugin step that sends the context's records for the current directory to the BdsClient as an
 * add-or-update index request and keeps the response in the context.
 */
package com.ixvera.component.index;

import com.ixvera.bdc.bean.AddIndexBean;
import com.ixvera.bdc.client.BdsClient;
import com.ixvera.dirPlugIn.api.Plugin;
import com.ixvera.dirPlugIn.api.context.DirInfoPlugInContext;
import com.ixvera.inside.client.holder.JsonBean;

import org.springframework.stereotype.Service;

/**
 * 增加索引钩子
 */
@Service("addIndexPLugIn")
public class AddIndexPLugIn extends Plugin {
	
	private BdsClient bdsClient;
	
	@Override
	public void execute(DirInfoPlugInContext pluginContext) {
		AddIndexBean addIndexBean = AddIndexBean.create(pluginContext.getDirInfo().getDirId(), pluginContext.getDatas());
		JsonBean jsonBean = bdsClient.saveOrUpdate(addIndexBean);
		// Later steps can read this response from the context under the key addIndexResult.
		pluginContext.setParameter("addIndexResult", jsonBean);
	}

	public BdsClient getBdsClient() {
		return bdsClient;
	}
	
	public void setBdsClient(BdsClient bdsClient) {
		this.bdsClient = bdsClient;
	}

}
