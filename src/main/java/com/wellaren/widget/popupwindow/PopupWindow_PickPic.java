/*
 * Builds a two-option popup on BasePopupWindow whose album and camera views both call the caller's
 * listener. Nothing here dismisses it when a choice is made.
 */
package com.wellaren.widget.popupwindow;

import android.app.Activity;
import android.view.View;

import com.jalmetec.wellaren.R;

/**
 * ClassName: PopupWindow_PickPic
 * Asks where a picture comes from: the album (pickpic_tv_album) or the camera (pickpic_tv_camera).
 */
public class PopupWindow_PickPic extends BasePopupWindow {

    public PopupWindow_PickPic(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popwindow_select_pic, itemsOnClick,
                R.id.pickpic_tv_album, R.id.pickpic_tv_camera);
    }
}
