/*
 * Home page advert bean with setters only: id, type, url, title and cover are stored as strings,
 * but no method here returns them.
 */
package com.galmefen.entity;

/**
 * 首页广告的实体类
 */
public class ShouYeAdvsEntity {

	private String id;
	private String type;
	private String url;
	private String title;
	private String cover;

	public ShouYeAdvsEntity() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

}
