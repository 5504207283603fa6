/*
 * Plain bean for one consultation entry: ids, text, poster name and avatar, and zan_count, all
 * strings with a getter and setter each.
 */
package com.galmefen.entity;

/**
 * 停车宝----最新咨询的实体类
 */
public class NewZixunEntity {

	/**
	 * Every field is null until set; nothing here checks values.
	 */
	private String consult_id;
	private String user_id;
	private String info;
	private String user_name;
	private String user_avar;
	/**
	 * Kept as a string, so any arithmetic on the count needs parsing first.
	 */
	private String zan_count;

	public NewZixunEntity() {
	}

	public String getConsult_id() {
		return consult_id;
	}

	public void setConsult_id(String consult_id) {
		this.consult_id = consult_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_avar() {
		return user_avar;
	}

	public void setUser_avar(String user_avar) {
		this.user_avar = user_avar;
	}

	public String getZan_count() {
		return zan_count;
	}

	public void setZan_count(String zan_count) {
		this.zan_count = zan_count;
	}

}
