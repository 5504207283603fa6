/*
 * Drives the wallet screens as a user would, against a fresh BackendServer per test: balance and
 * entry links, daily sign-in and the refresh on resume, coin presets, custom amounts and failed
 * orders, the records popup, and the phone top-up popups. Each screen is built with Robolectric
 * from the intent the previous one started, so the extras those intents carry are checked too.
 * Server answers arrive asynchronously, so assertions on them go through TestSupport.waitFor. The
 * user comes from the static IDConfig.USER_ID.
 */
package com.galmefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 钱包、铂隆币充值与充值记录、手机充值：从“我的”页起，对着后台替身。 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startBackend();
		IDConfig.USER_ID = "1";
	}

	@After
	public void tearDown() {
		server.stop();
		PayTask.setPaid(false);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Robolectric keeps the last popup window shown in the application; it is null before any was
	 * shown and may already be dismissed, hence the isShowing checks.
	 */
	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Logs in on the real login screen, opens Home with its intent and selects the 我的 tab. */
	private static HomeActivity loginToSelfTab(String mobile, String pwd) {
		// Login sends its request in the background; getNextStartedActivity hands out and removes
		// one intent per call, so the array keeps the one the poll found.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_zhanghao)).setText(mobile);
		((TextView) login.findViewById(R.id.login_mima)).setText(pwd);
		login.findViewById(R.id.login_loginBtn).performClick();
		Intent[] toHome = new Intent[1];
		TestSupport.waitFor(() -> (toHome[0] = shadowOf(login).getNextStartedActivity()) != null);
		// Home is built from login's own intent so it gets whatever login passes on; child 1 of
		// the tab bar is the 我的 tab.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome[0]).setup().get();
		((ViewGroup) home.findViewById(R.id.homepage_tabTrip)).getChildAt(1).performClick();
		return home;
	}

	/**
	 * Returns the class the click started and consumes that intent; if the click started nothing,
	 * getComponent is called on null and throws.
	 */
	private static Class<?> opened(Activity a, int id) throws ClassNotFoundException {
		a.findViewById(id).performClick();
		return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void walletFromSelfTabShowsBalanceOpensEntriesAndRefreshesOnResume() throws Exception {
		// The seeded user 13800000001 appears as 张三 with 120 coins, taken from the login answer.
		HomeActivity home = loginToSelfTab("13800000001", "123456");
		assertEquals("张三", text(home, R.id.self_name));
		assertEquals("13800000001", text(home, R.id.self_phone));
		assertEquals("铂隆币：120", text(home, R.id.self_money));

		home.findViewById(R.id.self_qianbao).performClick();
		// The controller is kept so the wallet can be paused and resumed later.
		ActivityController<QianbaoActivity> walletCtl =
				Robolectric.buildActivity(QianbaoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		QianbaoActivity wallet = walletCtl.get();
		// The wallet fetches the balance itself, so the value is waited for rather than read at
		// once.
		TestSupport.waitFor(() -> "120".equals(text(wallet, R.id.qianbao_bolongbi_shengyu)));

		assertEquals(JiaoFeiOtherActivity.class, opened(wallet, R.id.qianbao_lin1_wuyefuwu));
		assertEquals(GouWuCheActivity.class, opened(wallet, R.id.qianbao_lin1_gouwuche));
		assertEquals(BianlidianActivity.class, opened(wallet, R.id.qianbao_lin1_nearshangdian));
		assertEquals(MeishiActivity.class, opened(wallet, R.id.qianbao_lin1_neareat));
		assertEquals(GalmeFenBiActivity.class, opened(wallet, R.id.qianbao_lin1_chongzhi));
		// These two entries start no activity; the null also shows that each opened() call
		// consumed its intent.
		wallet.findViewById(R.id.qianbao_lin1_bolongshangcheng).performClick();
		wallet.findViewById(R.id.qianbao_lin1_xiaofeiqingdan).performClick();
		assertNull(shadowOf(wallet).getNextStartedActivity());

		// 签到：带上取到的状态（1 = 今天未签）和 "1"；签到页自己签到，回到钱包时余额重新取
		Intent[] toSign = new Intent[1];
		// The click is repeated because its intent carries whatever sign-in state the wallet has
		// fetched so far; polling until it is 1 waits for that answer. Each click must start an
		// activity, or the lambda throws.
		TestSupport.waitFor(() -> {
			wallet.findViewById(R.id.qianbao_lin1_qiandao).performClick();
			toSign[0] = shadowOf(wallet).getNextStartedActivity();
			return toSign[0].getIntExtra("state", -1) == 1;
		});
		assertEquals(QianDaoActivity.class.getName(), toSign[0].getComponent().getClassName());
		assertEquals("1", toSign[0].getStringExtra("isRequest"));
		QianDaoActivity sign = Robolectric.buildActivity(QianDaoActivity.class, toSign[0]).setup().get();
		// Signing in adds 10 coins on the server.
		TestSupport.waitFor(() -> "签到成功，获得10铂隆币".equals(text(sign, R.id.qiandao_result)));
		// Pausing and resuming makes the wallet fetch the balance again; 120 + 10 = 130 shows that
		// it did.
		walletCtl.pause().resume();
		TestSupport.waitFor(() -> "130".equals(text(wallet, R.id.qianbao_bolongbi_shengyu)));
	}

	@Test
	public void coinTopUpOfAPresetOrdersItsPriceThenPaysThroughAlipay() {
		GalmeFenBiActivity coins = Robolectric.buildActivity(GalmeFenBiActivity.class).setup().get();
		// The coin screen fetches user 1's balance of 120 itself.
		TestSupport.waitFor(() -> "120".equals(text(coins, R.id.bonglongbi_money)));
		((ViewGroup) coins.findViewById(R.id.id_menulayout)).getChildAt(2).performClick();
		// Child 2 of the preset menu prices at 30 yuan.
		assertEquals("30￥", text(coins, R.id.chongzhi_bolongbi_money));

		// Without the Alipay package, buying stops at the not-installed toast.
		coins.findViewById(R.id.chongzhi_goumai_iv).performClick();
		TestSupport.waitFor(() -> "未安装支付宝，请先下载支付宝软件".equals(ShadowToast.getTextOfLatestToast()));

		// Once a package with this name is in the package manager, the same click goes on to
		// PayTask.
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(coins.getPackageManager()).installPackage(alipay);
		coins.findViewById(R.id.chongzhi_goumai_iv).performClick();
		// PayTask answers unpaid: the balance stays
		TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("120", text(coins, R.id.bonglongbi_money));
	}

	@Test
	public void priceTextsOfPresetsAndCustomAmountsAndFailedOrders() {
		GalmeFenBiActivity coins = Robolectric.buildActivity(GalmeFenBiActivity.class).setup().get();
		ViewGroup menu = coins.findViewById(R.id.id_menulayout);
		// Preset children 0 and 4 price at 10 and 50 yuan.
		menu.getChildAt(0).performClick();
		assertEquals("10￥", text(coins, R.id.chongzhi_bolongbi_money));
		menu.getChildAt(4).performClick();
		assertEquals("50￥", text(coins, R.id.chongzhi_bolongbi_money));

		// Custom amounts are in coins at 10 per yuan: 125 gives 12.5￥ and 7 gives 0.7￥.
		enterCustom(menu, "125");
		assertEquals("12.5￥", text(coins, R.id.chongzhi_bolongbi_money));
		enterCustom(menu, "7");
		assertEquals("0.7￥", text(coins, R.id.chongzhi_bolongbi_money));
		// An empty amount warns and leaves the last price, 0.7￥, in place.
		enterCustom(menu, "");
		assertEquals("请输入金额哦！", ShadowToast.getTextOfLatestToast());
		assertEquals("0.7￥", text(coins, R.id.chongzhi_bolongbi_money));
		// The toast count shows that "1 2#" also raised a warning, even though its text is not
		// checked.
		int warned = ShadowToast.shownToastCount();
		enterCustom(menu, "1 2#"); // keys of the phone keypad
		assertEquals(warned + 1, ShadowToast.shownToastCount());
		assertEquals("0.7￥", text(coins, R.id.chongzhi_bolongbi_money));

		// zero price, then one the server cannot read
		enterCustom(menu, "0");
		// Zero yields 0 coins, which the server's top-up refuses with code 1, and the app shows
		// 充值失败.
		coins.findViewById(R.id.chongzhi_goumai_iv).performClick();
		TestSupport.waitFor(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
		// The next failure shows the same text, so the wait is on the count rising past this value
		// before the text is checked.
		int shown = ShadowToast.shownToastCount();
		enterCustom(menu, "-5");
		coins.findViewById(R.id.chongzhi_goumai_iv).performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
	}

	/** 其他 → the amount dialog, typed and confirmed. */
	private static void enterCustom(ViewGroup menu, String amount) {
		// Child 5 is 其他; its AlertDialog's view is the EditText.
		menu.getChildAt(5).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(amount);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted, such as a warning toast, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void topUpRecordsPopupListsTheUsersRecords() {
		GalmeFenBiActivity coins = Robolectric.buildActivity(GalmeFenBiActivity.class).setup().get();
		coins.findViewById(R.id.chongzhi_bolongbi_jilu).performClick();
		// The records arrive asynchronously, and the popup shows only once they have arrived.
		TestSupport.waitFor(() -> latestPopup() != null && latestPopup().isShowing());
		View content = latestPopup().getContentView();
		ListView list = ((PullToRefreshListView) content.findViewById(R.id.popupwindow_chongzhi_jilu_list))
				.getRefreshableView();
		// User 1 has two records; row 1 is built through the adapter, so no list layout is needed.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("+20", text(row, R.id.adapter_chongzhi_jilu_chongzhi));
		assertEquals("2016-05-10 09:00:00", text(row, R.id.adapter_chongzhi_jilu_time));
		assertEquals("余额:120", text(row, R.id.adapter_chongzhi_jilu_yue));

		// The back button dismisses the popup.
		content.findViewById(R.id.popupwindow_chongzhi_jilu_back).performClick();
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void userWithoutRecordsIsToldSoAndNoPopupShows() {
		// User 2 has no records, so the server answers code 1 and the app shows a toast; since no
		// popup was ever shown, latestPopup stays null.
		IDConfig.USER_ID = "2";
		GalmeFenBiActivity coins = Robolectric.buildActivity(GalmeFenBiActivity.class).setup().get();
		coins.findViewById(R.id.chongzhi_bolongbi_jilu).performClick();
		TestSupport.waitFor(() -> "当前用户没有充值记录".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(latestPopup());
	}

	@Test
	public void phoneTopUpFromSelfTabChoosesConfirmsAndCancels() {
		HomeActivity home = loginToSelfTab("13800000001", "123456");
		home.findViewById(R.id.self_phonemoney).performClick();
		Intent toPhone = shadowOf(home).getNextStartedActivity();
		// The 我的 tab passes the balance of 120 as an int extra.
		assertEquals(120, toPhone.getIntExtra("money", -1));
		PhoneMoneyActivity phone = Robolectric.buildActivity(PhoneMoneyActivity.class, toPhone).setup().get();
		((EditText) phone.findViewById(R.id.phoneNum)).setText("13912345678");

		// Tapping a tier marks it (xuan10 becomes visible) and shows a yes/no popup for it.
		phone.findViewById(R.id.money_10).performClick();
		assertEquals(View.VISIBLE, phone.findViewById(R.id.xuan10).getVisibility());
		PopupWindow choice = latestPopup();
		assertTrue(choice.isShowing());
		assertEquals("是否选择十元话费？", text(choice.getContentView(), R.id.wo_qianbao_shoujichongzhi_pWinndow_textView));

		// 确定 closes the choice and opens the confirm popup, which becomes the latest one.
		choice.getContentView().findViewById(R.id.wo_qianbao_shoujichongzhi_queding).performClick();
		assertFalse(choice.isShowing());
		View confirm = latestPopup().getContentView();
		assertTrue(latestPopup().isShowing());
		assertEquals("10元手机话费——13912345678", text(confirm, R.id.popupwindow_phonemoney_texthint));
		assertEquals("铂隆币（￥120）", text(confirm, R.id.popupwindow_phonemoney_bolongbi));
		// The 10 yuan tier charges 9.96, and 120 − 9.96 leaves 110.04.
		assertEquals("-9.96", text(confirm, R.id.popupwindow_phonemoney_bolongbi_xiaofei));
		assertEquals("剩余110.04", text(confirm, R.id.popupwindow_phonemoney_bolongbi_shengyu));
		confirm.findViewById(R.id.popupwindow_guanbi_btn).performClick();

		// after 确定 the next amount opens its choice; a second tap on it unmarks it and closes the choice
		phone.findViewById(R.id.money_30).performClick();
		// The same choice PopupWindow object is shown again for the next tier.
		assertTrue(choice.isShowing());
		// A second tap on the marked tier unmarks it and hides the choice.
		phone.findViewById(R.id.money_30).performClick();
		assertEquals(View.GONE, phone.findViewById(R.id.xuan30).getVisibility());
		assertFalse(choice.isShowing());

		phone.findViewById(R.id.money_50).performClick();
		assertTrue(choice.isShowing());
		// 取消 closes the choice without opening a confirm popup.
		choice.getContentView().findViewById(R.id.wo_qianbao_shoujichongzhi_quxiao).performClick();
		assertFalse(choice.isShowing());
		// after 取消 too
		phone.findViewById(R.id.money_100).performClick();
		assertTrue(choice.isShowing());
		assertEquals("是否选择一百元话费？", text(choice.getContentView(), R.id.wo_qianbao_shoujichongzhi_pWinndow_textView));
	}

	@Test
	public void remainingBalanceIsTheBalanceLessEachTiersCharge() {
		// A balance of 50 is put straight into the intent, so no login is needed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneMoneyActivity.class).putExtra("money", 50);
		PhoneMoneyActivity phone = Robolectric.buildActivity(PhoneMoneyActivity.class, intent).setup().get();
		int[] tiers = {R.id.money_10, R.id.money_20, R.id.money_30, R.id.money_50, R.id.money_100};
		String[] charges = {"-9.96", "-19.95", "-29.97", "-49.96", "-99.90"};
		// Each remainder is 50 less the charge; for example, 50 − 99.90 shows as 剩余-49.90.
		String[] left = {"剩余40.04", "剩余30.05", "剩余20.03", "剩余0.04", "剩余-49.90"};
		for (int i = 0; i < tiers.length; i++) {
			phone.findViewById(tiers[i]).performClick();
			// The tap makes the choice popup the latest, and 确定 then makes the confirm popup the
			// latest; closing it readies the next round.
			View choice = latestPopup().getContentView();
			choice.findViewById(R.id.wo_qianbao_shoujichongzhi_queding).performClick();
			View confirm = latestPopup().getContentView();
			assertEquals(charges[i], text(confirm, R.id.popupwindow_phonemoney_bolongbi_xiaofei));
			assertEquals(left[i], text(confirm, R.id.popupwindow_phonemoney_bolongbi_shengyu));
			confirm.findViewById(R.id.popupwindow_guanbi_btn).performClick();
		}
	}
}
