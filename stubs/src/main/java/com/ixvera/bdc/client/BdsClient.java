/* Stand-in for the platform's BdsClient (bean "bdsClient"): the search-index server's client, documents kept in memory. */
package com.ixvera.bdc.client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ixvera.bdc.bean.AddIndexBean;
import com.ixvera.inside.client.holder.JsonBean;

public class BdsClient {

	/** dirId -> (数据ID -> 文档) */
	private final Map<String, Map<String, Map<String, Object>>> documents = new HashMap<String, Map<String, Map<String, Object>>>();

	/** 按数据ID新增或替换文档；count 为本次收到的文档数 */
	public synchronized JsonBean saveOrUpdate(AddIndexBean addIndexBean) {
		Map<String, Map<String, Object>> dirDocuments = documents.get(addIndexBean.getDirId());
		if (dirDocuments == null) {
			dirDocuments = new LinkedHashMap<String, Map<String, Object>>();
			documents.put(addIndexBean.getDirId(), dirDocuments);
		}
		int count = 0;
		if (addIndexBean.getDatas() != null) {
			for (Map<String, Object> data : addIndexBean.getDatas()) {
				dirDocuments.put((String) data.get("ID"), new LinkedHashMap<String, Object>(data));
				count++;
			}
		}
		JsonBean jsonBean = new JsonBean();
		jsonBean.setSuccess(true);
		jsonBean.setMessage("已索引 " + count + " 条");
		jsonBean.setCount(count);
		return jsonBean;
	}

	/** 某目录已索引的文档（数据ID -> 文档），没有时为空 */
	public synchronized Map<String, Map<String, Object>> getDocuments(String dirId) {
		Map<String, Map<String, Object>> dirDocuments = documents.get(dirId);
		return dirDocuments == null ? new LinkedHashMap<String, Map<String, Object>>() : new LinkedHashMap<String, Map<String, Object>>(dirDocuments);
	}
}
