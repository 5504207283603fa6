/*
 * Stand-in for AMap's BitmapDescriptor (the map renderer is not rebuilt): names the drawable a
 * marker or the location dot would be drawn with.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Two descriptors are equal when they draw the same drawable.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId;
	}

	@Override
	public int hashCode() {
		return resourceId;
	}
}
