/*
 * Plain holder for one USER_INFO row, with wrapper-typed fields so that each SQL NULL survives as
 * a Java null; sex is the only numeric field besides id.
 */
package com.wellaren.database;

/**
 * Logged-in user row; DBHelper.getUID and getAccessToken read the first row, the readers by userId the last.
 */
public class UserInfo {
	
	private Long id;
	
	private String userId;
	
	private String name;
	
	private String avatar;
	
	private String token;
	
	private String member_type;
	
	/**
	 * An Integer rather than an int, so a NULL SEX column reads back as null rather than 0.
	 */
	private Integer sex;
	
	private String birthday;
	
	private String sign;
	
public UserInfo() {
}

public UserInfo(Long id) {
	this.id = id;
}

/**
 * Parameter order matches the USER_INFO column order, which UserInfoDao.readEntity passes by
 * position; the compiler would not catch two String arguments swapped.
 */
public UserInfo(Long id, String userId, String name, String avatar,
		String token, String member_type, Integer sex, String birthday,
		String sign) {
	this.id = id;
	this.userId = userId;
	this.name = name;
	this.avatar = avatar;
	this.token = token;
	this.member_type = member_type;
	this.sex = sex;
	this.birthday = birthday;
	this.sign = sign;
}

public Long getId() {
	return id;
}

public void setId(Long id) {
	this.id = id;
}

public String getUserId() {
	return userId;
}

public void setUserId(String userId) {
	this.userId = userId;
}

public String getName() {
	return name;
}

public void setName(String name) {
	this.name = name;
}

public String getAvatar() {
	return avatar;
}

public void setAvatar(String avatar) {
	this.avatar = avatar;
}

public String getToken() {
	return token;
}

public void setToken(String token) {
	this.token = token;
}

public String getMember_type() {
	return member_type;
}

public void setMember_type(String member_type) {
	this.member_type = member_type;
}

public Integer getSex() {
	return sex;
}

public void setSex(Integer sex) {
	this.sex = sex;
}

public String getBirthday() {
	return birthday;
}

public void setBirthday(String birthday) {
	this.birthday = birthday;
}

public String getSign() {
	return sign;
}

public void setSign(String sign) {
	this.sign = sign;
}

}
