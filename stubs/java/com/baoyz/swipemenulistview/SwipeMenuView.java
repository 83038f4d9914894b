// Stand-in of the SwipeMenuListView library (com.baoyz.swipemenulistview) for the build here:
// the menu of a row: one view per item, in the order the items were added; a tap on an item goes to the
// list's OnMenuItemClickListener.
package com.baoyz.swipemenulistview;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuView extends LinearLayout {

	private final SwipeMenu menu;

	SwipeMenuView(SwipeMenu menu, final SwipeMenuListView listView) {
		super(listView.getContext());
		this.menu = menu;
		setOrientation(HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView itemView = new TextView(getContext());
			itemView.setGravity(Gravity.CENTER);
			itemView.setText(item.getTitle());
			if (item.getTitleSize() > 0) {
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			}
			if (item.getTitleColor() != null) {
				itemView.setTextColor(item.getTitleColor());
			}
			if (item.getBackground() != null) {
				itemView.setBackgroundDrawable(item.getBackground());
			}
			itemView.setLayoutParams(new LayoutParams(item.getWidth() > 0 ? item.getWidth()
					: LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			itemView.setVisibility(item.isVisible() ? VISIBLE : GONE);
			final int index = i;
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuItemClick((SwipeMenuLayout) getParent(), index);
				}
			});
			addView(itemView);
		}
	}

	SwipeMenu getMenu() {
		return menu;
	}

	/** width of the items shown */
	int getShownWidth() {
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int w = child.getLayoutParams().width;
				width += w > 0 ? w : child.getMeasuredWidth();
			}
		}
		return width;
	}
}
