/*
 * Stand-in for AMap's LocationSource: what feeds the map's location layer. AMap calls activate
 * with its own listener when the layer is enabled.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
