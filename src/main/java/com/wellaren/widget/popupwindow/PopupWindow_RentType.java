/*
 * Builds a three-option popup on BasePopupWindow. The joint, entire and short views all reach the
 * caller's listener, which tells them apart by view id.
 */
package com.wellaren.widget.popupwindow;

import android.app.Activity;
import android.view.View;

import com.jalmetec.wellaren.R;

/**
 * ClassName: PopupWindow_RentType
 * The rent types of a rental: joint, entire, short.
 */
public class PopupWindow_RentType extends BasePopupWindow {

    public PopupWindow_RentType(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popupwindow_rent_type, itemsOnClick,
                R.id.rent_type_tv_join, R.id.rent_type_tv_entire, R.id.rent_type_tv_short);
    }
}
