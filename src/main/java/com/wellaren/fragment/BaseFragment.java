/*
 * Base fragment giving subclasses shared setup and helpers. onCreate fetches the database helper,
 * and onResume and onPause open and close an analytics page record under one fixed name. The find
 * helpers return typed child views or null. The status bar height is read by reflection with a
 * fixed fallback, and isAddActivity tells whether the fragment and its activity are still usable.
 * dbHelper stays null until onCreate has run, so subclasses must not use it earlier.
 */
package com.wellaren.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellaren.database.DBHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/**
 * ClassName: BaseFragment
 */
public class BaseFragment extends Fragment {
    protected final ImageLoader imageLoader = ImageLoader.getInstance();
    public DBHelper dbHelper;
    View rootView = null;
    /**
     * This default of 0, like the two empty progress methods below, does nothing unless a subclass
     * overrides it.
     */
    protected int getLayoutId(){
        return 0;
    }

    protected void showProgressDialog(String msg){

    }

    protected void hideProgressDialog(){

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched with the activity here, so it is available from onCreate onward but not in the
        // constructor or field initialisers.
        dbHelper = DBHelper.getInstance(getActivity());
    }
    public int getStatusBarHeight(){
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        // x holds the resource id found by reflection and sbar the resulting height; if any
        // reflective step throws, 38 is returned as a raw pixel count with no density scaling.
        int x = 0, sbar = 38;//默认为38
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            // Turns the looked-up dimension id into a pixel size for this device's display
            // metrics.
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }
    protected void initView(View rootView) {}

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen"); //统计页面，"MainScreen"为页面名称
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page record opened in onResume; the name must match the one given to
        // onPageStart for the pair to close.
        MobclickAgent.onPageEnd("MainScreen");
    }
    /**
     * Does nothing for a null view. Otherwise the fragment must be attached, since the input
     * service comes from getActivity(). After hiding the keyboard it also drops the field's focus.
     */
    protected void closeKeyBoard(TextView textView) {
        if (textView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);  //强制隐藏键盘
                textView.clearFocus();
            }
        }
    }
    public View findViewById(View rootView, int id) {
        return rootView.findViewById(id);
    }

    /**
     * Each typed finder returns null both when no view has the id and when the view is of another
     * type. Because instanceof also accepts subclasses, findTextViewById returns an EditText or a
     * Button that has the id.
     */
    public ImageView findImageViewById(View rootView, int id) {
        View v = rootView.findViewById(id);
        if (v instanceof ImageView) {
            return (ImageView) v;
        }
        return null;
    }

    public TextView findTextViewById(View rootView, int id) {
        View v = rootView.findViewById(id);
        if (v instanceof TextView) {
            return (TextView) v;
        }
        return null;
    }

    public LinearLayout findLinearLayoutById(View rootView, int id) {
        View v = rootView.findViewById(id);
        if (v instanceof LinearLayout) {
            return (LinearLayout) v;
        }
        return null;
    }

    public ListView findListViewById(View rootView, int id) {
        View v = rootView.findViewById(id);
        if (v instanceof ListView) {
            return (ListView) v;
        }
        return null;
    }

    public Button findButtonById(View rootView, int id) {
        View v = rootView.findViewById(id);
        if (v instanceof Button) {
            return (Button) v;
        }
        return null;
    }

    public RelativeLayout findRelativeLayoutById(View rootView, int id) {
        View v = rootView.findViewById(id);
        if (v instanceof RelativeLayout) {
            return (RelativeLayout) v;
        }
        return null;
    }

    public EditText findEditTextById(View rootView, int id) {
        View v = rootView.findViewById(id);
        if (v instanceof EditText) {
            return (EditText) v;
        }
        return null;
    }

    public ScrollView findScrollViewById(View rootView, int id) {
        View v = rootView.findViewById(id);
        if (v instanceof ScrollView) {
            return (ScrollView) v;
        }
        return null;
    }

    public FrameLayout findFrameLayoutById(View rootView, int id) {
        View v = rootView.findViewById(id);
        if (v instanceof FrameLayout) {
            return (FrameLayout) v;
        }
        return null;
    }

    //判断当前Fragment和依附的activity是否都是活着的，并返回一个标志位
    public Boolean isAddActivity(){
        // Any exception during the check counts as not alive, so callers only get true or false,
        // never null.
        try {
            if (this.isAdded() && this.getActivity()!=null && !this.getActivity().isFinishing()) {
                return true;
            }
            return  false;
        } catch (Exception e) {
            return false;
        }
    }
}
