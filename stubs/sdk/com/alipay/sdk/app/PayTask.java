package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's SDK (not served by any registry; billing is not rebuilt). pay answers in
 * Alipay's synchronous result form, unpaid unless a test sets another status.
 */
public class PayTask {

	/** The status that pay answers; "4000" (payment failed) unless a test sets another. */
	public static String resultStatus = "4000";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
