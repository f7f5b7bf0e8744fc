/*
 * Serializable shared-post summary: showid, images, title, add time, author nickname and comment
 * count string.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class ShareBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String showid;
	public String img;
	public String imgsrc;
	public String title;
	public String addtime;
	public String nickname;
	public String comcount;
}
