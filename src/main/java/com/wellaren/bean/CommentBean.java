/*
 * Holds one comment: its message, author id, text, add time, and the author's name, image and
 * sign, all read through getters only.
 */
package com.wellaren.bean;

public class CommentBean {
	/**
	 * No constructor or setter assigns these fields, so each getter returns null until code
	 * outside this class fills them.
	 */
	private String id;
	private String message_id;
	private String user_id;
	private String content;
	private String add_time;
	private String user_name;
	private String user_img;
	private String user_sign;
	private String match;
	
	public String getId() {
		return id;
	}
	public String getMessage_id() {
		return message_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public String getContent() {
		return content;
	}
	public String getAdd_time() {
		return add_time;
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
	public String getMatch() {
		return match;
	}
	
	
}
