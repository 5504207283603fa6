/*
 * Stand-in for Alipay's PayTask (billing; no payment service here): pay checks nothing and answers
 * in Alipay's result form, unpaid (resultStatus 6001, cancelled) unless setPaid(true) was called,
 * then paid (9000) with the order echoed back.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * isShowPayLoading is ignored; Alipay's SDK shows a loading view when it is true.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
