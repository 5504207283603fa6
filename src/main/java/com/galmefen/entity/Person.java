/*
 * Groups a display name, an image Bitmap and a String "add". The Bitmap is stored by reference, so
 * the object shares it with whoever passed it in.
 */
package com.galmefen.entity;

import android.graphics.Bitmap;

public class Person {

	private String name;
	private Bitmap iv;
	private String add;
	
	public Person(String name,Bitmap iv,String add){
		super();
		this.name=name;
		this.iv=iv;
		this.add=add;
	}

	public Person() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Bitmap getIv() {
		return iv;
	}

	public void setIv(Bitmap iv) {
		this.iv = iv;
	}

	public String getAdd() {
		return add;
	}

	public void setAdd(String add) {
		this.add = add;
	}
	
	
}
