/*
 * Sends error logs to Logcat only while ShuShiApplication.isDebug is true.
 */
package com.bm.shushi.utils;

import android.util.Log;

import com.bm.shushi.ShuShiApplication;

/**
 * Logs only in debug builds.
 */
public class Logger {

	public static void e(String tag, String msg) {
		if (ShuShiApplication.isDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
