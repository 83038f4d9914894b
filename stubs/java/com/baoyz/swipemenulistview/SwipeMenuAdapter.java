// Stand-in of the SwipeMenuListView library (com.baoyz.swipemenulistview) for the build here:
// wraps the app's adapter: each row is a SwipeMenuLayout holding the app's view and the row's menu.
package com.baoyz.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

class SwipeMenuAdapter implements WrapperListAdapter {

	private final ListAdapter adapter;
	private final SwipeMenuListView listView;

	SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
		this.adapter = adapter;
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView
				: new SwipeMenuLayout(parent.getContext());
		row.closeMenu();
		row.setContentView(adapter.getView(position, row.getContentView(), parent));
		// the menu is made for the row's view type, once, and again when a reused row's type differs
		int viewType = adapter.getItemViewType(position);
		if (row.getMenuView() == null || row.getMenuView().getMenu().getViewType() != viewType) {
			row.setMenuView(listView.createMenuView(viewType));
		}
		row.setPosition(position);
		return row;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return adapter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}
}
