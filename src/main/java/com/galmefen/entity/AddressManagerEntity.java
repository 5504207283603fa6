/*
 * Plain bean for one delivery address: a default constructor plus a getter and setter per field,
 * suited to filling from parsed server data by field name.
 */
package com.galmefen.entity;

/**
 * 收货地址的实体类
 */
public class AddressManagerEntity {

	/**
	 * All values are strings, ids included, and every field starts null until its setter runs.
	 */
	private String address_id;
	private String name;
	private String moblie;
	private String full_address;
	private String province;
	private String city;
	private String region;
	/**
	 * No field is validated; setters store whatever they receive, null included.
	 */
	private String street;

	public AddressManagerEntity() {
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoblie() {
		return moblie;
	}

	public void setMoblie(String moblie) {
		this.moblie = moblie;
	}

	public String getFull_address() {
		return full_address;
	}

	public void setFull_address(String full_address) {
		this.full_address = full_address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

}
