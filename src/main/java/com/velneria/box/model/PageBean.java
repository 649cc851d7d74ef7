/*
 * Paging figures from a reply, held as ints that all start at 0.
 */
package com.velneria.box.model;

/**
 * 分页信息
 */
public class PageBean {
	private int pageSize;//每页条数
	private int currentPage;//当前页
	/**
	 * A page count of 0 means either an empty result or a field that was never set, and the two
	 * look the same.
	 */
	private int sumPageCount;//总页数
	private int sumCount;//总条数

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getSumPageCount() {
		return sumPageCount;
	}

	public void setSumPageCount(int sumPageCount) {
		this.sumPageCount = sumPageCount;
	}

	public void setSumCount(int sumCount) {
		this.sumCount = sumCount;
	}

}
