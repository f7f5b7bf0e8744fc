/*
 * Serializable project list entry: icon, name, dicid and progress, each a string.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class Project implements Serializable {
	private static final long serialVersionUID = 1L;
	public String icon;
	public String dicname;
	public String dicid;
	public String progress;
}
