/*
 * Replacement for AMap search's GeocodeSearch (a working replacement of AMap's server): names a
 * point through Android's Geocoder on a worker thread and answers on the main thread with code 0,
 * or 27 (AMap's network error) when the Geocoder fails or finds nothing. Province is the
 * address's admin area, city its locality (else its sub-admin area), and the formatted address
 * its address lines joined.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {

	/** AMap's own coordinates */
	public static final String AMAP = "autonavi";

	private final Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				RegeocodeResult result = null;
				int code = 27;
				try {
					LatLonPoint point = query.getPoint();
					List<Address> addresses = new Geocoder(context).getFromLocation(
							point.getLatitude(), point.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty()) {
						Address address = addresses.get(0);
						String city = address.getLocality() != null ? address.getLocality()
								: address.getSubAdminArea();
						result = new RegeocodeResult(new RegeocodeAddress(address.getAdminArea(),
								city, joinAddressLines(address)));
						code = 0;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				final RegeocodeResult answer = result;
				final int rCode = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRegeocodeSearched(answer, rCode);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The address lines of an Android address, joined with ", ".
	 */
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

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
