/*
 * One home entry on a person's page, held as public strings including its state.
 */
package com.example.bean;

public class PersonInfo_homeinfo_bean {

	public String id;
	public String title;
	public String img;
	public String like_total;
	public String sale;
	public String state;
	public String type;

}
