/*
 * Holds one cached row as a Long key id and seventeen text fields. The getters and setters do no
 * checks, and the full constructor fills every field at once.
 */
package com.wellaren.database;

/**
 * Cached "MiFriend" post, one per MiFriendListInfo; mifriend_id is the post id.
 */
public class MiFriendListInfoDB {
	
	/**
	 * Boxed so that null can mean no key has been assigned; the first two constructors leave the
	 * fields they don't take null.
	 */
	private Long id;
	
	/**
	 * A text field separate from id; nothing in the class links or checks the two.
	 */
	private String mifriend_id;
	
	private String user_id;
	
	private String state;
	
	private String show_type;
	
	private String content;
	
	/**
	 * longitude and latitude are Strings and must be parsed before any numeric use.
	 */
	private String longitude;
	
	private String latitude;
	
	/**
	 * add_time, like_total and comment_count are also text, so comparing them as strings puts "10"
	 * before "9".
	 */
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
 * Leaves every field null; a caller has to fill the fields through the setters.
 */
public MiFriendListInfoDB() {
}

public MiFriendListInfoDB(Long id) {
	this.id = id;
}

/**
 * The parameters follow field declaration order. All but the first are Strings, so passing
 * user_name before sex still compiles but stores each value in the other's field.
 */
public MiFriendListInfoDB(Long id, String mifriend_id, String user_id,
		String state, String show_type, String content, String longitude,
		String latitude, String add_time, String city, String like_total, String img,
		String sex, String user_name, String user_img, String user_sign,
		String comment_count, String bg_color) {
	this.id = id;
	this.mifriend_id = mifriend_id;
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

public Long getId() {
	return id;
}

public void setId(Long id) {
	this.id = id;
}

public String getMifriend_id() {
	return mifriend_id;
}

public void setMifriend_id(String mifriend_id) {
	this.mifriend_id = mifriend_id;
}

public String getUser_id() {
	return user_id;
}

public void setUser_id(String user_id) {
	this.user_id = user_id;
}

public String getState() {
	return state;
}

public void setState(String state) {
	this.state = state;
}

public String getShow_type() {
	return show_type;
}

public void setShow_type(String show_type) {
	this.show_type = show_type;
}

public String getContent() {
	return content;
}

public void setContent(String content) {
	this.content = content;
}

public String getLongitude() {
	return longitude;
}

public void setLongitude(String longitude) {
	this.longitude = longitude;
}

public String getLatitude() {
	return latitude;
}

public void setLatitude(String latitude) {
	this.latitude = latitude;
}

public String getAdd_time() {
	return add_time;
}

public void setAdd_time(String add_time) {
	this.add_time = add_time;
}

public String getCity() {
	return city;
}

public void setCity(String city) {
	this.city = city;
}

public String getLike_total() {
	return like_total;
}

public void setLike_total(String like_total) {
	this.like_total = like_total;
}

public String getImg() {
	return img;
}

public void setImg(String img) {
	this.img = img;
}

public String getSex() {
	return sex;
}

public void setSex(String sex) {
	this.sex = sex;
}

public String getUser_name() {
	return user_name;
}

public void setUser_name(String user_name) {
	this.user_name = user_name;
}

public String getUser_img() {
	return user_img;
}

public void setUser_img(String user_img) {
	this.user_img = user_img;
}

public String getUser_sign() {
	return user_sign;
}

public void setUser_sign(String user_sign) {
	this.user_sign = user_sign;
}

public String getComment_count() {
	return comment_count;
}

public void setComment_count(String comment_count) {
	this.comment_count = comment_count;
}

public String getBg_color() {
	return bg_color;
}

public void setBg_color(String bg_color) {
	this.bg_color = bg_color;
}

}
