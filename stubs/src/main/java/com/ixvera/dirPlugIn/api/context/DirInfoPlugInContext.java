/* Stand-in for the platform's DirInfoPlugInContext: what a directory plug-in reads, a plain bean with a parameter map. */
package com.ixvera.dirPlugIn.api.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.framework.commons.Input;

public class DirInfoPlugInContext {

	private AbstractDirInfo dirInfo;
	private List<Map<String, Object>> datas;
	private Input input;
	private PlugInEnums plugInEnum;
	private UserInfo userInfo;
	/** 插件之间、插件与调用方之间传递的结果 */
	private Map<String, Object> parameters = new HashMap<String, Object>();

	/** 单条保存时放入数据 */
	public void addDataMap(Map<String, Object> dataMap) {
		if (datas == null) {
			datas = new ArrayList<Map<String, Object>>();
		}
		datas.add(dataMap);
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public AbstractDirInfo getDirInfo() {
		return dirInfo;
	}

	public void setDirInfo(AbstractDirInfo dirInfo) {
		this.dirInfo = dirInfo;
	}

	public List<Map<String, Object>> getDatas() {
		return datas;
	}

	public void setDatas(List<Map<String, Object>> datas) {
		this.datas = datas;
	}

	public Input getInput() {
		return input;
	}

	public void setInput(Input input) {
		this.input = input;
	}

	public PlugInEnums getPlugInEnum() {
		return plugInEnum;
	}

	public void setPlugInEnum(PlugInEnums plugInEnum) {
		this.plugInEnum = plugInEnum;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
