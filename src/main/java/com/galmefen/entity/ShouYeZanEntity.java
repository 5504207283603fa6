/*
 * Holds three int counts, type1 to type3, set through setters only; each starts at 0.
 */
package com.galmefen.entity;

/**
 * 首页三类的点赞数
 */
public class ShouYeZanEntity {

	private int type1;
	private int type2;
	private int type3;

	public ShouYeZanEntity() {
	}

	public void setType1(int type1) {
		this.type1 = type1;
	}

	public void setType2(int type2) {
		this.type2 = type2;
	}

	public void setType3(int type3) {
		this.type3 = type3;
	}

}
