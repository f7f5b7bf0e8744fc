package com.bm.shushi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One project node with its payments, counts and inspection data.
 */
public class ProjectDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String inodeid;// 节点Id
	public String nodename;// 节点名称
	public String status;// 状态
	public String explain;// 说明
	public List<Money> moneylist;
	public String checkimg;//验工查看
	public String imgcount;//图片查看
	public String comcount;//评论查看
	public String subcount;//款项查看
	/**
	 * Inspection flag as a string from the server; standard and sumscore apply when it is set.
	 */
	public String ischeck;//是否是验工
	public String standard;//验工标准
	public String sumscore;//总分数

}
