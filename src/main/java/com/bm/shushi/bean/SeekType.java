/*
 * Serializable option pairing a display name with its dicid.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class SeekType implements Serializable {
	private static final long serialVersionUID = 1L;
	public String dicname;
	public String dicid;
}
