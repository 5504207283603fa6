/*
 * Immutable holder of one friend's values: every field is set once in the constructor, and there
 * are no setters.
 */
package com.galmefen.app;

/**
 * 好友: id, name and portrait url as the IM user info takes them. The fourth value, a display
 * name, is only kept; the friend list passes "".
 */
public class Friend {

	private String userId;
	private String userName;
	private String portraitUri;
	private String displayName;

	/**
	 * Arguments are stored as given; nulls are not rejected.
	 */
	public Friend(String userId, String userName, String portraitUri, String displayName) {
		this.userId = userId;
		this.userName = userName;
		this.portraitUri = portraitUri;
		this.displayName = displayName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPortraitUri() {
		return portraitUri;
	}

}
