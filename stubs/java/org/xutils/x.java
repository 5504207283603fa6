/*
 * Stand-in for xUtils 3's entry class `x` (not served by any registry): Ext.init keeps the
 * application, image() gives the image loader (ImageManager).
 */
package org.xutils;

import android.app.Application;

public final class x {

	private static Application app;
	private static ImageManager imageManager;

	private x() {
	}

	/**
	 * The application given to Ext.init, or null before it.
	 */
	public static Application app() {
		return app;
	}

	public static synchronized ImageManager image() {
		if (imageManager == null) {
			imageManager = new ImageManager();
		}
		return imageManager;
	}

	public static class Ext {

		private Ext() {
		}

		public static void init(Application application) {
			app = application;
		}
	}
}
