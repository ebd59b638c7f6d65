package com.syledex.core.android.lang.entity;

import java.io.Serializable;

/**
 * Paging of a list reply: the current page (from 1), the page size, and the number of pages and
 * records the server reports.
 */
public class Paging implements Serializable {

	private static final long serialVersionUID = 1L;

	private int currentPage;
	private int pageSize;
	private int pages;
	private int records;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public int getRecords() {
		return records;
	}

	public void setRecords(int records) {
		this.records = records;
	}
}
