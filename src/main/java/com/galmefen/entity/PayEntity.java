/*
 * Plain bean for one payment order: five string fields, each with a getter and setter and null
 * until set.
 */
package com.galmefen.entity;

/**
 * 支付订单的实体类
 */
public class PayEntity {

	private String out_trade_no;
	/**
	 * Fee is held as text, so no rounding or number formatting happens here.
	 */
	private String fee;
	private String body;
	private String subject;
	private String url;

	public PayEntity() {
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
