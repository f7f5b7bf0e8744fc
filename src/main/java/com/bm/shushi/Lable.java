/*
 * Four distinct int constants, 1001 to 1004, one per activity name.
 */
package com.bm.shushi;

public class Lable {
	public static final int ACTIVITYONE = 1001;
	public static final int ACTIVITYTWO = 1002;
	public static final int ACTIVITYTHREE = 1003;
	public static final int ACTIVITYFOUR = 1004;
}
