/*
 * Serializable progress record for one export, found by its key: finished, canceled and error
 * flags, an error message, and a processed count against a total. Nothing ties the flags together;
 * callers set them one at a time, and the defaults describe a fresh export that has done no work
 * yet.
 */
package com.ixvera.component.export.status;

import java.io.Serializable;

/**
 * 导出状态
 */
public class ExportStatus implements Serializable{

	/**
	 * Fixed serialVersionUID, so stored serialized instances still match this class as long as
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 7931978197185217925L;
	
	/**
	 * No default, so it stays null until a key is set.
	 */
	private String exportKey;
	private boolean exportFinished=false;
	private boolean exportCanceled=false;
	private boolean exportError = false;
	/**
	 * An empty message and zero counts make a new status read as 0 of 0 with no error, though the
	 * setters accept null for any of them.
	 */
	private String exportErrorInfo = "";
	private Integer exportDataCount = 0;
	private Integer exportDataTotal = 0;
	
	
	public boolean isExportFinished() {
		return exportFinished;
	}
	public void setExportFinished(boolean exportFinished) {
		this.exportFinished = exportFinished;
	}
	public boolean isExportCanceled() {
		return exportCanceled;
	}
	public void setExportCanceled(boolean exportCanceled) {
		this.exportCanceled = exportCanceled;
	}
	public boolean isExportError() {
		return exportError;
	}
	public void setExportError(boolean exportError) {
		this.exportError = exportError;
	}
	public String getExportErrorInfo() {
		return exportErrorInfo;
	}
	public void setExportErrorInfo(String exportErrorInfo) {
		this.exportErrorInfo = exportErrorInfo;
	}
	public Integer getExportDataCount() {
		return exportDataCount;
	}
	public void setExportDataCount(Integer exportDataCount) {
		this.exportDataCount = exportDataCount;
	}
	public Integer getExportDataTotal() {
		return exportDataTotal;
	}
	public void setExportDataTotal(Integer exportDataTotal) {
		this.exportDataTotal = exportDataTotal;
	}
	public String getExportKey() {
		return exportKey;
	}
	public void setExportKey(String exportKey) {
		this.exportKey = exportKey;
	}
}
