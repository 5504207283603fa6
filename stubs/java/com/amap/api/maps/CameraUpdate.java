/*
 * Stand-in for AMap's CameraUpdate (the map renderer is not rebuilt): a camera move made by
 * CameraUpdateFactory, applied by AMap.moveCamera to the camera it keeps.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng target;
	private final Float zoom;
	private final LatLngBounds bounds;

	CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	/**
	 * The camera after this move. Bounds move the target to their centre; with no map drawn there
	 * is no screen size to fit a zoom to, so the zoom stays.
	 */
	CameraPosition apply(CameraPosition current) {
		LatLng newTarget = target;
		if (bounds != null) {
			newTarget = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		}
		return new CameraPosition(newTarget, zoom != null ? zoom : current.zoom);
	}
}
