/* Stand-in for the platform's PathUtils: folders under the file root (system property file.root, else the temp folder). */
package com.ixvera.commons.utils;

import java.io.File;

public class PathUtils {

	/** <root>/<name> */
	public static String getRealDirPath(String name) {
		String root = System.getProperty("file.root", System.getProperty("java.io.tmpdir"));
		return new File(root, name).getPath();
	}
}
