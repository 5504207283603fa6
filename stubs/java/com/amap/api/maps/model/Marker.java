/*
 * Stand-in for AMap's Marker (the map renderer is not rebuilt): a point on an AMap with its title,
 * snippet, icon and attached object. Showing, hiding and removing go to the map that made it
 * (AMap.addMarker), which puts the info window on its MapView.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;

public final class Marker {

	private final Host host;
	private LatLng position;
	private final String title;
	private final String snippet;
	private BitmapDescriptor icon;
	private Object object;

	/**
	 * Made by AMap.addMarker; the host is the map's side of the marker.
	 */
	public Marker(MarkerOptions options, Host host) {
		this.host = host;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	/**
	 * The icons the marker is drawn with (here always the one set last).
	 */
	public ArrayList<BitmapDescriptor> getIcons() {
		ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
		icons.add(icon);
		return icons;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		host.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return host.isInfoWindowShown(this);
	}

	public void remove() {
		host.remove(this);
	}

	/**
	 * The map a marker belongs to.
	 */
	public interface Host {
		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);

		void remove(Marker marker);
	}
}
