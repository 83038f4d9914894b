/*
 * Plain entity for one row of the USER_ID_NICK_HEADIMG table. It holds a numeric key plus userId,
 * nick and headImg strings, and User_Id_Nick_HeadimgDao reads and writes it.
 */
package com.wellaren.database;

/**
 * Cache of another user's nick name and head image, looked up by userId.
 */
public class User_Id_Nick_Headimg {
	
	/**
	 * Row key. It stays null until the DAO inserts the row and writes the new row id back through
	 * setId.
	 */
	private Long id;
	
	private String userId;
	
	private String nick;
	
	private String headImg;
	
public User_Id_Nick_Headimg() {
}

public User_Id_Nick_Headimg(Long id) {
	this.id = id;
}

public User_Id_Nick_Headimg(Long id, String userId, String nick,
		String headImg) {
	this.id = id;
	this.userId = userId;
	this.nick = nick;
	this.headImg = headImg;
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

public String getNick() {
	return nick;
}

public void setNick(String nick) {
	this.nick = nick;
}

public String getHeadImg() {
	return headImg;
}

public void setHeadImg(String headImg) {
	this.headImg = headImg;
}

}
