/*
 * Checks the validation rules of the register and login screens, each test on a fresh
 * RegisterActivity and a backend TestSupport starts. submit fills all four fields and presses 注册,
 * returning any screen started at once. Refusals are seen through toasts, cleared fields and
 * nothing being started. The login checks reuse AccountJobsTest.logIn, and tearDown clears the
 * IDConfig statics as that class does.
 */
package com.galmefen;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.galmefen.backend.BackendServer;
import com.galmefen.config.IDConfig;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: phone pattern, password match, and the server's checks as the app sees them. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	private BackendServer server;
	private RegisterActivity register;

	@Before
	public void setUp() {
		server = TestSupport.startBackend();
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		IDConfig.USER_ID = null;
		IDConfig.USER_NAME = null;
		IDConfig.USER_AVAR = null;
		IDConfig.TOKEN = null;
	}

	private TextView field(int id) {
		return (TextView) register.findViewById(id);
	}

	/** Fills the form and presses 注册; the screen it leaves for, or null. */
	private Intent submit(String phone, String pwd, String rePwd, String code) {
		// Clearing the recorded toasts makes each showedToast check see only this submission.
		ShadowToast.reset();
		field(R.id.register_phoneNum_text).setText(phone);
		field(R.id.register_phonepwd_text).setText(pwd);
		field(R.id.register_phonerepwd_text).setText(rePwd);
		field(R.id.register_yanzhengNum_text).setText(code);
		register.findViewById(R.id.register_next).performClick();
		return shadowOf(register).getNextStartedActivity();
	}

	@Test
	public void registerRefusesWrongNumbersAndUnequalPasswords() {
		// Refused numbers: prefixes 154 and 170, ten and twelve digits, and a letter in place of
		// the last digit.
		for (String wrong : new String[] { "15412345678", "17012345678", "1381234567", "138123456789", "1381234567a" }) {
			assertNull(wrong, submit(wrong, "abc123", "abc123", "123456"));
			assertTrue(wrong, ShadowToast.showedToast("输入的电话号码有误，请重新输入"));
			// A refused number also empties its field; a password mismatch empties only the repeat
			// field.
			assertEquals("", field(R.id.register_phoneNum_text).getText().toString());
		}

		assertNull(submit("18912345678", "abc123", "abc124", "123456"));
		assertTrue(ShadowToast.showedToast("两次密码不一致，请重新输入"));
		assertEquals("", field(R.id.register_phonerepwd_text).getText().toString());

		assertNull(submit("18912345678", "", "", "123456"));
		assertTrue(ShadowToast.showedToast("请输入密码"));

		// A 150 number passes the local checks and is sent, so nothing is started at once and
		// 输入的信息不正确 is not shown straight away.
		assertNull(submit("15012345678", "abc123", "abc123", "123456")); // sent: the answer decides
		assertFalse(ShadowToast.showedToast("输入的信息不正确"));
	}

	@Test
	public void registeredNumberGetsNoCountdown() {
		// 13800000001 is an account the backend already has, the one the login tests use.
		field(R.id.register_phoneNum_text).setText("13800000001");
		Button codeBtn = (Button) register.findViewById(R.id.register_yanzhengNum_btn);
		codeBtn.performClick();
		TestSupport.waitFor(() -> ShadowToast.showedToast("该手机号已经注册"));
		// Refused before any countdown: the button stays enabled with its first label.
		assertTrue(codeBtn.isEnabled());
		assertEquals("获取验证码", codeBtn.getText().toString());
	}

	@Test
	public void registrationWithWrongCodeIsRefusedByTheServer() {
		field(R.id.register_phoneNum_text).setText("13912345678");
		register.findViewById(R.id.register_yanzhengNum_btn).performClick();
		TestSupport.waitFor(() -> server.lastCode("13912345678") != null);
		// Prefixing 9 makes a code one digit longer than the issued one, so it can never match.
		assertNull(submit("13912345678", "abc123", "abc123", "9" + server.lastCode("13912345678")));
		TestSupport.waitFor(() -> ShadowToast.showedToast("注册失败"));
		assertNull(shadowOf(register).getNextStartedActivity());
		assertFalse(register.isFinishing());

		// No account was created: the same number and password are refused at login.
		assertNull(AccountJobsTest.logIn(null, "13912345678", "abc123"));
		assertEquals("输入的账号或者密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordIsRefused() {
		assertNull(AccountJobsTest.logIn(null, "13800000001", "654321"));
		assertEquals("输入的账号或者密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login saves nothing: the num key in isLogin stays unset.
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("isLogin", 0).getString("num", null));
	}
}
