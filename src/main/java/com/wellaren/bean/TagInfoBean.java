/*
 * Tag record with a getter for every field; only mark has a setter, so it is the one field this
 * class lets callers change.
 */
package com.wellaren.bean;

public class TagInfoBean {
	private String info;
	private String color;
	private String title;
	private String union;
	private String mark;
	
	public String getInfo() {
		return info;
	}
	public String getColor() {
		return color;
	}
	public String getTitle() {
		return title;
	}
	public String getUnion() {
		return union;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	

}
