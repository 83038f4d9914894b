/*
 * A person's profile as public strings: id, name, sex, sign and image.
 */
package com.example.bean;

public class PersonInfo_userinfo_bean {

	public String id;
	public String name;
	public String sex;
	public String sign;
	public String img;

}
