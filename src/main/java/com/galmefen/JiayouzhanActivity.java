/*
 * Shows a map centred on the device's location and marks places found by a keyword POI search
 * within 5000 m of the latest fix. Fixes come from two feeds: MapApplication's listener drives
 * initMyLocation, which moves the location marker, stores lat/lon and starts doSearch, while a
 * LocationManagerProxy started in activate feeds the map's own location layer through mListener.
 * onPoiSearched hands matching results to addMarker, which redraws the markers on the UI thread
 * and fits the camera to them. A reverse geocode of lat/lon keeps currentCity for later searches,
 * and the refresh click handler also re-runs the search and drops the location marker. Marker
 * taps, map taps and back presses share selectedMarker to swap icons and close the info window.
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
 * Acts as its own listener for map taps, marker taps, info windows, location and POI search, so
 * these callbacks read and write the same fields below.
 */
public class JiayouzhanActivity extends ActionBarActivity implements AMap.OnMapClickListener,
        AMap.OnMarkerClickListener, LocationSource, AMap.OnInfoWindowClickListener,
        AMap.InfoWindowAdapter, AMapLocationListener, PoiSearch.OnPoiSearchListener{

    private AMap aMap;
    private MapView mapView;
    private UiSettings mUiSettings;
    /**
     * The latest query built by doSearch; onPoiSearched ignores any result whose query does not
     * equal it.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    /**
     * Last result accepted by onPoiSearched.
     */
    private PoiResult poiResult;
    /**
     * Listener handed in by the map through activate; null before that and after deactivate, and
     * onLocationChanged forwards fixes only while it is set.
     */
    private OnLocationChangedListener mListener;

    private String searchData;
    /**
     * Province, or city when the province came back empty, from the last successful reverse
     * geocode; null until one succeeds.
     */
    private String currentCity;
    /**
     * Last fix from MapApplication, read by the searches and the reverse geocode; both stay 0
     * until the first fix arrives.
     */
    private double lat, lon;
    /**
     * Non-null while updates for the map's location layer run; onResume takes null as the sign
     * that onPause stopped them.
     */
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Marker at the device position; it has no title, so onMarkerClick ignores taps on it.
     */
    private Marker locationMarker;
    /**
     * Marker whose icon was swapped to the arrow and whose info window was opened; the reference
     * is kept after restoreBefore closes the window.
     */
    private Marker selectedMarker;
    /**
     * True until the first fix has moved the camera, so later fixes do not pull the view back.
     */
    private boolean hasMyLocation = false;
    private boolean isUserLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiayouzhan);

        setActionBarTitle(R.string.wo_qianbao_jiayouzhan_bar);
        initViews(savedInstanceState);
        doLocation();

    }

    /**
     * mListener is still null here, so activate only starts the location manager. Once the first
     * fix in enableMyLocation makes this the map's location source, the map calls activate again
     * with its own listener, which is stored while the running manager is kept.
     */
    private void doLocation() {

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
        // Both location feeds stop here. onResume starts location again, and its next fix turns
        // the layer back on.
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
     * Runs once, guarded by aMap being null. When the map is unavailable only a toast is shown and
     * no listeners are set, so taps and info windows get no handling here.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            if (AMapUtil.checkMapAvailable(aMap)) {
                mUiSettings = aMap.getUiSettings();
                aMap.setOnMapClickListener(this);
                aMap.setOnMarkerClickListener(this);
                // Routes every marker's info window through getInfoWindow below.
                aMap.setInfoWindowAdapter(this);
                mUiSettings.setCompassEnabled(true);
                mUiSettings.setZoomControlsEnabled(false);
            } else {
                AMapUtil.showToast(getApplicationContext(), getString(R.string.str_map_no_available));
            }
        }
    }

    private void initViews(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.id_map);
        mapView.onCreate(savedInstanceState);
        initMap();


    }

    /**
     * Builds a new query and search on each call, replacing the ones refresh reuses; the bound is
     * a 5000 m circle around lat/lon, the category is empty and the city is currentCity. The
     * result arrives later in onPoiSearched.
     */
    private void doSearch() {
        isUserLocation = true;

        query = new PoiSearch.Query("加油站", "" , currentCity);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon), 5000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * Returns false only when it had an open info window to close, after putting the plain icon
     * back; with no selection or a closed window it returns true and changes nothing. onKeyDown
     * uses the result to decide whether the back press goes on.
     */
    private boolean restoreBefore() {
        boolean isFlag = true;
        if (selectedMarker != null) {
            if (selectedMarker.isInfoWindowShown()) {
                selectedMarker.hideInfoWindow();
                selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.zhen));
                isFlag = false;
            }
        }
        return isFlag;
    }

    @Override
    public void onMapClick(LatLng latng) {
        // Tapping the map closes the open info window and restores the plain icon.
        restoreBefore();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Only markers with a non-empty title are selected, which covers the POI markers from
     * addMarkers. The previous selection gets its plain icon back unless it is the tapped marker
     * itself, then the tapped one shows its window and the arrow icon. Returning false leaves the
     * map's default click handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if(marker != null){
            if(!TextUtils.isEmpty(marker.getTitle())){
                if(selectedMarker != null){
                    if(selectedMarker != marker){
                        selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.zhen));
                    }
                }
                marker.showInfoWindow();
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.arrow));
                selectedMarker = marker;
            }
        }
        return false;
    }





    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

    }

    /**
     * Clears the markers AMapUtil holds from the last result, then adds one per non-null item with
     * the plain icon, attaches the item with setObject and records the marker in AMapUtil's list
     * so the next call can clear it. Null items get no marker.
     */
    private void addMarkers(final List<PoiItem> poiItems) {
        AMapUtil.destroyMarkers();
        for (int i = 0; i < poiItems.size(); i++) {
            PoiItem poiItem = poiItems.get(i);
            if (poiItem != null) {
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .title(poiItem.getTitle())
                        .snippet(poiItem.getSnippet())
                        .position(
                                new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint()
                                        .getLongitude())).icon(
                                BitmapDescriptorFactory.fromResource(R.drawable.zhen)));
                marker.setObject(poiItem);
                AMapUtil.getMarkers().add(marker);
            }
        }
    }

    private void addMarker(final List<PoiItem> poiItems) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The map is changed on the UI thread only.
                JiayouzhanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addMarkers(poiItems);
                        // The camera is fitted to the same items with 5 pixels of padding.
                        final LatLngBounds latLngBounds = AMapUtil
                                .getLatLngBounds(poiItems);
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                                latLngBounds, 5));
                    }
                });

            }
        }).start();
    }

    /**
     * Only rCode 0 reads the result; 32 and 27 each show their own message and any other code a
     * generic error. A result is used only if its query equals the current query, so a reply to an
     * older query does nothing and shows no toast. A null result or query, or an empty item list,
     * shows the no-result message.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        isUserLocation = true;
        switch (rCode){
            case 32:
                AMapUtil.showToast(this, getString(R.string.str_error_key));
                break;
            case 27:
                AMapUtil.showToast(this, getString(R.string.str_error_network));
                break;
            case 0:
                if(poiResult != null && poiResult.getQuery() != null){
                    if (poiResult.getQuery().equals(query)) {
                        this.poiResult = poiResult;
                        List<PoiItem> poiItems = poiResult.getPois();
                        poiResult.getSearchSuggestionCitys();

                        if(poiItems != null && poiItems.size() > 0){
                            addMarker(poiItems);
                        }else{
                            AMapUtil.showToast(this, getString(R.string.str_no_result));
                        }

                    }
                }else{
                    AMapUtil.showToast(this, getString(R.string.str_no_result));
                }
                break;
            default:
                AMapUtil.showToast(this, getString(R.string.str_error_other));

        }

    }


    /**
     * getInfoWindow never returns null, so nothing is supplied here.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Inflates a fresh view on each call; the title goes through getSingleLines and the snippet
     * through getSeveralLines with 15 and 3.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.amap_over_view, null);
        TextView title = (TextView) view.findViewById(R.id.id_tvtitle);
        TextView snippet = (TextView) view.findViewById(R.id.id_tvAddress);
        title.setText(TextUtil.getSingleLines(marker.getTitle()));
        snippet.setText(TextUtil.getSeveralLines(marker.getSnippet(),15,3));
        return view;
    }

    /**
     * Reuses the poiSearch and query from the last doSearch, so doSearch must have run first or
     * poiSearch is null. Only the bound moves to the current lat/lon; the city stays the one in
     * that query, and the unchanged query passes the equality check in onPoiSearched.
     */
    private void refresh() {
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon), 5000));
        poiSearch.searchPOIAsyn();
    }

    /**
     * Checks the network before the reverse geocode; getCityByLat(true) then re-runs the search
     * once a city is found.
     */
    class OnRefreshClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(NetUtil.checkNetAvailable(getApplicationContext())){
                isUserLocation = false;
                getCityByLat(true);
            }else{
                AMapUtil.showToast(getApplicationContext(), getString(R.string.str_net_error));
            }
        }
    }

    /**
     * Reverse-geocodes lat/lon within 200 m and answers on the listener. On rCode 0 with an
     * address, the province is taken, or the city when the province is empty. If both are empty or
     * any step fails, currentCity keeps its value and nothing else happens. With hasRefresh the
     * POI search runs again and the location marker is removed, to be made anew by the next fix.
     */
    private void getCityByLat(final boolean hasRefresh){
        if(NetUtil.checkNetAvailable(getApplicationContext())){
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lon), 200,
                    "autonavi");
            GeocodeSearch geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    if (rCode == 0) {
                        if (regeocodeResult != null) {
                            RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                            if(regeocodeAddress != null){
                                String city = regeocodeAddress.getProvince();
                                if(TextUtils.isEmpty(city)){
                                    city = regeocodeAddress.getCity();
                                }
                                if (!TextUtils.isEmpty(city)){
                                    currentCity = city;
                                    if(NetUtil.checkNetAvailable(getApplicationContext())) {
                                        if (hasRefresh) {
                                            refresh();
                                            removeMarkers();
                                        }
                                    }else{
                                        AMapUtil.showToast(getApplicationContext(), getString(R.string.str_net_error));
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
            geocoderSearch.getFromLocationAsyn(query);
        }else{
            AMapUtil.showToast(getApplicationContext(), getString(R.string.str_net_error));
        }
    }

    /**
     * Each fix from MapApplication updates the marker and starts the search, starts a reverse
     * geocode without refresh, then re-applies the location style and makes this the map's
     * location source. Setting the source and enabling the layer lets the map call activate, which
     * is how the second feed restarts after onResume.
     */
    private void enableMyLocation() {
        MapApplication.getInstance().enableLocation(new MapApplication.IOnLocationListener() {
            @Override
            public void handleLocation(AMapLocation location) {
                initMyLocation(location);
                getCityByLat(false);

                MyLocationStyle myLocationStyle;
                myLocationStyle = new MyLocationStyle();
                myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
                myLocationStyle.strokeColor(Color.BLACK);
                myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
                myLocationStyle.strokeWidth(1.0f);
                aMap.setMyLocationStyle(myLocationStyle);
                aMap.setLocationSource(JiayouzhanActivity.this);
                aMap.getUiSettings().setMyLocationButtonEnabled(true);
                aMap.setMyLocationEnabled(true);
                aMap.setMyLocationType(1);
            }
        }, true);
    }

    private void initMyLocation(AMapLocation amapLocation) {
        // Created on the first fix only; later fixes move this marker.
        if(locationMarker == null){
            locationMarker = aMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker))
                    .position(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
        } else {
            locationMarker.setPosition(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
        }
        // lat/lon are set before doSearch and before the getCityByLat call in enableMyLocation, so
        // both use this fix.
        lat = amapLocation.getLatitude();
        lon = amapLocation.getLongitude();
        // Zooms to level 16 on the first fix only; doLocation is the only place that sets the
        // flag.
        if (hasMyLocation) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    amapLocation.getLatitude(), amapLocation.getLongitude()), 16f));
            hasMyLocation = false;
        }
        // currentCity is the province or city that getCityByLat finds.
        doSearch();
    }

    /**
     * When back closes an open info window, false is returned without calling super, so the screen
     * stays and the next back press leaves. Other keys, and back with nothing open, go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!restoreBefore()) {
                return false;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Removes only the location marker; the POI markers stay in AMapUtil's list until addMarkers
     * clears them. Nulling the field makes initMyLocation add a new one on the next fix.
     */
    private void removeMarkers() {
        if(locationMarker != null){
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

    /**
     * Required by the listener interface; fixes arrive through the AMapLocation overload below.
     */
    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Stores the map's listener each time, but creates and starts the manager only when none runs,
     * so repeated calls do not start a second feed. Updates come from the "lbs" provider every
     * 5000 ms or 15 m.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;

        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.requestLocationUpdates("lbs", 5000, 15, this);
        }
    }

    /**
     * Stops and releases the manager and nulls it, so the next activate builds a new one and
     * onResume sees that location was stopped.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;

    }

    /**
     * Passes each non-null fix to the map's listener, which moves the location layer; fixes are
     * dropped while no listener is set.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {

            mListener.onLocationChanged(amapLocation);
        }
    }

    /**
     * Static helper using Android's Geocoder; note longitude comes before latitude in its
     * parameters. The round trip through GeoPoint's integer micro-degrees truncates each
     * coordinate to six decimals, e.g. 39.90876549 becomes 39908765 and then 39.908765. Returns
     * null when there is no address or the lookup throws IOException.
     */
    public static String getAddress(Context context, double longitude, double latitude) {
        GeoPoint geo = new GeoPoint((int) (latitude * 1E6),
                (int) (longitude * 1E6));


        String strReturn = null;
        Geocoder mGeocoder = new Geocoder(context);
        double geoLat = geo.getLatitudeE6() / 1E6;
        double geoLng = geo.getLongitudeE6() / 1E6;
        try {
            List<Address> lstAddress = mGeocoder.getFromLocation(geoLat,
                    geoLng, 3);
            // Up to 3 results are requested, but only the first is used. The parts are joined
            // without separators; a missing one is left out.
            if (lstAddress.size() != 0) {
                Address adsLocation = lstAddress.get(0);
                strReturn = new StringBuilder(adsLocation.getCountryName() == null ? "" : adsLocation.getCountryName())
                        .append(adsLocation.getLocality() == null ? "" : adsLocation.getLocality())
                        .append(adsLocation.getSubLocality() == null ? "" : adsLocation.getSubLocality())
                        .append(adsLocation.getThoroughfare() == null ? "" : adsLocation.getThoroughfare())
                        .append(adsLocation.getSubThoroughfare() == null ? "" : adsLocation.getSubThoroughfare())
                        .append(adsLocation.getFeatureName() == null ? "" : adsLocation.getFeatureName())
                        .toString();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return strReturn;
    }
}
