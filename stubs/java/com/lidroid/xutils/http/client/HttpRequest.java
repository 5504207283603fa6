/*
 * Stand-in for xUtils 2's HttpRequest (not served by any registry): only the nested HttpMethod
 * enum, with the one method the app sends.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Cannot be created in this stub, while xUtils 2's HttpRequest is a request object with public
	 * constructors.
	 */
	private HttpRequest() {
	}

	public enum HttpMethod {
		POST
	}
}
