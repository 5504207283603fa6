/*
 * Exercises the self tab's entries and the help tab under Robolectric, logging in against a
 * backend server for each test through home(). home() leaves a resumed HomeActivity on the chosen
 * tab. open() taps a view and returns the intent it started, and start() builds the next activity
 * from it, so each test follows the same navigation a user would. Conversation intents are checked
 * through resolve(), which asks the package manager which activity takes them. The Contacts
 * provider supplies the phone book for the contacts test.
 */
package com.galmefen;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmefen.backend.BackendServer;
import com.galmefen.config.IDConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab and what it opens: friends, circles and chat, contacts, settings; and the help tab. */
@RunWith(RobolectricTestRunner.class)
public class SelfJobsTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in as 13800000001 and opens Home with the login's intent, on the given tab. */
	private HomeActivity home(int tab) {
		// Cleared so the wait below passes only once this login has stored a new token.
		IDConfig.TOKEN = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_zhanghao)).setText("13800000001");
		((TextView) login.findViewById(R.id.login_mima)).setText("123456");
		login.findViewById(R.id.login_loginBtn).performClick();
		// The wait needs both the stored token and the success toast before Home is opened.
		TestSupport.waitFor(() -> IDConfig.TOKEN != null
				&& "connet server success".equals(ShadowToast.getTextOfLatestToast()));
		// Home is built from the intent the login started, with whatever extras the login put on
		// it.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		((ViewGroup) home.findViewById(R.id.homepage_tabTrip)).getChildAt(tab).performClick();
		// Runs work the tab click posted to the main looper, so it has run before the test reads
		// the tab's views.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Taps the view and returns the intent it started. */
	private static Intent open(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each open() call sees only the
		// intent of its own click.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	/** The activity the package manager picks for a started intent. */
	private static String resolve(Activity a, Intent intent) {
		// Matches by the intent's contents with flags 0, so it names the activity that would
		// actually take a data-URI conversation intent.
		return a.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	private static View row(ListView list, int i) {
		// A null convertView inflates a new row each time, bound to position i.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void selfTabShowsTheLoggedInUserAndOpensItsEntries() {
		HomeActivity home = home(1);
		assertEquals("张三", text(home.findViewById(R.id.self_name)));
		assertEquals("13800000001", text(home.findViewById(R.id.self_phone)));
		// For this user, the money label and the top-up intent's "money" extra both carry 120.
		assertEquals("铂隆币：120", text(home.findViewById(R.id.self_money)));

		assertEquals(QianbaoActivity.class.getName(), target(open(home, R.id.self_qianbao)));
		assertEquals(QuanziActivity.class.getName(), target(open(home, R.id.self_quanzi)));
		assertEquals(HaoyouListActivity.class.getName(), target(open(home, R.id.self_haoyou)));
		assertEquals(ShezhiActivity.class.getName(), target(open(home, R.id.self_shezhi)));
		assertEquals(AddFriendFromeNotes.class.getName(), target(open(home, R.id.self_addfriend)));
		Intent topUp = open(home, R.id.self_phonemoney);
		assertEquals(PhoneMoneyActivity.class.getName(), target(topUp));
		assertEquals(120, topUp.getIntExtra("money", -1));
	}

	@Test
	public void friendsConnectWithTheLoginTokenListTheUserAndOpenThePrivateChat() throws Exception {
		HomeActivity home = home(1);
		// Clears the login's toast, which has the same text, so the wait below needs the friends
		// screen's own connection.
		ShadowToast.reset();
		HaoyouListActivity friends = start(HaoyouListActivity.class, open(home, R.id.self_haoyou));
		TestSupport.waitFor(() -> "connet server success".equals(ShadowToast.getTextOfLatestToast()));

		ListView list = friends.findViewById(R.id.haoyoulist_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("张三", text(row.findViewById(R.id.friendlist_name)));
		ImageView picture = row.findViewById(R.id.friendlist_imageload);
		// The expected avatar is decoded as RGB_565, because Bitmap.sameAs compares configuration
		// as well as pixels.
		BitmapFactory.Options asVolley = new BitmapFactory.Options();
		asVolley.inPreferredConfig = Bitmap.Config.RGB_565;
		// Fetched from IDConfig.USER_AVAR, the address the row's picture must match.
		Bitmap avatar = BitmapFactory.decodeStream(new URL(IDConfig.USER_AVAR).openStream(), null, asVolley);
		TestSupport.waitFor(() -> { // Volley's image loader hands answers on after 100 ms
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ((BitmapDrawable) picture.getDrawable()).getBitmap().sameAs(avatar);
		});

		// The item click starts the private conversation, whose URI carries targetId "1" in its
		// query.
		list.performItemClick(row, 0, 0);
		Intent chat = shadowOf(friends).getNextStartedActivity();
		assertEquals(QuanziConversation.class.getName(), resolve(friends, chat));
		assertEquals("1", chat.getData().getQueryParameter("targetId"));
		// Starting the resolved activity with that intent shows a message field, so the chat
		// screen accepts the URI.
		assertNotNull(start(QuanziConversation.class, chat).findViewById(R.id.edit_view));
	}

	@Test
	public void circlesOpenTheirChatRooms() {
		QuanziActivity circles = start(QuanziActivity.class, open(home(1), R.id.self_quanzi));
		// Each circle button starts a chat-room intent whose path and targetId pick the room: 9527
		// for one, 952 for the other.
		Intent room = open(circles, R.id.wo_quanzi_fengcun);
		assertEquals(QuanziConversation.class.getName(), resolve(circles, room));
		assertEquals("/conversation/chatroom", room.getData().getPath());
		assertEquals("9527", room.getData().getQueryParameter("targetId"));
		assertEquals("952", open(circles, R.id.wo_quanzi_shimenying).getData().getQueryParameter("targetId"));
	}

	@Test
	public void conversationAddsMessagesOnBothSidesAndRefusesAnEmptyOne() {
		QuanziActivity circles = start(QuanziActivity.class, open(home(1), R.id.self_quanzi));
		QuanziConversation chat = start(QuanziConversation.class, open(circles, R.id.wo_quanzi_fengcun));
		TextView field = chat.findViewById(R.id.edit_view);
		ListView list = chat.findViewById(R.id.quanzi_chat_image_list);

		field.setText("你好");
		// Both buttons send the typed text and clear the field; tianjia's message lands in the
		// left layout and biaoqing's in the right, as the row checks show.
		chat.findViewById(R.id.quanzi_chat_image_button_tianjia).performClick();
		assertEquals("", text(field));
		field.setText("晚上见");
		chat.findViewById(R.id.quanzi_chat_image_button_biaoqing).performClick();
		assertEquals("", text(field));

		assertEquals(2, list.getAdapter().getCount());
		View left = row(list, 0);
		assertEquals(View.VISIBLE, left.findViewById(R.id.quanzichat_left_layout).getVisibility());
		assertEquals("你好", text(left.findViewById(R.id.quanzichat_left_msg)));
		View right = row(list, 1);
		// On a right-side row the left layout is hidden, not just empty.
		assertEquals(View.GONE, right.findViewById(R.id.quanzichat_left_layout).getVisibility());
		assertEquals("晚上见", text(right.findViewById(R.id.quanzichat_right_msg)));

		// The field is now empty, so sending is refused with a toast and no row is added.
		chat.findViewById(R.id.quanzi_chat_image_button_tianjia).performClick();
		assertEquals("发送的消息不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
	}

	/** The phone's contacts: 王五 with two numbers and no photo, 赵六 with a 7×7 photo. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor uses the caller's projection as its columns, and addRow throws unless
			// it gets one value per column, so the screen must ask for one column on photo URIs
			// and four on the contacts URI.
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.getPath().endsWith("/photo")) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// A single 7×7 PNG per photo query, so a loaded photo is told apart from the
				// default picture by width.
				Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
				c.addRow(new Object[] { png.toByteArray() });
			} else {
				// Two rows share a name but differ in number; the screen lists each number, giving
				// three entries.
				c.addRow(new Object[] { "王五", "13900000001", 0, 5 });
				c.addRow(new Object[] { "王五", "13900000002", 0, 5 });
				c.addRow(new Object[] { "赵六", "13900000003", 9, 6 });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		// 只读：其余操作不用
		@Override
		public String getType(Uri uri) { return null; }
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static int pictureWidth(View row) {
		// Width of the row picture's bitmap, used to tell the 7-pixel photo from the default
		// image.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.addfriend_layout_image)).getDrawable())
				.getBitmap().getWidth();
	}

	@Test
	public void contactsListEachNumberAndLeadToTheConversationsOpenedSoFar() {
		// Registered under the contacts authority before any screen starts, so their queries reach
		// this provider.
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts());
		HomeActivity home = home(1);
		// The circle button is only clicked; the conversation it would open is never started, yet
		// it is listed later.
		open(start(QuanziActivity.class, open(home, R.id.self_quanzi)), R.id.wo_quanzi_shimenying);
		AddFriendFromeNotes contacts = start(AddFriendFromeNotes.class, open(home, R.id.self_addfriend));

		ListView list = contacts.findViewById(R.id.fragment_addfragment_fromnote);
		assertEquals(3, list.getAdapter().getCount());
		View row = row(list, 1);
		assertEquals("王五", text(row.findViewById(R.id.addfriend_layout_name)));
		// Row 1 is the second number, which has no photo, so it shows touxiang_upload at that
		// drawable's decoded width.
		assertEquals(BitmapFactory.decodeResource(contacts.getResources(), R.drawable.touxiang_upload).getWidth(),
				pictureWidth(row));
		assertEquals("赵六", text(row(list, 2).findViewById(R.id.addfriend_layout_name)));
		assertEquals(7, pictureWidth(row(list, 2)));
		TextView add = row.findViewById(R.id.addfriend_layout_add);
		assertEquals("添加", text(add));
		// The click updates the label of the same view it was tapped on.
		add.performClick();
		assertEquals("等待验证", text(add));

		ConversationListActivity conversations = start(ConversationListActivity.class,
				open(contacts, R.id.wo_shezhi_addfriend_fromnote_back));
		ListView opened = conversations.findViewById(R.id.conversation_list);
		assertEquals("标题", text(row(opened, 0)));
		opened.performItemClick(row(opened, 0), 0, 0);
		Intent again = shadowOf(conversations).getNextStartedActivity();
		assertEquals(QuanziConversation.class.getName(), resolve(conversations, again));
		// The reopened conversation is the 952 room clicked earlier, so the list keeps
		// conversations opened during the run.
		assertEquals("952", again.getData().getQueryParameter("targetId"));
	}

	@Test
	public void settingsOpenCircleSettingsCleanTheCacheGoHomeAndLogOut() throws Exception {
		HomeActivity home = home(1);
		// Started first so the logout at the end can be seen to finish it too.
		QuanziActivity circles = start(QuanziActivity.class, open(home, R.id.self_quanzi));
		Intent toSettings = open(home, R.id.self_shezhi);
		ShezhiActivity settings = start(ShezhiActivity.class, toSettings);

		ShezhiItemActivity item = start(ShezhiItemActivity.class, open(settings, R.id.wo_shezhi_xinxishezhi));
		item.findViewById(R.id.setquanzi_back).performClick();
		assertTrue(item.isFinishing());
		ActivityController<ShezhiItemActivity> turned = Robolectric.buildActivity(ShezhiItemActivity.class,
				open(settings, R.id.wo_shezhi_xinxishezhi)).setup().recreate(); // the phone turned
		assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.setitem_fragment)).getChildCount());
		turned.get().onBackPressed();
		assertTrue(turned.get().isFinishing());

		// A file in the cache directory that cleaning must remove.
		File cached = new File(settings.getCacheDir(), "picture.tmp");
		assertTrue(cached.createNewFile());
		settings.findViewById(R.id.wo_shezhi_clean).performClick();
		assertEquals("清理缓存完成", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		// After cleaning, the isLogin preferences hold no name.
		assertNull(settings.getSharedPreferences("isLogin", 0).getString("name", null));

		Intent back = open(settings, R.id.include_back);
		assertTrue(settings.isFinishing());
		assertEquals(HomeActivity.class.getName(), target(back));

		// The same intent opens a second settings screen, since the first has finished.
		ShezhiActivity again = start(ShezhiActivity.class, toSettings);
		// Logging out starts LoginActivity and finishes this screen, circles and home together.
		assertEquals(LoginActivity.class.getName(), target(open(again, R.id.wo_shezhi_back)));
		assertTrue(again.isFinishing());
		assertTrue(circles.isFinishing());
		assertTrue(home.isFinishing());
	}

	@Test
	public void helpTabOpensItsScreensAndSendsFeedback() {
		HomeActivity home = home(2);
		// The offline map screen must create its map view.
		assertNotNull(start(OffLineMapMyActivity.class, open(home, R.id.help_lixianditu)).findViewById(R.id.map_id_map));
		AboutActivity about = start(AboutActivity.class, open(home, R.id.help_guanyuwomen));
		assertEquals("关于我们", text(about.findViewById(R.id.include_title)));
		ZhinanActivity guide = start(ZhinanActivity.class, open(home, R.id.help_caozuozhinan));
		assertEquals("操作指南", text(guide.findViewById(R.id.include_title)));

		AdviceActivity advice = start(AdviceActivity.class, open(home, R.id.help_jianyifankui));
		advice.findViewById(R.id.advice_send).performClick();
		// Empty feedback is refused at once, without waiting for the server.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) advice.findViewById(R.id.advice_content)).setText("希望增加停车位");
		advice.findViewById(R.id.advice_send).performClick();
		// The filled feedback is sent; the success toast comes with the server's answer, after
		// which the screen has finished.
		TestSupport.waitFor(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(advice.isFinishing());
	}
}
