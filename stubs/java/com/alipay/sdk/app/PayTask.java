/*
 * Stand-in for the Alipay SDK's PayTask (a billing service). It opens no wallet and takes no
 * money: pay() answers unpaid, resultStatus 6001 (the payment was left), which the app reads as
 * cancelled. Only a test's own call to setNextResult changes the next answer. No Alipay account
 * is on this host.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

	private static String nextResult;

	public PayTask(Activity activity) {
	}

	/** For tests: the answer of the next pay() call only. */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	private static synchronized String takeResult() {
		String result = nextResult != null ? nextResult : UNPAID;
		nextResult = null;
		return result;
	}

	public String pay(String payInfo) {
		return takeResult();
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}
}
