/* Stand-in for the platform's XmlConverUtil: dom4j, a root carrying the directory code and name, one element a row. */
package com.ixvera.commons.wps.xml;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class XmlConverUtil {

	/**
	 * 创建文档，根节点带目录编号与名称
	 */
	public static Document createDocument(String dirCode, String dirName) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("dirInfo");
		root.addAttribute("code", dirCode);
		root.addAttribute("name", dirName);
		return doc;
	}

	/**
	 * 每行数据一个row节点，每列一个以列名命名的子节点
	 */
	public static void addListtoXml(List<Map<String, Object>> datas, Document doc) {
		Element root = doc.getRootElement();
		for (Map<String, Object> data : datas) {
			Element row = root.addElement("row");
			for (Map.Entry<String, Object> entry : data.entrySet()) {
				Element col = row.addElement(entry.getKey());
				if (entry.getValue() != null) {
					col.setText(String.valueOf(entry.getValue()));
				}
			}
		}
	}

	/**
	 * 文档转为字符串；声明的编码与调用方getBytes()所用的默认编码一致
	 */
	public static String doc2String(Document doc) {
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding(Charset.defaultCharset().name());
		StringWriter out = new StringWriter();
		try {
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(doc);
			writer.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toString();
	}
}
