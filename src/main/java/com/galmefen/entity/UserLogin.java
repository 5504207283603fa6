/*
 * Plain bean for the logged-in user: id, mobile, name, avatar and money, all strings with a getter
 * and setter each.
 */
package com.galmefen.entity;

/**
 * 登录用户的实体类
 */
public class UserLogin {

	private String user_id;
	private String mobile;
	private String user_name;
	private String user_avar;
	/**
	 * money is a string, so a balance must be parsed before any arithmetic; it is null until set.
	 */
	private String money;

	public UserLogin() {
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

}
