/*
 * Stand-in for RongCloud's Conversation (no IM server): a conversation the app has opened, by
 * type, target and title.
 */
package io.rong.imlib.model;

public class Conversation {

	private final ConversationType conversationType;
	private final String targetId;
	private final String conversationTitle;

	private Conversation(ConversationType conversationType, String targetId, String conversationTitle) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.conversationTitle = conversationTitle;
	}

	public static Conversation obtain(ConversationType conversationType, String targetId, String title) {
		return new Conversation(conversationType, targetId, title);
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	/**
	 * Only two of RongCloud's conversation types; it also has GROUP, SYSTEM and others.
	 */
	public enum ConversationType {
		PRIVATE, CHATROOM
	}
}
