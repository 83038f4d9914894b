/*
 * Holds one HOME_INFO_BEAN_DB row as a local key id plus thirteen text fields, which
 * HomeInfoBeanDBDao reads and writes through the full constructor, getters and setters.
 */
package com.wellaren.database;

/**
 * Cached row of the home list, one per HomeDataBean.
 */
public class HomeInfoBeanDB {
	
	/**
	 * A local row id, distinct from homeId. It stays null until the entity is inserted, and then
	 * the DAO copies the SQLite row id into it.
	 */
	private Long id;
	
	/**
	 * A plain text field, not the table key. Nothing in the class or table stops two rows from
	 * sharing the same homeId.
	 */
	private String homeId;
	
	private String user_id;
	
	private String type;
	
	private String title;
	
	private String description;
	
	private String img;
	
	/**
	 * sale, like_total and distance are Strings, so numeric use needs parsing. SQL ordering on
	 * these columns is textual, which puts "10" before "9".
	 */
	private String sale;
	
	private String like_total;
	
	private String distance;
	
	private String user_name;
	
	private String user_img;
	
	private String user_sign;
	
	private String like_mark;
	
public HomeInfoBeanDB() {
}

public HomeInfoBeanDB(Long id) {
	this.id = id;
}

/**
 * The parameters follow column order 0 to 13, which readEntity relies on. All but the first are
 * Strings, so two swapped arguments still compile but store each value in the other field.
 */
public HomeInfoBeanDB(Long id, String homeId, String user_id, String type,
		String title, String description, String img, String sale, String like_total,
		String distance, String user_name, String user_img, String user_sign,
		String like_mark) {
	this.id = id;
	this.homeId = homeId;
	this.user_id = user_id;
	this.type = type;
	this.title = title;
	this.description = description;
	this.img = img;
	this.sale = sale;
	this.like_total = like_total;
	this.distance = distance;
	this.user_name = user_name;
	this.user_img = user_img;
	this.user_sign = user_sign;
	this.like_mark = like_mark;
}

public Long getId() {
	return id;
}

public void setId(Long id) {
	this.id = id;
}

public String getHomeId() {
	return homeId;
}

public void setHomeId(String homeId) {
	this.homeId = homeId;
}

public String getUser_id() {
	return user_id;
}

public void setUser_id(String user_id) {
	this.user_id = user_id;
}

public String getType() {
	return type;
}

public void setType(String type) {
	this.type = type;
}

public String getTitle() {
	return title;
}

public void setTitle(String title) {
	this.title = title;
}

public String getDescription() {
	return description;
}

public void setDescription(String description) {
	this.description = description;
}

public String getImg() {
	return img;
}

public void setImg(String img) {
	this.img = img;
}

public String getSale() {
	return sale;
}

public void setSale(String sale) {
	this.sale = sale;
}

public String getLike_total() {
	return like_total;
}

public void setLike_total(String like_total) {
	this.like_total = like_total;
}

public String getDistance() {
	return distance;
}

public void setDistance(String distance) {
	this.distance = distance;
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

public String getLike_mark() {
	return like_mark;
}

public void setLike_mark(String like_mark) {
	this.like_mark = like_mark;
}

}
