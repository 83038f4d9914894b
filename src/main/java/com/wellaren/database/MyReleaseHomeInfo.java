/*
 * Holds one row of MY_RELEASE_HOME_INFO as plain fields with getters and setters. Every value
 * except the Long id is a String, and a null field stands for a NULL column in both directions.
 */
package com.wellaren.database;

/**
 * A home the user released; img and real_img hold image URLs joined by "|".
 */
public class MyReleaseHomeInfo {
	
	/**
	 * Null until the object is inserted; MyReleaseHomeInfoDao then writes the assigned row id here
	 * through setId.
	 */
	private Long id;
	
	private String homeId;
	
	private String userId;
	
	private String title;
	
	private String description;
	
	private String content;
	
	private String type;
	
	private String sale;
	
	private String img;
	
	private String real_img;
	
	private String sound;
	
	private String state;
	
	private String latitude;
	
	private String longitude;
	
/**
 * Leaves every field null, including id, so inserting such an object lets SQLite choose the key.
 */
public MyReleaseHomeInfo() {
}

/**
 * Sets only the key; all other fields stay null and would be written as NULL if this object were
 * saved.
 */
public MyReleaseHomeInfo(Long id) {
	this.id = id;
}

/**
 * Argument order follows the table's column order, from id to longitude, and
 * MyReleaseHomeInfoDao.readEntity passes cursor values by position. Swapping two String parameters
 * would still compile but would put values into the wrong fields.
 */
public MyReleaseHomeInfo(Long id, String homeId, String userId, String title,
		String description, String content, String type, String sale, String img,
		String real_img, String sound, String state, String latitude,
		String longitude) {
	this.id = id;
	this.homeId = homeId;
	this.userId = userId;
	this.title = title;
	this.description = description;
	this.content = content;
	this.type = type;
	this.sale = sale;
	this.img = img;
	this.real_img = real_img;
	this.sound = sound;
	this.state = state;
	this.latitude = latitude;
	this.longitude = longitude;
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

public String getUserId() {
	return userId;
}

public void setUserId(String userId) {
	this.userId = userId;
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

public String getContent() {
	return content;
}

public void setContent(String content) {
	this.content = content;
}

public String getType() {
	return type;
}

public void setType(String type) {
	this.type = type;
}

public String getSale() {
	return sale;
}

public void setSale(String sale) {
	this.sale = sale;
}

public String getImg() {
	return img;
}

public void setImg(String img) {
	this.img = img;
}

public String getReal_img() {
	return real_img;
}

public void setReal_img(String real_img) {
	this.real_img = real_img;
}

public String getSound() {
	return sound;
}

public void setSound(String sound) {
	this.sound = sound;
}

public String getState() {
	return state;
}

public void setState(String state) {
	this.state = state;
}

public String getLatitude() {
	return latitude;
}

public void setLatitude(String latitude) {
	this.latitude = latitude;
}

public String getLongitude() {
	return longitude;
}

public void setLongitude(String longitude) {
	this.longitude = longitude;
}

}
