/*
 * Stand-in for com.alipay.sdk.app.PayTask (the Alipay payment SDK).
 * This is NOT the vendor's SDK, which is not served here. Written from the app's caller
 * (CommonUtils.paySDK), not from the vendor's code. It never takes money: pay() always answers
 * "not paid" (resultStatus 6001, user cancelled). Only a test can make it answer otherwise,
 * through setTestResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile String testResult;

	private final Activity activity;

	public PayTask(Activity activity) {
		// Never used here; the real SDK shows its pay screen over it.
		this.activity = activity;
	}

	/** Answers at once, in the SDK's result text form; orderInfo is not sent anywhere. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = testResult;
		if (status == null) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		return "resultStatus={" + status + "};memo={};result={}";
	}

	/** For tests only: the resultStatus the next pay() calls answer; null restores the unpaid answer. */
	public static void setTestResult(String resultStatus) {
		testResult = resultStatus;
	}
}
