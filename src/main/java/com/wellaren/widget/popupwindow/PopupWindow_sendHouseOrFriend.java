/*
 * Builds a two-option popup on BasePopupWindow for posting a rental or writing a post. Both views
 * go to the caller's listener, which tells them apart by view id and decides whether to dismiss.
 */
package com.wellaren.widget.popupwindow;

import android.app.Activity;
import android.view.View;

import com.jalmetec.wellaren.R;

/**
 * ClassName: PopupWindow_sendHouseOrFriend
 * The action bar's menu: post a rental (popupwindow_send_house) or write a post (popupwindow_send_friend).
 */
public class PopupWindow_sendHouseOrFriend extends BasePopupWindow {

    public PopupWindow_sendHouseOrFriend(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popupwindow_send_house_or_friend, itemsOnClick,
                R.id.popupwindow_send_house, R.id.popupwindow_send_friend);
    }
}
