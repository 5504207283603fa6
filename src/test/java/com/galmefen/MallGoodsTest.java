/*
 * Opens each mall category through MallTest.openMall and a category button, then reads the goods
 * grids once the backend's answers arrive. Each category screen pages between 综合 and 销量, each a
 * PullToRefreshGridView whose inner grid gets its adapter only when the answer comes, so reads
 * wait on the adapter first. Also checked are the detail popup, the pull-down reload, the first
 * page's EventBus registration being dropped on destroy, and ShangchengParser's handling of a bad
 * entry.
 */
package com.galmefen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.azy.app.news.view.pullrefresh.PullToRefreshGridView;
import com.galmefen.backend.BackendServer;
import com.galmefen.entity.ShangpinEntity;
import com.galmefen.parse.ShangchengParser;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A category's goods (综合 and 销量 tabs) and the goods detail popup. */
@RunWith(RobolectricTestRunner.class)
public class MallGoodsTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps a category button of the mall and builds the category screen from the intent it starts. */
	private static ShangpinSortActivity openCategory(Activity mall, int button) {
		mall.findViewById(button).performClick();
		Intent toSort = shadowOf(mall).getNextStartedActivity();
		return Robolectric.buildActivity(ShangpinSortActivity.class, toSort).setup().get();
	}

	/** The grid inside a tab's pull-to-refresh wrapper. */
	private static GridView grid(Activity sort, int wrapper) {
		// The adapter and rows live on the inner GridView, not on the wrapper.
		return ((PullToRefreshGridView) sort.findViewById(wrapper)).getRefreshableView();
	}

	/** The names the grid shows, once the server's answer has filled it. */
	private static List<String> names(GridView grid) {
		// The adapter is absent until the answer arrives, so the wait ends once one is set; its
		// items are then read as ShangpinEntity.
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((ShangpinEntity) grid.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void categoryListsItsGoodsSalesTabAndPullDownReloads() {
		ShangpinSortActivity sort = openCategory(MallTest.openMall(), R.id.shangcheng_yinpin);
		assertEquals("饮品类", ((TextView) sort.findViewById(R.id.shangpinsort_text)).getText().toString());

		GridView zonghe = grid(sort, R.id.fragment_zonghe);
		assertEquals(Arrays.asList("矿泉水", "橙汁"), names(zonghe));
		View row = zonghe.getChildAt(0);
		// A row shows the name in brackets, and price and count as sent, with no currency sign,
		// unlike the popup.
		assertEquals("[矿泉水]", ((TextView) row.findViewById(R.id.adapter_shangpin_name)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.adapter_shangpin_price)).getText().toString());
		assertEquals("980", ((TextView) row.findViewById(R.id.adapter_shangpin_count)).getText().toString());
		ImageView picture = (ImageView) row.findViewById(R.id.adapter_shangpin_myroundcacheimageview1);
		// The row's picture is fetched apart from the list, so it is waited for on its own.
		TestSupport.waitFor(() -> served(picture));

		// 销量: class "1" by sales, highest first.
		TextView tabZonghe = (TextView) sort.findViewById(R.id.tab_zonghepaixu);
		TextView tabXiaoliang = (TextView) sort.findViewById(R.id.tab_xiaoliangpaixu);
		tabXiaoliang.performClick();
		assertEquals(1, ((ViewPager) sort.findViewById(R.id.shangcheng_shangpin_sort)).getCurrentItem());
		// The selected tab turns 0xFFF5A623 and the other black; clicking back swaps the colours.
		assertEquals(0xFFF5A623, tabXiaoliang.getCurrentTextColor());
		assertEquals(0xFF000000, tabZonghe.getCurrentTextColor());
		GridView xiaoliang = grid(sort, R.id.fragment_xiaoliang);
		// These are the 零食 goods, the same three names eachCategoryReachesTheFirstRequest expects
		// for the first category, although this screen is 饮品类.
		assertEquals(Arrays.asList("饼干", "薯片", "牛肉干"), names(xiaoliang));
		tabZonghe.performClick();
		assertEquals(0, ((ViewPager) sort.findViewById(R.id.shangcheng_shangpin_sort)).getCurrentItem());
		assertEquals(0xFFF5A623, tabZonghe.getCurrentTextColor());
		assertEquals(0xFF000000, tabXiaoliang.getCurrentTextColor());

		// A downward drag at the top asks again: a fresh answer replaces the list.
		ListAdapter before = zonghe.getAdapter();
		View pull = sort.findViewById(R.id.fragment_zonghe);
		long t = SystemClock.uptimeMillis();
		// The drag starts near the top, moves 140 px down and lifts 290 px below the start, a pull
		// long enough to trigger a reload.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		// Right after the lift the wrapper shows its refreshing line, before the answer is back.
		assertTrue(refreshing(pull));
		// A new adapter object is set for the fresh answer, so an identity change marks its
		// arrival.
		TestSupport.waitFor(() -> zonghe.getAdapter() != before);
		assertEquals(Arrays.asList("矿泉水", "橙汁"), names(zonghe));
		assertFalse(refreshing(pull));
	}

	@Test
	public void goodsTapShowsDetailPopupAndBackClosesIt() {
		ShangpinSortActivity sort = openCategory(MallTest.openMall(), R.id.shangcheng_jiu);
		GridView zonghe = grid(sort, R.id.fragment_zonghe);
		assertEquals(Arrays.asList("啤酒", "白酒"), names(zonghe));
		// Position 1 picks the second goods, 白酒.
		zonghe.performItemClick(zonghe.getChildAt(1), 1, 1);

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertEquals("白酒", text(content, R.id.popupwindow_shangpin_xiangqing_name));
		// The popup's price carries the ￥ sign the grid row lacks.
		assertEquals("￥168", text(content, R.id.popupwindow_shangpin_xiangqing_price));
		assertEquals("浓香型白酒500ml。", text(content, R.id.popupwindow_shangpin_xiangqing_jieshao));
		ImageView big = (ImageView) content.findViewById(R.id.popupwindow_shangpin_xiangqing_big_pic);
		ImageView small = (ImageView) content.findViewById(R.id.popupwindow_shangpin_xiangqing_pic);
		// Volley's image loader hands answers on after a 100 ms batch delay: let the looper's clock run.
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return served(big) && served(small);
		});

		// The back view inside the popup dismisses it.
		content.findViewById(R.id.popupwindow_shangpin_xiangqing_back).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void eachCategoryReachesTheFirstRequest() {
		ShangchengActivity mall = MallTest.openMall();
		String[] titles = { "零食类", "饮品类", "粮油类", "酒类" };
		List<List<String>> goods = Arrays.asList(Arrays.asList("薯片", "牛肉干", "饼干"), Arrays.asList("矿泉水", "橙汁"),
				Arrays.asList("大米", "花生油"), Arrays.asList("啤酒", "白酒"));
		for (int i = 0; i < 4; i++) {
			// One mall screen serves all four categories; each click starts a fresh category
			// screen from its own intent.
			ShangpinSortActivity sort = openCategory(mall, MallTest.CATEGORY_BUTTONS[i]);
			assertEquals(titles[i], ((TextView) sort.findViewById(R.id.shangpinsort_text)).getText().toString());
			GridView zonghe = grid(sort, R.id.fragment_zonghe);
			assertEquals(goods.get(i), names(zonghe));
		}
	}

	@Test
	public void leavingACategoryBeforeItsGoodsArriveLetsGoOfIt() {
		ShangchengActivity mall = MallTest.openMall();
		mall.findViewById(R.id.shangcheng_yinpin).performClick();
		ActivityController<ShangpinSortActivity> c = Robolectric.buildActivity(ShangpinSortActivity.class,
				shadowOf(mall).getNextStartedActivity()).setup();
		// data is the activity's list of page fragments, read before destroy so the first page can
		// still be checked afterwards.
		List<Fragment> pages = ReflectionHelpers.getField(c.get(), "data");
		c.pause().stop().destroy();
		// Destroying the screen must unregister its first page from the default EventBus, so
		// answers arriving later reach no page.
		assertFalse(EventBus.getDefault().isRegistered(pages.get(0)));
		long until = System.currentTimeMillis() + 1000;
		// Wall-clock time rather than the looper clock, so replies still in flight come back
		// during this test, after the screen is gone.
		TestSupport.waitFor(() -> System.currentTimeMillis() > until); // the answers come with no screen to fill
	}

	@Test
	public void parserKeepsTheEntriesBeforeABadOne() throws Exception {
		JSONObject answer = new JSONObject("{\"code\":0,\"datas\":["
				+ "{\"name\":\"薯片\",\"price\":\"6.5\",\"intro\":\"原味\",\"url\":\"http://h/p.png\",\"count\":\"320\"},"
				+ "{\"name\":\"牛肉干\",\"intro\":\"风干\",\"url\":\"\",\"count\":\"150\"},"
				+ "{\"name\":\"饼干\",\"price\":\"8\",\"intro\":\"全麦\",\"url\":\"\",\"count\":\"410\"}]}");
		List<ShangpinEntity> list = ShangchengParser.getShangpinData(answer);
		// The second entry has no price, so parsing stops there: only the first entry is kept, and
		// the valid third is dropped as well.
		assertEquals(1, list.size());
		assertEquals("薯片", list.get(0).getName());
		assertEquals("6.5", list.get(0).getPrice());
		assertEquals("原味", list.get(0).getIntro());
		assertEquals("http://h/p.png", list.get(0).getUrl());
		assertEquals("320", list.get(0).getCount());
		// A nonzero code with datas as a string yields an empty list rather than an error.
		assertTrue(ShangchengParser.getShangpinData(new JSONObject("{\"code\":1,\"datas\":\"没有该分类\"}")).isEmpty());
	}

	/** True while the wrapper shows its "正在刷新..." line. */
	private static boolean refreshing(View pull) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches by substring, so the line counts while it contains 正在刷新.
		pull.findViewsWithText(found, "正在刷新", View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** True when the view shows a picture the stand-in served (32×32; the placeholder is 48×48). */
	private static boolean served(ImageView view) {
		// The instanceof check makes a missing or non-bitmap drawable read as not served instead
		// of throwing.
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 32;
	}

	private static String text(View content, int id) {
		return ((TextView) content.findViewById(id)).getText().toString();
	}
}
