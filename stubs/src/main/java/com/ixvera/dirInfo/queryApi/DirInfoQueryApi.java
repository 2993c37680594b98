/* Stand-in for the platform's DirInfoQueryApi: the directories the platform holds, kept in memory by ID. */
package com.ixvera.dirInfo.queryApi;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ixvera.dirInfo.entity.DirInfo;

public class DirInfoQueryApi {

	private final Map<String, DirInfo> dirInfos = new LinkedHashMap<String, DirInfo>();

	public void addDirInfo(DirInfo dirInfo) {
		dirInfos.put(dirInfo.getId(), dirInfo);
	}

	public DirInfo getDirInfoById(String id) {
		return dirInfos.get(id);
	}

	/** 按目录编号查找；信息项总是一起给出，loads 不影响结果 */
	public DirInfo getDirInfoByCode(String dirCode, Enum<?>... loads) {
		for (DirInfo dirInfo : dirInfos.values()) {
			if (dirCode != null && dirCode.equals(dirInfo.getDirCode())) {
				return dirInfo;
			}
		}
		return null;
	}
}
