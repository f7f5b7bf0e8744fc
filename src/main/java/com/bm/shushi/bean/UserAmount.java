/*
 * Has the same six string fields as Money, but as a separate serializable type.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class UserAmount implements Serializable {
	private static final long serialVersionUID = 1L;
	public String subid;
	public String subcode;
	public String explain;
	public String okdate;
	public String amount;
	public String state;
}
