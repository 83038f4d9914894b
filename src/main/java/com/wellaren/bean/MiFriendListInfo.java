/*
 * Holds one post from message.php: its text, image, place, counts and author details. Every field
 * is a String, numbers and coordinates included, so callers parse them before doing any
 * arithmetic.
 */
package com.wellaren.bean;

/**
 * One "MiFriend" post as message.php sends it; the field names are the JSON keys.
 */
public class MiFriendListInfo {
	/**
	 * These fields are private and have no setters. They get values only from the full constructor
	 * or from code that writes fields directly.
	 */
	private String id;
	private String user_id;
	private String state;
	private String show_type;
	private String content;
	private String longitude;
	private String latitude;
	private String add_time;
	private String city;
	private String like_total;
	private String img;
	private String sex;
	private String user_name;
	private String user_img;
	private String user_sign;
	private String comment_count;
	private String bg_color;

	/**
	 * The empty constructor leaves every field null.
	 */
	public MiFriendListInfo() {
	}

	/**
	 * The arguments follow the field order exactly. Mixing up two adjacent String arguments still
	 * compiles, so callers must keep this order.
	 */
	public MiFriendListInfo(String id, String user_id, String state, String show_type,
			String content, String longitude, String latitude, String add_time, String city,
			String like_total, String img, String sex, String user_name, String user_img,
			String user_sign, String comment_count, String bg_color) {
		this.id = id;
		this.user_id = user_id;
		this.state = state;
		this.show_type = show_type;
		this.content = content;
		this.longitude = longitude;
		this.latitude = latitude;
		this.add_time = add_time;
		this.city = city;
		this.like_total = like_total;
		this.img = img;
		this.sex = sex;
		this.user_name = user_name;
		this.user_img = user_img;
		this.user_sign = user_sign;
		this.comment_count = comment_count;
		this.bg_color = bg_color;
	}

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getState() {
		return state;
	}

	public String getShow_type() {
		return show_type;
	}

	public String getContent() {
		return content;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getCity() {
		return city;
	}

	public String getLike_total() {
		return like_total;
	}

	public String getImg() {
		return img;
	}

	public String getSex() {
		return sex;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_img() {
		return user_img;
	}

	public String getUser_sign() {
		return user_sign;
	}

	public String getComment_count() {
		return comment_count;
	}

	public String getBg_color() {
		return bg_color;
	}
}
