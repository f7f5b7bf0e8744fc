/*
 * Serializable comment message that ties a comment to its show, project, category and node,
 * carrying the author's details, an ishide flag string and its attached images as a list of Image
 * records.
 */
package com.bm.shushi.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentMsgBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String showid;
	public String projectid;
	public String dicid;
	public String userid;
	public String addtime;
	public String comment;
	public String cid;
	public String img;
	public String ishide;
	public String nickname;
	public String dicname;
	public String inodeid;
	public String nodename;
	public ArrayList<Image> imglist;
}
