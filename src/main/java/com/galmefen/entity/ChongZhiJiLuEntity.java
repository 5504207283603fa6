/*
 * Plain bean for one recharge record: money, time and zong_money, each a string with a getter and
 * setter and null until set.
 */
package com.galmefen.entity;

/**
 * 充值记录的实体类
 */
public class ChongZhiJiLuEntity {

	private String money;
	private String time;
	private String zong_money;

	public ChongZhiJiLuEntity() {
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getZong_money() {
		return zong_money;
	}

	public void setZong_money(String zong_money) {
		this.zong_money = zong_money;
	}

}
