/*
 * Exports a directory's query results as PDF tables packed into a ZIP file, and reports progress,
 * errors and completion through ExportStatusAssist under the export key. export reads the data in
 * batches; writePdfData turns each batch into one table whose columns follow the sorted directory
 * items. createPdfBean supplies the document properties, and createPdfPTable builds the table
 * itself. After every third batch the current PDF is closed and a new ZIP entry is started, so a
 * large export becomes several PDF files.
 */
package com.ixvera.component.export.pdf;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.commons.wps.pdf.ITextFontUtil;
import com.ixvera.commons.wps.pdf.PdfBean;
import com.ixvera.commons.wps.pdf.PdfUtil;
import com.ixvera.commons.wps.pdf.TableBean;
import com.ixvera.component.export.ExportData;
import com.ixvera.component.export.status.ExportStatusAssist;
import com.ixvera.component.export.utils.ZipOutUtils;
import com.ixvera.component.query.BatchQuery;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.dirInfo.holder.DirItemHolder;
import com.ixvera.framework.utils.StringUtils;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.springframework.stereotype.Service;

@Service("pdfExportData")
public class PdfExportData extends ExportData {

	@Override
	public void export(DirInfo dirInfo, BatchQuery batchQuery, UserInfo userInfo, String filePath, String exportKey,boolean isDataAuth) {
		ZipOutputStream zipOut = null;
		try {
			TreeSet<AbstractDirItem> authItems = DirItemHolder.getSortDirItem(dirInfo.getAbstractDirItems());
			// Without any directory items there are no columns, so the export ends before the
			// query is counted.
			if(authItems==null || authItems.size()==0) {
				ExportStatusAssist.exportError(exportKey, "目录没有可以导出的目录项!");
				return;
			}
			//查询数据
			batchQuery.getDataQuery().setLimit(1, maxExportNum);
			int totalCount = batchQuery.getTotal();
			if(totalCount<=0) {
				batchQuery.close();
				ExportStatusAssist.exportError(exportKey, "该目录中没有数据!");
				return;
			}

			ExportStatusAssist.setInitExportNum(exportKey, totalCount);
			Map<String, DirItem> authDirItemMap = null;
			// With data authorization the field map holds only the items this user may see;
			// otherwise every directory item is treated as authorized.
			if(isDataAuth) {
				Set<DirItem> authDirItems = dataAuthHolder.getListAuthDiritems(dirInfo, userInfo);
				authDirItemMap = DirItemHolder.getDirItemMapByFieldName(authDirItems);
			}else {
				authDirItemMap = dataAuthHolder.createAllAuthDirItemMap(dirInfo.getDirItems());
			}

			Map<String, Map<String, String>> codeSetMap = dictTranslate.warpCodeSetMap(authItems);

			File backupFile = new File(filePath);
			zipOut = ZipOutUtils.createZipOut(dirInfo, backupFile);
			// Entry names are encoded as GBK so that non-ASCII directory names survive in the
			// archive.
			zipOut.setEncoding("gbk");
			zipOut.putNextEntry(new ZipEntry(new String((dirInfo.getDirName() + ".pdf").getBytes())));

			// Ceiling division: 2500 rows with maxExportNum 1000 give 3 batches.
			int page = (totalCount+maxExportNum-1)/maxExportNum;  //页数
			int fileIndex = 0;
			int newPageNum = 3;
			//创建文档
			Document document = PdfUtil.buildDoc(true);
			PdfWriter pdfWriter =PdfUtil.gerPdfWriter(document, zipOut);
			// Closing a document must not close the ZIP stream, because later entries are still
			// written to it.
			pdfWriter.setCloseStream(false);
			document.open();

			logger.info("导出目录，查询共： "+totalCount+" 条数据;页数："+page);
			int i=1;
			int exportDataCount = 0;
			while(batchQuery.hasNext()) {
				logger.info("导出目录["+dirInfo.getDirName()+"];"+"第("+i+"/"+page+")页");
				List<Map<String, Object>> datas = batchQuery.next();
				writePdfData(pdfWriter,document, dirInfo, authItems, codeSetMap, datas, authDirItemMap, userInfo);
				exportDataCount+=datas.size();
				System.out.println("导出数据量："+exportDataCount);
				ExportStatusAssist.setDataExportNum(exportKey, exportDataCount);
				// On cancel the PDF is closed but finishExport is not reached; the finally block
				// still closes the query and the ZIP stream.
				if(ExportStatusAssist.isCancelExport(exportKey)) {
					document.close();
					return;
				}
				if(i<page) {
					document.newPage();
				}
				// 每 newPageNum 批数据另起一个 PDF 文件写入压缩包
				if(i<page && i%newPageNum==0) {
					document.close();
					zipOut.closeEntry();
					fileIndex++;
					zipOut.putNextEntry(new ZipEntry(new String((dirInfo.getDirName() + fileIndex + ".pdf").getBytes())));
					document = PdfUtil.buildDoc(true);
					pdfWriter = PdfUtil.gerPdfWriter(document, zipOut);
					pdfWriter.setCloseStream(false);
					document.open();
				}
				i++;
			}
			document.close();
			zipOut.closeEntry();
			zipOut.flush();
			zipOut.close();
			// Nulling the field means the finally block passes null instead of the stream that was
			// already closed.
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
	 * @param document
	 * @param dirInfo
	 * @param headItems
	 * @param codeSetMap
	 * @param datas
	 * @param authDirItemMap 数据权限
	 * @param userInfo
	 */
	private void writePdfData(PdfWriter writer, Document document, DirInfo dirInfo, TreeSet<AbstractDirItem> headItems,  
			Map<String, Map<String, String>> codeSetMap, List<Map<String, Object>> datas, Map<String, DirItem> authDirItemMap, UserInfo userInfo) {
		List<String> thList = new ArrayList<>();
		for (AbstractDirItem dirItem : headItems) {
			String fieldname = dirItem.getItemName();
			// A unit is appended to the header text, so an item with unit kg becomes "name(kg)".
			if(StringUtils.isNotBlank(dirItem.getUnit())){
				fieldname+="("+dirItem.getUnit()+')';
			}
			thList.add(fieldname);
		}
		List<List<String>> bodyList = new ArrayList<List<String>>();
		for (Map<String, Object> resultMap : datas) {
			//格式化查询结果数据
			formatData(dirInfo, userInfo, resultMap);
			// Both formatting calls change resultMap in place, so the values read below are
			// already translated.
			dataAuthHolder.formatDataMap(dirInfo,authDirItemMap,null, resultMap, codeSetMap, true);
			Iterator<AbstractDirItem> iter = headItems.iterator();
			List<String> list = new ArrayList<String>();
			while (iter.hasNext()) {
				AbstractDirItem dirItem = iter.next();
				// Cells are read in the same order as headItems, which keeps them aligned with
				// thList; the values must be Strings after formatting.
				String cellVal = (String) resultMap.get(dirItem.getFieldName());
				list.add(cellVal);
			}
			bodyList.add(list);
		}
		
		try {
			PdfBean pdfbean = createPdfBean(dirInfo);
			// Document properties are set again for every batch, with the same bean each time.
			PdfUtil.setPdfProperty(writer,document, pdfbean);
			PdfPTable pdfPTable = createPdfPTable(thList, bodyList);
			document.add(pdfPTable);
		} catch (DocumentException e) {
			// Wrapping the exception lets it reach export's catch, which records it as an export
			// error.
			throw new RuntimeException(e);
		}
	}

	private PdfBean createPdfBean(AbstractDirInfo dirInfo) {
		PdfBean pdfBean = new PdfBean();
		pdfBean.setTitle(dirInfo.getDirName());
		pdfBean.setSubject(dirInfo.getDirCode());
		pdfBean.setAuthor(dirInfo.getOrgName());
		pdfBean.setHeader("样例机构");
		pdfBean.setFooter("样例机构");
		return pdfBean;
	}

	/***
	 * 设置PdfPTable
	 * @param thList
	 * @param bodyList
	 * @return
	 */
	private PdfPTable createPdfPTable(List<String> thList, List<List<String>> bodyList) {
		TableBean tableBean=new TableBean();
		tableBean.setThList(thList);
		tableBean.setBodyList(bodyList);
		tableBean.setColumns(thList.size());
		// Column count equals header count; headers use an 8pt bold font and body cells a 6pt
		// regular font.
		return PdfUtil.getTable(tableBean,ITextFontUtil.getCnBoldFont(8f, BaseColor.BLACK),ITextFontUtil.getCnFont(6f, BaseColor.BLACK));
	}
}
