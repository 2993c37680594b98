/* Stand-in for the platform's DirItemPlugInContext: what an item plug-in reads, and the error message it may set. */
package com.ixvera.dirPlugIn.api.context;

import java.util.Map;

import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;

public class DirItemPlugInContext {

	private AbstractDirInfo dirInfo;
	private AbstractDirItem dirItem;
	/** 整行数据（保存时） */
	private Map<String, Object> data;
	/** 待校验的值（校验时） */
	private Object value;
	/** 校验插件设置的错误信息，空表示通过 */
	private String errorMessage;

	public AbstractDirInfo getDirInfo() {
		return dirInfo;
	}

	public void setDirInfo(AbstractDirInfo dirInfo) {
		this.dirInfo = dirInfo;
	}

	public AbstractDirItem getDirItem() {
		return dirItem;
	}

	public void setDirItem(AbstractDirItem dirItem) {
		this.dirItem = dirItem;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
