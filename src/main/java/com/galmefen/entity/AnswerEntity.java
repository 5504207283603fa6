/*
 * Data holder for one reply in the "my answers" list. StopCarZiXunParser.getAnswer builds a List
 * of these from the server JSON, and AnswerAdapter renders that list in AnswerZiXunFragment. Every
 * id and text is kept as a String, so numeric ids are never parsed here. An instance can be filled
 * either through the eight-argument constructor or through the no-argument constructor followed by
 * the setters.
 */
package com.galmefen.entity;

/**
 * 	停车宝----我的回答的实体类
 **/

public class AnswerEntity {
	private String form_user_id;
	private String reply_id;
	private String form_info;
	private String consult_id;
	private String to_user_id;
	private String to_info;
	private String from_user_name;
	private String from_user_avar;

	/**
	 * All eight parameters are Strings, so passing two in the wrong order still compiles and only
	 * shows up as swapped fields. Keep the order form_user_id, reply_id, form_info, consult_id,
	 * to_user_id, to_info, from_user_name, from_user_avar.
	 */
	public AnswerEntity(String form_user_id, String reply_id,
			String form_info, String consult_id, String to_user_id,
			String to_info, String from_user_name, String from_user_avar) {
		this.form_user_id = form_user_id;
		this.reply_id = reply_id;
		this.form_info = form_info;
		this.consult_id = consult_id;
		this.to_user_id = to_user_id;
		this.to_info = to_info;
		this.from_user_name = from_user_name;
		this.from_user_avar = from_user_avar;
	}

	/**
	 * Leaves every field null until the setters are called.
	 */
	public AnswerEntity() {
	}

	public String getForm_user_id() {
		return form_user_id;
	}

	public void setForm_user_id(String form_user_id) {
		this.form_user_id = form_user_id;
	}

	public String getReply_id() {
		return reply_id;
	}

	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}

	public String getForm_info() {
		return form_info;
	}

	public void setForm_info(String form_info) {
		this.form_info = form_info;
	}

	public String getConsult_id() {
		return consult_id;
	}

	public void setConsult_id(String consult_id) {
		this.consult_id = consult_id;
	}

	public String getTo_user_id() {
		return to_user_id;
	}

	public void setTo_user_id(String to_user_id) {
		this.to_user_id = to_user_id;
	}

	public String getTo_info() {
		return to_info;
	}

	public void setTo_info(String to_info) {
		this.to_info = to_info;
	}

	public String getFrom_user_name() {
		return from_user_name;
	}

	public void setFrom_user_name(String from_user_name) {
		this.from_user_name = from_user_name;
	}

	public String getFrom_user_avar() {
		return from_user_avar;
	}

	public void setFrom_user_avar(String from_user_avar) {
		this.from_user_avar = from_user_avar;
	}

}
