/*
 * One search result; the coordinates are doubles that default to 0.0 and the other fields are
 * strings that default to null.
 */
package com.example.bean;

public class SearchHomeInfo {

	public String id;
	public double latitude;
	public double longitude;
	public String name;
	public String type;
	public String distance;
	public String count;
	public String follow;// 搜索到的首页的关注数量

}
