/*
 * Stand-in for AMap's AMapLocation (the device's fix, no AMap server): a copy of an Android
 * Location fix. Its extras are never null, so the app can read and store "desc" (and the province
 * and city it looks up) in them; a fix from Android carries no "desc" of its own.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
		if (getExtras() == null) {
			setExtras(new Bundle());
		}
	}
}
