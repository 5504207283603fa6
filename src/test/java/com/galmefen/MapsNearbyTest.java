/*
 * Drives the nearby-place map screens and the offline map under Robolectric, with Geocoder
 * shadowed by PhoneGeocoder so that its static lists decide what a reverse lookup and a name
 * search return. Each test seeds those lists, opens a screen, feeds a network fix through the
 * shadowed LocationManager with fix, and then polls the AMap markers, camera or latest toast with
 * TestSupport.waitFor, because the searches answer asynchronously. setUp always puts one
 * reverse-geocoded address at LAT/LON, and tearDown empties both lists and clears offline, so the
 * static state never carries over between tests. Listener counts on the network provider check
 * that each screen stops and restarts locating with its lifecycle.
 */
package com.galmefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.galmefen.application.MapApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The nearby maps (加油站, 美食, 便利店, 公厕) and the offline map, on a fix and a phone's geocoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsNearbyTest.PhoneGeocoder.class)
public class MapsNearbyTest {

	/** 武林广场, Hangzhou; 0.009° of latitude is about 1 km. */
	static final double LAT = 30.2741, LON = 120.1551;

	/** A phone's geocoder: the address of where it is asked, and the places it finds by name. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		/**
		 * Addresses returned in order by every reverse lookup, whatever coordinates are asked. The
		 * copy-on-write lists and the volatile flag below let a lookup on another thread see what
		 * the test thread wrote.
		 */
		static final List<Address> here = new CopyOnWriteArrayList<Address>();
		/**
		 * Places found by name search, kept in the order the test adds them.
		 */
		static final List<Address> places = new CopyOnWriteArrayList<Address>();
		/**
		 * When true, both lookups throw IOException; aFailingSearchShowsTheToastOfItsCode sets it
		 * and expects the network-error toast.
		 */
		static volatile boolean offline;

