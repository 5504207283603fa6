/*
 * Immutable chat message: content and type are fixed by the constructor and only read afterwards.
 */
package com.galmefen.entity;

/**
 * 聊天消息: type 0 is shown on the left, type 1 on the right.
 */
public class Msg {

	private String content;
	private int type;

	public Msg(String content, int type) {
		this.content = content;
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

}
