/* Stand-in for the platform's TableBean: header cells, body rows and column count for PdfUtil.getTable. */
package com.ixvera.commons.wps.pdf;

import java.util.List;

public class TableBean {

	private List<String> thList;
	private List<List<String>> bodyList;
	private int columns;

	public List<String> getThList() {
		return thList;
	}

	public void setThList(List<String> thList) {
		this.thList = thList;
	}

	public List<List<String>> getBodyList() {
		return bodyList;
	}

	public void setBodyList(List<List<String>> bodyList) {
		this.bodyList = bodyList;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}
}
