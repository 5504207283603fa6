/*
 * Shows public toilets within 5 km of the user's position on an AMap map. Each fix from the
 * application-wide location service drives the flow. First, initMyLocation places the position
 * marker, stores lat/lon, centres the camera on the first fix and starts a keyword POI search.
 * Then getCityByLat reverse-geocodes the same point into currentCity for later searches.
 * onPoiSearched drops replies to an older query and posts the items to the UI thread as markers
 * with custom info windows. A marker tap highlights it, and a map tap or the back key undoes the
 * highlight. The activity also serves as the map's LocationSource for the blue-dot layer.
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
import com.galmefen.application.MapApplication;
import com.galmefen.base.ActionBarActivity;
import com.galmefen.util.AMapUtil;
import com.galmefen.util.NetUtil;
import com.galmefen.util.TextUtil;

import java.io.IOException;
import java.util.List;

/**
 * 周边公厕
 */
public class GongceActivity extends ActionBarActivity implements AMap.OnMapClickListener,
    AMap.OnMarkerClickListener,LocationSource, AMap.OnInfoWindowClickListener,
    AMap.InfoWindowAdapter,AMapLocationListener, PoiSearch.OnPoiSearchListener {

    private AMap aMap;
    private MapView mapView;
    /**
     * Untitled marker at the last fix, so onMarkerClick ignores taps on it. removeMarkers removes
     * it and sets it to null, and the next fix then creates a new one.
     */
    private Marker locationMarker;
    /**
     * Last tapped result marker. It keeps its reference after being restored, which is why
     * restoreBefore checks whether its window is still shown.
     */
    private Marker selectedMarker;
    
    private UiSettings mUiSettings;
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Listener the map passes to activate. It is null after deactivate and during the
     * activate(mListener) call in doLocation, which passes the still-null field. onLocationChanged
     * forwards fixes only while it is set.
     */
    private LocationSource.OnLocationChangedListener mListener;
    
    private PoiSearch poiSearch;
    private PoiResult poiResult; // poi返回的结果
    /**
     * Kept so onPoiSearched can ignore any result whose query is not equal to this one. refresh
     * reuses both this and poiSearch.
     */
    private PoiSearch.Query query;// Poi查询条件类
    /**
     * Coordinates of the last fix, set by initMyLocation. The 5000 m search circle and the
     * reverse-geocode query are both centred on them, and both are 0 until the first fix.
     */
    private double lon,lat;

    /**
     * One-shot flag. doLocation sets it, and the next initMyLocation zooms the camera to the fix
     * at level 16 and clears it, so later fixes move the marker but not the camera.
     */
    private boolean hasMyLocation = false;
    
    private boolean isUserLocation = false;
    /**
     * Province from the last successful reverse geocode, or the city when the province is empty.
     * It is null until then, and doSearch passes it as the search city.
     */
    private String currentCity;
    private String searchData;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gongce);
        setActionBarTitle(R.string.shouye_tingche_zhoubian_gongce);
        initViews(savedInstanceState);
        // Runs after initViews, because the location callback uses aMap.
        doLocation();
    }
    
    private void doLocation () {
        hasMyLocation = true;
        enableMyLocation();
        // mListener is still null here, so this call only creates the location proxy. Because
        // mAMapLocationManager is then non-null, the first onResume skips enableMyLocation.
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
        // Both location feeds stop here: the application-wide one and the proxy started by
        // activate(). onResume starts location again, and its next fix turns the layer back on.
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
    private void initMap () {
        // The null check makes later calls return without registering the listeners again.
        if (aMap == null) {
            aMap = mapView.getMap();
            if (AMapUtil.checkMapAvailable(aMap)) {
                mUiSettings = aMap.getUiSettings();
                aMap.setOnMapClickListener(this);
                aMap.setOnMarkerClickListener(this);
                aMap.setInfoWindowAdapter(this);
                mUiSettings.setCompassEnabled(true);
                mUiSettings.setZoomControlsEnabled(false);

            } else {
                AMapUtil.showToast(getApplicationContext(), getString(R.string.str_map_no_available));
            }
        }
    }

    private void initViews(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.gongce_id_map);
        mapView.onCreate(savedInstanceState);// 必须要写
        initMap();
    }
    

    /**
     * 开始进行poi搜索
     */
    private void doSearch() {
        isUserLocation = true;
        // Keyword 公厕 with an empty category, limited to currentCity. A new Query is built on every
        // call, and onPoiSearched matches replies against it.
        query = new PoiSearch.Query("公厕", "", currentCity);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat,lon),
                5000));//设置搜索区域为以this.lat,this.lon点为圆心，其周围5000米范围
        poiSearch.setOnPoiSearchListener(this);
        // The reply arrives in onPoiSearched.
        poiSearch.searchPOIAsyn();
    }
    

    /**
     * 隐藏当前标记的悬浮框并恢复其图标，已隐藏时返回false
     */
    private boolean restoreBefore(){
        // onKeyDown uses the result. false means a window was open and has now been closed. true
        // means there was nothing to close: no selection, or the window was already hidden.
        if (selectedMarker != null) {
            if (selectedMarker.isInfoWindowShown()) {
                selectedMarker.hideInfoWindow();
                selectedMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.zhen));
                return false;
            }
        }
        return true;
    }

    
    @Override
    public void onMapClick(LatLng latng) {  //地图点击响应
        // The return value is ignored. Any map tap closes an open result window and restores the
        // normal icon.
        restoreBefore();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) { //显示覆盖物marker的悬浮框并高亮该marker
        
        // Taps on the position marker, or on any other untitled marker, get no highlight and go to
        // the map's default handling.
        if (marker == null||TextUtils.isEmpty(marker.getTitle())) {
            return false;
        }
        
        // The earlier marker gets its normal icon back only when a different marker is tapped.
        // Tapping the same marker again keeps it highlighted.
        if(selectedMarker!=null&&selectedMarker!=marker){
            selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.zhen));
        }
        
        marker.showInfoWindow();
        marker.setIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.arrow));
        
        // selectedMarker is the selected result, which restoreBefore acts on; locationMarker stays
        // the position marker.
        selectedMarker=marker;
        
        // Returning false also leaves the tap to the map's default handling.
        return false;
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {
      //当点击某个poi的时候，返回该poi的对象。
    }

    /**
     * 往地图上添加marker
     */
    private void addMarkers(List<PoiItem> poiItems){
        
        // Markers from the previous search are removed from the shared AMapUtil list before the
        // new ones are added, so only one result set is on the map.
        AMapUtil.destroyMarkers();
        
        for (int i = 0; i < poiItems.size(); i++) {
            
            PoiItem poiItem = poiItems.get(i);
            
            // Null items are skipped, so the marker list can be shorter than poiItems.
            if(poiItem!=null){
                // 点
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .title(poiItem.getTitle())
                        .snippet(poiItem.getSnippet())
                        .position(
                                new LatLng(poiItem.getLatLonPoint()
                                        .getLatitude(), poiItem
                                        .getLatLonPoint().getLongitude()))
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.zhen)));
                marker.setObject(poiItem);
                AMapUtil.getMarkers().add(marker);
            }
        }
    }
    
    /**
     * 往地图上添加标记
     * @param poiItems
     */
    private void addMarker(final List<PoiItem> poiItems) {
        // The markers are added and the camera is moved on the UI thread, fitted to all results
        // with 5 px padding.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        addMarkers(poiItems);
                        LatLngBounds latLngBounds = AMapUtil.getLatLngBounds(poiItems);
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds,5));
                    }
                });
            }
        }).start();
    }
    
    
    
    /**
     * POI搜索监听器。通过点，得到poi
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        isUserLocation = true;
        
        // Code 0 is success. Codes 27 and 32 pick the network and key error messages, and every
        // other code picks the generic one.
        switch (rCode) {
            case 0:
                if (result != null) {
                    if (result.getQuery() != null) {// 搜索poi的结果
                        // A reply for an older query is dropped with no message. Example: two
                        // fixes in a row create queries A and then B. If A's reply arrives after B
                        // was created, it is ignored.
                        if (result.getQuery().equals(query)) {// 是否是同一条
                            poiResult = result;
                            List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                            poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                            // An empty first page shows the no-result toast and leaves the earlier
                            // markers in place, since addMarkers is not reached.
                            if (poiItems != null && poiItems.size() > 0) { // 五公里之内有poi
                                addMarker(poiItems);// 往地图上添加marker
                            } else {
                                AMapUtil.showToast(GongceActivity.this,
                                        getString(R.string.str_no_result));
                            }
                        }
                    } else {
                        // A result without a query gets the same toast as an empty one.
                        AMapUtil.showToast(GongceActivity.this,
                                getString(R.string.str_no_result));
                    }
                } else {
                    AMapUtil.showToast(GongceActivity.this,
                            getString(R.string.str_no_result));
                }
                break;
            case 27:
                AMapUtil.showToast(GongceActivity.this,getString(R.string.str_error_network));
                break;
            case 32:
                AMapUtil.showToast(GongceActivity.this,getString(R.string.str_error_key));
                break;
            default:
                AMapUtil.showToast(GongceActivity.this,getString(R.string.str_error_other));
                break;
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * 点击覆盖物后，显示 相应的覆盖物的提示框
     * 搜索到地点点击后所显示的界面就是这个方法中所返回的布局
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.amap_over_view,null);
        //getSingleLines()限制标题的长度
        TextView tvtitle = (TextView) view.findViewById(R.id.id_tvtitle);
        //getSeveralLines()限制地址的每行长度和行数
        TextView tvAddress = (TextView) view.findViewById(R.id.id_tvAddress);
        tvtitle.setText(TextUtil.getSingleLines(marker.getTitle()));
        tvAddress.setText(TextUtil.getSeveralLines(marker.getSnippet(),15,3));
        return view;
    }


    /**
     * 刷新并查找新的五公里范围内公厕
     */
    private void refresh(){
        
        // Precondition: poiSearch exists, which holds once a fix has run doSearch. Only the circle
        // centre changes. The query, including its city, is the one built by the last doSearch, so
        // onPoiSearched accepts the reply.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat,lon),
                5000));
        poiSearch.searchPOIAsyn();
    }
    
    /**
     * 通过经纬度获取当前城市
     * @param hasRefresh 获取成功后是否刷新搜索
     */
    private void getCityByLat(final boolean hasRefresh){

        // The network is checked here and again in the callback before searching, because the
        // reply arrives later.
        if(NetUtil.checkNetAvailable(getApplicationContext())){
            // Reverse geocode of the last fix within 200 m, with coordinates in the AMap system.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint
                (lat, lon),200,GeocodeSearch.AMAP);
            GeocodeSearch geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener(){
    
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    // A failure code or a missing address leaves currentCity unchanged and shows
                    // no message.
                    if (rCode == 0 && result != null) {
                        RegeocodeAddress regeoAddress = result.getRegeocodeAddress();
                        if(regeoAddress!=null){
                            // Example: an address with an empty province and a set city gives the
                            // city.
                            String moveCity = regeoAddress.getProvince();
                            //得到当前市
                            if(TextUtils.isEmpty(moveCity)){
                                moveCity = regeoAddress.getCity();
                            }
                            if(!TextUtils.isEmpty(moveCity)){
                                currentCity = moveCity;
                                if(NetUtil.checkNetAvailable(getApplicationContext())){
                                    // Location fixes pass false, so only the refresh click leads
                                    // to a search from here.
                                    if(hasRefresh){
                                        refresh();
                                        // A new search is sent, then the position marker is
                                        // removed. The old result markers stay until addMarkers
                                        // clears them when results arrive.
                                        removeMarkers();
                                    }
                                }else{
                                    AMapUtil.showToast(getApplicationContext(),getString(R.string.str_net_error));
                                }
                            }
                        }
                    }
                }
                @Override
                public void onGeocodeSearched(GeocodeResult result, int rCode) {
                }
            });
            
            geocodeSearch.getFromLocationAsyn(query);
            
        }else{
            AMapUtil.showToast(
                getApplicationContext(),getString(R.string.str_net_error));
        }
    }
    
    /**
     * 启用我的位置
     */
    private void enableMyLocation() {

        MapApplication.getInstance().enableLocation(new MapApplication.IOnLocationListener(){
            
            @Override
            public void handleLocation(AMapLocation aMapLocation) {
                // Order matters for the city. initMyLocation already starts a search with the
                // current value of currentCity before getCityByLat updates it from this fix. The
                // new city is therefore used by the next search.
                initMyLocation(aMapLocation);
                getCityByLat(false);
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.location_marker));//设置小蓝点的图标
                myLocationStyle.strokeColor(Color.BLACK);//设置圆形的边框颜色
                myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));//设置圆形的填充颜色
                myLocationStyle.strokeWidth(1.0f);//设置圆形的边框粗细
                
                aMap.setMyLocationStyle(myLocationStyle);
                // Makes this activity the map's location source, so the blue dot is fed through
                // activate and onLocationChanged.
                aMap.setLocationSource(GongceActivity.this);// 设置定位监听
                aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
                
                aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
                aMap.setMyLocationType(1);// 设置定位的类型为定位模式，有定位、跟随或地图根据面向方向旋转几种
            }

        },true);
        
    }
    
    
    /**
     * 初始化我的位置
     * @param aMapLocation
     */
    private void initMyLocation(AMapLocation aMapLocation){
        
        // The position marker is created only while locationMarker is null; later fixes move it.
        if (locationMarker == null) {
            locationMarker = aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker))
                .position(new LatLng(aMapLocation.getLatitude(),
                    aMapLocation.getLongitude())));
        } else {
            locationMarker.setPosition(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
        }
        
        // Set before doSearch, which centres its circle on them.
        lat = aMapLocation.getLatitude();
        lon = aMapLocation.getLongitude();
        
        if(hasMyLocation){
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new 
                LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()),16));
            hasMyLocation=false;
        }
        // currentCity is the province or city that getCityByLat finds.
        doSearch();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean boo = false;
        // Example: with a result window open, the first back press closes it and returns false
        // without calling super, so the default back handling is skipped. The second press finds
        // nothing to close and reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boo = !(restoreBefore());
            if(boo){
                return false;
            }
        }
        return super.onKeyDown(keyCode,event);
    }
    
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
    
    /**
     * 清除当前选中的标注
     */
    private void removeMarkers(){
        // Only the position marker is removed; result markers stay in AMapUtil's list. Setting the
        // field to null lets initMyLocation create a new marker on the next fix.
        if(locationMarker!=null){
            locationMarker.remove();
            locationMarker=null;
        }
    }
    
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
        // The listener is replaced on every call, but a proxy is created only when none exists, so
        // repeated calls do not stack location requests.
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // 第一个参数是定位provider，第二个参数时间最短是5000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
            mAMapLocationManager.requestLocationUpdates(
                    "lbs", 5000, 15, this);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        // The proxy is stopped and destroyed, then the field is set to null so that onResume and
        // the next activate create a fresh one.
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }
    
    /**
     * The plain-Location callbacks are left empty. Fixes arrive through the AMapLocation overload
     * below.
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
    
    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes that arrive before the map has passed a listener to activate, or after deactivate,
        // are dropped.
        if (mListener != null&&amapLocation!=null) {
            mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
        }
    }
    
//根据经纬度算出位置信息
    public static String getAddress(Context mContext, double longitude, double latitude){
        // The argument order is longitude, then latitude. Coordinates pass through GeoPoint's
        // integer micro-degrees, which cuts off digits past the sixth decimal: 116.3974569 becomes
        // 116397456, then 116.397456.
        String locality = null;
            GeoPoint gp = new GeoPoint((int)(latitude*1E6),(int)( longitude* 1E6));
            Geocoder mGeocoder = new Geocoder(mContext);
           List<Address> listAddress;
        try {
            double latitude1 = gp.getLatitudeE6() / 1E6;
             double longitude1 = gp.getLongitudeE6() / 1E6;
            // Geocoder.getFromLocation blocks the calling thread until the lookup finishes.
            listAddress = mGeocoder.getFromLocation(latitude1,longitude1,3);
            // At most 3 addresses are requested and only the first is used. Missing parts become
            // empty strings. The method returns null when the list is empty or the lookup throws
            // IOException.
            if(listAddress.size()!=0){
                Address Address = listAddress.get(0);
                // The parts are joined with no separator, in this order: country, locality,
                // sub-locality, thoroughfare, sub-thoroughfare, feature name.
                locality = (Address.getCountryName()==null?"":Address.getCountryName())+
                            (Address.getLocality()==null?"":Address.getLocality())+
                            (Address.getSubLocality()==null?"":Address.getSubLocality())+
                                (Address.getThoroughfare()==null?"":Address.getThoroughfare())+
                                (Address.getSubThoroughfare()==null?"":Address.getSubThoroughfare())+
                                    (Address.getFeatureName()==null?"":Address.getFeatureName());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } 
        return locality;
    }

                

                
               
    
    /**
     * 加载菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gongce, menu);
        // Returning true shows the inflated menu.
        return true;
    }
    
    /**
     * 刷新按钮点击响应
     */
    class OnRefreshClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Reverse-geocodes the last fix with hasRefresh true. On success this sets
            // currentCity, runs the search again around lat/lon and removes the position marker.
            if(NetUtil.checkNetAvailable(getApplicationContext())){
                isUserLocation = false;
                getCityByLat(true);
            }else{
                AMapUtil.showToast(getApplicationContext(),getString(R.string.str_net_error));
            }
        }
        
    }
    
}
