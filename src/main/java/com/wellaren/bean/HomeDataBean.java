/*
 * Public-field record of one listed item with a single image string, its poster's profile, its
 * distance and its like mark and count.
 */
package com.wellaren.bean;

public class HomeDataBean {
	public String id;
	public String title;
	public String sale;
	public String type;
	public String description;
	public String img;
	public String user_id;
	public String user_name;
	public String user_img;
	public String user_sign;
	public String distance;
	public String like_mark;// 点赞标记
	public String like_total; // 点赞数目
}
