/*
 * Holds one home list entry as public string fields that start null, including the posting user's
 * id, image, name and sign.
 */
package com.example.bean;

/***
 * 用于接受首页数据的bean
 * 
 * 
 */
public class HomeDataBean {

	public String id = null;
	public String title = null;
	public String description = null;
	public String like_mark = null;
	public String like_total = null;
	public String sale = null;
	public String img = null;
	public String type = null;
	public String distance = null;
	public String user_id = null;
	public String user_img = null;
	public String user_name = null;
	public String user_sign = null;
}
