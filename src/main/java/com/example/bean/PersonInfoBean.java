/*
 * Groups a person's profile, their list of homes, the owner flag as a string and a follow count.
 */
package com.example.bean;

import java.util.List;

public class PersonInfoBean {
	public PersonInfo_userinfo_bean user;
	public List<PersonInfo_homeinfo_bean> fang;
	public String owner;// 当前用户是不是该个人界面的拥有者//ture/false
	public String follow_count;

}
