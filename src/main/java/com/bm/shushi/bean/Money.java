/*
 * Serializable payment item: id, code, explanation, date, amount and state, all strings.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class Money implements Serializable {
	private static final long serialVersionUID = 1L;
	public String subid;
	public String subcode;
	public String explain;
	public String okdate;
	public String amount;
	public String state;

}
