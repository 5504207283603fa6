/*
 * One selectable residential entry, made of a wuye_id, a home name and a price. All three are
 * Strings, so the price stays as text, and any arithmetic on it must parse it first.
 */
package com.galmefen.entity;

/***************************************
 * 小区的实体类
 **************************************/
public class XiaoQuSort {

	private String wuye_id;
	private String home;
	private String price;

	public XiaoQuSort() {
	}

	public XiaoQuSort(String wuye_id, String home, String price) {
		this.wuye_id = wuye_id;
		this.home = home;
		this.price = price;
	}

	public String getWuye_id() {
		return wuye_id;
	}

	public void setWuye_id(String wuye_id) {
		this.wuye_id = wuye_id;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
