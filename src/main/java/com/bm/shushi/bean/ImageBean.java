/*
 * Serializable image entry with collect and praise counts and flags as strings, plus a boolean
 * ishttp that defaults to false.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imgid;
	public String imgsrc;
	public String iscollect;
	public String ispraise;
	public String collect;
	public String praise;
	public String width;
	public String height;

	public boolean ishttp;
}
