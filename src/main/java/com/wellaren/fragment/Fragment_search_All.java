/*
 * Search page that hands the op value "all" to BaseSearchFragment. It reruns the search through
 * getHomeInfo each time an EventBus_TextChange arrives while isAddActivity holds. The device
 * position sent with a search comes from the last stored ApplicationInfo row. Subclasses inherit
 * the subscription, the first empty search and the position lookup.
 */
package com.wellaren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.database.ApplicationInfo;
import com.wellaren.eventbusBean.EventBus_TextChange;

import de.greenrobot.event.EventBus;

/**
 * Search page "all": places of every kind. The other pages change only the op.
 */
public class Fragment_search_All extends BaseSearchFragment {

    @Override
    String setOPValue() {
        return "all";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page stays subscribed from onCreate to onDestroy, so text changes can arrive even
        // while no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fragment_search posts its first (empty) text before this page exists, so the page
        // makes that first search itself.
        getHomeInfo("");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBus_TextChange textChange) {
        // Events that arrive while isAddActivity is false are dropped, not queued.
        if (isAddActivity()) {
            getHomeInfo(textChange.getText());
        }
    }

    /**
     * The device's position is the one stored in the current ApplicationInfo row; 0 when there
     * is none.
     */
    @Override
    double getLongitude() {
        // The row is read fresh on each call, so a newer ApplicationInfo row is used by the next
        // search.
        ApplicationInfo info = dbHelper.read_ApplicationInfo_From_LastNote();
        // Zero stands for both a missing row and a missing longitude.
        return info == null || info.getLongitude() == null ? 0 : info.getLongitude();
    }

    @Override
    double getLatitude() {
        ApplicationInfo info = dbHelper.read_ApplicationInfo_From_LastNote();
        return info == null || info.getLatitude() == null ? 0 : info.getLatitude();
    }
}
