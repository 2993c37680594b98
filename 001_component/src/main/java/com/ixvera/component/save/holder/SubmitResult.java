/*
 * Carries the outcome of a submission or import back to the caller: a success flag that starts
 * true until set otherwise, a message, and the inserted and updated record counts, all filled in
 * through plain setters.
 */
package com.ixvera.component.save.holder;

/**
 * 
 * @类描述：数据提交（导入）结果
 */
public class SubmitResult {

	// 是否成功，出错时置为false
	private boolean success = true;
	// 提示信息
	private String message;
	// 新增的记录数
	private int insertCount;
	// 更新的记录数
	private int updateCount;

	// getter & setter

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getInsertCount() {
		return insertCount;
	}

	public void setInsertCount(int insertCount) {
		this.insertCount = insertCount;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}
}
