/*
 * Exports a directory's query results as XML files in one zip, reading the batch query a page at a
 * time. Each row is formatted and its codes translated before it is added to the current XML
 * document. Progress, errors, cancellation and completion are reported through ExportStatusAssist
 * under exportKey. After every newPageNum pages, the document is written to the zip and a new
 * entry begins. Both the batch query and the zip are closed in finally on every path.
 */
package com.ixvera.component.export.xml;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.commons.wps.xml.XmlConverUtil;
import com.ixvera.component.export.ExportData;
import com.ixvera.component.export.status.ExportStatusAssist;
import com.ixvera.component.export.utils.ZipOutUtils;
import com.ixvera.component.query.BatchQuery;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.dirInfo.holder.DirItemHolder;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.dom4j.Document;
import org.springframework.stereotype.Service;

@Service("xmlExportData")
public class XmlExportData extends ExportData {

	@Override
	public void export(DirInfo dirInfo, BatchQuery batchQuery, UserInfo userInfo, String filePath, String exportKey, boolean isDataAuth) {
		ZipOutputStream zipOut = null;
		try {
			TreeSet<AbstractDirItem> authItems = DirItemHolder.getSortDirItem(dirInfo.getAbstractDirItems());
			// Stops before any query or zip is created when the directory has no sortable items.
			if (authItems == null || authItems.size() == 0) {
				ExportStatusAssist.exportError(exportKey, "目录没有可以导出的目录项!");
				return;
			}
			batchQuery.getDataQuery().setLimit(1, maxExportNum);
			int totalCount = batchQuery.getTotal();
			if (totalCount <= 0) {
				batchQuery.close();
				ExportStatusAssist.exportError(exportKey, "该目录中没有数据!");
				return;
			}
			ExportStatusAssist.setInitExportNum(exportKey, totalCount);
			Map<String, DirItem> authDirItemMap = null;
			// With data authorisation, only the items this user may see are formatted; without it,
			// every directory item is.
			if (isDataAuth) {
				Set<DirItem> authDirItems = dataAuthHolder.getListAuthDiritems(dirInfo, userInfo);
				authDirItemMap = DirItemHolder.getDirItemMapByFieldName(authDirItems);
			} else {
				authDirItemMap = dataAuthHolder.createAllAuthDirItemMap(dirInfo.getDirItems());
			}
			Map<String, Map<String, String>> codeSetMap = dictTranslate.warpCodeSetMap(authItems);
			File backupFile = new File(filePath);
			zipOut = ZipOutUtils.createZipOut(dirInfo, backupFile);
			zipOut.setEncoding("gbk");
			zipOut.putNextEntry(new ZipEntry(new String((dirInfo.getDirName() + ".xml").getBytes())));

			// Ceiling division: 2500 rows with maxExportNum 1000 gives (2500 + 999) / 1000 = 3
			// pages.
			int page = (totalCount + maxExportNum - 1) / maxExportNum;
			int i = 1, exportDataCount = 0;
			logger.info("导出目录，查询共： " + totalCount + " 条数据;页数：" + page);
			// 每 newPageNum 页另起一个 xml 文件
			int fileIndex = 0, newPageNum = 3;

			Document document = XmlConverUtil.createDocument(dirInfo.getDirCode(), dirInfo.getDirName());
			while (batchQuery.hasNext()) {
				logger.info("导出目录[" + dirInfo.getDirName() + "];第(" + i + "/" + page + ")页");
				List<Map<String, Object>> datas = batchQuery.next();
				writeXmlData(document, dirInfo, authItems, codeSetMap, datas, authDirItemMap, userInfo);
				exportDataCount += datas.size();
				System.out.println("导出数据量：" + exportDataCount);
				ExportStatusAssist.setDataExportNum(exportKey, exportDataCount);
				// A cancel returns without finishExport; finally still closes the query and the
				// unfinished zip.
				if (ExportStatusAssist.isCancelExport(exportKey))
					return;
				// With 7 pages, entries roll over after pages 3 and 6, giving Name.xml, Name1.xml
				// and Name2.xml. The i < page test stops an empty last entry: with 6 pages, page 6
				// stays in Name1.xml, which is written after the loop.
				if (i < page && (i % newPageNum) == 0) {
					zipOut.write(XmlConverUtil.doc2String(document).getBytes());
					zipOut.closeEntry();
					++fileIndex;
					zipOut.putNextEntry(new ZipEntry(new String((dirInfo.getDirName() + fileIndex + ".xml").getBytes())));
					document = XmlConverUtil.createDocument(dirInfo.getDirCode(), dirInfo.getDirName());
				}
				i++;
			}
			// The last document is always written here, and zipOut is nulled so that finally does
			// not close the stream a second time.
			zipOut.write(XmlConverUtil.doc2String(document).getBytes());
			zipOut.closeEntry();
			zipOut.flush();
			zipOut.close();
			zipOut = null;
		} catch (Exception e) {
			e.printStackTrace();
			ExportStatusAssist.exportError(exportKey, "导出数据出错：" + e.getMessage());
			return;
		} finally {
			batchQuery.close();
			ZipOutUtils.close(zipOut);
		}
		System.out.println("数据导出完成");
		ExportStatusAssist.finishExport(exportKey);
	}

	/**
	 * Rows are formatted in place. After formatting, each header field must hold a String or null,
	 * or the cast fails and export reports the error.
	 */
	private void writeXmlData(Document doc, DirInfo dirInfo, TreeSet<AbstractDirItem> headItems, Map<String, Map<String, String>> codeSetMap, List<Map<String, Object>> datas, Map<String, DirItem> authDirItemMap, UserInfo userInfo) {
		for (Map<String, Object> resultMap : datas) {
			formatData(dirInfo, userInfo, resultMap);
			dataAuthHolder.formatDataMap(dirInfo, authDirItemMap, null, resultMap, codeSetMap, true);
			Iterator<AbstractDirItem> iter = headItems.iterator();
			while (iter.hasNext()) {
				AbstractDirItem dirItem = iter.next();
				String cellVal = (String) resultMap.get(dirItem.getFieldName());
				resultMap.put(dirItem.getFieldName(), cellVal);
			}
		}
		XmlConverUtil.addListtoXml(datas, doc);
	}

}
