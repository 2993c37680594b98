/* Stand-in for the platform's ZygxEnums: what to load with a directory (only dirItems is used). */
package com.ixvera.dirInfo.enums;

public enum ZygxEnums {
	/** 连同信息项一起加载 */
	dirItems
}
