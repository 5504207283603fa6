/*
 * Stand-in for umeng's BitmapUtils (not served by any registry): ShangpinAdapter creates one and
 * never uses it, so only the constructor is here.
 */
package com.umeng.socialize.utils;

public class BitmapUtils {

	public BitmapUtils() {
	}
}
