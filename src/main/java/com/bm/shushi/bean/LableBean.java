/*
 * Serializable label record: dicid, display name and a score kept as a string.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class LableBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String dicid;
	public String dicname;
	public String score;

}
