/*
 * Fills BaseUserInfoFragment's hooks for the logged-in user: the id stored in dbHelper, a visible
 * right button, and isMyself true. It is subscribed to the default EventBus only while its view
 * exists. Matching notices clear the table and load the postings again.
 */
package com.wellaren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.eventbusBean.EventBusNotice;

import de.greenrobot.event.EventBus;

/**
 * The logged-in user's own profile (tab 3 of MainActivity), with the settings button.
 */
public class Fragment_MyInfo extends BaseUserInfoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroyView ties the subscription to the view,
        // so a recreated view registers again without a duplicate subscription.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /** An own rental (7) or post (8) changed: the postings are loaded again. */
    public void onEventMainThread(EventBusNotice eventBusNotice) {
        int code = eventBusNotice.getNoticeCode();
        if (code == EventBusNotice.RELEASEHOMEINFO_CHANGE || code == EventBusNotice.MIFRIENDINFOCHANGE) {
            // clearTablelayout runs before loadData, so the reload starts from the cleared table.
            clearTablelayout();
            loadData();
        }
    }

    @Override
    public boolean showRightButton() {
        return true;
    }

    @Override
    public boolean isMyself() {
        return true;
    }

    @Override
    public String getUID() {
        // The id is read from dbHelper on each call, so the profile follows whichever user is
        // stored there.
        return dbHelper.getUID();
    }
}
