/*
 * Keeps one process-wide Volley RequestQueue. init must run once before any getRequestQueue call,
 * and later init calls keep the first queue.
 */
package com.bm.shushi.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue.
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;

	private RequestManager() {
	}

	public static void init(Context context) {
		if (mRequestQueue == null) {
			// The application context is preferred so the queue does not hold on to the Activity
			// that happened to call init.
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Calling this before init fails at once instead of returning null.
			throw new IllegalStateException("RequestManager.init(Context) not called");
		}
		return mRequestQueue;
	}
}
