/*
 * Holds one batch of row maps together with the paging Limit it belongs to, which toString reads
 * to describe the batch's place in the full result.
 */
package com.ixvera.component.query.jdbc;

import com.ixvera.framework.commons.limit.Limit;
import com.ixvera.framework.commons.limit.LimitImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 表示一个批量集合，用于分页抽取
 */
public class Product {
	/**
	 * 创建一个空批次
	 * 
	 * @return
	 */
	public static Product newEmptyProduct() {
		Product product = new Product();
		// An empty batch gets its own limit at page 0, so toString has one to read.
		product.setLimit(new LimitImpl(0, 1000));// always set default pageSize
													// 1000
		return product;
	}

	/**
	 * Starts empty so addData works without setDataList; setDataList may replace it, and
	 * getDataSize counts null as 0.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private Limit limit;

	public void addData(Map<String, Object> data) {
		dataList.add(data);
	}

	/**
	 * 返回批量抽到的数据
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getDataList() {
		return dataList;
	}

	public int getDataSize() {
		return dataList != null ? dataList.size() : 0;
	}

	public void setDataList(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
	}

	/**
	 * @param limit
	 *            The limit to set.
	 */
	public void setLimit(Limit limit) {
		// One limit may be shared across batches, so toString shows its state when called, not
		// when the batch was filled.
		this.limit = limit;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("数据:{");
		sb.append("总数据:").append(limit.getTotalResults()).append(",");
		sb.append("本次").append(getDataList().size()).append("条,");
		sb.append("第").append(limit.getCurPage()).append("/")
				.append(limit.getTotalPage()).append("页,");
		sb.append(limit.getFirstResult()).append("-").append(
				limit.getLastResult());
		sb.append("}");
		sb.append("]");
		return sb.toString();
	}

}
