/*
 * Paging info kept as strings, so callers must parse the totals before doing arithmetic.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class PageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String totalPage;// 页数
	public String totalNum;// 条数
	public String currentPage;// 当前页
}
