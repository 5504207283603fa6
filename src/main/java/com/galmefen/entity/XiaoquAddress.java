/*
 * One bill row with text fields, a float price and a public isCheck flag that is read and written
 * directly, with no accessor.
 */
package com.galmefen.entity;

/**
 * 门禁卡地址: one unpaid bill of a household; isCheck is the row's check box.
 */
public class XiaoquAddress {

	private String address;
	private String area;
	private float price;
	private String log_id;
	private String home;
	/**
	 * Starts false under both constructors, so a new row is unchecked.
	 */
	public boolean isCheck;

	public XiaoquAddress() {
	}

	/**
	 * Sets every field except isCheck; the price is stored as the float given.
	 */
	public XiaoquAddress(String address, String area, float price, String log_id, String home) {
		this.address = address;
		this.area = area;
		this.price = price;
		this.log_id = log_id;
		this.home = home;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getLog_id() {
		return log_id;
	}

	public void setLog_id(String log_id) {
		this.log_id = log_id;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

}
