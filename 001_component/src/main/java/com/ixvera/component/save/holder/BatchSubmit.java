/*
 * Iterates rows in groups: call hasNext, take each group with next, then call close.
 */
package com.ixvera.component.save.holder;

import java.util.List;
import java.util.Map;

public interface BatchSubmit {
	/**
	 * 获取总数
	 */
	public int getTotal();
	
	/**
	 * 是否还有下一组
	 */
	public boolean hasNext();
	
	/**
	 * 获取下一组list
	 */
	public List<Map<String, Object>> next();
	
	/**
	 * 关闭
	 */
	public void close();
}