		/**
		 * Ignores lat and lon and copies the first max entries of here into a new list, so a
		 * caller that changes the result leaves the shared list intact. An empty here gives an
		 * empty list.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
			if (offline) {
				throw new IOException("offline");
			}
			return new ArrayList<Address>(here.subList(0, Math.min(max, here.size())));
		}

		/**
		 * The null check comes before the offline check, so a null name fails with
		 * IllegalArgumentException even while offline.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) throws IOException {
			if (name == null) {
				throw new IllegalArgumentException("locationName == null");
			}
			if (offline) {
				throw new IOException("offline");
			}
			List<Address> found = new ArrayList<Address>();
			for (Address place : places) {
				// Matching is by substring, not equality, so a query matches every feature name
				// that contains it; at most max matches are kept, earliest first.
				if (place.getFeatureName().contains(name) && found.size() < max) {
					found.add(place);
				}
			}
			return found;
		}
	}

	static Address place(String name, String line, double lat, double lon) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setAddressLine(0, line);
		a.setLatitude(lat);
		a.setLongitude(lon);
		return a;
	}

	@Before
	public void setUp() {
		// Its admin area, locality and address line reappear as the province, city and desc extras
		// that the first test reads from the application's kept location.
		Address a = place("1号", "浙江省杭州市下城区武林广场1号", LAT, LON);
		a.setCountryName("中国");
		a.setAdminArea("浙江省");
		a.setLocality("杭州市");
		a.setSubLocality("下城区");
		a.setThoroughfare("武林广场");
		PhoneGeocoder.here.add(a);
	}

	@After
	public void tearDown() {
		PhoneGeocoder.here.clear();
		PhoneGeocoder.places.clear();
		PhoneGeocoder.offline = false;
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The phone gets a network fix at that point. */
	static void fix(double lat, double lon) {
		// Idling first runs main-looper work the screen has just posted, such as its location
		// requests, so the provider has listeners before the location is simulated. The provider
		// is enabled before the location is simulated, and the last idle delivers the fix along
		// with whatever the listeners post.
		shadowOf(Looper.getMainLooper()).idle();
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(30);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager()).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches the view tree depth-first, children in index order, and returns the first MapView.
	 * It returns null if there is none, and a caller's getMap() then throws.
	 */
	static MapView mapView(View v) {
		if (v instanceof MapView) {
			return (MapView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				MapView found = mapView(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static MapView mapView(Activity a) {
		return mapView(a.getWindow().getDecorView());
	}

	/**
	 * Counts listeners registered with the network provider. The tests expect 2 on a screen that
	 * is locating, 0 after pause or destroy, and 1 after a resume.
	 */
	static int listeners() {
		return shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size();
	}

	static String text(View window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	/**
	 * Sends both halves of the key press, because an Activity acts on back when the key is
	 * released after a tracked down.
	 */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A gas-station screen located at the fix, its search answered. */
	static JiayouzhanActivity locatedStationMap(int markers) {
		// Returns only after the expected number of markers is drawn (the own marker plus the
		// matching stations), so callers can inspect the search answer.
		JiayouzhanActivity a = Robolectric.buildActivity(JiayouzhanActivity.class).setup().get();
		fix(LAT, LON);
		AMap map = mapView(a).getMap();
		TestSupport.waitFor(() -> map.getMapScreenMarkers().size() == markers);
		return a;
	}

	/**
	 * Each kind gets one place within about 1 km of the fix: 0.009° of latitude, 0.01° of
	 * longitude (about 0.96 km at 30° north), or 0.004° on both axes. Each screen must therefore
	 * match its own kind by name, not by distance.
	 */
	@Test
	public void eachNearbyTileOpensItsMapShowingItsOwnPlacesAroundTheFix() {
		PhoneGeocoder.places.add(place("中石化加油站", "下城区环城北路1号", LAT + 0.009, LON));
		PhoneGeocoder.places.add(place("老杭州美食馆", "下城区延安路2号", LAT - 0.009, LON));
		PhoneGeocoder.places.add(place("全家便利店", "下城区体育场路3号", LAT, LON + 0.01));
		PhoneGeocoder.places.add(place("武林广场公厕", "下城区武林广场4号", LAT + 0.004, LON - 0.004));
		Activity zhoubian = Robolectric.buildActivity(ZhoubianActivity.class).setup().get();
		int[] tiles = { R.id.shouye_fuwu_zhoubian_jiayouzhan, R.id.shouye_fuwu_zhoubian_meishi,
				R.id.shouye_fuwu_zhoubian_bianlidian, R.id.shouye_fuwu_zhoubian_cesuo };
		Class<?>[] screens = { JiayouzhanActivity.class, MeishiActivity.class, BianlidianActivity.class,
				GongceActivity.class };
		// The screen is built from the intent the tile started, so anything the tile puts in the
		// intent reaches it.
		for (int i = 0; i < tiles.length; i++) {
			zhoubian.findViewById(tiles[i]).performClick();
			Intent intent = shadowOf(zhoubian).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					screens[i].asSubclass(Activity.class), intent).setup();
			shadowOf(Looper.getMainLooper()).idle();
			// Two network listeners are registered before any fix, and destroying the screen must
			// remove both.
			assertEquals(2, listeners());
			fix(LAT, LON);
			AMap map = mapView(c.get()).getMap();
			Address expected = PhoneGeocoder.places.get(i);
			// The test also waits for the camera to centre on the found place's latitude, so it
			// does not inspect the markers before the answer has moved the view.
			TestSupport.waitFor(() -> map.getMapScreenMarkers().size() == 2
					&& map.getCameraPosition().target.latitude == expected.getLatitude());
			List<Marker> markers = map.getMapScreenMarkers();
			assertNull(markers.get(0).getTitle());
			assertEquals(LAT, markers.get(0).getPosition().latitude, 1e-9);
			assertEquals(expected.getFeatureName(), markers.get(1).getTitle());
			assertEquals(expected.getAddressLine(0), markers.get(1).getSnippet());
			c.pause().stop().destroy();
			assertEquals(0, listeners());
		}
		// After all four screens, the application holds the last AMapLocation, whose extras carry
		// the province, city and address line that setUp's reverse lookup provided.
		AMapLocation kept = MapApplication.getInstance().getLocationMapObject();
		assertEquals(LAT, kept.getLatitude(), 1e-9);
		assertEquals("浙江省", kept.getExtras().getString("province"));
		assertEquals("杭州市", kept.getExtras().getString("city"));
		assertEquals("浙江省杭州市下城区武林广场1号", kept.getExtras().getString("desc"));
	}

	@Test
	public void tappingAPlaceShowsItsWindowHighlightedAndAMapTapOrBackClosesIt() {
		// 0.018° south is about 2 km, inside the search bound.
		PhoneGeocoder.places.add(place("壳牌加油站", "上城区解放路5号", LAT - 0.018, LON));
		JiayouzhanActivity screen = locatedStationMap(2);
		MapView mapView = mapView(screen);
		AMap map = mapView.getMap();
		Marker station = map.getMapScreenMarkers().get(1);
		// The place marker uses zhen until it is tapped and arrow while its window is open.
		// assertEquals compares the descriptors by equality.
		BitmapDescriptor plain = BitmapDescriptorFactory.fromResource(R.drawable.zhen);
		BitmapDescriptor lit = BitmapDescriptorFactory.fromResource(R.drawable.arrow);
		assertEquals(plain, station.getIcons().get(0));

		map.performMarkerClick(station);
		assertTrue(station.isInfoWindowShown());
		// The info window is added as the MapView's only child and holds the title and address
		// views.
		assertEquals(1, mapView.getChildCount());
		assertEquals("壳牌加油站", text(mapView.getChildAt(0), R.id.id_tvtitle));
		// A short address still ends in a newline, as asserted here.
		assertEquals("上城区解放路5号\n", text(mapView.getChildAt(0), R.id.id_tvAddress));
		assertEquals(lit, station.getIcons().get(0));

		map.performMapClick(new LatLng(LAT, LON));
		assertFalse(station.isInfoWindowShown());
		assertEquals(0, mapView.getChildCount());
		assertEquals(plain, station.getIcons().get(0));

		// While the window is open, the first back only closes it and the second finishes the
		// screen.
		map.performMarkerClick(station);
		back(screen);
		assertEquals(0, mapView.getChildCount());
		assertFalse(screen.isFinishing());
		back(screen);
		assertTrue(screen.isFinishing());
	}

	/**
	 * Clicking the third child of the trip tab bar brings up the page that holds help_lixianditu;
	 * the main looper is idled before that view is looked up.
	 */
	@Test
	public void offlineMapFromHelpLocatesCentresAndStopsLocatingWhenLeft() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewGroup) home.findViewById(R.id.homepage_tabTrip)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.help_lixianditu).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(OffLineMapMyActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<OffLineMapMyActivity> c = Robolectric.buildActivity(OffLineMapMyActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("离线地图", ((TextView) c.get().findViewById(R.id.include_title)).getText().toString());
		// The offline map starts locating as it opens: two network listeners exist before any fix.
		assertEquals(2, listeners());

		fix(LAT, LON);
		// The base screen searches with no keyword, which the search refuses (code 24).
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
		AMap map = mapView(c.get()).getMap();
		// Although the search is refused, the own marker is placed at the fix and the camera is
		// centred on it at zoom 16.
		assertEquals(1, map.getMapScreenMarkers().size());
		assertEquals(LON, map.getMapScreenMarkers().get(0).getPosition().longitude, 1e-9);
		assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(LON, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(16f, map.getCameraPosition().zoom, 0f);
		// Pausing must unregister every listener. After resume, a new fix 0.1° north (about 11 km)
		// must move the own marker there.
		c.pause();
		assertEquals(0, listeners());
		c.resume();
		fix(LAT + 0.1, LON); // back on the map, somewhere else
		TestSupport.waitFor(() -> map.getMapScreenMarkers().get(0).getPosition().latitude == LAT + 0.1);
	}

	/**
	 * Per kind, a near place lies 0.004° north (about 0.4 km) and a far one 0.104° north (about
	 * 11.6 km). From the first fix only the near place is within 5 km; from the second fix, 0.1°
	 * north, only the far one is, being 0.004° away.
	 */
	@Test
	public void aTappedPlaceLeavesTheOwnMarkerAndLeavingAndReturningLocatesAndSearchesAgain() {
		String[] kinds = { "加油站", "美食", "便利店", "公厕" };
		Class<?>[] screens = { JiayouzhanActivity.class, MeishiActivity.class, BianlidianActivity.class,
				GongceActivity.class };
		BitmapDescriptor own = BitmapDescriptorFactory.fromResource(R.drawable.location_marker);
		shadowOf(Looper.getMainLooper()).idle(); // the application's first request, as on a phone
		for (int i = 0; i < screens.length; i++) {
			PhoneGeocoder.places.add(place("近" + kinds[i], "下城区" + i + "号", LAT + 0.004, LON));
			PhoneGeocoder.places.add(place("远" + kinds[i], "余杭区" + i + "号", LAT + 0.104, LON));
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					screens[i].asSubclass(Activity.class)).setup();
			fix(LAT, LON);
			AMap map = mapView(c.get()).getMap();
			TestSupport.waitFor(() -> map.getMapScreenMarkers().size() == 2);
			Marker me = map.getMapScreenMarkers().get(0);
			// Tapping the place must not touch the own marker's icon, which stays location_marker.
			map.performMarkerClick(map.getMapScreenMarkers().get(1));
			assertEquals(own, me.getIcons().get(0));

			c.pause();
			assertEquals(0, listeners());
			c.resume();
			fix(LAT + 0.1, LON);
			String far = "远" + kinds[i];
			TestSupport.waitFor(() -> map.getMapScreenMarkers().size() == 2
					&& far.equals(map.getMapScreenMarkers().get(1).getTitle()));
			// The own marker is the same object, moved to the new fix, while the place marker is
			// replaced by the new search's answer.
			assertSame(me, map.getMapScreenMarkers().get(0));
			assertEquals(LAT + 0.1, me.getPosition().latitude, 1e-9);
			assertEquals(1, listeners()); // the map's location layer is fed again
			c.pause().stop().destroy();
		}
	}

	@Test
	public void onlyPlacesWithin5kmOfTheFixBecomeMarkers() {
		// 0.043° is about 4.8 km, inside 5 km; 0.048° is about 5.3 km, outside, so only the first
		// station becomes a marker.
		PhoneGeocoder.places.add(place("城站加油站", "上城区环城东路6号", LAT - 0.043, LON));
		PhoneGeocoder.places.add(place("半山加油站", "拱墅区半山路7号", LAT + 0.048, LON));
		AMap map = mapView(locatedStationMap(2)).getMap();
		assertEquals("城站加油站", map.getMapScreenMarkers().get(1).getTitle());
	}

	@Test
	public void noPlaceNearbyShowsNoResultAndTheCameraStaysOnTheFix() {
		// 0.3° north is about 33 km, far beyond the bound. The search finds nothing, the no-data
		// toast shows, and only the own marker remains, with the camera on the fix at zoom 16.
		PhoneGeocoder.places.add(place("富阳加油站", "富阳区富春街道8号", LAT + 0.3, LON));
		JiayouzhanActivity screen = Robolectric.buildActivity(JiayouzhanActivity.class).setup().get();
		fix(LAT, LON);
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("对不起，没有搜索到相关数据", ShadowToast.getTextOfLatestToast());
		AMap map = mapView(screen).getMap();
		assertEquals(1, map.getMapScreenMarkers().size());
		assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(16f, map.getCameraPosition().zoom, 0f);
	}

	/**
	 * An empty answer from a second PoiSearch, bounded around a point 1° north, is handed to the
	 * screen. Because that answer belongs to another query, the screen must ignore it: no toast
	 * appears and the two markers stay.
	 */
	@Test
	public void anAnswerToAnEarlierQueryIsDropped() {
		PhoneGeocoder.places.add(place("壳牌加油站", "上城区解放路5号", LAT - 0.018, LON));
		JiayouzhanActivity screen = locatedStationMap(2);
		// An answer (empty, far away) to another query than the screen's last one.
		PoiResult[] stale = new PoiResult[1];
		PoiSearch other = new PoiSearch(screen, new PoiSearch.Query("加油站", "", "浙江省"));
		other.setBound(new PoiSearch.SearchBound(new LatLonPoint(LAT + 1, LON), 5000));
		other.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			public void onPoiSearched(PoiResult result, int rCode) {
				stale[0] = result;
			}

			public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
			}
		});
		other.searchPOIAsyn();
		TestSupport.waitFor(() -> stale[0] != null);
		assertTrue(stale[0].getPois().isEmpty());

		screen.onPoiSearched(stale[0], 0);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(2, mapView(screen).getMap().getMapScreenMarkers().size());
	}

