/*
 * Checks the rules behind the fee and other-service screens against a fresh local BackendServer
 * per test: how ticking bill rows changes the shown area, total and the log ids sent with the
 * order, which toasts all-paid or unknown households get, and that the payment toast follows
 * PayTask's answer. The screen helpers are shared with ServicesJobsTest.
 */
package com.galmefen;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.galmefen.backend.BackendServer;
import com.galmefen.config.IDConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.galmefen.ServicesJobsTest.askBills;
import static com.galmefen.ServicesJobsTest.click;
import static com.galmefen.ServicesJobsTest.clickInPopup;
import static com.galmefen.ServicesJobsTest.feeScreen;
import static com.galmefen.ServicesJobsTest.installAlipay;
import static com.galmefen.ServicesJobsTest.popup;
import static com.galmefen.ServicesJobsTest.start;
import static com.galmefen.ServicesJobsTest.text;
import static com.galmefen.ServicesJobsTest.tick;
import static com.galmefen.ServicesJobsTest.type;
import static com.galmefen.ServicesJobsTest.waitForPopup;
import static com.galmefen.ServicesJobsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the fee and service jobs rest on: bill totals, households, payment answers. */
@RunWith(RobolectricTestRunner.class)
public class ServicesRulesTest {

	private BackendServer server;

	@Before
	public void setUp() {
		// URLConfig and IDConfig hold static values, so every test sets them again; clearing
		// WUYE_ID stops a value left by an earlier test from carrying over.
		server = TestSupport.startBackend();
		IDConfig.USER_ID = "1";
		IDConfig.WUYE_ID = null;
	}

	@After
	public void tearDown() {
		// PayTask's paid flag is static, so it is put back to unpaid or a later test's payments
		// would succeed.
		PayTask.setPaid(false);
		server.stop();
	}

	private static Intent intentFor(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	@Test
	public void billTotalsFollowTheTickedRowsAndTheOrderCarriesTheirLogIds() {
		WuyeJiaofeiActivity fee = feeScreen(intentFor(WuyeJiaofeiActivity.class));
		ListView rows = askBills(fee, "张三", "1001");
		View pop = popup().getContentView();

		// Ticking row 1 alone selects one bill, and the popup shows that bill's area and price.
		tick(rows, 1);
		assertEquals("房屋96.0平/物业费按每平2.12收取", text(pop, R.id.xiaoqu_info_content_content));
		assertEquals("204.0", text(pop, R.id.xiaoqu_info_totalmoney_content));
		// No installAlipay here, so confirming still sends the order but stops at the
		// not-installed toast.
		clickInPopup(R.id.xiaoqu_info_queding);
		waitForToast("未安装支付宝，请先下载支付宝软件");
		// Each ticked bill's id is followed by a comma, so one bill gives "2,".
		assertEquals("2,", server.lastParams("Mobile/Wuye/pay").get("log_ids"));

		// Ticking the same row again unticks it, which leaves area 0 and total 0.0.
		tick(rows, 1);
		assertEquals("房屋0平/物业费按每平2.12收取", text(pop, R.id.xiaoqu_info_content_content));
		assertEquals("0.0", text(pop, R.id.xiaoqu_info_totalmoney_content));
	}

	@Test
	public void householdsAllPaidOrUnknownAreToldAndAskingAgainListsTheBillsOnce() {
		WuyeJiaofeiActivity fee = feeScreen(intentFor(WuyeJiaofeiActivity.class));
		View screen = fee.getWindow().getDecorView();
		// 王五 / 1002 has only paid bills, so the app shows a toast and no popup.
		type(screen, R.id.wuyejiaofei_name_et, "王五");
		type(screen, R.id.wuyejiaofei_num_et, "1002");
		click(fee, R.id.wuyejiaofei_btn);
		waitForToast("您已经交过物业费");
		assertNull(popup());

		// 张三 with 1002 still typed matches no household.
		type(screen, R.id.wuyejiaofei_name_et, "张三");
		click(fee, R.id.wuyejiaofei_btn);
		waitForToast("请输入正确信息");
		assertNull(popup());

		askBills(fee, "张三", "1001");
		popup().dismiss();
		// Asking twice must replace the rows, not append them: 2 rows, not 4.
		assertEquals(2, askBills(fee, "张三", "1001").getChildCount());
	}

	@Test
	public void payParentShowsWhatAlipayAnswers() {
		installAlipay();
		JiaoFeiOtherActivity services = start(JiaoFeiOtherActivity.class, intentFor(JiaoFeiOtherActivity.class));
		click(services, R.id.shouye_jiaofei_other_songshui);
		View pop = waitForPopup(R.id.popupwindow_songshui_zhifu_btn);
		type(pop, R.id.popupwindow_songshui_count_content, "2");
		type(pop, R.id.popupwindow_songshui_address_content, "1号楼1单元101");

		PayTask.setPaid(true);
		clickInPopup(R.id.popupwindow_songshui_zhifu_btn);
		waitForToast("支付成功");

		PayTask.setPaid(false);
		// Clears the toasts recorded so far, so the wait below matches only what the second
		// payment shows.
		ShadowToast.reset();
		clickInPopup(R.id.popupwindow_songshui_zhifu_btn);
		waitForToast("支付失败");
	}
}
