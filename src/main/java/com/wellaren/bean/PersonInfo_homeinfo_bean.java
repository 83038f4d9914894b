/*
 * Summary of one item in a profile's list, with its state, target, like count and comment count.
 */
package com.wellaren.bean;

public class PersonInfo_homeinfo_bean {
	public String id;
	public String title;
	public String type;
	public String sale;
	public String img;
	public String state;
	public String target;
	public String like_total;
	public String comment_count;
}
