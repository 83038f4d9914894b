/*
 * User profile part of PersonInfoBean: id, name, image, sex and sign.
 */
package com.wellaren.bean;

public class PersonInfo_userinfo_bean {
	public String id;
	public String name;
	public String img;
	public String sex;
	public String sign;
}
