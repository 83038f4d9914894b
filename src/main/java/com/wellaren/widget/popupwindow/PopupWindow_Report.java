/*
 * Builds a popup on BasePopupWindow whose four buttons all go to one listener. That listener must
 * therefore dismiss the popup on cancel itself; only a tap outside closes it without the listener.
 */
package com.wellaren.widget.popupwindow;

import android.app.Activity;
import android.view.View;

import com.jalmetec.wellaren.R;

/**
 * ClassName: PopupWindow_Report
 * The reasons to report a rental (agency, falsehood, other) and a cancel button; every button,
 * cancel too, goes to the caller's listener.
 */
public class PopupWindow_Report extends BasePopupWindow {

    public PopupWindow_Report(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popupwindow_report, itemsOnClick,
                R.id.popupwindow_report_btn_agency, R.id.popupwindow_report_btn_falsehood,
                R.id.popupwindow_report_btn_other, R.id.popupwindow_report_btn_cancel);
    }
}
