/*
 * Runs an Alipay payment. paySDK posts the order fields unencrypted, takes data.sign from the
 * reply as the order string, and runs PayTask on a new thread. It reads resultStatus out of the
 * result text and returns to the UI thread to show success or open the failure screen.
 */
package com.bm.shushi.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.alipay.sdk.app.PayTask;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.frist.BindyActivity;
import com.bm.shushi.http.HttpVolleyRequest;

import java.util.HashMap;

public class CommonUtils {

	/**
	 * Asks url (alipay.ashx) for the order text to sign (data.sign), pays it with Alipay off the
	 * main thread; any result but "9000" opens the payment-failed screen.
	 */
	public static void paySDK(String url, final Activity activity, String subcode, String nodename, String explain,
			String amount) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("subid", subcode);
		map.put("nodename", nodename);
		map.put("explain", explain);
		map.put("amount", amount);
		// encryptMaps with false keeps each value as it is, turning null values into "".
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(activity);
		// A null error listener leaves network errors to the toast shown by HttpVolleyRequest. A
		// non-"0" status ends in that class's toast alone, since no OnResposeListener is set here.
		request.HttpVolleyRequestPost(url, map, BaseData.class, null, new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				// Without a sign the payment screen never opens, and the user goes straight to the
				// failure screen.
				if (result.data == null || TextUtils.isEmpty(result.data.sign)) {
					payFailed(activity);
					return;
				}
				final String orderInfo = result.data.sign;
				// PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread
				// and reports back through runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String payResult = new PayTask(activity).pay(orderInfo, true);
						final String status = resultStatus(payResult);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if ("9000".equals(status)) {
									Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
								} else {
									payFailed(activity);
								}
							}
						});
					}
				}).start();
			}
		}, null);
	}

	/** resultStatus out of "resultStatus={9000};memo={...};result={...}". */
	private static String resultStatus(String payResult) {
		// For "resultStatus={9000};memo={};result={...}" the first part gives "{9000}" and then
		// "9000". A value without braces is returned as it is. No resultStatus part, or a null
		// input, gives null, which counts as failure.
		if (payResult == null) {
			return null;
		}
		for (String part : payResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				String value = part.substring("resultStatus=".length());
				if (value.startsWith("{") && value.endsWith("}")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	/** Opens the payment-failed screen (BindyActivity from 3). */
	public static void payFailed(Activity activity) {
		Intent intent = new Intent(activity, BindyActivity.class);
		// from 3 tells BindyActivity to show the payment-failed case.
		intent.putExtra("from", 3);
		activity.startActivity(intent);
	}
}
