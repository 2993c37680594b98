/*
 * Static helpers that keep import progress objects in one shared cache hash, with one entry per
 * import key. Each writer fetches or creates the entry through getReadinStatus, changes fields,
 * then puts it back under the same key. getExistReadinStatus finds nothing until some writer has
 * created the entry.
 */
package com.ixvera.component.imp.status;

import com.ixvera.framework.cache.utils.CacheUtils;

public class ReadinStatusAssist {
	private static String cacheKey = "importStatusCache";

	/**
	 * Returns null when no status exists for the key, unlike getReadinStatus, which creates one.
	 */
	public static ReadinStatus getExistReadinStatus(String importKey) {

		ReadinStatus readinStatus = null;

		Object status = CacheUtils.getHash(cacheKey, importKey);
		if (status != null) {
			readinStatus = (ReadinStatus) status;
		}

		return readinStatus;
	}
	
	public static ReadinStatus getReadinStatus(String importKey) {

		ReadinStatus readinStatus = null;

		Object status = CacheUtils.getHash(cacheKey, importKey);
		// A missing entry is created and cached at once, so later calls for the key reuse it.
		if (status == null) {
			readinStatus = new ReadinStatus();
			readinStatus.setImportKey(importKey);
			CacheUtils.putHash(cacheKey, importKey, readinStatus);

		} else {
			readinStatus = (ReadinStatus) status;
		}

		return readinStatus;
	}
	
	public static void removeReadinStatus(String importKey) {
		CacheUtils.removeHash(cacheKey, importKey);
	}

	// 上传文件失败，记录失败信息
	public static void isImportError(String importKey, String msg) {

		ReadinStatus importStatus = getReadinStatus(importKey);

		importStatus.setImportError(true);
		importStatus.setImportErrorInfo(msg);
		// Marking an error as finished lets the finished flag alone signal the end, whether the
		// import failed or succeeded.
		importStatus.setImportFinished(true);

		CacheUtils.putHash(cacheKey, importStatus.getImportKey(), importStatus);
	}

	// 初始化导入数据总数(excel里总条齐)
	public static void setInitImportNum(String importKey, Integer totalCount) {

		ReadinStatus importStatus = getReadinStatus(importKey);

		importStatus.setImportDataTotal(totalCount);
		// Resets the running count to zero, so calling this again restarts progress at 0 of the
		// new total.
		importStatus.setImportDataCount(0);

		CacheUtils.putHash(cacheKey, importStatus.getImportKey(), importStatus);
	}

	// 记录当前读入数据数量
	public static void setDataImportNum(String importKey, Integer dataCount) {

		ReadinStatus importStatus = getReadinStatus(importKey);
		importStatus.setImportDataCount(dataCount);

		CacheUtils.putHash(cacheKey, importStatus.getImportKey(), importStatus);
	}

	// 修改状态
	public static void finishImport(String importKey) {
		
		ReadinStatus importStatus = getReadinStatus(importKey);

		importStatus.setImportFinished(true);
		CacheUtils.putHash(cacheKey, importStatus.getImportKey(), importStatus);
	}
}
