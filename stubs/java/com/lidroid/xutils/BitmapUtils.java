/*
 * Stand-in for xUtils 2's BitmapUtils (not served by any registry): the app only creates one
 * (util.BitmapHelp) and never loads through it, so only the constructor is here.
 */
package com.lidroid.xutils;

import android.content.Context;

/**
 * Ignores the context and has no display methods, unlike xUtils 2's BitmapUtils.
 */
public class BitmapUtils {

	public BitmapUtils(Context context) {
	}
}
