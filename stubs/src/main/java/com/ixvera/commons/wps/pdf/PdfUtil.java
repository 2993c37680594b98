/* Stand-in for the platform's PdfUtil: iText 5 A4 documents, info and header/footer from a PdfBean, tables. */
package com.ixvera.commons.wps.pdf;

import java.io.OutputStream;
import java.util.List;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

public class PdfUtil {

	/**
	 * 创建A4文档（未打开）
	 * 
	 * @param landscape
	 *            是否横向
	 */
	public static Document buildDoc(boolean landscape) {
		return new Document(landscape ? PageSize.A4.rotate() : PageSize.A4);
	}

	/**
	 * 取得写入os的PdfWriter，文档由调用方打开、关闭
	 */
	public static PdfWriter gerPdfWriter(Document doc, OutputStream os) throws DocumentException {
		return PdfWriter.getInstance(doc, os);
	}

	/**
	 * 设置文档信息（标题、主题、作者）及页眉页脚；同一writer多次调用只保留一个页眉页脚
	 */
	public static void setPdfProperty(PdfWriter writer, Document doc, PdfBean pdfBean) {
		if (pdfBean.getTitle() != null) {
			doc.addTitle(pdfBean.getTitle());
		}
		if (pdfBean.getSubject() != null) {
			doc.addSubject(pdfBean.getSubject());
		}
		if (pdfBean.getAuthor() != null) {
			doc.addAuthor(pdfBean.getAuthor());
		}

		if (writer.getPageEvent() instanceof HeaderFooter) {
			((HeaderFooter) writer.getPageEvent()).pdfBean = pdfBean;
		} else {
			writer.setPageEvent(new HeaderFooter(pdfBean));
		}
	}

	/**
	 * 生成表格，表头行在每页重复
	 */
	public static PdfPTable getTable(TableBean tableBean, Font headFont, Font bodyFont) {
		PdfPTable table = new PdfPTable(tableBean.getColumns());
		table.setWidthPercentage(100);
		table.setHeaderRows(1);

		for (String th : tableBean.getThList()) {
			PdfPCell cell = new PdfPCell(new Phrase(th == null ? "" : th, headFont));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);
		}
		if (tableBean.getBodyList() != null) {
			for (List<String> row : tableBean.getBodyList()) {
				for (String value : row) {
					table.addCell(new Phrase(value == null ? "" : value, bodyFont));
				}
			}
		}
		return table;
	}

	/**
	 * 页眉页脚
	 */
	private static class HeaderFooter extends PdfPageEventHelper {

		private PdfBean pdfBean;

		HeaderFooter(PdfBean pdfBean) {
			this.pdfBean = pdfBean;
		}

		@Override
		public void onEndPage(PdfWriter writer, Document document) {
			Font font = ITextFontUtil.getCnFont(8f, BaseColor.BLACK);
			float x = (document.left() + document.right()) / 2;
			if (pdfBean.getHeader() != null) {
				ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
						new Phrase(pdfBean.getHeader(), font), x, document.top() + 10, 0);
			}
			if (pdfBean.getFooter() != null) {
				ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
						new Phrase(pdfBean.getFooter(), font), x, document.bottom() - 18, 0);
			}
		}
	}
}
