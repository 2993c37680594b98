/*
 * Accumulates the counts for one save batch: the total is fixed when the object is built, and the
 * three add methods grow the inserted, updated and successful counts, each starting at zero.
 */
package com.ixvera.component.save.holder;

/**
 * 
 * @类描述：数据保存结果（新增、更新及成功处理的记录数）
 */
public class SaveResult {

	// 提交的总记录数
	private int total;
	// 新增的记录数
	private int saveCount;
	// 更新的记录数
	private int updateCount;
	// 成功处理的记录数
	private int successCount;

	public SaveResult(int total) {
		this.total = total;
	}

	public void addSaveCount(int count) {
		this.saveCount += count;
	}

	public void addUpdateCount(int count) {
		this.updateCount += count;
	}

	public void addSuccessCount(int count) {
		this.successCount += count;
	}

	// getter & setter

	public int getTotal() {
		return total;
	}

	public int getSaveCount() {
		return saveCount;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public int getSuccessCount() {
		return successCount;
	}

	/**
	 * Unlike addSuccessCount, this overwrites the running figure, so a later add continues from
	 * the new value.
	 */
	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}
}
