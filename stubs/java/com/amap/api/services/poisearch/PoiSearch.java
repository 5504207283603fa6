/*
 * Replacement for AMap search's PoiSearch (a working replacement of AMap's server): asks Android's
 * Geocoder on a worker thread for the places named by the query's keyword, keeps those within the
 * bound's radius of its centre, nearest first, and answers on the main thread with code 0, or 27
 * (AMap's network error) when the Geocoder fails, or 24 (invalid parameter) when it refuses the
 * query (no keyword). Each place becomes a PoiItem titled with the address's feature name (else
 * the keyword), its address lines as the snippet. The result holds the very query searched, so
 * the app can tell a stale answer from the current one.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

	// How many places the Geocoder is asked for, AMap's page size.
	private static final int MAX_RESULTS = 20;

	private final Context context;
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.context = context;
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final Query searched = query;
		final SearchBound searchBound = bound;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				PoiResult result = null;
				int code = 27;
				try {
					List<Address> addresses = new Geocoder(context).getFromLocationName(
							searched.getQueryString(), MAX_RESULTS);
					result = new PoiResult(searched, toPoiItems(searched, searchBound, addresses));
					code = 0;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					// AMap's invalid-parameter code, e.g. for a query without a keyword.
					code = 24;
				}
				final PoiResult answer = result;
				final int rCode = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPoiSearched(answer, rCode);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The addresses with a point inside the bound (all of them without a bound), nearest to its
	 * centre first.
	 */
	private static ArrayList<PoiItem> toPoiItems(Query query, SearchBound bound,
			List<Address> addresses) {
		List<Found> found = new ArrayList<Found>();
		if (addresses != null) {
			for (Address address : addresses) {
				if (!address.hasLatitude() || !address.hasLongitude()) {
					continue;
				}
				float distance = 0;
				if (bound != null) {
					float[] results = new float[1];
					Location.distanceBetween(bound.getCenter().getLatitude(),
							bound.getCenter().getLongitude(), address.getLatitude(),
							address.getLongitude(), results);
					distance = results[0];
					if (distance > bound.getRange()) {
						continue;
					}
				}
				String title = TextUtils.isEmpty(address.getFeatureName())
						? query.getQueryString() : address.getFeatureName();
				PoiItem item = new PoiItem(new LatLonPoint(address.getLatitude(), address.getLongitude()), title,
						joinAddressLines(address));
				found.add(new Found(item, distance));
			}
		}
		Collections.sort(found, new Comparator<Found>() {
			@Override
			public int compare(Found a, Found b) {
				return Float.compare(a.distance, b.distance);
			}
		});
		ArrayList<PoiItem> items = new ArrayList<PoiItem>();
		for (Found f : found) {
			items.add(f.item);
		}
		return items;
	}

	private static String joinAddressLines(Address address) {
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (lines.length() > 0) {
				lines.append(", ");
			}
			lines.append(address.getAddressLine(i));
		}
		return lines.toString();
	}

	private static class Found {
		final PoiItem item;
		final float distance;

		Found(PoiItem item, float distance) {
			this.item = item;
			this.distance = distance;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	/**
	 * What to search: a keyword, a type and a city. Android's Geocoder searches by name alone, so
	 * the type and the city are only kept.
	 */
	public static class Query {

		private final String queryString;
		private final String category;
		private final String city;

		public Query(String queryString, String category, String city) {
			this.queryString = queryString;
			this.category = category;
			this.city = city;
		}

		public String getQueryString() {
			return queryString;
		}
	}

	/**
	 * Where to search: within range metres of the centre.
	 */
	public static class SearchBound {

		private final LatLonPoint center;
		private final int range;

		public SearchBound(LatLonPoint center, int range) {
			this.center = center;
			this.range = range;
		}

		public LatLonPoint getCenter() {
			return center;
		}

		public int getRange() {
			return range;
		}
	}
}
