/*
 * Plain holder of public view references for one home item: six text views, one image view, a
 * LinearLayout and three numbered ImageViews, with no behavior.
 */
package com.example.utils;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HomePagerHolder {
	public TextView tvType;
	public TextView tvTitle;
	public TextView tvSubTitle;
	public TextView tvTime;
	public TextView tvReplyCounts;
	public TextView tvPraiseCounts;
	public ImageView ivImage;
	public LinearLayout llImagesGroup;
	public ImageView ivGroupItem0;
	public ImageView ivGroupItem1;
	public ImageView ivGroupItem2;
}
