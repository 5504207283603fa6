/*
 * Stand-in for RongCloud's RongIM (an IM and sign-in service; no server here). connect checks the
 * token the way the backend stand-in makes it ("token-" + user id): an empty token is refused, any
 * other is accepted for the user id it carries. Opening a conversation starts the VIEW intent
 * rong://<package>/conversation/<type>?targetId=..&title=.., which the manifest routes to the
 * app's chat screen, and remembers the conversation for getConversationList (latest first, one
 * entry per type and target).
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

	private static final String TOKEN_PREFIX = "token-";

	private static final RongIM instance = new RongIM();
	/**
	 * Kept in memory only, so the list starts empty again after the process restarts, whereas
	 * RongCloud keeps conversations locally and on its server.
	 */
	private static final List<Conversation> conversations = new ArrayList<Conversation>();

	public static RongIM getInstance() {
		return instance;
	}

	/**
	 * Answers on the main thread: onTokenIncorrect for an empty token, else onSuccess with the
	 * user id in the token (the token itself when it has no "token-" prefix).
	 */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		// onError is never called in this stub; RongCloud calls it when connecting to its server
		// fails.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(token)) {
					callback.onTokenIncorrect();
				} else if (token.startsWith(TOKEN_PREFIX)) {
					callback.onSuccess(token.substring(TOKEN_PREFIX.length()));
				} else {
					callback.onSuccess(token);
				}
			}
		});
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		// Nothing here shows user info, so the provider is never asked.
	}

	/**
	 * Opens a private chat. The title comes before the target, as the app calls it.
	 */
	public void startPrivateChat(Context context, String title, String targetId) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
	}

	public void startConversation(Context context, Conversation.ConversationType type,
			String targetId, String title) {
		for (int i = 0; i < conversations.size(); i++) {
			Conversation c = conversations.get(i);
			if (c.getConversationType() == type && TextUtils.equals(c.getTargetId(), targetId)) {
				conversations.remove(i);
				break;
			}
		}
		conversations.add(0, Conversation.obtain(type, targetId, title));

		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
				.appendPath("conversation")
				.appendPath(type.name().toLowerCase(Locale.ROOT))
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title)
				.build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * The conversations opened so far, latest first.
	 */
	public List<Conversation> getConversationList() {
		return new ArrayList<Conversation>(conversations);
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}
}
