/*
 * Serializable posted item with its reply: content and time, reply content and time, author
 * details, ishide flag and a nested PageBean.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class SeekBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String cid;
	public String content;
	public PageBean page;
	public String replycontent;
	public String ishide;
	public String addtime;
	public String replytime;
	public String nickname;
	public String userid;
	public String img;

}
