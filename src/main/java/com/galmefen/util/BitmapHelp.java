/*
 * Lazily creates one shared BitmapUtils, and only the Context passed on the first call is used;
 * later arguments are ignored.
 */
package com.galmefen.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {
	}

	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
		}

		return bitmapUtils;
	}
}
