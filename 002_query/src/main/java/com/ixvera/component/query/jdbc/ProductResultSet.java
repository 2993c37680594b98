package com.ixvera.component.query.jdbc;

public interface ProductResultSet {

	
	/**
	 * 数据总数 
	 */
	int total();
	
	/**
	 * 关闭相关资源
	 */
	void close();
	
	/**
	 * 当前批次
	 */
	Product current();

	/**
	 * 是否还有
	 */
	boolean hasNext();

	/**
	 * 是否为空
	 * @return
	 */
	boolean isEmpty();

	/**
	 * 下一个
	 */
	Product next();

	/**
	 * 批次数
	 */
	int size();
}
