/*
 * greenDAO entity for app-wide state: the last known coordinates, a position text, the logged-in
 * user id and two login flags. DaoSession registers it with ApplicationInfoDao, and DBHelper
 * treats the last loaded row as the current one.
 */
package com.wellaren.database;

public class ApplicationInfo {
	
	 /**
	  * Primary key that DBHelper's insertOrReplace matches on to decide between overwriting a row
	  * and inserting a new one.
	  */
	 private Long id;
	 
	 /**
	  * Boxed Double so a row can lack coordinates; DBHelper.getlongitude then returns the text
	  * "null" instead of a null reference.
	  */
	 private Double longitude;
	 
	 private Double latitude;
	 
	 private String postionInfo;
	 
	 private Boolean userIsLogin;
	 
	 private String userId;
	 
	 private Boolean isLogin2EMCHAT;

public ApplicationInfo() {
}
public ApplicationInfo(Long id) {
	this.id = id;
}
public ApplicationInfo(Long id, Double longitude, Double latitude,
		String postionInfo, Boolean userIsLogin, String userId,
		Boolean isLogin2EMCHAT) {
	this.id = id;
	this.longitude = longitude;
	this.latitude = latitude;
	this.postionInfo = postionInfo;
	this.userIsLogin = userIsLogin;
	this.userId = userId;
	this.isLogin2EMCHAT = isLogin2EMCHAT;
}
public Long getId() {
	return id;
}
public void setId(Long id) {
	this.id = id;
}
public Double getLongitude() {
	return longitude;
}
public void setLongitude(Double longitude) {
	this.longitude = longitude;
}
public Double getLatitude() {
	return latitude;
}
public void setLatitude(Double latitude) {
	this.latitude = latitude;
}
public String getPostionInfo() {
	return postionInfo;
}
public void setPostionInfo(String postionInfo) {
	this.postionInfo = postionInfo;
}
public Boolean getUserIsLogin() {
	return userIsLogin;
}
public void setUserIsLogin(Boolean userIsLogin) {
	this.userIsLogin = userIsLogin;
}
public String getUserId() {
	return userId;
}
public void setUserId(String userId) {
	this.userId = userId;
}
public Boolean getIsLogin2EMCHAT() {
	return isLogin2EMCHAT;
}
public void setIsLogin2EMCHAT(Boolean isLogin2emchat) {
	isLogin2EMCHAT = isLogin2emchat;
}

}
