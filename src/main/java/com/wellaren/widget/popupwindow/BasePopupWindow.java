/*
 * Builds the shared popup behind the app's option menus. The constructor inflates a layout and
 * gives it to PopupWindow at full width and content height, with focus. It then sends every listed
 * option view's tap to one listener. setBackgroundAlpha lets subclasses dim the activity while the
 * popup shows and restore it later.
 */
package com.wellaren.widget.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * ClassName: BasePopupWindow
 * A popup of a layout whose option views pass their taps to the caller's listener. It is as wide
 * as the screen, focusable, and a tap outside it dismisses it.
 */
class BasePopupWindow extends PopupWindow {

    BasePopupWindow(Activity context, int layoutId, View.OnClickListener itemsOnClick, int... optionIds) {
        super(LayoutInflater.from(context).inflate(layoutId, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int id : optionIds) {
            // Each id must exist in the inflated layout; otherwise findViewById returns null and
            // this line throws.
            getContentView().findViewById(id).setOnClickListener(itemsOnClick);
        }
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Dims (alpha below 1) or restores (alpha 1) the activity's window behind the popup. */
    static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
