/*
 * Serializable contact tying a userid to project and contract ids plus an explain string.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	public String projectid;// 工程id
	public String contractid;
	public String userid;
	public String explain;//身份
	public String contractcode;
}
