/*
 * Holds the paging settings for a list query, starting on page 1 with DEFAULT_PAGE_SIZE (10) rows
 * until a caller replaces the Paging.
 */
package cn.com.ixdato.travel.model;

import com.syledex.core.android.lang.entity.Paging;

public class QueryParam {
	public static final int DEFAULT_PAGE_SIZE = 10;
	
	private Paging paging;

	public QueryParam() {
		this.paging = new Paging();
		this.paging.setCurrentPage(1);
		this.paging.setPageSize(DEFAULT_PAGE_SIZE);
	}
	
	public Paging getPaging() {
		return paging;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}
}
