/*
 * Serializable string record with the same six fields as Money and UserAmount.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class CaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String subid;
	public String state;
	public String okdate;
	public String subcode;
	public String amount;
	public String explain;

}
