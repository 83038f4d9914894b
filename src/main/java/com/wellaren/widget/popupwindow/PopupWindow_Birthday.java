/*
 * Wraps a DatePicker in a popup: the base class sends OK to the caller's listener, and the
 * constructor wires cancel to dismiss. After OK the caller reads the chosen date with getValue.
 * Showing dims the activity and dismissing does not undo it, so the caller must call
 * clearBackgroundGray.
 */
package com.wellaren.widget.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;

import com.jalmetec.wellaren.R;

/**
 * ClassName: PopupWindow_Birthday
 * A date picker with OK (pop_btn_ok, passed to the caller's listener) and cancel (pop_btn_cancel,
 * dismisses). The screen behind is dimmed while it shows; the caller restores it with
 * clearBackgroundGray when the popup is dismissed.
 */
public class PopupWindow_Birthday extends BasePopupWindow {
    private Activity context;
    private DatePicker datePicker;

    public PopupWindow_Birthday(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popwindow_birthday, itemsOnClick, R.id.pop_btn_ok);
        this.context = context;
        datePicker = (DatePicker) getContentView().findViewById(R.id.pop_datepicker);
        getContentView().findViewById(R.id.pop_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Dims only after super.showAtLocation has returned; 0.5 halves the alpha of the
        // activity's window.
        setBackgroundAlpha(context, 0.5f);
    }

    /** @return {year, month (1 to 12), day of month} of the picked date */
    public int[] getValue() {
        return new int[]{datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()};
    }

    /** @param date {year, month (0 to 11), day of month} */
    public void setInitDate(int[] date) {
        // getValue adds 1 to the picker's zero-based month, but this method passes the month
        // straight through. So a value read as {1990, 3, 5} must be given back as {1990, 2, 5}.
        datePicker.updateDate(date[0], date[1], date[2]);
    }

    public void clearBackgroundGray(Activity activity) {
        setBackgroundAlpha(activity, 1f);
    }
}
