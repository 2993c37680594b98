/* Stand-in for the platform's Plugin: base of the directory and item plug-ins, which are Spring beans. */
package com.ixvera.dirPlugIn.api;

import com.ixvera.dirPlugIn.api.context.DirInfoPlugInContext;
import com.ixvera.dirPlugIn.api.context.DirItemPlugInContext;

public abstract class Plugin {

	/** 目录级插件（保存前、保存后） */
	public abstract void execute(DirInfoPlugInContext context);

	/** 目录项插件（处理、校验）；默认不做事 */
	public void execute(DirItemPlugInContext context) {
	}
}
