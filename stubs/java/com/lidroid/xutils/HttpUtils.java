/*
 * Stand-in for xUtils 2's HttpUtils (not served by any registry): a working replacement of the one
 * call form the app uses, send(method, url, [params,] callback) with a String answer. The params go
 * form-encoded (UTF-8) over HttpURLConnection on a worker thread; the callback runs on the main
 * thread: onStart first, then onSuccess or onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Here send returns nothing, while xUtils 2's send returns an HttpHandler through which a running
 * request can be cancelled; timeouts are also fixed here, not set through the HttpUtils
 * constructor.
 */
public class HttpUtils {

	private static final int TIMEOUT = 15000;

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Sends the request on a worker thread and answers on the main thread.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable answer;
				try {
					final String result = request(method, url, params);
					answer = new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(result));
						}
					};
				} catch (final HttpException e) {
					answer = new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					};
				}
				main.post(answer);
			}
		}).start();
	}

	/**
	 * One exchange: the form body out, the answer's text (UTF-8) back. A status of 300 or more, or
	 * an I/O error, is a failure.
	 */
	private static String request(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			byte[] body = (params == null ? "" : params.toForm()).getBytes(StandardCharsets.UTF_8);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new HttpException(status + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				text.write(buf, 0, n);
			}
			in.close();
			return new String(text.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
