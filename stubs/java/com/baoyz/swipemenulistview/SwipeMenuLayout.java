// Stand-in of the SwipeMenuListView library (com.baoyz.swipemenulistview) for the build here:
// a list row: child 0 is the adapter's view, child 1 the row's SwipeMenuView, shown at the right end
// while the menu is open.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class SwipeMenuLayout extends FrameLayout {

	private View contentView;
	private SwipeMenuView menuView;
	private int position;
	private boolean open;

	SwipeMenuLayout(Context context) {
		super(context);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
	}

	View getContentView() {
		return contentView;
	}

	void setContentView(View content) {
		if (content == contentView) {
			return;
		}
		if (contentView != null) {
			removeView(contentView);
		}
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		contentView = content;
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	SwipeMenuView getMenuView() {
		return menuView;
	}

	void setMenuView(SwipeMenuView menu) {
		if (menuView != null) {
			removeView(menuView);
		}
		menuView = menu;
		menu.setVisibility(open ? VISIBLE : GONE);
		addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				Gravity.RIGHT));
	}

	int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	boolean isOpen() {
		return open;
	}

	void openMenu() {
		open = true;
		menuView.setVisibility(VISIBLE);
		contentView.setTranslationX(-menuView.getShownWidth());
	}

	void closeMenu() {
		open = false;
		if (menuView != null) {
			menuView.setVisibility(GONE);
		}
		if (contentView != null) {
			contentView.setTranslationX(0);
		}
	}
}
