package com.ixvera.component.jservice;

import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.framework.commons.Input;

public interface OnExportAfter {
	/**
	 * @Title: execute
	 * @Description: excel导出的钩子
	 * @param input
	 * @return: void
	 */
	public void execute(Input input, DirInfo dirInfo, int mExportType
			, String userId, String pageStatusKey);
}
