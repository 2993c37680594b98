/*
 * Builds zip output streams for directory exports, each opened with a text entry whose notice is
 * picked by the directory's code, and closes them quietly. The notice texts live in one static map
 * that all callers share. It is filled once, on first use, under the class lock.
 */
package com.ixvera.component.export.utils;

import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.framework.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class ZipOutUtils {

	private static Map<String, String> remarkTxtMap = null;

	private static final String defualtCode = "defualtCode";

	/**
	 * The notice entry is left open, so the caller must put its next entry or close the stream. On
	 * any failure the stream is closed and the cause rethrown unchecked, so callers get either a
	 * written stream or an exception.
	 */
	public static ZipOutputStream createZipOut(AbstractDirInfo dirInfo, File backupFile) {
		ZipOutputStream zipOut = null;
		try {
			if (!backupFile.getParentFile().exists())
				backupFile.getParentFile().mkdirs();
			zipOut = new ZipOutputStream(backupFile);
			zipOut.setEncoding("gbk");
			zipOut.setUseLanguageEncodingFlag(true);
			zipOut.putNextEntry(new ZipEntry(new String("资源使用说明.txt".getBytes())));
			zipOut.write(getRemarkTxt(dirInfo.getDirCode()).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			close(zipOut);
			throw new RuntimeException(e);
		}
		return zipOut;
	}

	/**
	 * 关闭尚未关闭的压缩输出流（取消或出错时）
	 */
	public static void close(ZipOutputStream zipOut) {
		// A null stream is ignored, so callers can pass a stream that was never opened or was
		// already handed off.
		if (zipOut != null) {
			try {
				zipOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String getRemarkTxt(String index) {
		// The class lock keeps concurrent first calls from building the map twice. A code that is
		// missing or maps to blank text gets the defualtCode notice.
		synchronized (ZipOutUtils.class) {
			if (remarkTxtMap == null) {
				remarkTxtMap = new HashMap<String, String>();
				remarkTxtMap.put("29H050-50AA001", "　　本份数据文件是工商登记业务系统在上一日产生的工商户信息，请按各自的管理职能，对属于本单位、本行业服务和监管的对象，加强跟踪服务和管理。此数据信息只作为提醒参考之用，不得对外发布或作其他非业务使用。数据项目信息解释由市工商管理局负责。");
				remarkTxtMap.put(defualtCode, "　　此信息资源仅供政府部门内部办公使用，不能用于其他非政府办公用途，下载人具有对信息资源的保密责任！");
			}
			String remarkTxt = remarkTxtMap.get(index);
			return StringUtils.isBlank(remarkTxt) ? remarkTxtMap.get(defualtCode) : remarkTxt;
		}
	}
}
