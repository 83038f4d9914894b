/*
 * Builds a two-option popup on BasePopupWindow. Both options, already rented and no longer
 * renting, go to the caller's listener, which tells them apart by view id.
 */
package com.wellaren.widget.popupwindow;

import android.app.Activity;
import android.view.View;

import com.jalmetec.wellaren.R;

/**
 * ClassName: PopupWindow_Cancel2Release
 * Why an own rental is taken off: already rented or no longer renting.
 */
public class PopupWindow_Cancel2Release extends BasePopupWindow {

    public PopupWindow_Cancel2Release(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popupwindow_cancel_release, itemsOnClick,
                R.id.popupwindow_cancel_tv_already_rent, R.id.popupwindow_cancel_tv_unlike_rent);
    }
}
