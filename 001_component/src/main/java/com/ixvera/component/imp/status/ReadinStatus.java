/*
 * Holds the progress of one data import: the key it is tracked under, finished and error flags, an
 * error message, and rows read so far against the total. It is Serializable because
 * ReadinStatusAssist stores instances in a cache hash, and every field except the key starts
 * non-null.
 */
package com.ixvera.component.imp.status;

import java.io.Serializable;
import java.util.Date;

public class ReadinStatus implements Serializable {
	private static final long serialVersionUID = 7588204660668928767L;

	private String importKey;// 数据导入唯一标识Key
	
	private boolean importFinished = false;
	
	private boolean importError = false;
	
	private String importErrorInfo = "";

	private Integer importDataCount = 0;
	
	private Integer importDataTotal = 0;
	
	/**
	 * Set once when the object is built and has no setter, so it records when this status was
	 * first created.
	 */
	private Date impTime = new Date();

	public boolean isImportFinished() {
		return importFinished;
	}

	public void setImportFinished(boolean importFinished) {
		this.importFinished = importFinished;
	}

	public boolean isImportError() {
		return importError;
	}

	public void setImportError(boolean importError) {
		this.importError = importError;
	}

	public String getImportErrorInfo() {
		return importErrorInfo;
	}

	public void setImportErrorInfo(String importErrorInfo) {
		this.importErrorInfo = importErrorInfo;
	}

	public Integer getImportDataCount() {
		return importDataCount;
	}

	public void setImportDataCount(Integer importDataCount) {
		this.importDataCount = importDataCount;
	}

	public Integer getImportDataTotal() {
		return importDataTotal;
	}

	public void setImportDataTotal(Integer importDataTotal) {
		this.importDataTotal = importDataTotal;
	}

	public String getImportKey() {
		return importKey;
	}

	public void setImportKey(String importKey) {
		this.importKey = importKey;
	}

	public Date getImpTime() {
		return impTime;
	}
}
