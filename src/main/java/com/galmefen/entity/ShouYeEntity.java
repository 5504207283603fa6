/*
 * Bundles a list of ShouYeAdvsEntity with a single ShouYeZanEntity. The no-argument constructor
 * leaves both fields null until the setters run.
 */
package com.galmefen.entity;

import java.util.List;

public class ShouYeEntity {

	private List<ShouYeAdvsEntity> data;
	private ShouYeZanEntity zanEntity;

	public ShouYeEntity() {
	}
	public ShouYeEntity(List<ShouYeAdvsEntity> data,
			ShouYeZanEntity zanEntity) {
		this.data = data;
		this.zanEntity = zanEntity;
	}
	public List<ShouYeAdvsEntity> getData() {
		return data;
	}
	public void setData(List<ShouYeAdvsEntity> data) {
		this.data = data;
	}
	public ShouYeZanEntity getZanEntity() {
		return zanEntity;
	}
	public void setZanEntity(ShouYeZanEntity zanEntity) {
		this.zanEntity = zanEntity;
	}

}
