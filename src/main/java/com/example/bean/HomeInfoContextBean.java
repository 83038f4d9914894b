/*
 * Holds the detail of one home entry as public fields that start null; unlike HomeDataBean it
 * keeps a list of image strings in img, plus sound, content, coordinates and a map image url.
 */
package com.example.bean;

import java.util.List;

/**
 * 首页特定条目详情的数据bean
 * 
 */
public class HomeInfoContextBean {

	public String id = null;
	public String title = null;
	public String description = null;
	public String like_mark = null;
	public String like_total = null;
	public String sale = null;
	public String distance = null;
	public String type = null;

	public List<String> img;

	public String sound = null;
	public String content = null;

	public String user_id = null;
	public String user_img = null;

	public String user_name = null;
	public String user_sign = null;

	public String longitude = null;
	public String latitude = null;
	public String map_img_url = null;


}
