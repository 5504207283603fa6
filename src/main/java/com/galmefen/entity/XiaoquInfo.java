/*
 * Bean for one household's payment data; total_price is an int with only a setter, while each bill
 * in data carries its own float price.
 */
package com.galmefen.entity;

import java.util.List;

/**
 * 交费的住户信息 with its unpaid bills.
 */
public class XiaoquInfo {

	private String name;
	private String home;
	private int total_price;
	private String num;
	private List<XiaoquAddress> data;

	public XiaoquInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public void setTotal_price(int total_price) {
		this.total_price = total_price;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public List<XiaoquAddress> getData() {
		return data;
	}

	public void setData(List<XiaoquAddress> data) {
		// The list is kept as given, not copied, so later changes to it also show here.
		this.data = data;
	}

}
