/*
 * Writes a directory's data as one GBK-encoded CSV entry inside a zip file, and reports progress,
 * cancellation and errors through ExportStatusAssist under exportKey. export sorts the directory
 * items, checks the row count and works out which items the user may see, or takes every item when
 * isDataAuth is false. It then writes two header records and streams the data page by page through
 * writeCsvData. The finally block closes both the query and the zip stream, whatever path the
 * method takes.
 */
package com.ixvera.component.export.csv;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.export.ExportData;
import com.ixvera.component.export.status.ExportStatusAssist;
import com.ixvera.component.export.utils.ZipOutUtils;
import com.ixvera.component.query.BatchQuery;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.dirInfo.holder.DirItemHolder;
import com.ixvera.framework.utils.StringUtils;
import com.csvreader.CsvWriter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.springframework.stereotype.Service;

@Service(value="csvExportData")
public class CsvExportData extends ExportData {

	@Override
	public void export(DirInfo dirInfo, BatchQuery batchQuery, UserInfo userInfo, String filePath, String exportKey, boolean isDataAuth) {
		ZipOutputStream zipOut = null;
		try {
			TreeSet<AbstractDirItem> authItems = DirItemHolder.getSortDirItem(dirInfo.getAbstractDirItems());
			// With no items to export, the method stops before it runs any query or creates a
			// file.
			if(authItems==null || authItems.size()==0){
				ExportStatusAssist.exportError(exportKey, "目录没有可以导出的目录项!");
				return;
			}
			// maxExportNum (7000 by default) is set before getTotal and is also used below as the
			// page size when the page count is logged.
			batchQuery.getDataQuery().setLimit(1, maxExportNum);
			//获取导出数据总量
			int totalCount=batchQuery.getTotal();
			// A count of zero reports an error and returns early, so no zip file is created.
			if(totalCount<=0){
				batchQuery.close();
				ExportStatusAssist.exportError(exportKey, "该目录中没有数据!");
				return;
			}
			// Records the total so that the progress updated after each page can be read against
			// it.
			ExportStatusAssist.setInitExportNum(exportKey, totalCount);
			Map<String,DirItem> authDirItemMap=null;
			// authDirItemMap is passed on to formatDataMap, which formats each row against it.
			if(isDataAuth){
				Set<DirItem> authDirItems = dataAuthHolder.getListAuthDiritems(dirInfo, userInfo);
				authDirItemMap = DirItemHolder.getDirItemMapByFieldName(authDirItems);
			}else{
				authDirItemMap = dataAuthHolder.createAllAuthDirItemMap(dirInfo.getDirItems());
			}
			Map<String,Map<String,String>> codeSetMap = this.dictTranslate.warpCodeSetMap(authItems);
			//创建压缩输出流，条目以目录名称命名
			File backupFile = new File(filePath);
			zipOut = ZipOutUtils.createZipOut(dirInfo, backupFile);
			// Names inside the zip entry are encoded as GBK, to match the CSV content written by
			// the CsvWriter.
			zipOut.setEncoding("gbk");
			zipOut.putNextEntry(new ZipEntry(new String((dirInfo.getDirName() + ".csv").getBytes())));
			
			List<String[]>  rows = new ArrayList<String[]>();
			StringBuffer dirInfos=new StringBuffer();
			StringBuffer fieldInfos=new StringBuffer();
			AbstractDirItem dirItem=null;
			// Builds the two header records. dirInfos gets "目录编号：" plus the directory code on the
			// first pass and only a comma on each later pass, so with three items it reads
			// "目录编号：D1,,". split drops the trailing empty strings, which leaves a single cell.
			for(Iterator<AbstractDirItem> it = authItems.iterator();it.hasNext();){
				if(StringUtils.isNotBlank(fieldInfos.toString())){
					fieldInfos.append(",");
				}
				dirItem = it.next();
				String fieldname=dirItem.getItemName();
				if(StringUtils.isNotBlank(dirItem.getUnit())){
					fieldname=fieldname+"("+dirItem.getUnit()+")";
				}
				// Each column header reads name(unit):code, for example "Weight(kg):W01", and has
				// no unit part when the unit is blank.
				fieldInfos.append(fieldname+":"+dirItem.getItemCode());
				if(StringUtils.isBlank(dirInfos.toString())){
					dirInfos.append("目录编号："+dirInfo.getDirCode());
				}else{
					dirInfos.append(",");
				}
			}
			rows.add(dirInfos.toString().split(","));
			rows.add(fieldInfos.toString().split(","));
			//创建csv的输出
			CsvWriter csvWriter = new CsvWriter(zipOut, ',', Charset.forName("GBK"));
			for (String[] row : rows) {
                if (row == null) continue;
                csvWriter.writeRecord(row);
            }
			int page = totalCount/maxExportNum + 1;
			logger.info("导出目录，查询共： " + totalCount + " 条数据;页数："+ page);
			//分批查询数据，并写入到对应的文件流对象中
			int i = 1;
			int exportDataCount=0;
			while (batchQuery.hasNext()) {
				logger.info("导出目录["+dirInfo.getDirName()+"];第("+i+"/"+page+")页");
				List<Map<String,Object>> datas=batchQuery.next();
				writeCsvData(csvWriter, zipOut,dirInfo, authItems, codeSetMap, datas, authDirItemMap, userInfo);
				exportDataCount+=datas.size();
				System.out.println("导出数据量："+exportDataCount);
				ExportStatusAssist.setDataExportNum(exportKey, exportDataCount);
				// A cancelled export returns here; the finally block still closes the streams, but
				// finishExport is not called.
				if(ExportStatusAssist.isCancelExport(exportKey)){
					return ;
				}
				i++;
			}
			zipOut.closeEntry();
			zipOut.flush();
			zipOut.close();      
			// Setting zipOut to null stops the finally block from closing the stream a second
			// time.
			zipOut = null;
		}  catch (Exception e) {
			e.printStackTrace();
			ExportStatusAssist.exportError(exportKey, "导出数据出错：" + e.getMessage());
			return;
		}finally{
			batchQuery.close();
			ZipOutUtils.close(zipOut);
		}
		System.out.println("数据导出完成");
		ExportStatusAssist.finishExport(exportKey);
	}

