/*
 * Serializable image record: id, source path, and width and height kept as strings.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class Image implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imgid;
	public String imgsrc;
	public String width;
	public String height;
}
