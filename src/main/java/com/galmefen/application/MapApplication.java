/*
 * Keeps one process-wide application object that obtains a single location fix from AMap. When
 * that fix carries no "desc" text, it fills in province, city and formatted address by reverse
 * geocoding. onCreate records the instance and asks for location; the request itself is made on
 * the handler, which registers this object for updates every 5000 ms or 10 m. Each non-null fix is
 * passed to the registered listener and then updates are stopped, so a caller wanting another fix
 * must call enableLocation again. The last stored fix is read through getLocationMapObject.
 */
package com.galmefen.application;

import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public class MapApplication extends Application implements AMapLocationListener {

	/**
	 * Last fix stored by setLocationMapObject; it stays null until a fix with extras arrives and
	 * is cleared again in onTerminate.
	 */
	private AMapLocation aMapLocation;
	/**
	 * Only one listener is held; each enableLocation call replaces it, even with null.
	 */
	private IOnLocationListener locationListener;

	private static MapApplication application;
	/**
	 * Non-null while updates are requested; enableLocation tests it so that a second request is
	 * not started.
	 */
	private LocationManagerProxy locationManagerProxy;
	Handler handle = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				locationManagerProxy = LocationManagerProxy
						.getInstance(MapApplication.this);
				/*
				 * 第一个参数是定位provider，第二个参数时间最短是5000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
				 */
				locationManagerProxy.requestLocationUpdates(
						"lbs", 5000, 10, MapApplication.this);
				break;
			}
			return false;
		}
	});

	/**
	 * Returns the instance recorded in onCreate; if called before that, it constructs one with new
	 * and keeps it.
	 */
	public static MapApplication getInstance() {
		if (application == null) {
			application = new MapApplication();
		}
		return application;
	}

	public void onCreate() {
		super.onCreate();
		application = this;
		// With a null listener the first fix is only stored, not handed on.
		enableLocation(null, true);
	}

	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			final AMapLocation aMapLocation = amapLocation;
			final Bundle locBundle = aMapLocation.getExtras();
			final double geoLat = aMapLocation.getLatitude();
			final double geolnt = aMapLocation.getLongitude();
			// A fix without extras is not stored, yet the listener below still receives it.
			if (locBundle != null) {
				String desc = locBundle.getString("desc");
				if (TextUtils.isEmpty(desc)) {
					RegeocodeQuery query = new RegeocodeQuery(
							new LatLonPoint(geoLat, geolnt), 200,
							"autonavi");
					GeocodeSearch geocodeSearch = new GeocodeSearch(this);
					geocodeSearch
							.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
								@Override
								public void onRegeocodeSearched(
										RegeocodeResult result, int rCode) {
									if (rCode == 0) {
										if (result != null) {
											RegeocodeAddress reAddress = result
													.getRegeocodeAddress();
											if (reAddress != null) {
												locBundle
														.putString(
																"province",
																reAddress.getProvince());
												locBundle.putString("city",
														reAddress.getCity());
												locBundle
														.putString(
																"desc",
																reAddress
																		.getFormatAddress());
												// This callback runs after the listener call and
												// cancelLocation below, so until it arrives
												// getLocationMapObject still returns the earlier
												// fix.
												aMapLocation
														.setExtras(locBundle);
												setLocationMapObject(aMapLocation);
											}
										}
									}
								}

								@Override
								public void onGeocodeSearched(
										GeocodeResult result, int rCode) {

								}
							});
					geocodeSearch.getFromLocationAsyn(query);
				} else {
					setLocationMapObject(aMapLocation);
				}
			}
			if (locationListener != null) {
				locationListener.handleLocation(aMapLocation);
			}
			cancelLocation();
		}
	}

	public AMapLocation getLocationMapObject() {
		return aMapLocation;
	}

	public void setLocationMapObject(AMapLocation MapLocation) {
		this.aMapLocation = MapLocation;
	}

	/**
	 * 
	 * @param flag
	 *            true 为使用定位
	 */
	public void enableLocation(IOnLocationListener locationListener,
			boolean flag) {
		this.locationListener = locationListener;
		// When a request is already active only the listener changes, and the running request
		// reports to it.
		if (locationManagerProxy == null && flag) {
			handle.sendEmptyMessage(0);
		}
	}

	public void cancelLocation() {
		if (locationManagerProxy != null) {
			locationManagerProxy.removeUpdates(this);
			locationManagerProxy.destory();
		}
		locationManagerProxy = null;
	}

	public void onTerminate() {
		super.onTerminate();
		aMapLocation = null;
	}

	public interface IOnLocationListener {
		public void handleLocation(AMapLocation MapLocation);
	}
}
