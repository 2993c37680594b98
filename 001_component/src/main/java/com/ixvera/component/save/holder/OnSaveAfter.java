package com.ixvera.component.save.holder;

import com.ixvera.framework.commons.Input;

/**
 * 保存后执行事件
 *
 */
public interface OnSaveAfter {
	/**
	 * 
	 * @param input  保存时回传参数
	 * @param total  本次操作数据总数
	 */
	public void  execute(Input input,int total);
}
