/* Stand-in for the platform's AddIndexBean: the rows of a directory to put in the search index. */
package com.ixvera.bdc.bean;

import java.util.List;
import java.util.Map;

public class AddIndexBean {

	private final String dirId;
	private final List<Map<String, Object>> datas;

	private AddIndexBean(String dirId, List<Map<String, Object>> datas) {
		this.dirId = dirId;
		this.datas = datas;
	}

	public static AddIndexBean create(String dirId, List<Map<String, Object>> datas) {
		return new AddIndexBean(dirId, datas);
	}

	public String getDirId() {
		return dirId;
	}

	public List<Map<String, Object>> getDatas() {
		return datas;
	}
}
