/* Stand-in for the platform's framework Limit: the paging of a result (LimitImpl is the one implementation). */
package com.ixvera.framework.commons.limit;

public interface Limit {

	int getCurPage();

	int getPageSize();

	int getTotalResults();

	int getTotalPage();

	/** offset of the page's first row (0-based) */
	int getFirstResult();

	/** offset just past the page's last row */
	int getLastResult();
}
