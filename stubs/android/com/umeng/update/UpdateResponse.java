/*
 * Stand-in for com.umeng.update.UpdateResponse (Umeng update SDK).
 * This is NOT the vendor's SDK, which is not served here. Written from the app's caller
 * (SetActivity), not from the vendor's code: the newer version the server stand-in named.
 */
package com.umeng.update;

public class UpdateResponse {
	/** The version name, e.g. "1.1". */
	public String version;
	/** What changed, shown as the dialog's message. */
	public String updateLog;
	/** Where the new package is downloaded from. */
	public String path;
}
