/*
 * Stand-in for AMap's UiSettings (the map renderer is not rebuilt): the map draws no controls, so
 * these switches have nothing to show or hide.
 */
package com.amap.api.maps;

public class UiSettings {

	public void setCompassEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
