/*
 * Stand-in for com.umeng.update.UmengUpdateAgent (Umeng update SDK).
 * This is NOT the vendor's SDK, which is not served here. Written from the app's caller
 * (SetActivity), not from the vendor's code. Instead of Umeng's servers it asks the server
 * stand-in: form POST (UTF-8) of versionCode = the app's own versionCode to
 * http://update.stand-in.example/update/check, answer
 * {"status":"0","msg":"","data":{"version","versionCode","updateLog","path"}}.
 * HttpURLConnection honours the http.proxyHost/http.proxyPort JVM properties.
 */
package com.umeng.update;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final String CHECK_URL = "http://update.stand-in.example/update/check";
	private static final int TIMEOUT_MS = 5000;

	private static volatile UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Asks the server for the newest version off the main thread; reports on the main thread. */
	public static void forceUpdate(Context context) {
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		final UmengUpdateListener target = listener;
		new Thread("update-check") {
			@Override
			@SuppressWarnings("deprecation")
			public void run() {
				int status = 3;
				UpdateResponse response = null;
				try {
					int own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
					JSONObject answer = new JSONObject(post(own));
					if ("0".equals(answer.optString("status"))) {
						JSONObject data = answer.optJSONObject("data");
						if (data != null && data.optInt("versionCode") > own) {
							response = new UpdateResponse();
							response.version = data.optString("version", "");
							response.updateLog = data.optString("updateLog", "");
							response.path = data.optString("path", "");
							status = 0;
						} else {
							status = 1;
						}
					}
				} catch (Exception e) {
					status = 3;
					response = null;
				}
				final int s = status;
				final UpdateResponse r = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (target != null) {
							target.onUpdateReturned(s, r);
						}
					}
				});
			}
		}.start();
	}

	private static String post(int versionCode) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(CHECK_URL).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] body = ("versionCode=" + URLEncoder.encode(String.valueOf(versionCode), "UTF-8")).getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** Title "发现新版本 <version>", the update log as message; 立即更新 opens path, 以后再说 closes. */
	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		if (context == null || response == null) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (response.path == null || response.path.length() == 0) {
							return;
						}
						// Hands the link to whatever app opens it; the real SDK downloads the
						// package itself.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.path));
						if (!(context instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// nothing on this device can open the link
						}
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
