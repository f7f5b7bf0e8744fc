/*
 * One node, given by inodeid and nodename, with its list of Money items.
 */
package com.bm.shushi.bean;

import java.io.Serializable;
import java.util.List;

public class UserPay implements Serializable {
	private static final long serialVersionUID = 1L;
	public String inodeid;
	public String nodename;
	public List<Money> amountlist;
}