	/**
	 * With the geocoder offline, the screen's own search fails with the network-error toast. The
	 * test then calls onPoiSearched directly with other codes, and each code must show its own
	 * toast.
	 */
	@Test
	public void aFailingSearchShowsTheToastOfItsCode() {
		PhoneGeocoder.offline = true;
		JiayouzhanActivity screen = Robolectric.buildActivity(JiayouzhanActivity.class).setup().get();
		fix(LAT, LON);
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		screen.onPoiSearched(null, 32);
		assertEquals("key验证无效", ShadowToast.getTextOfLatestToast());
		screen.onPoiSearched(null, 31);
		assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The expected strings show the window's rule. The title becomes 12 characters and '...',
	 * without the bracket marks. The address is split into lines of 15 characters with the
	 * full-width comma turned into ',', and the third line is cut and ends in '...'.
	 */
	@Test
	public void theWindowCutsTheTitleToOneLineAndTheAddressToThreeLinesOf15() {
		PhoneGeocoder.places.add(place("『杭州武林广场中石化加油站』环城北路站",
				"浙江省杭州市下城区武林广场1号，地下二层停车场东侧入口向前走五十米再右转进入地下通道后第三个出口",
				LAT + 0.002, LON));
		JiayouzhanActivity screen = locatedStationMap(2);
		MapView mapView = mapView(screen);
		mapView.getMap().performMarkerClick(mapView.getMap().getMapScreenMarkers().get(1));
		View window = mapView.getChildAt(0);
		assertEquals("杭州武林广场中石化加油站...", text(window, R.id.id_tvtitle));
		assertEquals("浙江省杭州市下城区武林广场1号\n,地下二层停车场东侧入口向前走\n五十米再右转进入地下通道后...",
				text(window, R.id.id_tvAddress));
	}
}
