/*
 * Stand-in for com.umeng.update.UmengUpdateListener (Umeng update SDK).
 * This is NOT the vendor's SDK, which is not served here. Written from the app's caller
 * (SetActivity), not from the vendor's code.
 * updateStatus: 0 a newer version (updateInfo set), 1 up to date, 3 no answer (updateInfo null).
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
