/*
 * Small static helpers for screen width, dp-to-pixel conversion and short toasts.
 */
package com.bm.shushi.utils;

import android.content.Context;
import android.widget.Toast;

public class CommentUtils {

	/** Screen width in px. */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 11 dp at density 1.5 is 16.5 +
		// 0.5 = 17 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void sendToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
