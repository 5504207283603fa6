/*
 * Stand-in for AMap's AMapLocationListener: gets each fix of LocationManagerProxy as an
 * AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
