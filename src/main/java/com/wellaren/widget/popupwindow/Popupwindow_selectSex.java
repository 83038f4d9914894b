/*
 * Builds a two-option popup on BasePopupWindow for man or woman and dims the activity each time it
 * is shown. The activity from the constructor is kept only for that dimming. clearBackgroundGray
 * takes its own activity argument and sets alpha back to 1.
 */
package com.wellaren.widget.popupwindow;

import android.app.Activity;
import android.view.View;

import com.jalmetec.wellaren.R;

/**
 * ClassName: Popupwindow_selectSex
 * Man or woman. The screen behind is dimmed while it shows; the caller restores it with
 * clearBackgroundGray when the popup is dismissed.
 */
public class Popupwindow_selectSex extends BasePopupWindow {
    private Activity context;

    public Popupwindow_selectSex(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popupwindow_select_sex, itemsOnClick,
                R.id.popupwindow_select_sex_tv_man, R.id.popupwindow_select_sex_tv_woman);
        this.context = context;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setBackgroundAlpha(context, 0.5f);
    }

    public void clearBackgroundGray(Activity activity) {
        setBackgroundAlpha(activity, 1f);
    }
}
