/*
 * Exercises the parking consult screen against a local backend that TestSupport.startBackend
 * starts before each test and that is stopped after it; the logged-in user is whatever user_id the
 * isLogin preferences hold. Each test reaches the screen through the parking home's other popup,
 * then waits for list rows by idling the main looper in small steps inside waitFor, because the
 * lists load asynchronously. Helpers drive the reply and publish dialogs, synthetic drags for
 * pull-to-refresh and page swipes, and a check of the three tabs' colours and indicator line. The
 * expected rows come from the backend's data.
 */
package com.galmefen;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.azy.app.news.view.pullrefresh.PullToRefreshListView;
import com.galmefen.backend.BackendServer;
import com.galmefen.config.URLConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The parking consult: newest questions, online consult, my answers, and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class ParkingConsultTest {

	/**
	 * ARGB colours of the selected and unselected tab text, compared with getCurrentTextColor.
	 */
	private static final int YELLOW = 0xFFF5A623;
	private static final int BLACK = 0xFF000000;

	private BackendServer server;
	/**
	 * Set by openConsult and replaced on every call, so the helpers always act on the most
	 * recently opened screen.
	 */
	private StopCarZiXunActivity consult;

	@Before
	public void setUp() {
		server = TestSupport.startBackend();
		loginAs("1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void loginAs(String userId) {
		// commit writes synchronously, so the next screen that is built reads this user; changing
		// the user mid-test therefore needs a fresh openConsult.
		RuntimeEnvironment.getApplication().getSharedPreferences("isLogin", 0).edit().putString("user_id", userId)
				.commit();
	}

	/** Parking home → 其他 → 咨询. */
	private void openConsult() {
		TingcheActivity parking = Robolectric.buildActivity(TingcheActivity.class).setup().get();
		parking.findViewById(R.id.shouye_tingche_other).performClick();
		// The popup is taken as the application's latest popup window, so it must be the one the
		// other button has just shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.shouye_tingche_zixun).performClick();
		Intent intent = shadowOf(parking).getNextStartedActivity();
		consult = Robolectric.buildActivity(StopCarZiXunActivity.class, intent).setup().get();
	}

	private ListView list(int pullId) {
		return ((PullToRefreshListView) consult.findViewById(pullId)).getRefreshableView();
	}

	private static ListView waitRows(ListView lv, int rows) {
		// Each poll advances 20 ms of main-looper time so that posted results and delayed work
		// run. Both the adapter count and at least one laid-out child are required, because text
		// reads child views.
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return lv.getCount() == rows && lv.getChildCount() > 0;
		});
		return lv;
	}

	private static String text(ListView lv, int row, int id) {
		// Reads child views, so row is the visible position; it equals the adapter position only
		// while the list is unscrolled.
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Taps 回复 (or 发布), types the text and confirms the dialog. */
	private static void answerDialog(View button, String typed) {
		// The dialog's view is cast straight to EditText, so the dialog must have been given the
		// EditText itself. The final idle runs whatever the positive button posts.
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(typed);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags in ten moves, runs midway (if any) before the release, then lets it settle. */
	private static void drag(View v, float x0, float y0, float x1, float y1, Runnable midway) {
		// Each move covers a tenth of the way, 20 ms apart; for example, a drag from y 20 to y 220
		// moves 20 px per step, and the up comes at 220 ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
					y0 + (y1 - y0) * i / 10, 0));
		}
		// Idling one frame first lets scroll listeners react before midway checks the view while
		// the finger is still down.
		if (midway != null) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			midway.run();
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
		settle(v);
	}

	/** Runs about a second of frames; nothing draws here, so the frames' scrolling is run by hand. */
	private static void settle(View v) {
		// 60 frames of 16 ms make 960 ms, and computeScroll advances any running scroll after each
		// frame.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			v.computeScroll();
		}
	}

	private static void pullDown(int pullId, StopCarZiXunActivity a) {
		// Drags 200 px down the list's middle, from y 20 to y 220, which the tests rely on to
		// trigger a refresh.
		View pull = a.findViewById(pullId);
		drag(pull, pull.getWidth() / 2f, 20, pull.getWidth() / 2f, 220, null);
	}

	@Test
	public void newestQuestionsListLikeReplyAndPublish() {
		openConsult();
		ListView lv = waitRows(list(R.id.fragment_newzixun_listview), 3);
		assertEquals("张三", text(lv, 0, R.id.adapter_fragment_newzixun_name));
		assertEquals("月卡怎么办理？", text(lv, 0, R.id.adapter_fragment_newzixun_info));
		assertEquals("2", text(lv, 0, R.id.adapter_fragment_newzixun_zan_count));
		assertEquals("李四", text(lv, 1, R.id.adapter_fragment_newzixun_name));
		assertEquals("0", text(lv, 1, R.id.adapter_fragment_newzixun_zan_count));

		// The like on row 1 rises from 0 to 1. A second tap by the same user is refused with a
		// toast, and the count stays at 1.
		TextView zan = (TextView) lv.getChildAt(1).findViewById(R.id.adapter_fragment_newzixun_zan_count);
		zan.performClick();
		TestSupport.waitFor(() -> "1".equals(zan.getText().toString()));
		zan.performClick();
		TestSupport.waitFor(() -> "您已经点击过赞了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", zan.getText().toString());

		answerDialog(lv.getChildAt(1).findViewById(R.id.adapter_fragment_newzixun_answer), "物业中心就能办");
		TestSupport.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));

		// After publishing, a pull-to-refresh shows the new question as the top row, under the
		// current user's name.
		answerDialog(consult.findViewById(R.id.fragment_newzixun_fabu), "夜里停车要交费吗？");
		TestSupport.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		pullDown(R.id.fragment_newzixun_listview, consult);
		waitRows(lv, 4);
		assertEquals("夜里停车要交费吗？", text(lv, 0, R.id.adapter_fragment_newzixun_info));
		assertEquals("张三", text(lv, 0, R.id.adapter_fragment_newzixun_name));

		// 李四's like counts beside 张三's and is refused the second time
		loginAs("2");
		openConsult();
		lv = waitRows(list(R.id.fragment_newzixun_listview), 4);
		// The row liked earlier now sits at index 2, because the new question pushed it down one
		// place; this user's like raises it from 1 to 2.
		TextView zan2 = (TextView) lv.getChildAt(2).findViewById(R.id.adapter_fragment_newzixun_zan_count);
		assertEquals("1", zan2.getText().toString());
		// Resets the toasts so that the refusal awaited below must come from this user's second
		// tap, not from the first user's.
		ShadowToast.reset();
		zan2.performClick();
		TestSupport.waitFor(() -> "2".equals(zan2.getText().toString()));
		zan2.performClick();
		TestSupport.waitFor(() -> "您已经点击过赞了".equals(ShadowToast.getTextOfLatestToast()));

		// 李四's 我的回答 shows 张三's reply above, under 张三's name and the question it answers
		consult.findViewById(R.id.tab_answer).performClick();
		ListView answers = waitRows(list(R.id.fragment_answer_answerlistview), 2);
		assertEquals("张三", text(answers, 0, R.id.adapter_fragment_answer_name));
		assertEquals("物业中心就能办", text(answers, 0, R.id.adapter_fragment_frominfo));
		assertEquals("晚上停车收费吗？", text(answers, 0, R.id.adapter_fragment_answer_toinfo));
	}

	@Test
	public void onlineConsultByTabListsQuestionsAndShowsTheTappedAnswer() {
		openConsult();
		// The tab click scrolls the pager, and settle runs that scroll to its end before
		// assertTabs checks page 1.
		consult.findViewById(R.id.tab_online).performClick();
		settle(consult.findViewById(R.id.shouye_fuwu_viewpager));
		assertTabs(1);
		ListView lv = waitRows((ListView) consult.findViewById(R.id.online_listview), 3);
		assertEquals("2.月卡如何办理？", ((TextView) lv.getChildAt(1)).getText().toString());
		// Tapping row 1 asks for that question's answer, and the reply view fills asynchronously.
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		TextView reply = (TextView) consult.findViewById(R.id.online_reply);
		TestSupport.waitFor(() -> "携带行驶证到物业服务中心办理，每月200元。".equals(reply.getText().toString()));
	}

	/** The current page, the yellow tab and the line under it. */
	private void assertTabs(int page) {
		// The line's expected translation is the page times its width; for example, page 1 puts it
		// one line-width to the right. One pixel of slack covers float rounding.
		assertEquals(page, ((ViewPager) consult.findViewById(R.id.shouye_fuwu_viewpager)).getCurrentItem());
		int[] tabs = { R.id.tab_newzixun, R.id.tab_online, R.id.tab_answer };
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(i == page ? YELLOW : BLACK, ((TextView) consult.findViewById(tabs[i])).getCurrentTextColor());
		}
		View line = consult.findViewById(R.id.line);
		assertEquals(page * line.getLayoutParams().width, line.getTranslationX(), 1f);
	}

	@Test
	public void myAnswersBySwipeListRepliesToMyQuestionsAndReplyToOne() {
		openConsult();
		View pager = consult.findViewById(R.id.shouye_fuwu_viewpager);
		View line = consult.findViewById(R.id.line);
		// Each swipe runs from 90% to 10% of the pager's width, moving from page 0 to 1 and then
		// from 1 to 2.
		for (int page = 1; page <= 2; page++) {
			// while the finger moves, the line follows the pages at a third of their scroll
			drag(pager, pager.getWidth() * 0.9f, pager.getHeight() / 2f, pager.getWidth() * 0.1f, pager.getHeight() / 2f,
					() -> assertEquals(pager.getScrollX() / 3f, line.getTranslationX(), 1f));
			assertTabs(page);
		}
		ListView lv = waitRows(list(R.id.fragment_answer_answerlistview), 2);
		assertEquals("李四", text(lv, 0, R.id.adapter_fragment_answer_name));
		assertEquals("到物业服务中心办理即可。", text(lv, 0, R.id.adapter_fragment_frominfo));
		assertEquals("月卡怎么办理？", text(lv, 0, R.id.adapter_fragment_answer_toinfo));
		assertEquals("东门外有公共停车场。", text(lv, 1, R.id.adapter_fragment_frominfo));

		// After a refresh, the reply to the top answer appears as a new top row by the current
		// user, answering the same question.
		answerDialog(lv.getChildAt(0).findViewById(R.id.adapter_fragment_answer_answer1), "好的，明天去办");
		TestSupport.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		pullDown(R.id.fragment_answer_answerlistview, consult);
		waitRows(lv, 3);
		assertEquals("张三", text(lv, 0, R.id.adapter_fragment_answer_name));
		assertEquals("好的，明天去办", text(lv, 0, R.id.adapter_fragment_frominfo));
		assertEquals("月卡怎么办理？", text(lv, 0, R.id.adapter_fragment_answer_toinfo));
	}

	@Test
	public void anEmptyReplyOrQuestionIsRefusedAndNotSent() {
		// An empty reply or question must be refused on the device with a toast.
		openConsult();
		ListView lv = waitRows(list(R.id.fragment_newzixun_listview), 3);
		answerDialog(lv.getChildAt(0).findViewById(R.id.adapter_fragment_newzixun_answer), "");
		assertEquals("回复的内容不能为空", ShadowToast.getTextOfLatestToast());
		answerDialog(consult.findViewById(R.id.fragment_newzixun_fabu), "");
		assertEquals("发布的消息不能为空", ShadowToast.getTextOfLatestToast());
		// a sent request would come back refused ("…失败") while the list reloads
		lv.setAdapter(null);
		pullDown(R.id.fragment_newzixun_listview, consult);
		waitRows(lv, 3);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void onlineConsultAsksForTheIdBeforeTheFirstDotOfTheItem() throws IOException {
		// A local server on a free loopback port takes the backend's place. /newques returns one
		// question with id 12 whose text contains a dot, and every other path echoes the request
		// body as the reply.
		HttpServer faq = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		faq.createContext("/", ex -> {
			String sent = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String answer = ex.getRequestURI().getPath().endsWith("/newques")
					? "{\"code\":0,\"datas\":[{\"id\":\"12\",\"question\":\"停1.5小时多少钱？\"}]}"
					: "{\"code\":0,\"datas\":{\"reply\":\"" + sent + "\"}}";
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		faq.start();
		try {
			// The app's base URL is pointed at this server before the screen opens, so both the
			// list and the answer request go to it.
			URLConfig.URL_BOOT = "http://127.0.0.1:" + faq.getAddress().getPort();
			openConsult();
			ListView lv = waitRows((ListView) consult.findViewById(R.id.online_listview), 1);
			// The row joins the id and the question with a dot, and the question itself contains a
			// dot. The id must therefore be cut at the first dot, and the echoed body has to be
			// exactly id=12.
			assertEquals("12.停1.5小时多少钱？", ((TextView) lv.getChildAt(0)).getText().toString());
			lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
			TextView reply = (TextView) consult.findViewById(R.id.online_reply);
			TestSupport.waitFor(() -> "id=12".equals(reply.getText().toString()));
		} finally {
			faq.stop(0);
		}
	}
}
