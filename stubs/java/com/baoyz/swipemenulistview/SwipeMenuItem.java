// Stand-in of the SwipeMenuListView library (com.baoyz.swipemenulistview) for the build here:
// one item (a titled button) of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private final Context context;
	private Drawable background;
	private int width;
	private String title;
	private int titleSize;
	private Integer titleColor;
	private boolean visible = true;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setBackground(int resId) {
		this.background = context.getResources().getDrawable(resId);
	}

	/** width in pixels */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(int resId) {
		this.title = context.getString(resId);
	}

	/** text size in sp */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	/** an invisible item is not shown (its view is GONE) */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	Drawable getBackground() {
		return background;
	}

	int getWidth() {
		return width;
	}

	String getTitle() {
		return title;
	}

	int getTitleSize() {
		return titleSize;
	}

	Integer getTitleColor() {
		return titleColor;
	}

	boolean isVisible() {
		return visible;
	}
}
