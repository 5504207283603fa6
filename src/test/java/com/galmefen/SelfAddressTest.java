/*
 * Drives the address screen, opened from settings, through Robolectric, with a backend server
 * started before each test and stopped after it. Each test reaches the screen through open(), then
 * acts on rows built by row() and on the add, edit and region popups. Server-side changes are
 * confirmed by pulling the list down, which returns only once the adapter has been replaced. Toast
 * checks go through toast(), which waits because saves and deletes answer asynchronously.
 * IDConfig.USER_ID is static and decides whose addresses are requested, so setUp sets it to "1"
 * before every test.
 */
package com.galmefen;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.azy.app.news.view.pullrefresh.PullToRefreshListView;
import com.galmefen.backend.BackendServer;
import com.galmefen.config.IDConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Address management (settings → 地址管理) against the backend stand-in, as user 1 (张三). */
@RunWith(RobolectricTestRunner.class)
public class SelfAddressTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startBackend();
		// Set before each test because one test switches it to "2" partway through.
		IDConfig.USER_ID = "1";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The address screen as the settings screen opens it, with its list loaded. */
	private static AddressManagerActivity open() {
		// setup() takes the settings screen through create, start and resume, so its views exist
		// before the click.
		ShezhiActivity settings = Robolectric.buildActivity(ShezhiActivity.class).setup().get();
		settings.findViewById(R.id.wo_shezhi_address).performClick();
		// Built from the intent the settings click started, so the address screen gets the same
		// extras a real launch would.
		AddressManagerActivity a = Robolectric.buildActivity(AddressManagerActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		// The list loads asynchronously; while the adapter is null the first answer has not
		// arrived and no row can be read.
		TestSupport.waitFor(() -> list(a).getAdapter() != null);
		return a;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.address_list_address)).getRefreshableView();
	}

	private static View row(Activity a, int i) {
		// A null convertView makes the adapter inflate a fresh row on every call, so each row()
		// returns a new view bound to position i.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	/** Drags the list down from its top and waits for the reloaded list. */
	private static void pullDown(Activity a) {
		// Kept so the wait below can tell the reloaded list from the old one by identity; the
		// count alone may not change after a reload.
		ListAdapter before = list(a).getAdapter();
		View v = a.findViewById(R.id.address_list_address);
		long t = SystemClock.uptimeMillis();
		// DOWN near the top at y 20, MOVE 280 px down to y 300, then UP: the drag that makes the
		// pull-to-refresh view reload.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
		TestSupport.waitFor(() -> list(a).getAdapter() != before);
	}

	/** The form of the popup shown last. */
	private static View popup() {
		// Each add or edit click opens a new popup, so forms are looked up again after every click
		// rather than held.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void type(View form, int id, String s) {
		((TextView) form.findViewById(id)).setText(s);
	}

	private static String text(View form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	private static void toast(String s) {
		// Polls because the toast appears only after the server answers.
		TestSupport.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Drags a picker of the region dialog up by k items and lets go. */
	private static void drag(Dialog d, int id, int k) {
		View picker = d.findViewById(id);
		// Distance is 40 per item, scaled by display density; at density 1.0 and k = 2 it is 80
		// px, so the finger moves from y 150 up to y 70.
		float dy = k * 40 * picker.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP at x 10; the upward move advances the picker by k items before
		// release.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 150 - dy, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 150 - dy, 0));
	}

	@Test
	public void addRefusesAnEmptyFieldAndSavesTheRegionChosenInTheDialog() {
		AddressManagerActivity a = open();
		// The backend starts with one address for user 1.
		assertEquals(1, list(a).getAdapter().getCount());
		a.findViewById(R.id.address_add_address).performClick();
		View form = popup();
		type(form, R.id.popupwindow_addressmanager_add_name, "王五");
		// Only the name is filled, so the save is refused and the form stays open for the next
		// steps.
		form.findViewById(R.id.popupwindow_addressmanager_add_save).performClick();
		toast("添加失败,所添加内容不能是空哦");

		type(form, R.id.popupwindow_addressmanager_add_mobile, "13900000009");
		type(form, R.id.popupwindow_addressmanager_add_jiedao, "香港中路");
		type(form, R.id.popupwindow_addressmanager_add_xiangxi, "海景花园3号楼");
		form.findViewById(R.id.popupwindow_addressmanager_add_diqu).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// One item on province, one on city and two on district give the region asserted below;
		// the positive button writes them, joined, into the form's diqu field.
		drag(d, R.id.dialog_region_province, 1);
		drag(d, R.id.dialog_region_city, 1);
		drag(d, R.id.dialog_region_country, 2);
		d.findViewById(R.id.dialog_region_positive).performClick();
		assertEquals("山东省青岛市黄岛区", text(form, R.id.popupwindow_addressmanager_add_diqu));
		form.findViewById(R.id.popupwindow_addressmanager_add_save).performClick();
		toast("添加成功");

		pullDown(a);
		// The new entry follows the existing one, at position 1.
		assertEquals(2, list(a).getAdapter().getCount());
		View row = row(a, 1);
		assertEquals("海景花园3号楼", text(row, R.id.adapter_address_manager_full_address));
		row.findViewById(R.id.adapter_address_manager_bianji).performClick();
		assertEquals("山东省青岛市黄岛区", text(popup(), R.id.popupwindow_addressmanager_update_diqu));
		assertEquals("香港中路", text(popup(), R.id.popupwindow_addressmanager_update_jiedao));

		// a region picked on 王五's row and not saved: 张三's entry, with only its street changed, keeps its own
		popup().findViewById(R.id.popupwindow_addressmanager_update_diqu).performClick();
		d = ShadowDialog.getLatestDialog();
		// The province is moved but this popup is never saved, so the choice must not reach any
		// entry.
		drag(d, R.id.dialog_region_province, 2);
		d.findViewById(R.id.dialog_region_positive).performClick();
		row(a, 0).findViewById(R.id.adapter_address_manager_bianji).performClick();
		type(popup(), R.id.popupwindow_addressmanager_update_jiedao, "中山路");
		popup().findViewById(R.id.popupwindow_addressmanager_update_save).performClick();
		toast("修改成功");
		pullDown(a);
		row(a, 0).findViewById(R.id.adapter_address_manager_bianji).performClick();
		assertEquals("河北省石家庄市长安区", text(popup(), R.id.popupwindow_addressmanager_update_diqu));
		assertEquals("中山路", text(popup(), R.id.popupwindow_addressmanager_update_jiedao));
	}

	@Test
	public void editShowsTheEntryWithRegionAndStreetAndSavesIt() {
		AddressManagerActivity a = open();
		row(a, 0).findViewById(R.id.adapter_address_manager_bianji).performClick();
		View form = popup();
		// The edit popup is prefilled with the entry as the backend stores it: name, mobile,
		// region, street and detail.
		assertEquals("张三", text(form, R.id.popupwindow_addressmanager_update_name));
		assertEquals("13800000001", text(form, R.id.popupwindow_addressmanager_update_moblie));
		assertEquals("河北省石家庄市长安区", text(form, R.id.popupwindow_addressmanager_update_diqu));
		assertEquals("建设北大街", text(form, R.id.popupwindow_addressmanager_update_jiedao));
		assertEquals("幸福家园1号楼1单元101", text(form, R.id.popupwindow_address_update_xiangxidizhi));

		type(form, R.id.popupwindow_address_update_xiangxidizhi, "幸福家园2号楼2单元202");
		form.findViewById(R.id.popupwindow_addressmanager_update_diqu).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the province is moved, yet the whole region changes, as asserted after the reload.
		drag(d, R.id.dialog_region_province, 2);
		d.findViewById(R.id.dialog_region_positive).performClick();
		form.findViewById(R.id.popupwindow_addressmanager_update_save).performClick();
		toast("修改成功");
		pullDown(a);
		View row = row(a, 0);
		assertEquals("幸福家园2号楼2单元202", text(row, R.id.adapter_address_manager_full_address));
		row.findViewById(R.id.adapter_address_manager_bianji).performClick();
		assertEquals("江苏省南京市玄武区", text(popup(), R.id.popupwindow_addressmanager_update_diqu));
		// The street was not edited and keeps its value through the save.
		assertEquals("建设北大街", text(popup(), R.id.popupwindow_addressmanager_update_jiedao));
	}

	@Test
	public void deleteIsRefusedForAnotherUserAndDoneForTheOwner() {
		AddressManagerActivity a = open();
		// The view is taken while user 1 is set; switching the id before the click makes the
		// request go out as user 2, so the refusal reflects the id current at click time.
		View delete = row(a, 0).findViewById(R.id.adapter_address_manager_delete);
		IDConfig.USER_ID = "2"; // 另一用户登录后，张三的地址不归他
		delete.performClick();
		toast("地址不存在或无操作权限");

		IDConfig.USER_ID = "1";
		// Back as user 1, a reload still shows the entry, so the refused delete changed nothing.
		pullDown(a);
		assertEquals(1, list(a).getAdapter().getCount());
		row(a, 0).findViewById(R.id.adapter_address_manager_delete).performClick();
		toast("删除成功");
		pullDown(a);
		assertEquals(0, list(a).getAdapter().getCount());
	}

	@Test
	public void defaultTogglesItsMark() {
		TextView moren = row(open(), 0).findViewById(R.id.adapter_address_manager_moren);
		// Each tap flips the left compound drawable, index 0 of getCompoundDrawables, between the
		// two marks; shadowOf reports the resource it was created from.
		moren.performClick();
		assertEquals(R.drawable.address_select, shadowOf(moren.getCompoundDrawables()[0]).getCreatedFromResId());
		moren.performClick();
		assertEquals(R.drawable.address_noselect, shadowOf(moren.getCompoundDrawables()[0]).getCreatedFromResId());
	}
}
