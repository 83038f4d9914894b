// Stand-in of the SwipeMenuListView library (com.baoyz.swipemenulistview) for the build here:
// builds the menu of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
