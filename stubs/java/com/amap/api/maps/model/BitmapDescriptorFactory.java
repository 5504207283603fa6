/*
 * Stand-in for AMap's BitmapDescriptorFactory (the map renderer is not rebuilt).
 */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		// Only the resource id is kept here, whereas AMap's factory loads the drawable into a
		// bitmap.
		return new BitmapDescriptor(resourceId);
	}
}
