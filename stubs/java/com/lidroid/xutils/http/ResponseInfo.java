/*
 * Stand-in for xUtils 2's ResponseInfo (not served by any registry): the answer handed to
 * RequestCallBack.onSuccess; the app reads only its body, `result`.
 */
package com.lidroid.xutils.http;

/**
 * Holds only the body; xUtils 2's ResponseInfo also gives the status code and headers.
 */
public final class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
