package com.wellaren.fragment;

/**
 * The logged-in user's own profile (tab 3 of MainActivity), with the settings button.
 */
public class Fragment_MyInfo extends BaseUserInfoFragment {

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
        return dbHelper.getUID();
    }
}
