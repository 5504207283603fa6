/*
 * Stand-in for AndroidEventBus's EventBus (not served by any registry): the app only registers
 * with it and unregisters (StopCarZiXunActivity) and posts nothing on it, so it keeps its
 * subscribers and delivers nothing. (The app's other events go through greenrobot's EventBus.)
 */
package org.simple.eventbus;

import java.util.ArrayList;
import java.util.List;

public class EventBus {

	private static final EventBus DEFAULT = new EventBus();

	private final List<Object> subscribers = new ArrayList<Object>();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	/**
	 * Adds the subscriber once; registering it again changes nothing.
	 */
	public synchronized void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}
}
