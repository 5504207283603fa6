/*
 * Tells whether the device has a connected network right now, using ConnectivityManager.
 */
package com.galmefen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/**
	 * 判断网络是否可用: true when the active network is connected.
	 */
	public static boolean checkNetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable. A network that is still
		// connecting also reports false.
		return info != null && info.isConnected();
	}
}
