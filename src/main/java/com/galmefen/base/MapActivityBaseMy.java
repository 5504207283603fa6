/*
 * Shows an AMap map centred on the device, marks its position and runs nearby POI searches,
 * drawing each result as a marker with a custom info window. Location comes in two ways. First,
 * enableMyLocation registers a listener on MapApplication, whose single fix drives initMyLocation,
 * the city lookup in getCityByLat and the my-location layer setup. Second, activate and
 * onLocationChanged feed this activity's own updates to the map's blue dot, acting as its
 * LocationSource. Searches use the lat, lon and currentCity stored by those steps, and their
 * results come back through onPoiSearched. onPause stops both location sources and onResume
 * restarts them.
 */
package com.galmefen.base;

import android.content.Context;
import android.content.Intent;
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
import com.galmefen.JiayouzhanActivity;
import com.galmefen.R;
import com.galmefen.application.MapApplication;
import com.galmefen.util.AMapUtil;
import com.galmefen.util.NetUtil;
import com.galmefen.util.TextUtil;

import java.io.IOException;
import java.util.List;

public class MapActivityBaseMy extends ActionBarActivity implements
		AMap.OnMapClickListener, AMap.OnMarkerClickListener, LocationSource,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMapLocationListener,
		PoiSearch.OnPoiSearchListener {
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;// 定义一个UiSettings对象
	private String searchData;
	private boolean hasMyLocation = false;// 是否是我的位置
	private boolean isUserLocation = false;// 是否用定位位置
	/**
	 * Both stay 0.0 until the first fix; doSearch, refresh and getCityByLat use them as the search
	 * centre.
	 */
	private double lat;// 纬度
	private double lon;// 经度
	/**
	 * Null until a reverse geocode succeeds; it is passed as the city of each POI query.
	 */
	private String currentCity;// 当前城市
	/**
	 * Set by activate; it is null before the map activates the layer and after deactivate, and
	 * while null onLocationChanged drops fixes.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Non-null while this activity's own updates are requested; onResume treats a null value as a
	 * sign that location was stopped.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private Marker locationMarker;// 定位的小蓝点（Marker对象）
	private Marker selectedMarker;// 选中的POI标记
	/**
	 * Created by doSearch; refresh reuses it, so doSearch must have run first.
	 */
	private PoiSearch poiSearch;
	private PoiResult poiResult; 
	/**
	 * Latest query; onPoiSearched compares each result against it, so answers to older queries are
	 * dropped.
	 */
	private PoiSearch.Query query;
	/**
	 * Last search terms, reused by initMyLocation on each fix.
	 */
	private String lei;
	private String leibie;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapactivitybase_all);
		initViews(savedInstanceState);
        doLocation();//开始定位
	}
	
	/**
	 * On the first call mListener is still null, so activate only starts the manager. When the map
	 * later calls activate with its own listener, the manager already exists and only the listener
	 * is set.
	 */
	public void doLocation(){//执行定位
		hasMyLocation = true;
		enableMyLocation();//开启定位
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
		// Stops both the application's request and this activity's own updates. onResume starts
		// location again, and its next fix turns the layer back on.
		MapApplication.getInstance().cancelLocation();//清除定位
		aMap.setMyLocationEnabled(false);
		deactivate();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	public void initMap() {
		// Runs once, since aMap is only fetched while null; if the map is unavailable a toast is
		// shown and no listeners or UI settings are applied.
		if (aMap == null) {
			aMap = mapView.getMap();
			if (AMapUtil.checkMapAvailable(aMap)) {
				mUiSettings = aMap.getUiSettings();
				aMap.setOnMapClickListener(this);
				aMap.setOnMarkerClickListener(this);
				aMap.setInfoWindowAdapter(this);// 设置自定义显示信息窗口
				mUiSettings.setCompassEnabled(true);
				mUiSettings.setZoomControlsEnabled(false);// 加减号
			} else {
				AMapUtil.showToast(getApplicationContext(),getString(R.string.str_map_no_available));
			}
		}
	}

	public void initViews(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			searchData = intent.getStringExtra("intent_title");
		}
		mapView = (MapView) findViewById(R.id.map_id_map);
		// Saved state is handed to the MapView before initMap asks it for the map.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		initMap();// 初始化地图 
	}
	
	public void doSearch(String liebie, String lei) {
		// Each call replaces query and poiSearch, so only the newest search's answer passes the
		// check in onPoiSearched. The first argument becomes the query text, the second its
		// category, and currentCity the city.
		this.lei = lei;
		this.leibie = liebie;
		isUserLocation = true;
		this.query = new PoiSearch.Query(liebie, lei, currentCity);
		poiSearch = new PoiSearch(this, query);
		// The search circle has a radius of 5*1000 = 5000 m around the last fix.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon),5*1000));// 设置周边搜索的中心点以及区域
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}
	
	/**
	 * Returns false only when it has just closed an open info window and reset that marker's icon;
	 * onKeyDown uses this so the first back press closes the window instead of leaving.
	 */
	public boolean restoreBefore() {
		boolean flag = true;
		if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {// 先前的popwindow 消失
			selectedMarker.hideInfoWindow();
			selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.zhen));
			flag = false;
		}
		return flag;
	}

	@Override
	public void onMapClick(LatLng latng) {
		restoreBefore();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {// infowindow的点击事件

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker == null || TextUtils.isEmpty(marker.getTitle())) {// 如果是poimarker图标的点击为空不管
			return false;
		}
		// The selected POI marker is kept apart from the position marker.
		if (selectedMarker != null && selectedMarker != marker) {// 恢复之前选中的标记图标
			selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.zhen));
		}
		marker.showInfoWindow();// 显示infowindow
		marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.arrow));// 地图上更换图标
		selectedMarker = marker;
		// Returning false also lets the map run its own default marker click handling.
		return false;
	}

	// POI详情搜索回调，未使用
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

	}

	// 自定义的方法，将搜索的结果添加到地图的方法
	public void addMarkers(List<PoiItem> varList) {
		AMapUtil.destroyMarkers();// 清除
		for (int i = 0; i < varList.size(); i++) {
			PoiItem poiItem = varList.get(i);// 获取每一个poiItem
			// Null entries are skipped, so the number of markers can be lower than the list size.
			if (poiItem != null) {// 判断为不为空
				Marker marker = aMap.addMarker(new MarkerOptions().title(poiItem.getTitle())// 标题
						.snippet(poiItem.getSnippet())// 内容
						.position(new LatLng(poiItem.getLatLonPoint().getLatitude(),poiItem.getLatLonPoint().getLongitude()))//
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.zhen)));// 图标
				marker.setObject(poiItem);// 将poiItem绑定到marker上
				AMapUtil.getMarkers().add(marker);
			}
		}
	}

	// 在主线程中添加标记，然后把视角移到所有结果的范围
	public void addMarker(final List<PoiItem> varList) {
		// Markers are added on the UI thread, then the camera moves to fit all of them, with 5 px
		// padding around their bounds.
		new Thread(new Runnable() {
			// The worker thread only hands the work back; every map call runs on the UI thread.
			public void run() {
				MapActivityBaseMy.this.runOnUiThread(new Runnable() {
					public void run() {
						addMarkers(varList);//添加图标
						LatLngBounds varLatLngBounds = AMapUtil.getLatLngBounds(varList);
						aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(varLatLngBounds, 5));
					}
				});
			}
		}).start();
	}

	//POI搜索结果回调方法
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		isUserLocation = true;
		if (rCode==0) {//如果搜索结果的响应码为0，说明无异常，有正常的搜索结果。
			if(result!=null&&result.getQuery() != null){
				// An answer whose query differs from the latest one is dropped without any
				// message.
				if (result.getQuery().equals(query)) {
					poiResult = result;
					List<PoiItem> Items = poiResult.getPois();// 取得poiitem数据
					poiResult.getSearchSuggestionCitys();

					if (Items != null && Items.size() > 0) {
						addMarker(Items);//讲搜索结果添加到地图
					} else {
						AMapUtil.showToast(this,getString(R.string.str_no_result));
					}
				}
			}else{
				AMapUtil.showToast(this,getString(R.string.str_no_result));
			}

		}else{//检索失败
			// Code 27 shows the network error, 32 the key error, and any other failure a general
			// error.
			if(rCode == 27){
				AMapUtil.showToast(this,getString(R.string.str_error_network));
			}else if(rCode == 32){
				AMapUtil.showToast(this,getString(R.string.str_error_key));
			}else{
				AMapUtil.showToast(this,getString(R.string.str_error_other));
			}
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {//设定infowindow的布局  
		// A new view is inflated each time a window is shown; the title is kept to one line and
		// the snippet is passed through getSeveralLines with 15 and 3.
		View view = getLayoutInflater().inflate(R.layout.amap_over_view,null);
		TextView tvTitle = (TextView) view.findViewById(R.id.id_tvtitle);
		TextView tvAddress = (TextView) view.findViewById(R.id.id_tvAddress);
		tvTitle.setText(TextUtil.getSingleLines(marker.getTitle()));
		tvAddress.setText(TextUtil.getSeveralLines(marker.getSnippet(), 15, 3));
		return view;
	}

	class OnRefreshClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			boolean isAvailable = NetUtil.checkNetAvailable(getApplicationContext());
			if (isAvailable) {
				// Clears isUserLocation, then geocodes the current centre again; passing true
				// makes the lookup end in refresh.
				isUserLocation = false;
				getCityByLat(true);// 搜索
			} else {
				AMapUtil.showToast(getApplicationContext(), getString(R.string.str_net_error));
			}
		}
	}

	/**
	 * Reuses the last query with the centre moved to the current lat and lon and a 5000 m radius;
	 * it needs the poiSearch created by doSearch.
	 */
	public void refresh() {
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon),5*1000));// 搜索的为周边
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 根据经纬度获取当前城市
	 */
	public void getCityByLat(final boolean hasRefresh) {
		boolean isAvailable = NetUtil.checkNetAvailable(getApplicationContext());
		if (isAvailable) {
			RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lon),200, "autonavi");
			GeocodeSearch geocodeSearch = new GeocodeSearch(this);
			geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
				@Override
				public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
					// Non-zero codes and empty results end here without any message.
					if (rCode == 0) {// 搜索结果没有错误
						if (result != null) {// 搜索结果没有空
							RegeocodeAddress regeoAddress = result.getRegeocodeAddress();// 获取地址的信息
							if (regeoAddress != null) {// 判断信息为不为空
								// The province is preferred and the city is used only when the
								// province is empty; if both are empty, currentCity keeps its old
								// value.
								String moveCity = regeoAddress.getProvince();// 获取省份
								if (TextUtils.isEmpty(moveCity)) {// 如果省份为空
									moveCity = regeoAddress.getCity();// 获取城市
								}
								if (!TextUtils.isEmpty(moveCity)) {
									currentCity = moveCity;// 获取当前城市
									// The network is checked again because the answer arrives
									// later, possibly after the connection has been lost.
									boolean isAvailable = NetUtil.checkNetAvailable(getApplicationContext());
									if (isAvailable) {
										if (hasRefresh) {// 如果刷新
											refresh();// 刷新
											// Drops the position marker after the new search
											// has started; the next fix makes it again.
											removeMarkers();
										}
									} else {
										AMapUtil.showToast(getApplicationContext(), getString(R.string.str_net_error));
									}
								}
							}
						}
					}
				}

				public void onGeocodeSearched(GeocodeResult result, int rCode) {
				}
			});
			geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
		} else {
			AMapUtil.showToast(getApplicationContext(),getString(R.string.str_net_error));
		}
	}

	public void enableMyLocation() {//地图定位
		MapApplication.getInstance().enableLocation(
				new MapApplication.IOnLocationListener() {
					@Override
					public void handleLocation(AMapLocation aMapLocation) {
						// initMyLocation starts a search before the city lookup below answers, so
						// that search uses the previous currentCity, which is null on the first
						// fix.
						initMyLocation(aMapLocation);
						getCityByLat(false);// 根据经纬度获取当前城市
						// This style and layer setup is repeated for every fix MapApplication
						// delivers to this listener.
						MyLocationStyle myLocationStyle = new MyLocationStyle();
						myLocationStyle.myLocationIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
						myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
						myLocationStyle.radiusFillColor(Color.argb(100, 0, 0,
                                180));// 设置圆形的填充颜色
						myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
						aMap.setMyLocationStyle(myLocationStyle);
						aMap.setLocationSource(MapActivityBaseMy.this);// 设置定位监听
						aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
						aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
						aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位模式为定位
					}
				}, true);
	}

	/**
	 * The first fix creates the position marker, later ones move it. Every fix updates lat/lon and
	 * searches with leibie and lei from the last doSearch; both are null until one has run.
	 */
	public void initMyLocation(AMapLocation aMapLocation) {
		if (locationMarker == null) {
			locationMarker = aMap.addMarker(new MarkerOptions()
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.location_marker))
					.position(
							new LatLng(aMapLocation.getLatitude(), aMapLocation
									.getLongitude())));
		} else {
			locationMarker.setPosition(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
		}
		lat = aMapLocation.getLatitude();
		lon = aMapLocation.getLongitude();
		// Only the first fix after doLocation moves the camera, to zoom 16; later fixes leave the
		// view alone.
		if (hasMyLocation) {// 如果是我的位置
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					aMapLocation.getLatitude(), aMapLocation.getLongitude()),
					16));
			hasMyLocation = false;
		}
		// currentCity is the province or city that getCityByLat finds.
		doSearch(leibie, lei);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a window was just closed, returning false consumes the press; with nothing
			// open, the press goes on to the default handling.
			if (!restoreBefore()) {// 按下返回键 判断当前是否有infowindow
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

	public void removeMarkers() {// 移除marker
		// Only the position marker is removed; POI markers stay on the map.
		if (locationMarker != null) {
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
		// The map passes its listener here when the layer is enabled. Updates every 5*1000 = 5000
		// ms or 15 m are requested only when none are running.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates("lbs", 5*1000, 15, this);
		}
	}

	@Override
	public void deactivate() {
		// Called by onPause as well as by the map; clearing mListener makes onLocationChanged drop
		// any later fix.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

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
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
            mListener.onLocationChanged(aLocation);
		}
	}
	//根据经纬度获取地址
	public static String getAddress(Context context, double longitude,double latitude) {
		// Coordinates pass through micro-degree integers, truncating to six decimals: 116.3974563
		// becomes 116397456 and then 116.397456. Longitude comes first in the parameters, but
		// latitude is passed first to the Geocoder.
		GeoPoint geo = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
		String address = null;
		Geocoder mGeocoder = new Geocoder(context);
		double x = geo.getLatitudeE6() / 1E6;
		double y = geo.getLongitudeE6() / 1E6;
		try {
			// Only the first of up to 3 results is used, a missing part left out. The result is null
			// when nothing is found or on IOException.
			List<Address> listAddress = mGeocoder.getFromLocation(x, y, 3);
			if (listAddress != null && listAddress.size() != 0) {
				Address firstAddress = listAddress.get(0);
				// The address parts are joined with no separator.
				address = (firstAddress.getCountryName() == null ? "" : firstAddress.getCountryName())
						+ (firstAddress.getLocality() == null ? "" : firstAddress.getLocality())
						+ (firstAddress.getSubLocality() == null ? "" : firstAddress.getSubLocality())
						+ (firstAddress.getThoroughfare() == null ? "" : firstAddress.getThoroughfare())
						+ (firstAddress.getSubThoroughfare() == null ? "" : firstAddress.getSubThoroughfare())
						+ (firstAddress.getFeatureName() == null ? "" : firstAddress.getFeatureName());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return address;
	}
}
