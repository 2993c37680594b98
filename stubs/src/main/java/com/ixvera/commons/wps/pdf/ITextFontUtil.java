/* Stand-in for the platform's ITextFontUtil: iText 5 fonts for Chinese text (itext-asian STSong-Light). */
package com.ixvera.commons.wps.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;

public class ITextFontUtil {

	private static BaseFont cnBaseFont;

	/**
	 * 中文基础字体（宋体，不嵌入）
	 */
	private static synchronized BaseFont getCnBaseFont() {
		if (cnBaseFont == null) {
			try {
				cnBaseFont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
			} catch (Exception e) {
				throw new ExceptionConverter(e);
			}
		}
		return cnBaseFont;
	}

	public static Font getCnFont(float size, BaseColor color) {
		return new Font(getCnBaseFont(), size, Font.NORMAL, color);
	}

	public static Font getCnBoldFont(float size, BaseColor color) {
		return new Font(getCnBaseFont(), size, Font.BOLD, color);
	}
}
