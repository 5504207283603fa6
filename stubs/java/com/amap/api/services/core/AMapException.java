/*
 * Replacement for AMap search's AMapException: an error with its message.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {

	public AMapException(String errorMessage) {
		super(errorMessage);
	}
}
