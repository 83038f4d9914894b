/*
 * Search result row whose coordinates are numeric doubles while its distance stays a string.
 */
package com.wellaren.bean;

public class SearchHomeInfo {
	public String id;
	public String name;
	public String type;
	public String follow;
	public String count;
	public String distance;
	public double latitude;
	public double longitude;
}
