/*
 * Runs the home page's fee tile and the services it leads to under Robolectric, against a backend
 * server whose received parameters are read back with server.lastParams(path). fromHomePopup()
 * builds Home, opens the tile's popup and returns the next screen's intent. start() checks that
 * the intent names the expected class before building it. Payment and dialling depend on the
 * package manager, so installAlipay() and installDialer() register what those flows look for. Most
 * requests answer asynchronously, so toasts and popups are awaited with TestSupport.waitFor.
 */
package com.galmefen;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmefen.backend.BackendServer;
import com.galmefen.config.IDConfig;
import com.galmefen.view.RoundMenuView;

import java.util.Arrays;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The property fee and the other services, each as a user reaches it from the home page's fee tile. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startBackend();
		IDConfig.USER_ID = "1";
		// Cleared so feeScreen's wait succeeds only after the fee screen stores the first
		// community's id from this server.
		IDConfig.WUYE_ID = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The popup the screen showed last. */
	static PopupWindow popup() {
		// Null until a popup has been shown; waitForPopup checks for that.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits until the latest popup shows and holds the view id; returns its content. */
	static View waitForPopup(int id) {
		// The view id is checked too, since an earlier popup may still be the latest while the new
		// one is pending.
		TestSupport.waitFor(() -> popup() != null && popup().isShowing()
				&& popup().getContentView().findViewById(id) != null);
		return popup().getContentView();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void clickInPopup(int id) {
		popup().getContentView().findViewById(id).performClick();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails with both class names if a click led elsewhere, before any activity is built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void waitForToast(String text) {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void installAlipay() {
		PackageInfo info = new PackageInfo();
		// Registers only a package name; before this runs, paying ends with the not-installed
		// toast.
		info.packageName = "com.eg.android.AlipayGphone";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** A phone app that takes dial intents, as a phone has. */
	static void installDialer() {
		ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dialer");
		// DIAL with the default category and the tel scheme, so the dial intent the services
		// screen starts resolves to this activity.
		IntentFilter tel = new IntentFilter(Intent.ACTION_DIAL);
		tel.addCategory(Intent.CATEGORY_DEFAULT);
		tel.addDataScheme("tel");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(dialer);
		pm.addIntentFilterForActivity(dialer, tel);
	}

	/** Home's fee tile → popup; the popup's entry (缴费 or 服务) is the next screen. */
	static Intent fromHomePopup(int entry) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.fragment_shouye_wuyejiaofei);
		// The tile opens a popup rather than an activity; the entry inside it starts the next
		// screen.
		assertTrue(popup().isShowing());
		clickInPopup(entry);
		return shadowOf(home).getNextStartedActivity();
	}

	/** The property fee screen with the server's communities in its spinner. */
	static WuyeJiaofeiActivity feeScreen(Intent intent) {
		WuyeJiaofeiActivity fee = start(WuyeJiaofeiActivity.class, intent);
		Spinner spinner = (Spinner) fee.findViewById(R.id.wuyejiaofei_jiaofeixiaoqu_select);
		// Needs both the spinner's adapter and the stored id "4", the first community in the
		// server's answer.
		TestSupport.waitFor(() -> spinner.getAdapter() != null && "4".equals(IDConfig.WUYE_ID));
		assertEquals(2, spinner.getAdapter().getCount());
		// The first of the two communities is selected by default.
		assertEquals("幸福家园", spinner.getSelectedItem());
		return fee;
	}

	/** Types a household, asks for its bills and lays out the bill rows of the popup that shows them. */
	static ListView askBills(WuyeJiaofeiActivity fee, String name, String number) {
		type(fee.getWindow().getDecorView(), R.id.wuyejiaofei_name_et, name);
		type(fee.getWindow().getDecorView(), R.id.wuyejiaofei_num_et, number);
		click(fee, R.id.wuyejiaofei_btn);
		ListView rows = (ListView) waitForPopup(R.id.xiaoqu_info_address_content).findViewById(R.id.xiaoqu_info_address_content);
		// A ListView creates child views only during layout, so it is measured and laid out at
		// 480×800 before getChildAt can find rows.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 800);
		return rows;
	}

	static void tick(ListView rows, int row) {
		// getChildAt indexes laid-out children, which match positions here because the list starts
		// at its top.
		rows.getChildAt(row).findViewById(R.id.xiaoqu_address_check).performClick();
	}

	@Test
	public void propertyFeeFromHomeShowsBillsTotalsAndPays() {
		Intent toKinds = fromHomePopup(R.id.shouye_wuye_jiaofei);
		JiaofeiActivity kinds = start(JiaofeiActivity.class, toKinds);
		click(kinds, R.id.shouye_jiaofei_jiaofei);
		WuyeJiaofeiActivity fee = feeScreen(shadowOf(kinds).getNextStartedActivity());

		ListView rows = askBills(fee, "张三", "1001");
		View pop = popup().getContentView();
		assertEquals("张三", text(pop, R.id.xiaoqu_info_name_content));
		assertEquals("1001", text(pop, R.id.xiaoqu_info_num_content));
		assertEquals(2, rows.getChildCount());
		// Each row names the community and the household, joined with a dash.
		assertEquals("幸福家园-1号楼1单元101", text(rows.getChildAt(0), R.id.xiaoqu_address_home));
		assertEquals("幸福家园-1号楼1单元102", text(rows.getChildAt(1), R.id.xiaoqu_address_home));

		tick(rows, 0);
		tick(rows, 1);
		// With both rows ticked, the popup states the combined area and the community's rate, and
		// the total.
		assertEquals("房屋181.5平/物业费按每平2.12收取", text(pop, R.id.xiaoqu_info_content_content));
		assertEquals("385.0", text(pop, R.id.xiaoqu_info_totalmoney_content));

		clickInPopup(R.id.xiaoqu_info_queding);
		waitForToast("未安装支付宝，请先下载支付宝软件");
		// The pay request reaches the server even though Alipay is missing; log_ids lists the
		// ticked bills' ids, each followed by a comma.
		assertEquals("1,2,", server.lastParams("Mobile/Wuye/pay").get("log_ids"));

		installAlipay();
		// Cleared so the wait needs the new toast.
		ShadowToast.reset();
		clickInPopup(R.id.xiaoqu_info_queding);
		waitForToast("支付失败");

		// back closes the popup; a new query starts with nothing ticked, and names the selected community's rate
		popup().dismiss();
		Spinner spinner = (Spinner) fee.findViewById(R.id.wuyejiaofei_jiaofeixiaoqu_select);
		// Selecting the second community makes the screen store its id "3" before the next query.
		spinner.setSelection(1);
		TestSupport.waitFor(() -> "3".equals(IDConfig.WUYE_ID));
		rows = askBills(fee, "李四", "2001");
		// Kept to show that a refused confirm sends nothing: the same object must still be the
		// latest pay parameters.
		Object paid = server.lastParams("Mobile/Wuye/pay");
		ShadowToast.reset();
		clickInPopup(R.id.xiaoqu_info_queding);
		// A new query starts with no row ticked, so confirming is refused at once.
		assertEquals("请选择要交费的房屋", ShadowToast.getTextOfLatestToast());
		assertSame(paid, server.lastParams("Mobile/Wuye/pay"));
		tick(rows, 0);
		// The popup now names the second community's rate, not the first one's.
		assertEquals("房屋110.0平/物业费按每平1.80收取", text(popup().getContentView(), R.id.xiaoqu_info_content_content));
		assertEquals("198.0", text(popup().getContentView(), R.id.xiaoqu_info_totalmoney_content));
	}

	@Test
	public void feeKindsOpenTheirScreensAndWaterSwitchToggles() {
		JiaofeiActivity kinds = start(JiaofeiActivity.class, fromHomePopup(R.id.shouye_wuye_jiaofei));
		// Each kind's click starts its own screen; start() fails if the intent names another
		// class.
		click(kinds, R.id.shouye_jiaofei_ranqi);
		start(GasActivity.class, shadowOf(kinds).getNextStartedActivity());
		click(kinds, R.id.shouye_jiaofei_nuanqi);
		start(NuanqiActivity.class, shadowOf(kinds).getNextStartedActivity());

		click(kinds, R.id.shouye_jiaofei_shuidian);
		WaterMoneyActivity water = start(WaterMoneyActivity.class, shadowOf(kinds).getNextStartedActivity());
		TextView w = (TextView) water.findViewById(R.id.wo_qianbao_water_waterbtn);
		TextView e = (TextView) water.findViewById(R.id.wo_qianbao_water_electbtn);
		ImageView picture = (ImageView) water.findViewById(R.id.wo_qianbao_water_ivselector);
		// Each tap swaps the labels' colours and the picture: after the first, water is black,
		// electricity white1 and the picture jiaofei_dian; the second sets water back to white1
		// and shows shui.
		click(water, R.id.wo_qianbao_water_btn);
		assertEquals(water.getResources().getColor(R.color.black), w.getCurrentTextColor());
		assertEquals(water.getResources().getColor(R.color.white1), e.getCurrentTextColor());
		assertEquals(R.drawable.jiaofei_dian, shadowOf(picture.getDrawable()).getCreatedFromResId());
		click(water, R.id.wo_qianbao_water_btn);
		assertEquals(water.getResources().getColor(R.color.white1), w.getCurrentTextColor());
		assertEquals(R.drawable.shui, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void unlockHelpGivesTheLockPhoneToDial() {
		JiaoFeiOtherActivity services = start(JiaoFeiOtherActivity.class, fromHomePopup(R.id.shouye_wuye_fuwu));
		// Installed before the tap, so the dial intent has an activity to resolve to.
		installDialer();
		click(services, R.id.shouye_jiaofei_other_kaisuo);
		type(popup().getContentView(), R.id.kaisuo_address, "1号楼1单元101");
		clickInPopup(R.id.kaisuo_qiuzhu);
		waitForToast("求助成功，请拨打电话");
		Intent dial = shadowOf(services).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only fills in the number; the call itself is left to the user.
		assertEquals("tel:13900001111", dial.getData().toString());

		// With the address cleared, the same button gives the failure toast.
		type(popup().getContentView(), R.id.kaisuo_address, "");
		clickInPopup(R.id.kaisuo_qiuzhu);
		waitForToast("求助失败，请重新求助");
	}

	@Test
	public void waterDeliveryOrdersCountTimesPrice() {
		JiaoFeiOtherActivity services = start(JiaoFeiOtherActivity.class, fromHomePopup(R.id.shouye_wuye_fuwu));
		click(services, R.id.shouye_jiaofei_other_songshui);
		View pop = waitForPopup(R.id.popupwindow_songshui_price);
		assertEquals("每桶15元", text(pop, R.id.popupwindow_songshui_price));
		type(pop, R.id.popupwindow_songshui_address_content, "1号楼1单元101");
		clickInPopup(R.id.popupwindow_songshui_zhifu_btn);
		// The count is missing, so the order is refused with a toast.
		assertEquals("请您输入所需要的数量", ShadowToast.getTextOfLatestToast());
		type(pop, R.id.popupwindow_songshui_count_content, "3");
		clickInPopup(R.id.popupwindow_songshui_zhifu_btn);
		waitForToast("未安装支付宝，请先下载支付宝软件");
		// 3 buckets at 15 each give "45.0", sent as money together with the address, although
		// Alipay is absent here.
		assertEquals("45.0", server.lastParams("Mobile/Wuye/water").get("money"));
		assertEquals("1号楼1单元101", server.lastParams("Mobile/Wuye/water").get("address"));
	}

	@Test
	public void recyclingShowsTheTappedKindsPriceAndBooksAPickup() {
		JiaoFeiOtherActivity services = start(JiaoFeiOtherActivity.class, fromHomePopup(R.id.shouye_wuye_fuwu));
		click(services, R.id.shouye_jiaofei_other_huishou);
		FeiPinActivity feipin = start(FeiPinActivity.class, shadowOf(services).getNextStartedActivity());
		RoundMenuView menu = (RoundMenuView) feipin.findViewById(R.id.feipin_roundimageview);
		// Laid out at 400×400, so tapSector works with a radius of 200 around (200, 200).
		menu.layout(0, 0, 400, 400);
		// four kinds: sector 3 (旧家电) is the upper left quarter
		TestSupport.waitFor(() -> tapSector(menu, 3, 4) && text(feipin.getWindow().getDecorView(), R.id.feipin_price).length() > 0);
		assertEquals("20元/个", text(feipin.getWindow().getDecorView(), R.id.feipin_price));
		// Sector 1 of 4 centres at 45 degrees, the lower right quarter.
		tapSector(menu, 1, 4);
		assertEquals("0.1元/个", text(feipin.getWindow().getDecorView(), R.id.feipin_price));

		click(feipin, R.id.feipin_shangmenshougou);
		PopupWindow form = popup();
		type(form.getContentView(), R.id.popupwindow_feipin_address, "1号楼1单元101");
		type(form.getContentView(), R.id.popupwindow_feipin_phone, "13800000001");
		clickInPopup(R.id.popupwindow_feipin_btn);
		waitForToast("信息已经上传成功，请耐心等待");
		// A successful upload also dismisses the form.
		assertFalse(form.isShowing());
		assertEquals("13800000001", server.lastParams("Mobile/Wuye/feipin").get("phone"));
	}

	@Test
	public void leftScreensNoLongerTakeBusEvents() {
		for (Class<? extends Activity> type : Arrays.asList(FeiPinActivity.class, WuyeJiaofeiActivity.class)) {
			// After setup() each screen is registered with the default EventBus; after pause, stop
			// and destroy it must no longer be.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type).setup();
			assertTrue(EventBus.getDefault().isRegistered(c.get()));
			c.pause().stop().destroy();
			assertFalse(EventBus.getDefault().isRegistered(c.get()));
		}
	}

	/** DOWN and UP at half the radius in the middle of sector i of n; true when the view took the touch. */
	static boolean tapSector(View v, int i, int n) {
		// Angles start at 12 o'clock, −90 degrees because screen y grows downward, and run
		// clockwise to the middle of sector i. For i = 3 and n = 4 that is −90 + 315 = 225
		// degrees, so with r = 200 the tap lands near (129, 129), in the upper left.
		double a = Math.toRadians(-90 + (i + 0.5) * 360.0 / n);
		float r = v.getWidth() / 2f;
		float x = (float) (r + Math.cos(a) * r / 2);
		float y = (float) (r + Math.sin(a) * r / 2);
		// Only DOWN's result is returned, because the view accepts or declines the gesture at
		// DOWN.
		boolean taken = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		return taken;
	}

	@Test
	public void repairSendsTheProblem() {
		JiaoFeiOtherActivity services = start(JiaoFeiOtherActivity.class, fromHomePopup(R.id.shouye_wuye_fuwu));
		click(services, R.id.shouye_jiaofei_other_baoxiu);
		BaoXiuActivity repair = start(BaoXiuActivity.class, shadowOf(services).getNextStartedActivity());
		click(repair, R.id.baoxiu_send);
		// An empty description is refused at once.
		assertEquals("请描述您要报修的问题", ShadowToast.getTextOfLatestToast());
		type(repair.getWindow().getDecorView(), R.id.baoxiu_content, "厨房水管漏水");
		click(repair, R.id.baoxiu_send);
		waitForToast("报修成功，请等待物业处理");
		assertTrue(repair.isFinishing());
		// info carries the typed problem text.
		assertEquals("厨房水管漏水", server.lastParams("Mobile/Wuye/question").get("info"));
	}

	@Test
	public void signInShowsTheStateTheServicesScreenFetched() {
		JiaoFeiOtherActivity services = start(JiaoFeiOtherActivity.class, fromHomePopup(R.id.shouye_wuye_fuwu));
		// the screen fetched today's sign-in when it opened; 签到 carries that answer once it is in
		TestSupport.waitFor(() -> {
			click(services, R.id.shouye_jiaofei_other_qiandao);
			return shadowOf(services).getNextStartedActivity().getStringExtra("isRequest") != null;
		});
		// A fresh tap gives an intent with the loaded answer, since the one checked in the loop
		// was consumed.
		click(services, R.id.shouye_jiaofei_other_qiandao);
		QianDaoActivity signIn = start(QianDaoActivity.class, shadowOf(services).getNextStartedActivity());
		assertEquals("签到成功，获得10铂隆币", text(signIn.getWindow().getDecorView(), R.id.qiandao_result));

		// A second services screen fetches again after the first sign-in, so its state extra
		// becomes 1 and the sign-in screen reports that today's sign-in is done.
		JiaoFeiOtherActivity again = Robolectric.buildActivity(JiaoFeiOtherActivity.class).setup().get();
		TestSupport.waitFor(() -> {
			click(again, R.id.shouye_jiaofei_other_qiandao);
			return shadowOf(again).getNextStartedActivity().getIntExtra("state", -1) == 1;
		});
		click(again, R.id.shouye_jiaofei_other_qiandao);
		QianDaoActivity signed = start(QianDaoActivity.class, shadowOf(again).getNextStartedActivity());
		assertEquals("今天已经签到过了，明天再来吧", text(signed.getWindow().getDecorView(), R.id.qiandao_result));
	}
}
