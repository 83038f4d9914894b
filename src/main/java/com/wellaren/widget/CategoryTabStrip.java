/*
 * Builds one tab per page in setViewPager, inflating R.layout.category_tab and reading titles from
 * the pager's adapter. select runs once at setup and again on every page change. It sets each
 * tab's selected state and alpha, scrolls the chosen tab toward the middle and requests a redraw.
 * dispatchDraw then paints the underline under the tab at currentPosition. setViewPager needs the
 * adapter set beforehand, and calling it again rebuilds the row.
 */
package com.wellaren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmetec.wellaren.R;
import com.wellaren.eventbusBean.EventBus_MainPage_Change;

import de.greenrobot.event.EventBus;

/**
 * ClassName: CategoryTabStrip
 * A row of tabs, one for each page of a ViewPager, titled by the adapter's page titles.
 * A tap on a tab selects its page; the selected tab is shown fully and underlined, the others faded.
 * Each page change is posted as EventBus_MainPage_Change(position).
 */
public class CategoryTabStrip extends HorizontalScrollView {
    private LinearLayout tabsContainer;
    private ViewPager pager;
    private int currentPosition = 0;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The LinearLayout is the scroll view's only child, so a row wider than the strip scrolls
        // horizontally.
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager viewPager) {
        this.pager = viewPager;
        // Removing the old tabs first lets a second call rebuild the row instead of appending to
        // it.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter no tabs are made, and select then finds no tab to scroll to or
        // underline.
        int count = adapter == null ? 0 : adapter.getCount();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            View tab = inflater.inflate(R.layout.category_tab, tabsContainer, false);
            TextView title = (TextView) tab.findViewById(R.id.category_text);
            title.setText(adapter.getPageTitle(i));
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        // setOnPageChangeListener replaces any listener set earlier on this pager, so this one is
        // the only page listener.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
                // The post comes after select, so subscribers get the event when the tabs already
                // show the new page.
                EventBus.getDefault().post(new EventBus_MainPage_Change(position));
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.5f);
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab, clamped at 0. For example, a 100 px tab at left 500 in a 400 px
            // strip scrolls to 500 - (400 - 100) / 2 = 350.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
        // invalidate is needed because the underline is drawn here in dispatchDraw, not by the
        // tabs.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        // The underline takes the title's current text colour, so it matches whatever colour the
        // selected title shows.
        TextView title = (TextView) tab.findViewById(R.id.category_text);
        indicatorPaint.setColor(title.getCurrentTextColor());
        // The position is in content coordinates: the container's left plus the tab's left inside
        // it.
        int left = tabsContainer.getLeft() + tab.getLeft();
        int bottom = getHeight();
        canvas.drawRect(left, bottom - indicatorHeight, left + tab.getWidth(), bottom, indicatorPaint);
    }
}
