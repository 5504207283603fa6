/*
 * Wipes app data. cleanInternalCache empties the cache directory tree but keeps the directory
 * itself. cleanSharedPreference empties and then deletes every preferences file. Both stop quietly
 * when a directory can't be listed.
 */
package com.galmefen.util;

import android.content.Context;

import java.io.File;

public class CleanSetting {

	/**
	 * 清除本应用内部缓存: deletes the files of the cache dir, and the folders in it with their
	 * files.
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除本应用SharedPreference: each preferences file is emptied through its editor, so the
	 * copies already loaded forget their values too, and then deleted.
	 */
	public static void cleanSharedPreference(Context context) {
		// The preferences live in a "shared_prefs" folder beside the files directory, inside the
		// app's data directory.
		File dir = new File(context.getFilesDir().getParent(), "shared_prefs");
		File[] files = dir.listFiles();
		// listFiles returns null when the folder is missing or unreadable; there is then nothing
		// to clean.
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (name.endsWith(".xml")) {
				// The preferences name is the file name without ".xml", so "isLogin.xml" gives
				// "isLogin". commit writes synchronously, so the clearing is done before the
				// delete below.
				context.getSharedPreferences(name.substring(0, name.length() - 4),
						Context.MODE_PRIVATE).edit().clear().commit();
			}
			// Files not ending in ".xml" are deleted without being cleared first.
			file.delete();
		}
	}

	private static void deleteFilesByDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				// A folder is emptied first because File.delete removes only empty directories.
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}
}
