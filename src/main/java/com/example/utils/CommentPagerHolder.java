/*
 * Plain holder of public text and image view references for one comment item, with no behavior.
 */
package com.example.utils;

import android.widget.ImageView;
import android.widget.TextView;

public class CommentPagerHolder {
	public TextView tvName;
	public TextView tvType;
	public TextView tvContent;
	public TextView tvTime;
	public TextView tvPraise;
	public ImageView ivImage;
	public ImageView ivDing;
	
}
