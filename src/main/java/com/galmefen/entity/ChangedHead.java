/*
 * Holds a file value and a user_id set through setters; nothing here reads them back.
 */
package com.galmefen.entity;

/**
 * 修改头像的结果
 */
public class ChangedHead {

	private String file;
	private String user_id;

	public ChangedHead() {
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

}
