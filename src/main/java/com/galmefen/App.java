/*
 * Looks up the name of the process this code runs in by matching its pid against the system's list
 * of running app processes.
 */
package com.galmefen;

import android.app.ActivityManager;
import android.content.Context;

public class App {

	/**
	 * 获得当前进程的名字: the running process whose pid is this one's, or null when none matches.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Walks the whole list and returns on the first entry with the same pid.
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
}
