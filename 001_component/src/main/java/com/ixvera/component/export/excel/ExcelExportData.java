/*
 * Exports a directory's rows as legacy .xls workbooks packed into a zip file, and reports progress
 * and errors through ExportStatusAssist under the export key. export reads rows batch by batch
 * from BatchQuery and passes each batch to writeExcelData. On the first batch of a workbook,
 * writeExcelData creates a sheet with a four-row header via createExcelDataHeader; every batch
 * then appends one formatted row per record. After every newPageNum batches, the current workbook
 * is written as its own zip entry and a fresh HSSFWorkbook is started. setExcelCellWidth runs on
 * each workbook just before it is written, and on every exit path the finally block closes the
 * BatchQuery and passes the zip stream to ZipOutUtils.close.
 */
package com.ixvera.component.export.excel;

import com.ixvera.commons.utils.UserInfo;
import com.ixvera.commons.wps.excel.ExcelStyle;
import com.ixvera.component.export.ExportData;
import com.ixvera.component.export.status.ExportStatusAssist;
import com.ixvera.component.export.utils.ZipOutUtils;
import com.ixvera.component.query.BatchQuery;
import com.ixvera.dirInfo.entity.AbstractDirInfo;
import com.ixvera.dirInfo.entity.AbstractDirItem;
import com.ixvera.dirInfo.entity.DirInfo;
import com.ixvera.dirInfo.entity.DirItem;
import com.ixvera.dirInfo.holder.DirItemHolder;
import com.ixvera.framework.spring.BeanRepository;
import com.ixvera.framework.utils.StringUtils;
import com.ixvera.platform.dict.service.DictService;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.springframework.stereotype.Service;

/**
 * 数据导出Excel导出类
 *
 */
@Service("excelExportData")
public class ExcelExportData extends ExportData{