	/**
	 * 写入数据，防止内存溢出，以追加的方式。
	 * @param csvWriter
	 * @param zipOut
	 * @param dirInfo
	 * @param headItems
	 * @param codeSetMap
	 * @param datas
	 */
	private void writeCsvData(CsvWriter csvWriter,ZipOutputStream zipOut, DirInfo dirInfo,
			TreeSet<AbstractDirItem> headItems,
			Map<String, Map<String, String>> codeSetMap,
			List<Map<String, Object>> datas,
			Map<String,DirItem> authDirItemMap, UserInfo userInfo) {
		// Each row first passes through the formatData hook and then through formatDataMap; after
		// that its cells are read in headItems order so that they line up with the header columns.
		for(Map<String,Object> resultMap:datas){
			Iterator<AbstractDirItem> iter = headItems.iterator();
			//显示格式化方法。
			formatData(dirInfo,userInfo,resultMap);
			//数据处理
			dataAuthHolder.formatDataMap(dirInfo, authDirItemMap, null, resultMap, codeSetMap, true);
			String[] row=new String[headItems.size()];
			int i=0;
			while (iter.hasNext()) {
				AbstractDirItem dirItem = iter.next();
				// The cast relies on formatDataMap leaving a String or null under each field name;
				// any other type throws ClassCastException, which export reports as an error.
				row[i]=(String) resultMap.get(dirItem.getFieldName());
				i++;
			}
			try {
				csvWriter.writeRecord(row);  
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		//刷新缓存，释放内存
		csvWriter.flush();
	}
}
