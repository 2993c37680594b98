/*
 * Base for result sets that hand out rows one Product batch at a time, with subclasses filling
 * each batch in doNext. One LimitImpl, starting at page 0, is shared by every Product created
 * here. next advances it after each fill, and hasNext stops once the pages run out or while no
 * positive total is set.
 */
package com.ixvera.component.query.jdbc;

import com.ixvera.framework.commons.limit.Limit;
import com.ixvera.framework.commons.limit.LimitImpl;

public abstract class AbstractProductResultSet implements ProductResultSet {

	protected Product current;
	protected LimitImpl limit;

	public AbstractProductResultSet(int pageSize) {
		limit = new LimitImpl(0, pageSize);
	}

	private int productNum = 0;

	protected Product newProduct() {
		Product newProduct = new Product();
		newProduct.setLimit(limit);
		current = newProduct;
		// Counts every product made here, including one made lazily by current().
		productNum++;
		return newProduct;
	}

	/**
	 * 
	 * @see ProductResultSet#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public Product current() {
		if (current == null) {
			current = newProduct();
		}
		return current;
	}

	/**
	 * 	
	 * 在取得总数之前始终返回false
	 * @return 是否有下一批
	 */
	@Override
	public boolean hasNext() {
		if(limit.getTotalResults()<=0){
			return false;
		}
		if(limit.getCurPage()>limit.getTotalPage()){
			return false;
		}
		return true;
	}

	@Override
	public final Product next() {
		if (!hasNext()) {
			throw new RuntimeException("No Product");
		}
		current = newProduct();
		try {
			doNext(current);
		} catch (Exception e) {
			// Checked failures from doNext are rethrown unchecked, and the page is then not
			// advanced.
			throw new RuntimeException(e);
		}
		limit.setCurPage(limit.getCurPage() + 1);
		return current;
	}

	@Override
	public int size() {
		return limit.getTotalPage();
	}

	/**
	 * 将下一批数据填充到给定的批次中
	 * 
	 * @param p
	 *            待填充的批次
	 */
	protected abstract void doNext(Product p) throws Exception;

	public Limit getLimit() {
		return limit;
	}

	@Override
	public void close() {

	}

	public int getProductNum() {
		return productNum;
	}

}
