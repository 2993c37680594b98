/*
 * Exports a directory's rows as JSON arrays packed into a zip file, using the same batch loop,
 * authorization mapping and status reporting as the Excel export. Each zip entry holds one array:
 * "[" is written when the entry opens, every formatted batch is appended as comma-joined objects,
 * and "]" is written before the entry closes. After every third batch, unless it is the last one,
 * the current entry is closed and a new numbered entry begins. The finally block closes the query
 * and the stream on every exit, and finishExport runs only after a normal finish.
 */
package com.ixvera.component.export.json;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.component.export.ExportData;
import com.ixvera.component.export.status.ExportStatusAssist;
import com.ixvera.component.export.utils.ZipOutUtils;
import com.ixvera.component.query.BatchQuery;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.dirInfo.holder.DirItemHolder;
import com.ixvera.framework.json.JSON;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.springframework.stereotype.Service;

/**
 * 构件导出Json导出类
 *
 */
@Service("jsonExportData")
public class JsonExportData extends ExportData{

    @Override
    public void export(DirInfo dirInfo, BatchQuery batchQuery, UserInfo userInfo, String filePath, String exportKey, boolean isDataAuth) {
        ZipOutputStream zipOut = null;
        try {
            TreeSet<AbstractDirItem> authItems = DirItemHolder.getSortDirItem(dirInfo.getAbstractDirItems());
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
            if(isDataAuth){     //判断是否有数据权限
                Set<DirItem> authDirItems = dataAuthHolder.getListAuthDiritems(dirInfo, userInfo);
                authDirItemMap = DirItemHolder.getDirItemMapByFieldName(authDirItems);
            }else{
                authDirItemMap = dataAuthHolder.createAllAuthDirItemMap(dirInfo.getDirItems());
            }
            Map<String, Map<String, String>> codeSetMap = dictTranslate.warpCodeSetMap(authItems);     //字典码表值
            File backupFile = new File(filePath);
            zipOut = ZipOutUtils.createZipOut(dirInfo, backupFile);
            zipOut.setEncoding("gbk");
            zipOut.putNextEntry(new ZipEntry(new String((dirInfo.getDirName() + ".json").getBytes())));
            // Opens the array for this entry; each entry gets its closing "]" before closeEntry so
            // that the file forms one JSON array.
            zipOut.write("[".getBytes());
            int page = (totalCount + maxExportNum - 1) / maxExportNum;
            int fileIndex = 0;
            // Fixed at three batches per entry, independent of row counts. With page 7, the split
            // happens after batches 3 and 6, giving dirName.json, dirName1.json and dirName2.json.
            int newPageNum = 3;
            logger.info("导出目录，查询共： " + totalCount + " 条数据;页数：" + page);
            int i = 1;
            int exportDataCount = 0;
            int entryDataCount = 0;
            while (batchQuery.hasNext()) {
                logger.info("导出目录[" + dirInfo.getDirName() + "];第(" + i + "/" + page + ")页");
                List<Map<String, Object>> datas = batchQuery.next();
                // Formats each record before serialisation, as the Excel export does, so the JSON
                // holds the values the formatters leave in the map.
                for(Map<String, Object> dataMap : datas){
                    formatData(dirInfo, userInfo, dataMap);
                    dataAuthHolder.formatDataMap(dirInfo, authDirItemMap, null, dataMap, codeSetMap, true);
                }
                // An empty batch writes nothing, so no stray comma appears in the array.
                if (!datas.isEmpty()) {
                    String json = JSON.toJSON(datas);
                    // JSON.toJSON on the list gives an array string, and its outer brackets are
                    // stripped so the objects join the open array. For example,
                    // [{"id":1},{"id":2}] becomes {"id":1},{"id":2}, and a later batch in the same
                    // entry is written as ,{"id":3}. getBytes uses the platform default charset.
                    zipOut.write(((entryDataCount > 0 ? "," : "") + json.substring(1, json.length() - 1)).getBytes());
                }
                exportDataCount += datas.size();
                // entryDataCount counts records in the current entry only and decides whether a
                // comma is needed, while exportDataCount keeps the running total used for
                // progress.
                entryDataCount += datas.size();
                System.out.println("导出数据量：" + exportDataCount);
                ExportStatusAssist.setDataExportNum(exportKey, exportDataCount);
                if (ExportStatusAssist.isCancelExport(exportKey)) {
                    // 已取消导出，停止循环
                    return;
                }
                if (i < page && i % newPageNum == 0) {
                    zipOut.write("]".getBytes());
                    zipOut.closeEntry();
                    fileIndex++;
                    zipOut.putNextEntry(new ZipEntry(new String((dirInfo.getDirName() + fileIndex + ".json").getBytes())));
                    zipOut.write("[".getBytes());
                    // Resetting this count means the first batch of the new entry starts without a
                    // comma.
                    entryDataCount = 0;
                }
                i++;
            }
            // Closes the array of the final entry.
            zipOut.write("]".getBytes());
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
}
