/*
 * Keeps ExportStatus records in one cache hash named by cacheKey, one entry per export key, with
 * static steps for an export's life: set the total, update the count, cancel, check for a cancel,
 * report an error, finish and remove. Every updater fetches through getExportStatus, which creates
 * and stores a missing entry, then changes fields and writes the whole object back with putHash so
 * the cached entry holds the change.
 */
package com.ixvera.component.export.status;

import com.ixvera.framework.cache.utils.CacheUtils;
import com.ixvera.framework.codec.UUID;
import com.ixvera.framework.utils.StringUtils;

public class ExportStatusAssist {

	private static final String cacheKey =  "exportStatusCache";
	
	/**
	 * Unlike getExportStatus, this returns null for an unknown key and creates nothing.
	 */
	public static ExportStatus getExistExportStatus(String exportKey) {
		ExportStatus exportStatus =null;
		Object status = CacheUtils.getHash(cacheKey, exportKey);
		if(status != null) {
			exportStatus = (ExportStatus) status;
		}
		return exportStatus;
	}
	
	/**
	 * 获取导出状态
	 * @param exportKey
	 * @return
	 */
	public static ExportStatus getExportStatus(String exportKey) {
		// A blank key is replaced by a new random key, so a fresh entry is made that callers can
		// reach only through getExportKey on the result.
		if(StringUtils.isBlank(exportKey)) {
			exportKey = UUID.randomUUID();
		}
		ExportStatus exportStatus = null;
		Object status = CacheUtils.getHash(cacheKey, exportKey);
		if(status==null) {
			exportStatus = new ExportStatus();
			exportStatus.setExportKey(exportKey);
			// The new entry is stored at once, so later lookups by this key find it before any
			// update.
			CacheUtils.putHash(cacheKey, exportKey, exportStatus);
		}else {
			exportStatus = (ExportStatus) status;
		}
		return exportStatus;
	}
	
	/**
	 * 删除导出状态
	 * @param exportKey
	 */
	public static void removeExportStatus(String exportKey) {
		if(StringUtils.isNotBlank(exportKey)) {
			CacheUtils.removeHash(cacheKey, exportKey);
		}
	}
	
	/**
	 * 导出错误
	 * @param exportKey 
	 * @param msg 错误消息
	 */
	public static void exportError(String exportKey,String msg) {
		ExportStatus exportStatus = getExportStatus(exportKey);
		exportStatus.setExportError(true);
		exportStatus.setExportErrorInfo(msg);
		exportStatus.setExportFinished(true);
		// The write uses the returned object's key rather than the argument, because a blank
		// argument was swapped for a random key.
		CacheUtils.putHash(cacheKey, exportStatus.getExportKey(), exportStatus);
	}
	
	/**
	 * 设置导出的总数
	 * @param exportKey
	 * @param totalCount
	 */
	public static void setInitExportNum(String exportKey, Integer totalCount) {
		ExportStatus exportStatus = getExportStatus(exportKey);
		exportStatus.setExportDataTotal(totalCount);
		// Resets the count as well, so a total of 500 reads 0 of 500 even if an earlier run under
		// this key left a count.
		exportStatus.setExportDataCount(0);
		CacheUtils.putHash(cacheKey, exportStatus.getExportKey(), exportStatus);
	}
	
	/**
	 * 设置导出数量
	 * @param exportKey
	 * @param dataCount
	 */
	public static void setDataExportNum(String exportKey, Integer dataCount) {
		ExportStatus exportStatus = getExportStatus(exportKey);
		// Sets an absolute count, not an increment: calling with 120 and then 80 leaves 80.
		exportStatus.setExportDataCount(dataCount);
		CacheUtils.putHash(cacheKey, exportStatus.getExportKey(), exportStatus);
	}

	/**
	 * 判断导出是否被取消
	 * @param exportKey
	 * @return
	 */
	public static boolean isCancelExport(String exportKey) {
		// An unknown key gets a new entry whose canceled flag is false, so the check returns false
		// and leaves that entry cached.
		ExportStatus exportStatus = getExportStatus(exportKey);
		return exportStatus.isExportCanceled();
	}

	/**
	 * 取消导出
	 * @param exportKey
	 */
	public static void canelExport(String exportKey) {
		ExportStatus exportStatus = getExportStatus(exportKey);
		// Only sets the flag and does not mark the export finished; the running export stops only
		// if it checks isCancelExport.
		exportStatus.setExportCanceled(true);
		CacheUtils.putHash(cacheKey, exportStatus.getExportKey(), exportStatus);
	}

	/**
	 * 完成导出
	 * @param exportKey
	 */
	public static void finishExport(String exportKey) {
		ExportStatus exportStatus = getExportStatus(exportKey);
		// Count and total stay as they were, and the entry remains until removeExportStatus is
		// called.
		exportStatus.setExportFinished(true);
		CacheUtils.putHash(cacheKey, exportStatus.getExportKey(), exportStatus);
	}
	
	
}