    @Override
    public void export(DirInfo dirInfo, BatchQuery batchQuery, UserInfo userInfo, String filePath, String exportKey, boolean isDataAuth) {
        ZipOutputStream zipOut = null;
        try {
            // Columns come from this sorted set, and its iteration order fixes the column order of
            // the header and of every data row. A null or empty set ends the export with an error
            // before any query or file work.
            TreeSet<AbstractDirItem> authItems = DirItemHolder.getSortDirItem(dirInfo.getAbstractDirItems());
            if (authItems == null || authItems.size() == 0) {
                ExportStatusAssist.exportError(exportKey, "目录没有可以导出的目录项!");
                return;
            }
            // page and newPageNum below treat each batch returned by next() as holding at most
            // maxExportNum rows.
            batchQuery.getDataQuery().setLimit(1, maxExportNum);
            int totalCount = batchQuery.getTotal();
            if (totalCount <= 0) {
                batchQuery.close();
                ExportStatusAssist.exportError(exportKey, "该目录中没有数据!");
                return;
            }
            ExportStatusAssist.setInitExportNum(exportKey, totalCount);
            Map<String, DirItem> authDirItemMap = null;
            // With data authority, only the items this user may see are mapped by field name;
            // otherwise every directory item counts as authorized. formatDataMap uses this map
            // later when it formats each record.
            if(isDataAuth){     //判断是否有数据权限
                Set<DirItem> authDirItems = dataAuthHolder.getListAuthDiritems(dirInfo, userInfo);
                authDirItemMap = DirItemHolder.getDirItemMapByFieldName(authDirItems);
            }else{
                authDirItemMap = dataAuthHolder.createAllAuthDirItemMap(dirInfo.getDirItems());
            }
            Map<String, Map<String, String>> codeSetMap = dictTranslate.warpCodeSetMap(authItems);     //字典码表值
            File backupFile = new File(filePath);
            zipOut = ZipOutUtils.createZipOut(dirInfo, backupFile);
            // Sets the character encoding used to store zip entry names, so directory names in
            // Chinese are written as GBK.
            zipOut.setEncoding("gbk");
            zipOut.putNextEntry(new ZipEntry(new String((dirInfo.getDirName() + ".xls").getBytes())));
            Workbook wb = new HSSFWorkbook();
            // This is the number of batches that fit in one workbook. An xls sheet holds 65536
            // rows and the header takes four, which leaves 65532 data rows; with maxExportNum 5000
            // this gives 13 batches, or 65000 rows, per entry.
            int newPageNum = 65532 / maxExportNum;
            int fileIndex = 0;
            // Ceiling division: 12001 rows with maxExportNum 5000 gives 3 pages.
            int page = (totalCount + maxExportNum - 1) / maxExportNum;
            logger.info("导出目录，查询共： " + totalCount + " 条数据;页数：" + page);
            int i = 1;
            int exportDataCount = 0;
            while (batchQuery.hasNext()) {
                logger.info("导出目录[" + dirInfo.getDirName() + "];第(" + i + "/" + page + ")页");
                List<Map<String, Object>> datas = batchQuery.next();
                writeExcelData(wb, dirInfo, authItems, codeSetMap, datas, authDirItemMap, userInfo);
                exportDataCount += datas.size();
                System.out.println("导出数据量：" + exportDataCount);
                ExportStatusAssist.setDataExportNum(exportKey, exportDataCount);
                // A cancel returns inside the try block, so finally still closes the query and the
                // stream, but neither finishExport nor exportError is called.
                if (ExportStatusAssist.isCancelExport(exportKey)) {
                    // 已取消导出，停止循环
                    return;
                }
                // Starts a new entry after every newPageNum-th batch, and i < page stops this
                // after the last batch so no empty trailing workbook is written. With page 30 and
                // newPageNum 13, the split happens after batches 13 and 26, giving dirName.xls,
                // dirName1.xls and dirName2.xls.
                if (i < page && i % newPageNum == 0) {
                    setExcelCellWidth(authItems, wb);
                    // Writes the whole workbook into the open entry, which must be closed before
                    // putNextEntry starts the next one.
                    wb.write(zipOut);
                    zipOut.closeEntry();
                    zipOut.flush();
                    fileIndex++;
                    zipOut.putNextEntry(new ZipEntry(new String((dirInfo.getDirName() + fileIndex + ".xls").getBytes())));
                    wb = new HSSFWorkbook();
                }
                i++;
            }

            // Writes the last workbook, which holds every batch since the last split.
            setExcelCellWidth(authItems, wb);
            wb.write(zipOut);
            zipOut.closeEntry();
            zipOut.flush();
            zipOut.close();
            // Setting the stream to null after a normal close keeps the finally block from closing
            // it a second time.
            zipOut = null;
        } catch (Exception e) {
            // Any failure, including zip I/O, is reported under the export key, and finishExport
            // is skipped.
            e.printStackTrace();
            ExportStatusAssist.exportError(exportKey, "导出数据出错：" + e.getMessage());
            return;
        } finally {
            batchQuery.close();
            ZipOutUtils.close(zipOut);
        }
        // Reached only when the loop ends without a cancel or an error.
        System.out.println("数据导出完成");
        ExportStatusAssist.finishExport(exportKey);
    }

