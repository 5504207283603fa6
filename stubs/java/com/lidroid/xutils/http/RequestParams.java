/*
 * Stand-in for xUtils 2's RequestParams (not served by any registry): the body parameters of a
 * form-encoded request, in the order they were added.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only string body parameters; xUtils 2's RequestParams also takes query parameters, headers
 * and files.
 */
public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/**
	 * The parameters as an application/x-www-form-urlencoded body (UTF-8); a null value sends the
	 * name alone.
	 */
	public String toForm() {
		StringBuilder form = new StringBuilder();
		try {
			for (String[] param : bodyParams) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param[0], "UTF-8"));
				if (param[1] != null) {
					form.append('=').append(URLEncoder.encode(param[1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return form.toString();
	}
}
