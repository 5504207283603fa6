/*
 * Stand-in for xUtils 2's RequestCallBack (not served by any registry): the answer of
 * HttpUtils.send, called on the main thread. onStart and onLoading are hooks that do nothing
 * unless overridden (this replacement reports no progress).
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Has no onCancelled hook, unlike xUtils 2's RequestCallBack.
 */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
