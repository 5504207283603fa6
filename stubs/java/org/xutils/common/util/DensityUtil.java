/*
 * Stand-in for xUtils 3's DensityUtil (not served by any registry): dp to pixels with the display
 * density of the application given to x.Ext.init (the system's before that).
 */
package org.xutils.common.util;

import android.content.res.Resources;

import org.xutils.x;

public final class DensityUtil {

	private DensityUtil() {
	}

	/**
	 * Rounded to the nearest pixel: 120 dp at density 2.0 is 240 px.
	 */
	public static int dip2px(float dpValue) {
		Resources res = x.app() != null ? x.app().getResources() : Resources.getSystem();
		return (int) (dpValue * res.getDisplayMetrics().density + 0.5f);
	}
}
