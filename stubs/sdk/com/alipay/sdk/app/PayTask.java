package com.alipay.sdk.app;

import android.app.Activity;

/** Stand-in for Alipay's SDK (not served; billing is not rebuilt): pay answers unpaid (4000) unless a test sets resultStatus. */
public class PayTask {

	public static String resultStatus = "4000";

	public PayTask(Activity activity) {
	}

	/**
	 * Ignores orderInfo, unlike Alipay's SDK, which carries out the payment.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
