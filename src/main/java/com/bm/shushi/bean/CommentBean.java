/*
 * Serializable comment row: author id, nickname, image, comment text, time and cid.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class CommentBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userid;
	public String nickname;
	public String addtime;
	public String comment;
	public String img;
	public String cid;
}
