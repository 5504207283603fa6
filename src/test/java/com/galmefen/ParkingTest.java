/*
 * Walks from the home page's parking tile into the parking home and the roadside parking screen,
 * against a local backend started before each test and stopped after it. Started activities are
 * read off the shadowed activity with getNextStartedActivity, so each navigation is checked by
 * class name and then built from its intent. The roadside test drives the hour and minute
 * PickerViews with synthetic drags, fills the six plate fields to check that focus moves on,
 * switches between the two input tabs, and submits a payment that must end in the failure toast.
 */
package com.galmefen;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmefen.backend.BackendServer;
import com.galmefen.view.PickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parking home from the home page's tile, and roadside parking. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The parking tile of the home page opens the parking home. */
	private TingcheActivity openParkingHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.fragment_shouye_stop_car).performClick();
		Intent toParking = shadowOf(home).getNextStartedActivity();
		assertEquals(TingcheActivity.class.getName(), toParking.getComponent().getClassName());
		return Robolectric.buildActivity(TingcheActivity.class, toParking).setup().get();
	}

	private static String started(Activity a) {
		// Each call consumes the next started intent, so calls must match the screens started, one
		// for one and in order.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void parkingHomeOpensRoadsideParkingLoadingPopupsOtherPopupAndGoesBackHome() {
		TingcheActivity parking = openParkingHome();
		assertEquals("停车", ((TextView) parking.findViewById(R.id.include_title)).getText().toString());

		parking.findViewById(R.id.shouye_tingche_tingche).performClick();
		assertEquals(ZhandaoStopcarActivity.class.getName(), started(parking));

		// Both buttons show a loading popup rather than starting a screen. Each popup is dismissed
		// so that the next getLatestPopupWindow finds the new one.
		for (int id : new int[] { R.id.shouye_tingche_shangyestopcar, R.id.shouye_tingche_shequstopcar }) {
			parking.findViewById(id).performClick();
			PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(loading.isShowing());
			assertTrue(shadowOf(loading.getContentView().getRootView()).innerText().contains("加载中..."));
			loading.dismiss();
		}

		ImageButton other = (ImageButton) parking.findViewById(R.id.shouye_tingche_other);
		other.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The other button's icon becomes other2 while the popup is open and returns to other1 on
		// the second tap, which closes it.
		assertEquals(R.drawable.new_tingche_other2, shadowOf(other.getDrawable()).getCreatedFromResId());
		popup.getContentView().findViewById(R.id.shouye_tingche_zixun).performClick();
		assertEquals(StopCarZiXunActivity.class.getName(), started(parking));
		popup.getContentView().findViewById(R.id.shouye_tingche_zhoubian).performClick();
		assertEquals(ZhoubianActivity.class.getName(), started(parking));
		other.performClick();
		assertFalse(popup.isShowing());
		assertEquals(R.drawable.new_tingche_other1, shadowOf(other.getDrawable()).getCreatedFromResId());

		// back finishes the parking home and also starts the home page explicitly.
		parking.back(parking.findViewById(R.id.include_title));
		assertTrue(parking.isFinishing());
		assertEquals(HomeActivity.class.getName(), started(parking));
	}

	/** Drags the picker by dy px: down, move, up. */
	private static void drag(View v, float dy) {
		// All three events carry the same time t, so the drag has no duration; the down is at y
		// 100, and the move and up are at y 100 plus dy.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = 100;
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1 },
				{ MotionEvent.ACTION_UP, 1 } }) {
			MotionEvent e = MotionEvent.obtain(t, t, step[0], x, y + step[1] * dy, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void roadsideParkingPicksTimeMovesPlateFocusSwitchesTabsAndPaysUnpaid() {
		TingcheActivity parking = openParkingHome();
		parking.findViewById(R.id.shouye_tingche_tingche).performClick();
		ZhandaoStopcarActivity roadside = Robolectric.buildActivity(ZhandaoStopcarActivity.class,
				shadowOf(parking).getNextStartedActivity()).setup().get();
		// One picker item is 40 dp, converted to pixels with the display density.
		float item = 40 * roadside.getResources().getDisplayMetrics().density;

		PickerView hours = (PickerView) roadside.findViewById(R.id.minute_pv);
		// Dragging up by two items gives 03, and dragging down by 1.4 items moves back exactly one
		// item to 02, so a partial drag settles on a whole item. Drags far past the end land on 01
		// and 59.
		drag(hours, -2 * item);
		assertEquals("选择了 03 时", ShadowToast.getTextOfLatestToast());
		drag(hours, 1.4f * item);
		assertEquals("选择了 02 时", ShadowToast.getTextOfLatestToast());
		drag(hours, 30 * item);
		assertEquals("选择了 01 时", ShadowToast.getTextOfLatestToast());
		PickerView minutes = (PickerView) roadside.findViewById(R.id.second_pv);
		drag(minutes, -70 * item);
		assertEquals("选择了 59 分", ShadowToast.getTextOfLatestToast());

		int[] plate = { R.id.zhandaotingche_bochehao_num1, R.id.zhandaotingche_bochehao_num2,
				R.id.zhandaotingche_bochehao_num3, R.id.zhandaotingche_bochehao_num4,
				R.id.zhandaotingche_bochehao_num5, R.id.zhandaotingche_bochehao_num6 };
		// Each field, once given one character, must pass focus to the next, and the sixth keeps
		// it. The six characters of typed go one per field, so field 6 ends with '4'.
		roadside.findViewById(plate[0]).requestFocus();
		String typed = "粤B1234";
		for (int i = 0; i < plate.length; i++) {
			EditText field = (EditText) roadside.findViewById(plate[i]);
			assertTrue("field " + (i + 1) + " has the focus", field.isFocused());
			field.setText(typed.substring(i, i + 1));
			if (i + 1 < plate.length) {
				assertFalse(field.isFocused());
			}
		}
		assertEquals("4", ((EditText) roadside.findViewById(plate[5])).getText().toString());

		View plateTab = roadside.findViewById(R.id.zhandaostopcar_layout1);
		View tagTab = roadside.findViewById(R.id.zhandaostopcar_layout2);
		// The tag tab hides the plate layout and shows the other one; the plate tab reverses that.
		roadside.findViewById(R.id.zhandaostopcar_dianzibiaoqian).performClick();
		assertEquals(View.GONE, plateTab.getVisibility());
		assertEquals(View.VISIBLE, tagTab.getVisibility());
		roadside.findViewById(R.id.zhandaostopcar_bochehao).performClick();
		assertEquals(View.VISIBLE, plateTab.getVisibility());
		assertEquals(View.GONE, tagTab.getVisibility());

		roadside.findViewById(R.id.zhandaostopcar_bochehao_queren_btn).performClick();
		TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

		// the last field filled first and cleared again, then an earlier one typed in
		ZhandaoStopcarActivity again = Robolectric.buildActivity(ZhandaoStopcarActivity.class).setup().get();
		EditText last = (EditText) again.findViewById(plate[5]);
		last.requestFocus();
		last.setText("4");
		// Filling and then clearing the last field must leave the form usable, so text typed into
		// field 2 is kept.
		last.setText("");
		((EditText) again.findViewById(plate[1])).setText("B");
		assertEquals("B", ((EditText) again.findViewById(plate[1])).getText().toString());
	}
}
