/*
 * Stand-in for AMap's AMap (the map renderer is not rebuilt): keeps what the app sets on the map
 * (markers, listeners, info window adapter, location source, camera) without drawing a map.
 * Enabling the location layer activates the location source with the map's own listener; in
 * LOCATION_TYPE_LOCATE the fixes it gets become the camera target. A shown
 * info window is the adapter's view added to the MapView (one at a time).
 * Since nothing is drawn, a tap cannot reach the map: performMarkerClick/performMapClick do what a
 * tap on a marker or on the map would (call the listener set for it).
 */
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {

	/** 定位一次，且将视角移动到地图中心点 */
	public static final int LOCATION_TYPE_LOCATE = 1;

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	// AMap's own starting view: Beijing at zoom 10.
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
	// The marker whose info window is shown (one at a time), and its view on the MapView (main
	// thread only).
	private volatile Marker infoWindowMarker;
	private View infoWindowView;

	private final Marker.Host markerHost = new Marker.Host() {

		@Override
		public void showInfoWindow(Marker marker) {
			doShowInfoWindow(marker);
		}

		@Override
		public void hideInfoWindow(Marker marker) {
			doHideInfoWindow(marker);
		}

		@Override
		public boolean isInfoWindowShown(Marker marker) {
			return infoWindowMarker == marker;
		}

		@Override
		public void remove(Marker marker) {
			doHideInfoWindow(marker);
			markers.remove(marker);
		}
	};

	private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (myLocationType == LOCATION_TYPE_LOCATE) {
				cameraPosition = new CameraPosition(new LatLng(location.getLatitude(),
						location.getLongitude()), cameraPosition.zoom);
			}
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markerHost);
		markers.add(marker);
		return marker;
	}

	/**
	 * The markers on the map, in the order they were added.
	 */
	public List<Marker> getMapScreenMarkers() {
		// AMap lists only the markers within the current screen area, but this stub returns every
		// marker added, since it draws no screen to test against.
		return new ArrayList<Marker>(markers);
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.apply(cameraPosition);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		// The location dot is not drawn.
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	/**
	 * Turning the layer on activates the location source with the map's listener; turning it off
	 * deactivates it.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource != null) {
			if (enabled) {
				locationSource.activate(locationListener);
			} else {
				locationSource.deactivate();
			}
		}
	}

	/**
	 * What a tap on the marker does: the marker click listener is called, and when it does not
	 * consume the click the map moves to the marker and shows its info window.
	 */
	public void performMarkerClick(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom);
		marker.showInfoWindow();
	}

	/**
	 * What a tap on the map at that point does: the map click listener is called.
	 */
	public void performMapClick(LatLng point) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	private void doShowInfoWindow(final Marker marker) {
		infoWindowMarker = marker;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (infoWindowMarker != marker) {
					return;
				}
				removeInfoWindowView();
				infoWindowView = makeInfoWindow(marker);
				// The window is centred in the MapView here, whereas AMap draws it above the
				// marker's point on the map.
				mapView.addView(infoWindowView, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
		});
	}

	private void doHideInfoWindow(Marker marker) {
		if (infoWindowMarker != marker) {
			return;
		}
		infoWindowMarker = null;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (infoWindowMarker == null) {
					removeInfoWindowView();
				}
			}
		});
	}

	private void removeInfoWindowView() {
		if (infoWindowView != null) {
			mapView.removeView(infoWindowView);
			infoWindowView = null;
		}
	}

	/**
	 * The adapter's window, else its contents, else the title and snippet as plain text.
	 */
	private View makeInfoWindow(Marker marker) {
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null) {
				view = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (view == null) {
			TextView text = new TextView(mapView.getContext());
			text.setText(marker.getSnippet() == null ? marker.getTitle()
					: marker.getTitle() + "\n" + marker.getSnippet());
			view = text;
		}
		return view;
	}

	private void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}
}
