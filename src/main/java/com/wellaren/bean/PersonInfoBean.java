/*
 * Bundles one user profile, that user's item list, a follow count and an owner field.
 */
package com.wellaren.bean;

import java.util.List;

public class PersonInfoBean {
	public PersonInfo_userinfo_bean user;
	public List<PersonInfo_homeinfo_bean> fang;
	public String follow_count;
	public String owner;
}
