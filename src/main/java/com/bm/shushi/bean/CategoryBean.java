/*
 * Serializable category entry: icon, display name and dicid, all as strings.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class CategoryBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String icon;
	public String dicname;
	public String dicid;
}
