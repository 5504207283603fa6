/*
 * Shows a map centred on the device's position and marks places found by a POI search for the
 * fixed keyword "美食" within 5000 metres of it. Each fix delivered through MapApplication moves the
 * position marker, stores lat and lon, starts doSearch and reverse-geocodes the point into
 * currentCity. The search answers asynchronously in onPoiSearched, which places the result markers
 * and fits the camera to them. A separate LocationManagerProxy started in activate feeds the map's
 * my-location layer through onLocationChanged. Tapping a result highlights it and opens a custom
 * info window, and a map tap or the back key undoes that highlight first.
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
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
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
import com.amap.api.services.core.SuggestionCity;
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

public class MeishiActivity extends ActionBarActivity implements
		AMap.OnMapClickListener, AMap.OnMarkerClickListener, LocationSource, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMapLocationListener, PoiSearch.OnPoiSearchListener  {
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private Marker locationMarker;
	private Marker selectedMarker;
	/**
	 * Set by doLocation so that only the first fix after creation zooms the camera to level 16;
	 * initMyLocation clears it.
	 */
	private boolean hasMyLocation = false;

	/**
	 * Listener the map hands to activate; fixes are forwarded only while it is non-null, and
	 * deactivate clears it.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Longitude and latitude of the last fix, 0 until one arrives; they centre both the POI search
	 * bound and the reverse geocode.
	 */
	private double lon;
	private double lat;
    /**
     * Province, or city when the province is empty, from the last successful reverse geocode;
     * doSearch passes it as the query's city, and it stays null until a lookup succeeds.
     */
    private String currentCity;
    private PoiResult poiResult;
    private PoiSearch poiSearch;
    private boolean isUserLocation = false;
	/**
	 * The latest query; onPoiSearched compares each result against it to drop answers to an older
	 * search.
	 */
	private PoiSearch.Query query;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_meishi);
		setActionBarTitle(R.string.wo_qianbao_meishi_bar);
		ExitApplication.getInstance().addActivity(this);
		initViews(bundle);
		doLocation();
	}
	
	/**
	 * Runs once from onCreate while mListener is still null, so activate starts network updates
	 * but onLocationChanged drops them until the map calls activate itself after
	 * setLocationSource.
	 */
	private void doLocation(){
		hasMyLocation = true;
		enableMyLocation();
	    activate(mListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Location stopped in onPause starts again.
		if (mAMapLocationManager == null) {
			enableMyLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// onResume starts location again, and its next fix turns the layer back on.
		MapApplication.getInstance().cancelLocation();
		aMap.setMyLocationEnabled(false);
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The null check makes repeated calls reuse the first map. When checkMapAvailable fails,
		// aMap is still kept but no listeners are attached and mUiSettings stays null.
		if (aMap == null) {
			aMap = mapView.getMap();
			boolean ok = AMapUtil.checkMapAvailable(aMap);
		    if (ok) {
			    mUiSettings = aMap.getUiSettings();
			    aMap.setOnMapClickListener(this);
			    aMap.setOnMarkerClickListener(this);
			    aMap.setInfoWindowAdapter(this);
			    mUiSettings.setCompassEnabled(true);
				mUiSettings.setZoomControlsEnabled(false);
		    }else{
			    AMapUtil.showToast(getApplicationContext(), getString(R.string.str_map_no_available));
		    }
		}
	}

	private void initViews(Bundle bundle) {
		mapView = (MapView) findViewById(R.id.meishi_id_map);
		// MapView needs its lifecycle forwarded: onCreate here, then onResume, onPause,
		// onSaveInstanceState, onLowMemory and onDestroy below.
		mapView.onCreate(bundle);
		initMap();
	}

	private void doSearch(){
		isUserLocation = true;
		// 异步查询POI
		query = new PoiSearch.Query("美食", "" , currentCity);
		// A new PoiSearch replaces the old one on every fix, and refresh later reuses it together
		// with this same query.
		poiSearch = new PoiSearch(this, query);
        // The bound is a circle of 5000 metres around the last fix; initMyLocation sets lat and
        // lon before calling this, so it never centres on the 0,0 defaults.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon), 5000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
    }

	/**
	 * 对marker标注点点击响应事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Markers without a title, such as the position marker from initMyLocation, are skipped.
		// Returning false leaves the map's default marker handling in place after this code runs.
		if (marker != null&& !TextUtils.isEmpty(marker.getTitle())) {
			// The previously tapped POI marker is reset to the plain icon before the new one is
			// highlighted.
			if (selectedMarker != null && selectedMarker != marker) {
				selectedMarker
						.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.zhen));
			}
			marker.showInfoWindow();
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.arrow));
			selectedMarker = marker;
		}
		return false;
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {

	}

	/**
	 * 添加marker
	 */

	private void addMarkers(List<PoiItem> poiItems) {
		// Runs on the UI thread through addMarker. AMapUtil.destroyMarkers is called before any
		// marker is added, and each new marker goes into the list from AMapUtil.getMarkers(). Null
		// entries produce no marker.
		AMapUtil.destroyMarkers();
		for (int i = 0; i < poiItems.size(); i++) {
			PoiItem poiItem = poiItems.get(i);
			if (poiItem != null) {
				Marker marker = aMap
						.addMarker(new MarkerOptions()
								.title(poiItem.getTitle())
								.snippet(poiItem.getSnippet())
								.position(
										new LatLng(poiItem.getLatLonPoint()
												.getLatitude(), poiItem
												.getLatLonPoint().getLongitude()))
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.zhen)));
				// The PoiItem is attached so a marker can be mapped back to its search result.
				marker.setObject(poiItem);
				AMapUtil.getMarkers().add(marker);
			}
		}
	}

	/**
	 * The markers are added and the camera is moved on the UI thread.
	 * The 5 is the padding around the result bounds passed to newLatLngBounds.
	 */
	private void addMarker(final List<PoiItem> poiItems) {
		// The worker thread only posts to the UI thread, so the markers and camera move happen
		// there, after the current callback returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addMarkers(poiItems);
						LatLngBounds latLngBounds = AMapUtil.getLatLngBounds(poiItems);
						aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 5));
					}
				});
			}
		}).start();
	}
	/**
	 * POI搜索结果回调
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		isUserLocation = true;
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Results for any query other than the current one are dropped without a message.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					// Suggested cities and an empty list both end in the same no-result message.
					if (poiItems != null && poiItems.size() > 0) {
						addMarker(poiItems);
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
						AMapUtil.showToast(this, getString(R.string.str_no_result));
					} else {
						AMapUtil.showToast(this,getString(R.string.str_no_result));
					}
				}
			} else {
				AMapUtil.showToast(this, getString(R.string.str_no_result));
			}
		} else if (rCode == 27) {
			AMapUtil.showToast(this, getString(R.string.str_error_network));
		} else if (rCode == 32) {
			AMapUtil.showToast(this, getString(R.string.str_error_key));
		} else {
			AMapUtil.showToast(this, getString(R.string.str_error_other));
		}
		
	}

	/**
	 * Returns false when it had an open info window to close, putting that marker back on the
	 * plain icon, and true when there was nothing to undo; onKeyDown depends on this result.
	 */
	private boolean restoreBefore(){
		if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
			selectedMarker.hideInfoWindow();
			selectedMarker
					.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.zhen));

			return false;
		}
		return true;
	}
	
	@Override
	public void onMapClick(LatLng latng) {
		restoreBefore();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		
	}


	@Override
	public View getInfoContents(Marker marker) {
		// Because getInfoWindow always returns a view, this content hook plays no part in the
		// frame.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A fresh view is inflated for each info window; the title is put on one line and the
		// snippet goes through getSeveralLines with 15 and 3.
		View view = getLayoutInflater().inflate(R.layout.amap_over_view, null);
		TextView poiName = (TextView) view.findViewById(R.id.id_tvtitle);
		TextView poiDetail = (TextView) view.findViewById(R.id.id_tvAddress);
		poiName.setText(TextUtil.getSingleLines(marker.getTitle()));
		poiDetail.setText(TextUtil.getSeveralLines(marker.getSnippet(), 15, 3));
		return view;
	}


	/**
	 * Reuses the PoiSearch and query built by doSearch and only moves the bound to the current lat
	 * and lon, so doSearch must have run once; the answer arrives in onPoiSearched like any other.
	 */
	private void refresh(){
		// 设置周边搜索的中心点以及半径
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon), 5000));
        poiSearch.searchPOIAsyn();
	}

	/**
	 * Reverse-geocodes lat and lon within a 200-metre radius, checking the network before the
	 * request and again in the callback. With hasRefresh true a successful lookup restarts the
	 * search and removes the position marker; with false it only updates currentCity.
	 */
	private void getCityByLat(final boolean hasRefresh){
		if (NetUtil.checkNetAvailable(getApplicationContext())) {
        	RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lon), 200, GeocodeSearch.AMAP);
        	GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        	geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
				
				@Override
				public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
					// A non-zero code or a null result or address leaves currentCity unchanged and
					// shows nothing.
					if (rCode == 0 && result != null){
						RegeocodeAddress regeoAddress =  result.getRegeocodeAddress();
						if (regeoAddress != null) {
							String province = regeoAddress.getProvince();
							// The province is preferred: an empty province with a non-empty city
							// stores the city, and when both are empty nothing changes.
							if (TextUtils.isEmpty(province)) {
								province = regeoAddress.getCity();
							}
							if (!TextUtils.isEmpty(province)) {
								currentCity = province;
								if (NetUtil.checkNetAvailable(getApplicationContext())) {
									if (hasRefresh) {
										refresh();
										removeMarkers();
									}
								}else {
									AMapUtil.showToast(getApplicationContext(), getString(R.string.str_net_error));
								}
							}
						}
					}
				}
				
				@Override
				public void onGeocodeSearched(GeocodeResult geocodeResult,
						int rCode) {
				}
			});
        	geocodeSearch.getFromLocationAsyn(query);
		}else {
			AMapUtil.showToast(getApplicationContext(), getString(R.string.str_net_error));
		}
	 }

	/**
	 * Click handler that checks the network, then runs the reverse geocode with hasRefresh true,
	 * so the search is redone around the last fix.
	 */
	class OnRefreshClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (NetUtil.checkNetAvailable(getApplicationContext())) {
				isUserLocation = false;
				getCityByLat(true);
			}else {
				AMapUtil.showToast(getApplicationContext(), getString(R.string.str_net_error));
			}
		}
	};

	private void enableMyLocation() {
		// Runs for each fix MapApplication delivers. initMyLocation must come first because it
		// stores the lat and lon that getCityByLat then reads.
		MapApplication.getInstance().enableLocation(new MapApplication.IOnLocationListener() {
			
			@Override
			public void handleLocation(AMapLocation aMapLocation) {
				initMyLocation(aMapLocation);
				getCityByLat(false);
				
				MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
				myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));//设置定位蓝点的图标
				myLocationStyle.strokeColor(Color.BLACK);//设置定位蓝点精度圆圈的边框颜色的方法。
				myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));//设置定位蓝点精度圆圈的填充颜色的方法。
				myLocationStyle.strokeWidth(1);//设置定位蓝点精度圆圈的边框宽度的方法。
				aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
				// Registering the activity as location source makes the map call activate with its
				// own listener, which is what lets onLocationChanged forward fixes.
				aMap.setLocationSource(MeishiActivity.this);//设置定位监听
				aMap.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示
				aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
				aMap.setMyLocationType(1);//定位一次，且将视角移动到地图中心点。
			}
		}, true);
	}

	/**
	 * The position marker is created once and moved on later fixes; removeMarkers nulls it so the
	 * next fix creates a new one. doSearch runs here before the callback's getCityByLat for the
	 * same fix, so the city it uses comes from an earlier lookup and is null on the first fix.
	 */
	private void initMyLocation(AMapLocation aMapLocation){
		if (locationMarker == null) {
			locationMarker = aMap.addMarker(new MarkerOptions()
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker))
			.position(new LatLng(aMapLocation.getLatitude(),
					aMapLocation.getLongitude())));
		} else {
			locationMarker.setPosition(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
		}
		
		lat = aMapLocation.getLatitude();
    	lon = aMapLocation.getLongitude();
    	
		if (hasMyLocation) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 16));
			hasMyLocation = false;
			
		}
		
		// currentCity is the province or city that getCityByLat finds.
		doSearch();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// When restoreBefore closed an info window, false is returned without calling super,
			// so that back press only closes the window and a later one goes through.
			if (!restoreBefore()) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	/**
	 * Removes only the position marker; the result markers stay on the map.
	 */
	private void removeMarkers(){
		if (locationMarker!=null){
			locationMarker.remove();
			locationMarker = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        mapView.onDestroy();
        removeMarkers();
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
        // The guard keeps one manager at a time; deactivate nulls it so this and onResume can
        // start a new one.
        if (mAMapLocationManager == null) {
          mAMapLocationManager = LocationManagerProxy.getInstance(this);
          // Network provider, at least 5000 ms and 15 metres between updates, delivered to
          // onLocationChanged(AMapLocation).
          mAMapLocationManager.requestLocationUpdates(
                  LocationProviderProxy.AMapNetwork, 5000, 15, this);
        }
	}

	@Override
	public void deactivate() {
		mListener = null;
        // Updates are removed before the manager is destroyed, and the field is nulled in every
        // case.
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
	}

	/**
	 * Only the AMapLocation overload below does work; these platform listener callbacks are empty.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Null fixes, and fixes arriving while no map listener is attached, are dropped.
		if (mListener != null&&amapLocation!=null) {
        	mListener.onLocationChanged(amapLocation);
        }
	}

	/**
	 * Uses the platform Geocoder synchronously, so the calling thread waits for it. Returns the
	 * first of up to three addresses, or null when none is found or an IOException is thrown. Note
	 * the order: longitude comes before latitude.
	 */
	public static String getAddress(Context context,double longtitude,double latitude){  
        String address = null;  
        // The round trip through GeoPoint truncates each coordinate to six decimals: latitude
        // 39.90876543 becomes 39908765 and then 39.908765 again.
        GeoPoint geo = new GeoPoint((int)(latitude * 1E6),(int)(longtitude * 1E6));  
          
        Geocoder mGeocoder = new Geocoder(context);  
          
        double nGeoLati = geo.getLatitudeE6()/1E6;  
        double nGeoLong = geo.getLongitudeE6()/1E6;  
        
        try {  
            List<Address> listAddress = mGeocoder.getFromLocation(nGeoLati,nGeoLong, 3);
            if(listAddress != null && listAddress.size() != 0){  
                Address returnAddress = listAddress.get(0);//得到第一个地址.  
                // A missing part becomes empty.
                address = (returnAddress.getCountryName() == null ? "" : returnAddress.getCountryName())
                        + (returnAddress.getLocality() == null ? "" : returnAddress.getLocality())+
                		(returnAddress.getSubLocality() == null ?"":returnAddress.getSubLocality()) + 
                		(returnAddress.getThoroughfare() == null ? "" : returnAddress.getThoroughfare() )+
                 		(returnAddress.getSubThoroughfare() == null ? "" : returnAddress.getSubThoroughfare())+
                		(returnAddress.getFeatureName() == null ? "" : returnAddress.getFeatureName());
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return address;  
    }
}
