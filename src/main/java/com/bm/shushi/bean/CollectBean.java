/*
 * Serializable record of one collected image: owner, image id and source, category, width, height,
 * nickname and add time, all strings.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class CollectBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String userid;
	public String imgid;
	public String dicid;
	public String dicname;
	public String img;
	public String addtime;
	public String imgsrc;
	public String width;
	public String height;
	public String nickname;
}
