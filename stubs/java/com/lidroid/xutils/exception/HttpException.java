/*
 * Stand-in for xUtils 2's HttpException (not served by any registry): why a request failed (an
 * error status or an I/O error), handed to RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

/**
 * Carries no exception code, unlike xUtils 2's HttpException, which offers getExceptionCode.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
