/*
 * Static helpers for AMap screens: a null check for the map, a short toast, one marker list shared
 * by all callers, and the bounds around a set of search results. Callers add markers to the list
 * that getMarkers returns. destroyMarkers later removes those markers from the map and empties the
 * list.
 */
package com.galmefen.util;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class AMapUtil {

	/**
	 * The markers of the last search, shared by every map screen.
	 */
	private static List<Marker> markers = new ArrayList<Marker>();

	/**
	 * 判断地图是否可用
	 */
	public static boolean checkMapAvailable(AMap aMap) {
		return aMap != null;
	}

	public static void showToast(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	public static List<Marker> getMarkers() {
		// The live list is returned, not a copy, so markers that callers add to it are the ones
		// destroyMarkers removes.
		return markers;
	}

	/**
	 * 清除地图上的标记: removes each marker from its map and empties the list.
	 */
	public static void destroyMarkers() {
		for (Marker marker : markers) {
			marker.remove();
		}
		// The list is cleared after the loop, because clearing it inside the for-each would break
		// the iteration.
		markers.clear();
	}

	/**
	 * The smallest bounds holding every item's point; null items are skipped.
	 */
	public static LatLngBounds getLatLngBounds(List<PoiItem> poiItems) {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (PoiItem poiItem : poiItems) {
			if (poiItem != null) {
				// Each service-side LatLonPoint is copied into a new LatLng, the maps type that
				// the builder takes.
				builder.include(new LatLng(poiItem.getLatLonPoint().getLatitude(),
						poiItem.getLatLonPoint().getLongitude()));
			}
		}
		return builder.build();
	}
}
