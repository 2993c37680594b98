/* Stand-in for the platform's PlugInEnums: the kind of save a directory plug-in runs for. */
package com.ixvera.dirPlugIn.api.context;

public enum PlugInEnums {
	save, update, saveOrUpdate
}
