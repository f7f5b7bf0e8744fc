/*
 * Generic response envelope: status and msg strings wrapping a MapData<T> payload.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class BaseData<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	public String status;
	public String msg;
	public MapData<T> data;
}