    /**
     * 向excel写数据
     *
     * @param wb 工作区对象
     * @param codeSetMap 码表
     * @param datas 要写的数据
     */
    private void writeExcelData(Workbook wb, DirInfo dirInfo, TreeSet<? extends AbstractDirItem> headItems, Map<String, Map<String, String>> codeSetMap, List<Map<String, Object>> datas, Map<String, DirItem> authDirItemMap, UserInfo userInfo) {
        // A new bordered style is created on each call, so once per batch; ALIGN_CENTER overrides
        // the left alignment passed to createCellStyle.
        CellStyle cs = ExcelStyle.createCellStyle(wb, "宋体", 10, false, "left");
        cs.setBorderBottom(CellStyle.BORDER_THIN);
        cs.setBorderLeft(CellStyle.BORDER_THIN);
        cs.setBorderRight(CellStyle.BORDER_THIN);
        cs.setBorderTop(CellStyle.BORDER_THIN);
        cs.setAlignment(CellStyle.ALIGN_CENTER);
        Sheet sheet;
        int numOfSheets = wb.getNumberOfSheets();
        // The first batch of a workbook creates its only sheet and writes header rows 0 to 3;
        // later batches append to the last sheet.
        if (numOfSheets <= 0) {
            sheet = wb.createSheet("Sheet");
            createExcelDataHeader(wb, sheet, dirInfo, headItems);
        } else {
            sheet = wb.getSheetAt(numOfSheets - 1);
        }
        int fieldCount = headItems.size();
        // On a new sheet the last row is header row 3, so data starts at row 4; later batches
        // continue after the previous batch's last row.
        int index = sheet.getLastRowNum() + 1;
        for (Map<String, Object> resultMap : datas) {
            // 65536 is one past the last row index an xls sheet allows, so here the index resets
            // to 4 and writing moves to the sheet after the current one. With batches of at most
            // maxExportNum rows, the split in export caps a workbook at 65532 data rows, which end
            // at index 65535, so this branch is not reached in that case.
            if (index == 65536) {
                index = 4;
                sheet = wb.getSheetAt(wb.getSheetIndex(sheet) + 1);
                for (int k = 0; k < fieldCount; k++) {
                    sheet.setDefaultColumnStyle(k, cs);
                }
            }
            Row row = sheet.createRow(index);
            Iterator<? extends AbstractDirItem> iter = headItems.iterator();
            // Both formatters receive the record map and the cells read it afterwards, so each
            // cell gets whatever the formatters leave under its field name.
            formatData(dirInfo, userInfo, resultMap);
            dataAuthHolder.formatDataMap(dirInfo, authDirItemMap, null, resultMap, codeSetMap, true);
            int j = 0;
            while (iter.hasNext()) {
                AbstractDirItem dirItem = iter.next();
                Cell cell = row.createCell(j);
                cell.setCellStyle(cs);
                cell.setCellType(Cell.CELL_TYPE_STRING);
                // A missing field yields null. A value that is not a String raises
                // ClassCastException, which export reports as an export error.
                String cellVal = (String) resultMap.get(dirItem.getFieldName());
                cell.setCellValue(cellVal);
                j++;
            }
            index++;
        }
    }

    /**
     * Sets columns 0 to n-1 of the first sheet to 7000 units of 1/256 character width, about 27
     * characters, which replaces the auto-size applied while the header was built; a null workbook
     * or one with no sheet is left unchanged.
     */
    private void setExcelCellWidth(Set<? extends AbstractDirItem> dirItems, Workbook wb) {
        if (wb == null || wb.getNumberOfSheets() == 0) {
            return;
        }
        Sheet sheet = wb.getSheetAt(0);
        for (int indexCol = 0; indexCol < dirItems.size(); indexCol++) {
            sheet.setColumnWidth(indexCol, 7000);
        }
    }

