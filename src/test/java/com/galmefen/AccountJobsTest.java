/*
 * Drives the account screens end to end against the backend that TestSupport starts for each test,
 * building every next screen from the intent the previous one started. Registration runs from the
 * login button through the SMS code, which the test reads back from the server, to a first login
 * whose home screen shows the coin popup. Login is checked through what it saves to preferences
 * and the IM token. The forgot-password path runs two popups and confirms the reset with a direct
 * HTTP login before logging in through the UI. logIn is shared with AccountRulesTest.
 */
package com.galmefen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmefen.backend.BackendServer;
import com.galmefen.config.IDConfig;
import com.galmefen.config.URLConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs from the login screen: register, log in, forgot password, and the home tabs. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		server.stop();
		// IDConfig holds the logged-in user in static fields that outlive a test; clearing them
		// keeps one test's login from reaching the next.
		IDConfig.USER_ID = null;
		IDConfig.USER_NAME = null;
		IDConfig.USER_AVAR = null;
		IDConfig.TOKEN = null;
	}

	/** Types the account into a login screen built from the given intent and logs in; the next screen or null. */
	static Intent logIn(Intent toLogin, String mobile, String pwd) {
		// A null intent is accepted; callers pass null for a plain login screen, or the intent the
		// register screen started after registering.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		// getNextStartedActivity removes the intent it returns, so this loop empties the queue;
		// without it, an intent from setup could be returned as if the click had started it.
		while (shadowOf(login).getNextStartedActivity() != null) {
			// only what this login starts is looked at
		}
		((TextView) login.findViewById(R.id.login_zhanghao)).setText(mobile);
		((TextView) login.findViewById(R.id.login_mima)).setText(pwd);
		login.findViewById(R.id.login_loginBtn).performClick();
		// The wait ends on either outcome: a started screen on success, or the wrong-account
		// toast, so failing logins end the wait as well.
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
				|| ShadowToast.showedToast("输入的账号或者密码错误"));
		// peek above leaves the intent queued and this call takes it; it is null when only the
		// toast ended the wait.
		return shadowOf(login).getNextStartedActivity();
	}

	static PopupWindow latestPopup() {
		// Robolectric records the last popup shown in the application; it is null when none has
		// been shown in this test, which the home-tab test relies on.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void registerFromLoginThenFirstLoginShowsCoinPopup() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_registerBtn).performClick();
		ActivityController<RegisterActivity> controller =
				Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		RegisterActivity register = controller.get();
		((TextView) register.findViewById(R.id.register_phoneNum_text)).setText("13912345678");
		Button codeBtn = (Button) register.findViewById(R.id.register_yanzhengNum_btn);
		codeBtn.performClick();
		// A disabled button labelled 剩余… shows the countdown began, which a number the server
		// already has never gets (see AccountRulesTest).
		TestSupport.waitFor(() -> !codeBtn.isEnabled());
		assertTrue(codeBtn.getText().toString().startsWith("剩余"));

		// Pausing, stopping and restarting must neither finish the screen nor start another, so
		// the user can come back and complete the form.
		controller.pause().stop().restart().resume(); // the texted code is read in another app
		assertFalse(register.isFinishing());
		assertNull(shadowOf(register).getNextStartedActivity());

		((TextView) register.findViewById(R.id.register_yanzhengNum_text)).setText(server.lastCode("13912345678"));
		((TextView) register.findViewById(R.id.register_phonepwd_text)).setText("abc123");
		((TextView) register.findViewById(R.id.register_phonerepwd_text)).setText("abc123");
		register.findViewById(R.id.register_next).performClick();
		// On success the screen shows 注册成功, finishes and starts a login screen.
		TestSupport.waitFor(() -> ShadowToast.showedToast("注册成功"));
		assertTrue(register.isFinishing());
		Intent toLogin = shadowOf(register).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		// Logging in from the intent registration started is the path after which home shows the
		// coin popup; a plain login shows none, as the home-tab test checks.
		Intent toHome = logIn(toLogin, "13912345678", "abc123");
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
		Robolectric.buildActivity(HomeActivity.class, toHome).setup();
		// Running the queued main-looper tasks lets whatever home queued during setup happen
		// before the popup is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow coins = latestPopup(); // shown while its animation runs
		assertNotNull(coins.getContentView().findViewById(R.id.shouye_register_first));

		// Finishing with no started intent means back_login returns to whatever is underneath
		// rather than opening a new login screen.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		again.findViewById(R.id.back_login).performClick(); // back to the login screen beneath
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void loginSavesAccountConnectsImAndOpensHome() {
		Intent toHome = logIn(null, "13800000001", "123456");
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("isLogin", 0);
		assertEquals("13800000001", sp.getString("num", null));
		// Only the absence of the plain password is required; the stored form is not fixed here.
		assertFalse(sp.getString("pwd", null).contains("123456"));
		// The IM connection is reported by toast; only after it is the token expected to equal the
		// backend's token-1.
		TestSupport.waitFor(() -> ShadowToast.showedToast("connet server success"));
		assertEquals("token-1", IDConfig.TOKEN);

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", ((TextView) again.findViewById(R.id.login_zhanghao)).getText().toString());
		again.findViewById(R.id.login_loginBtn).performClick(); // with the saved password
		TestSupport.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgotPasswordResetsItForTheNextLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_show).performClick();
		PopupWindow first = latestPopup();
		View c = first.getContentView();
		((TextView) c.findViewById(R.id.pwd_phone_text)).setText("13800000002");
		String boot = URLConfig.URL_BOOT;
		URLConfig.URL_BOOT = "http://127.0.0.1:1"; // no server there: no code is sent
		c.findViewById(R.id.pwd_window_btnNext).performClick();
		TestSupport.waitFor(() -> ShadowToast.showedToast("网络请求失败，请检查网络"));
		// A second press after a failure sends again and gives a second failure toast, while no
		// new popup replaces the first.
		c.findViewById(R.id.pwd_window_btnNext).performClick();
		assertSame(first, latestPopup()); // asks for the code again
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		// Restored before the real request so it and the later login reach the backend; the field
		// is static and shared with every other test.
		URLConfig.URL_BOOT = boot;
		c.findViewById(R.id.pwd_window_btnNext).performClick();
		// Each poll runs the main looper one simulated second; the label moving off 60s shows the
		// code was sent and the timer ticks.
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return !"60s".equals(((TextView) c.findViewById(R.id.pwd_phone_miaoshu)).getText().toString());
		});
		((TextView) c.findViewById(R.id.pwd_yanzhengma_text)).setText(server.lastCode("13800000002"));
		c.findViewById(R.id.pwd_window_btnNext).performClick();

		// The correct code swaps the first popup for a new one, the new-password popup, and
		// dismisses the first.
		PopupWindow second = latestPopup();
		assertNotSame(first, second);
		assertFalse(first.isShowing());
		View n = second.getContentView();
		((TextView) n.findViewById(R.id.pwd_setting_newpwd_window_pwd_edittext)).setText("888888");
		((TextView) n.findViewById(R.id.pwd_setting_newpwd_window_repwd_edittext)).setText("888889");
		// Mismatched entries leave the popup open with a toast, so the user retypes without going
		// back through the code step.
		n.findViewById(R.id.pwd_setting_newpwd_window_success).performClick();
		assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(second.isShowing());
		((TextView) n.findViewById(R.id.pwd_setting_newpwd_window_repwd_edittext)).setText("888888");
		n.findViewById(R.id.pwd_setting_newpwd_window_success).performClick();
		// The reset request is asynchronous; polling the server directly makes sure it has landed,
		// so the UI login below cannot race it.
		TestSupport.waitFor(() -> serverLogsIn("13800000002", "888888"));

		assertEquals(HomeActivity.class.getName(), logIn(null, "13800000002", "888888").getComponent().getClassName());
	}

	@Test
	public void homeTabsSwitchPagesWithoutSwipeAndBackOnceWarns() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, logIn(null, "13800000001", "123456")).setup().get();
		// A plain login, with no registration in this run, must show no coin popup.
		assertNull(latestPopup()); // no coin popup without a registration
		ViewPager pager = (ViewPager) home.findViewById(R.id.homepage_viewpager_fragment);
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.homepage_tabTrip);
		assertEquals(3, tabs.getChildCount());
		String[] texts = { "E站", "我的", "帮助" };
		for (int i = 0; i < 3; i++) {
			assertEquals(texts[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}

		// Tab clicks set the pager page; the 我的 page shows the user's name from the backend, 张三
		// for this account.
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("张三", ((TextView) home.findViewById(R.id.self_name)).getText().toString());
		int yellow = home.getResources().getColor(R.color.yellow);
		// The selected tab is drawn in R.color.yellow and the others in another colour.
		assertEquals(yellow, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
		assertTrue(yellow != ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

		// A drag across nearly the whole width must leave the page unchanged: the pager moves only
		// through the tabs.
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(home.findViewById(R.id.help_guanyuwomen).isShown());

		// One back press only warns with a toast and keeps the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("第一次回退", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		// Starts 10 px from the right edge at mid-height; with a 480 px wide view the ten moves go
		// from 430 down to 70 in 40 px steps and the lift is at x = 10.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, view.getWidth() - 10 - i * view.getWidth() / 12f, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** The server's own answer to a login, asked directly (to know the reset has reached it). */
	private static boolean serverLogsIn(String mobile, String pwd) {
		try {
			// Asks the backend directly, bypassing the app's login code, with the password
			// MD5-hashed in the form body.
			HttpURLConnection c = (HttpURLConnection) new URL(URLConfig.URL_BOOT + URLConfig.URL_LOGIN).openConnection();
			// Asking for output turns the request into a POST carrying the body written below.
			c.setDoOutput(true);
			c.getOutputStream().write(("mobile=" + mobile + "&password=" + MD5.md5(pwd)).getBytes(StandardCharsets.UTF_8));
			// A code of 0 in the JSON reply means the login was accepted; any other code reads as
			// not yet reset, so waitFor keeps polling.
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("code") == 0;
		} catch (Exception e) {
			// Connection or JSON errors fail the test with their cause instead of counting as a
			// refused login.
			throw new AssertionError(e);
		}
	}
}
