/*
 * Singleton created on the first getInstance call. The list lives as long as the process, so an
 * activity stays referenced from addActivity until exit clears the list.
 */
package com.galmefen.application;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the screens that registered themselves, so exit() can finish them together. The process
 * itself is left running.
 */
public class ExitApplication {

	private List<Activity> activityList = new LinkedList<Activity>();
	private static ExitApplication instance;

	private ExitApplication() {
	}

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		// Duplicates are not checked; an activity added twice is finished twice.
		activityList.add(activity);
	}

	/**
	 * Finishes every added activity and empties the list.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing drops the references, so finished activities are no longer held by the
		// singleton.
		activityList.clear();
	}
}