    /**
     * 创建excel数据标题
     */
    private void createExcelDataHeader(Workbook wb, Sheet sheet, AbstractDirInfo dirInfo, Set<? extends AbstractDirItem> headItems) {
        // Builds four fixed header rows: row 0 holds the directory code, row 1 the directory name
        // as a title, row 2 the source organisation and upload cycle, and row 3 the column names.
        // writeExcelData relies on this layout to start data at row 4.
        CellStyle cs = ExcelStyle.createCellStyle(wb, "黑体", 12, false, "center");
        // 上下左右四个边框
        cs.setBorderBottom(CellStyle.BORDER_THIN);
        cs.setBorderLeft(CellStyle.BORDER_THIN);
        cs.setBorderRight(CellStyle.BORDER_THIN);
        cs.setBorderTop(CellStyle.BORDER_THIN);
        // Required columns get this red font through rich text, which matches the note written in
        // row 2.
        Font redFont = wb.createFont(); // 必填项标题字体
        redFont.setFontName("黑体");
        // 设置字体大小
        redFont.setFontHeightInPoints((short) 12);
        // 字体颜色
        redFont.setColor(Font.COLOR_RED);
        // Freezes the top four rows so the header stays visible while the data scrolls.
        sheet.createFreezePane(0, 4);
        Row row;
        row = sheet.createRow(3);
        row.setHeightInPoints(20);// 设置表格行高20磅
        Iterator<? extends AbstractDirItem> iter = headItems.iterator();
        for (int k = 0; k < headItems.size(); k++) {
            sheet.setDefaultColumnStyle(k, ExcelStyle.createCellStyle(wb, "黑体", 10, false, "center"));
        }
        int index = 0;
        while (iter.hasNext()) {
            AbstractDirItem dirItem = iter.next();
            // A null item gets no column and does not advance index, so index ends up as the count
            // of header cells written.
            if (dirItem == null) {
                continue;
            }
            Cell cell = row.createCell(index);
            cell.setCellType(Cell.CELL_TYPE_STRING);
            cell.setCellStyle(cs);
            String fieldname = dirItem.getItemName();
            if (StringUtils.isNotBlank(dirItem.getUnit())) {
                fieldname += "(" + dirItem.getUnit() + ")";
            }
            // Any non-null value other than "0" marks the item required: "1" turns the heading
            // red, while null or "0" leaves plain text.
            if (dirItem.getIsRequired() != null && !dirItem.getIsRequired().equals("0")) {
                RichTextString rtString = new HSSFRichTextString(fieldname);
                rtString.applyFont(redFont);  // 设置某一段的字体显示
                cell.setCellValue(rtString);
            } else {
                cell.setCellValue(fieldname);
            }
            String comment = "编号：" + dirItem.getItemCode() + "\n";
            comment += "说明：" + (dirItem.getItemRemark() == null ? "" : dirItem.getItemRemark());
            cell.setCellComment(ExcelStyle.createCellComment(sheet, cell, comment, "xls"));
            // setExcelCellWidth overrides this width before the workbook is written.
            sheet.autoSizeColumn(index);
            index++;
        }
        // Rows 0 to 2 are merged across all header columns so that their single text cell spans
        // the table width; index - 1 is the last column written.
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, index - 1)); // 第一行单元格合并
        sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, index - 1)); // 第二行单元格合并
        sheet.addMergedRegion(new CellRangeAddress(2, 2, 0, index - 1)); // 第三行单元格合并
        cs = ExcelStyle.createCellStyle(wb, "宋体", 10, false, "left");
        // Rows 0, 1 and 2 are created only now, after row 3 is complete.
        Cell cell = sheet.createRow(0).createCell(0);
        cell.setCellStyle(cs);
        cell.setCellType(Cell.CELL_TYPE_STRING);
        cell.setCellValue("目录编号：" + dirInfo.getDirCode());
        cell.setCellComment(ExcelStyle.createCellComment(sheet, cell, "目录ID：" + dirInfo.getId(), "xls"));
        cell = sheet.createRow(2).createCell(0);
        cell.setCellStyle(cs);
        cell.setCellType(Cell.CELL_TYPE_STRING);
        // The upload cycle is stored as a dictionary code, and dictService looks up its display
        // name.
        DictService dictService = (DictService) BeanRepository.getBean("dictService");
        cell.setCellValue("数据来源：" + dirInfo.getOrgName() + "   数据上传频率：" + dictService.getDictNameByCode(dirInfo.getProvideCycle()) + "  (红色为必填项)");
        cs = ExcelStyle.createCellStyle(wb, "宋体", 18, true, "center");
        row = sheet.createRow(1);
        row.setHeightInPoints(24);// 设置表格行高24磅
        cell = row.createCell(0);
        cell.setCellStyle(cs);
        cell.setCellType(Cell.CELL_TYPE_STRING);
        cell.setCellValue(dirInfo.getDirName());
    }
}
