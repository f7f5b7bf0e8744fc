/*
 * Groups a list of UserPay nodes under one category given by dicid and dicname.
 */
package com.bm.shushi.bean;

import java.io.Serializable;
import java.util.List;

public class PayBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String dicid;
	public String dicname;
	public List<UserPay> nodelist;
}
