/*
 * pay is the only entry point. getOrderInfo runs on the caller's thread, while the SDK call and
 * getResultStatus run on a fresh thread. The toast is posted back through the main-looper handler,
 * so pay can be called from the UI thread without blocking it.
 */
package com.galmefen.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付: builds the order string from the server's order fields, pays it on a worker thread
 * and shows the outcome. The order string goes out unsigned; no merchant key is held here.
 */
public class PayParent {

	private Context context;
	private Activity activity;
	/**
	 * Main-looper handler, so the result toast is shown on the UI thread and not on the worker.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public PayParent(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/**
	 * v is the tapped control and is not used. The answer's resultStatus picks the toast: 9000
	 * paid, 8000 waiting for confirmation, anything else failed.
	 */
	public void pay(View v, String subject, String body, String fee, String notifyUrl,
			String outTradeNo) {
		// Built on the calling thread and captured as final, so the worker sees the finished
		// string.
		final String orderInfo = getOrderInfo(subject, body, fee, notifyUrl, outTradeNo);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A new PayTask for each payment, tied to the activity given at construction.
				PayTask payTask = new PayTask(activity);
				// The second argument, true, asks the SDK to show its loading indicator while
				// paying.
				final String resultStatus = getResultStatus(payTask.pay(orderInfo, true));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if ("9000".equals(resultStatus)) {
							Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
						} else if ("8000".equals(resultStatus)) {
							Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 订单信息: key="value" pairs joined by &, e.g. out_trade_no="12"&subject="物业费"&...
	 */
	private String getOrderInfo(String subject, String body, String fee, String notifyUrl,
			String outTradeNo) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(fee).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		// The last three pairs are the same for every order; only the first five come from the
		// arguments.
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		return sb.toString();
	}

	/**
	 * The text between "resultStatus={" and the next "}", e.g. "9000"; "" when absent.
	 */
	private static String getResultStatus(String result) {
		String key = "resultStatus={";
		// E.g. for resultStatus={9000};memo={}, start lands just after the first brace and end at
		// the next brace, giving 9000.
		int start = result.indexOf(key);
		if (start < 0) {
			// An empty string falls through to the failure toast in pay.
			return "";
		}
		start += key.length();
		int end = result.indexOf("}", start);
		return end < 0 ? "" : result.substring(start, end);
	}
}
