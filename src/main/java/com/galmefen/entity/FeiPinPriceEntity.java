/*
 * Plain bean for one scrap item's name and price as strings; id can only be set and has no getter.
 */
package com.galmefen.entity;

/**
 * 废品单价的实体类
 */
public class FeiPinPriceEntity {

	private String id;
	private String name;
	private String price;

	public FeiPinPriceEntity() {
	}

	public void setId(String id) {
		this.id = id;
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

}
