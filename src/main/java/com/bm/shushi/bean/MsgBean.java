/*
 * Serializable message record: id, related dataid, content text, ishide flag and add time.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class MsgBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String dataid;
	public String content;
	public String ishide;
	public String addtime;
}
