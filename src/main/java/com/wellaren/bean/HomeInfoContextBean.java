/*
 * Public-field detail record of one item: unlike HomeDataBean it carries a list of image strings,
 * full content, coordinates, a map image link and a sound link.
 */
package com.wellaren.bean;

import java.util.List;

public class HomeInfoContextBean {

	public String id;
	public String user_id;
	public String title;
	public String sale;
	public String type;
	public String description;
	public String content;
	public List<String> img;
	public String user_name;
	public String user_img;
	public String user_sign;
	public String distance;
	public String latitude; // 纬度
	public String longitude; // 经度
	public String map_img_url; // 地图图片链接
	public String sound; // 音频链接地址
	public String like_mark;// 点赞标记
	public String like_total; // 点赞数
}
