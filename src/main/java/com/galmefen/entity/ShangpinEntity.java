/*
 * Plain bean for one product: name, price, intro, url and count, all strings with a getter and
 * setter each and null until set.
 */
package com.galmefen.entity;

/**
 * 商品的实体类
 */
public class ShangpinEntity {

	private String name;
	private String price;
	private String intro;
	private String url;
	/**
	 * count and price are strings; parse them before adding or multiplying.
	 */
	private String count;

	public ShangpinEntity() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

}
