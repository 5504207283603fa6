/*
 * Shows convenience stores within 5 km of the device's position on an AMap map. onCreate starts
 * location through MapApplication; each fix moves a self-made position marker, stores lat/lon,
 * centers the camera once at zoom 16 and starts an asynchronous POI search, while reverse
 * geocoding fills currentCity. onPoiSearched turns a matching result into markers kept in
 * AMapUtil's shared list, and tapping one swaps its icon and opens a custom info window that a map
 * tap or the back key closes. A second feed, LocationManagerProxy through the LocationSource
 * methods, only drives the map's own location dot, and onPause stops both feeds.
 */
package com.galmefen;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.galmefen.application.ExitApplication;
import com.galmefen.application.MapApplication;
import com.galmefen.base.ActionBarActivity;
import com.galmefen.util.AMapUtil;
import com.galmefen.util.NetUtil;
import com.galmefen.util.TextUtil;

import java.io.IOException;
import java.util.List;

public class BianlidianActivity extends ActionBarActivity implements
		AMap.OnMapClickListener, AMap.OnMarkerClickListener, LocationSource,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMapLocationListener,
		PoiSearch.OnPoiSearchListener {

	/**
	 * The SDK map view needs each activity lifecycle call forwarded to it, which onCreate,
	 * onResume, onPause, onSaveInstanceState, onLowMemory and onDestroy do.
	 */
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	/**
	 * Set by doLocation and cleared after the first fix moves the camera, so later fixes move the
	 * marker without pulling the camera back.
	 */
	private boolean hasMyLocation = false;
	private Marker locationMarker;
	/**
	 * Store marker whose info window was opened last; it wears the arrow icon while selected and
	 * gets the zhen icon back when deselected.
	 */
	private Marker selectedMarker;
	/**
	 * Handed over by the map through activate once this activity is its location source; while it
	 * is null, onLocationChanged drops the fix.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Last fix from the MapApplication callback, used as the center of every POI search and
	 * reverse-geocoding query.
	 */
	private double lat;
	private double lon;
	private boolean isUserLocation = false;
	private PoiSearch poiSearch;
	private PoiResult poiResult;
	/**
	 * Kept so onPoiSearched can drop a result whose query is not the latest one.
	 */
	private PoiSearch.Query query;
	private String currentCity;
	private String searchData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bianlidian);
		setActionBarTitle(R.string.wo_qianbao_bianlidian_bar);
		ExitApplication.getInstance().addActivity(this);
		initViews(savedInstanceState);
		doLocation();
	}

	private void doLocation() {
		hasMyLocation = true;
		enableMyLocation();
		// mListener is still null here, so this call only starts the proxy updates; the map passes
		// in its own listener later, after setLocationSource in the fix callback, and the non-null
		// proxy is not created twice.
		activate(mListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Location stopped in onPause starts again.
		if (mAMapLocationManager == null) {
			// On the first resume after onCreate the proxy already exists from doLocation, so
			// MapApplication location is not enabled twice; only after onPause's deactivate is it
			// null.
			enableMyLocation();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Both location sources stop while the screen is paused; the location layer is turned on
		// again by the next fix after onResume.
		MapApplication.getInstance().cancelLocation();
		aMap.setMyLocationEnabled(false);
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	private void initMap() {
		// Runs its setup once; if the map is not available, a toast is shown and no listeners or
		// UI settings are set.
		if (aMap == null) {
			aMap = mapView.getMap();
			if (AMapUtil.checkMapAvailable(aMap)) {
				mUiSettings = aMap.getUiSettings();
				aMap.setOnMapClickListener(this);
				aMap.setOnMarkerClickListener(this);
				aMap.setInfoWindowAdapter(this);
				mUiSettings.setCompassEnabled(true);// 显示指南针
				mUiSettings.setZoomControlsEnabled(false);// 隐藏缩放按钮
			} else {
				AMapUtil.showToast(getApplicationContext(),
						getString(R.string.str_map_no_available));
			}
		}
	}

	private void initViews(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.bianlidian_id_map);
		mapView.onCreate(savedInstanceState);
		initMap();
	}

	/**
	 * 开始进行poi搜索
	 */
	private void doSearch() {
		isUserLocation = true;
		// Built anew on each fix so that its city is whatever currentCity holds at that moment;
		// onPoiSearched compares results against this object.
		query = new PoiSearch.Query("便利店", "", currentCity);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		poiSearch = new PoiSearch(this, query);
		// Limits results to a 5000 m radius around the last fix.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon), 5000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	private boolean restoreBefore() {
		// Returns false when it had an open info window to close and true when there was nothing
		// to close; onKeyDown relies on this.
		if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
			selectedMarker.hideInfoWindow();
			selectedMarker.setIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.zhen));
			return false;
		}
		return true;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		restoreBefore();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// The own-location marker has no title, so tapping it changes no selection.
		if (marker != null && (!TextUtils.isEmpty(marker.getTitle()))) {

			if (selectedMarker != null && selectedMarker != marker) {
				selectedMarker.setIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.zhen));

			}
			marker.showInfoWindow();
			marker.setIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.arrow));

			selectedMarker = marker;
		}
		// Returning false leaves the tap unconsumed, so the map's default marker handling still
		// runs.
		return false;
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {

	}

	private void addMarkers(List<PoiItem> poiItems) {

		// Earlier results are removed from the shared list first, so each search replaces the
		// markers rather than adding to them.
		AMapUtil.destroyMarkers();
		for (int i = 0; i < poiItems.size(); i++) {
			PoiItem poiItem = poiItems.get(i);
			if (poiItem != null) {
				Marker marker = aMap.addMarker(new MarkerOptions()
						.title(poiItem.getTitle())
						.snippet(poiItem.getSnippet())
						.position(new LatLng(poiItem.getLatLonPoint()
								.getLatitude(), poiItem.getLatLonPoint()
								.getLongitude()))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.zhen)));
				// The PoiItem rides on the marker so a later handler can read the full result from
				// it.
				marker.setObject(poiItem);
				AMapUtil.getMarkers().add(marker);
			}
		}
	}

	private void addMarker(final List<PoiItem> poiItems) {
		// The worker thread does no map work itself; it only posts the marker and camera update to
		// the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The map is changed on the UI thread only: the markers are added, then the camera
				// fits the finished set of markers, with 5 px padding.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						addMarkers(poiItems);
						LatLngBounds latLngBounds = AMapUtil
								.getLatLngBounds(poiItems);
						// Bounds come from the same items as the markers, so every new marker ends
						// up in view.
						aMap.moveCamera(CameraUpdateFactory
								.newLatLngBounds(latLngBounds, 5));
					}
				});
			}
		}).start();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {

		isUserLocation = true;

		// Code 0 means a result arrived; 27 and 32 show the network and key error toasts, and any
		// other code the generic error toast.
		switch (rCode) {
		case 0:
			// 正确返回
			if (result != null && result.getQuery() != null) {
				// A result from an older query is ignored silently, with no markers and no toast.
				if (result.getQuery().equals(query)) {

					poiResult = result;
					List<PoiItem> items = poiResult.getPois();
					poiResult.getSearchSuggestionCitys();
					if (items != null && items.size() > 0) {
						addMarker(items);
					} else {
						AMapUtil.showToast(this, getString(R.string.str_no_result));
					}
				}
			} else {
				AMapUtil.showToast(this, getString(R.string.str_no_result));
			}
			break;
		case 27:
			AMapUtil.showToast(this, getString(R.string.str_error_network));
			break;
		case 32:
			AMapUtil.showToast(this, getString(R.string.str_error_key));
			break;
		default:
			AMapUtil.showToast(this, getString(R.string.str_error_other));
			break;
		}

	}

	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow supplies the whole window, so this content hook gives nothing extra.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = getLayoutInflater().inflate(R.layout.amap_over_view, null);
		TextView tv1 = (TextView) view.findViewById(R.id.id_tvtitle);
		TextView tv2 = (TextView) view.findViewById(R.id.id_tvAddress);
		tv1.setText(TextUtil.getSingleLines(marker.getTitle()));
		String info = marker.getSnippet();
		// The snippet goes through TextUtil with arguments 15 and 3, while the title is kept to a
		// single line.
		tv2.setText(TextUtil.getSeveralLines(info, 15, 3));
		return view;
	}

	/**
	 * Reverse-geocodes the current position and, once a city comes back, reruns the search there;
	 * with no network it only shows a toast.
	 */
	class OnRefreshClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (NetUtil.checkNetAvailable(getApplicationContext())) {
				isUserLocation = false;
				getCityByLat(true);
			} else {
				AMapUtil.showToast(getApplicationContext(),
						getString(R.string.str_net_error));
			}
		}
	}

	private void refresh() {
		// Needs poiSearch built by doSearch first; only the bound moves to the current lat/lon,
		// while the query and its city stay as doSearch built them.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon), 5000));
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 逆编码
	 * 
	 * @param hasRefresh
	 *            取得城市后是否重新搜索
	 */
	private void getCityByLat(final boolean hasRefresh) {

		if (NetUtil.checkNetAvailable(getApplicationContext())) {
			// Asks for the address within 200 m of the last fix, with "autonavi" as the coordinate
			// type.
			RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lon),
					200, "autonavi");
			GeocodeSearch geocoderSearch = new GeocodeSearch(this);
			geocoderSearch
					.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

						@Override
						public void onRegeocodeSearched(RegeocodeResult result,
								int rCode) {
							if (rCode == 0) {
								if (result != null) {
									RegeocodeAddress regeoAddress = result
											.getRegeocodeAddress();
									if (regeoAddress != null) {
										String moveCity = regeoAddress
												.getProvince();
										// The province is preferred and the city is the fallback;
										// when both are empty, currentCity keeps its old value and
										// no refresh happens.
										if (TextUtils.isEmpty(moveCity)) {
											moveCity = regeoAddress.getCity();
										}
										if (!TextUtils.isEmpty(moveCity)) {
											currentCity = moveCity;
											// The network is checked again because the reply
											// arrives some time after the first check.
											if (NetUtil
													.checkNetAvailable(getApplicationContext())) {
												if (hasRefresh) {
													refresh();
													// The own-location marker goes; the next fix
													// makes it again.
													removeMarkers();
												}
											} else {
												AMapUtil.showToast(getApplicationContext(),
														getString(R.string.str_net_error));
											}
										}
									}
								}
							}
						}

						@Override
						public void onGeocodeSearched(GeocodeResult result,
								int rCode) {

						}
					});
			geocoderSearch.getFromLocationAsyn(query);
		} else {
			AMapUtil.showToast(getApplicationContext(), getString(R.string.str_net_error));
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Fixes from the proxy feed only the map's location dot; they do not change lat/lon or
		// trigger a search.
		if (mListener != null && location != null) {
			mListener.onLocationChanged(location);// 显示系统小蓝点
		}
	}

	private void enableMyLocation() {
		MapApplication.getInstance().enableLocation(
				new MapApplication.IOnLocationListener() {

					@Override
					public void handleLocation(AMapLocation location) {
						
						// initMyLocation starts the POI search before getCityByLat's asynchronous
						// lookup returns, so that search uses the city from an earlier fix, if
						// any.
						initMyLocation(location);
						getCityByLat(false);
						MyLocationStyle myLocationStyle;
						myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
						myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
						myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
						myLocationStyle.radiusFillColor(Color.argb(100, 0, 0,
								180));// 设置圆形的填充颜色
						myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
						aMap.setMyLocationStyle(myLocationStyle);
						// Making this activity the location source causes the map to call activate
						// with its listener.
						aMap.setLocationSource(BianlidianActivity.this);// 设置定位监听
						aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
						aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
						aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式

					}
				}, true);
	}
	
	private void initMyLocation(AMapLocation location) {
		// The own-location marker is created once and moved by later fixes.
		if (locationMarker == null) {
			// Created without a title, which keeps onMarkerClick from treating it as a store.
			locationMarker = aMap
					.addMarker(new MarkerOptions()
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.location_marker))
							.position(
									new LatLng(location.getLatitude(), location
											.getLongitude())));
		} else {
			locationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
		}
		lat = location.getLatitude();
		lon = location.getLongitude();
		if (hasMyLocation) {
			// 将地图移动到定位点
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location
					.getLatitude(), location.getLongitude()), 16));
			hasMyLocation = false;
		}
		// currentCity is the province or city that getCityByLat finds.
		doSearch();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When an info window was just closed, the super call is skipped, so this back press
			// only closes the window and does not leave the screen.
			if (!restoreBefore()) {
				return false;
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	private void removeMarkers() {
		// Nulling the field lets initMyLocation create a fresh marker on the next fix instead of
		// moving a removed one.
		if (locationMarker != null) {
			locationMarker.remove();
			locationMarker = null;
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		removeMarkers();
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			// Asks provider "lbs" for updates at least 5000 ms and 15 m apart, with this activity
			// as listener.
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 5000, 15, this);
		}
	}

	/**
	 * 停止定位 {@inheritDoc}
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			// Updates are removed before the proxy is destroyed; the field is nulled so the next
			// activate builds a new proxy.
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}
	
	public static String getAddress(Context context, double longitude,
			double latitude) {
		String address = null;
		// Coordinates pass through whole microdegrees, which cuts them to six decimals: latitude
		// 39.9087654 becomes 39908765 and then 39.908765. Note the argument order, longitude
		// before latitude.
		GeoPoint geo = new GeoPoint((int) (latitude * 1e6),
				(int) (longitude * 1e6));
		Geocoder mGeocoder = new Geocoder(context);
		double x = geo.getLatitudeE6();
		double latitudeDouble = x / 1e6;
		double y = geo.getLongitudeE6();
		double longitudeDouble = y / 1e6;
		List<Address> listAddress;
		try {
			listAddress = mGeocoder.getFromLocation(latitudeDouble,
					longitudeDouble, 3);
			// Up to three addresses are requested, but only the first one is used.
			if (listAddress.size() != 0) {
				Address a = listAddress.get(0);
				// A missing part is left out.
				address = (a.getCountryName() == null ? "" : a.getCountryName())
						+ (a.getLocality() == null ? "" : a.getLocality())
						+ (a.getSubLocality() == null ? "" : a.getSubLocality())
						+ (a.getThoroughfare() == null ? "" : a
								.getThoroughfare())
						+ (a.getSubThoroughfare() == null ? "" : a
								.getSubThoroughfare())
						+ (a.getFeatureName() == null ? "" : a.getFeatureName());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when the geocoder gives no address or throws IOException; otherwise the non-null
		// parts joined with no separators.
		return address;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bianlidian, menu);
		return true;
	}

}
