/*
 * Subclass of HomeInfoContext that binds its views, wires its clicks and builds launch intents.
 * onCreate swaps in this instance's OnViewChangedNotifier while the parent's onCreate runs, then
 * sets the layout. Each setContentView override notifies listeners, which calls onViewChanged.
 * onViewChanged looks up views by id, attaches click listeners that forward to inherited methods
 * of the same names, and finally calls initView. IntentBuilder_ starts the activity from a Context
 * or a support Fragment, and startForResult chooses the right starter.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.widget.PositionBar;
import com.example.widget.ReboundScrollView;
import com.loopj.android.image.SmartImageView;
import com.jalmetec.wellaren.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeInfoContext_ extends HomeInfoContext implements HasViews, OnViewChangedListener {

    /**
     * Owned by this instance; it holds the listener registered in init_ and is the notifier every
     * setContentView override fires.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the shared current notifier, so the registration in init_ lands on
        // this instance's notifier. Restoring the previous one right after super.onCreate keeps
        // other creations from registering here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the swap is undone. It still reaches onViewChanged because this
        // activity registered in init_.
        setContentView(R.layout.activity_homeinfo_context);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // A window feature must be requested before content is set, and here it runs ahead of both
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notification comes after the super call, so the views already exist when
        // onViewChanged looks them up; the other two overloads follow the same order.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Static entry points that return a builder targeting this class, for a plain Context or a
     * support Fragment.
     */
    public static HomeInfoContext_.IntentBuilder_ intent(Context context) {
        return new HomeInfoContext_.IntentBuilder_(context);
    }

    public static HomeInfoContext_.IntentBuilder_ intent(Fragment fragmentSupport) {
        return new HomeInfoContext_.IntentBuilder_(fragmentSupport);
    }

    /**
     * Below SDK 5, the first back press, with repeat count 0, is routed to onBackPressed and
     * held-key repeats are ignored. The key always continues to super.onKeyDown afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (event.getRepeatCount() == 0) {
                this.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout gives null here, which is why each listener below is
        // attached only when its view is non-null.
        action_ll_leftText = (LinearLayout) hasViews.findViewById(R.id.action_ll_leftText);
        homeinfoContext_rl_cancel2Release = (RelativeLayout) hasViews.findViewById(R.id.homeinfoContext_rl_cancel2Release);
        homeinfoContext_tv_price = (TextView) hasViews.findViewById(R.id.homeinfoContext_tv_price);
        homeinfoContext_iv_chart = (ImageView) hasViews.findViewById(R.id.homeinfoContext_iv_chart);
        homeinfo_context_iv_bottom_pic = (SmartImageView) hasViews.findViewById(R.id.homeinfo_context_iv_bottom_pic);
        homeinfoContext_vp_pic = (ViewPager) hasViews.findViewById(R.id.homeinfoContext_vp_pic);
        homeinfoContext_tv_msg = (TextView) hasViews.findViewById(R.id.homeinfoContext_tv_msg);
        homeinfoContext_tv_distance = (TextView) hasViews.findViewById(R.id.homeinfoContext_tv_distance);
        homeinfo_rl = (RelativeLayout) hasViews.findViewById(R.id.homeinfo_rl);
        homeinfo_context_tv_rent_info = (TextView) hasViews.findViewById(R.id.homeinfo_context_tv_rent_info);
        homeinfoContext_tv_place_name = (TextView) hasViews.findViewById(R.id.homeinfoContext_tv_place_name);
        homeinfo_context_tv_like_num_context = (TextView) hasViews.findViewById(R.id.homeinfo_context_tv_like_num_context);
        actionbar_tv_rightText = (TextView) hasViews.findViewById(R.id.actionbar_tv_rightText);
        homeinfo_context_scrollview = (ReboundScrollView) hasViews.findViewById(R.id.homeinfo_context_scrollview);
        homeinfo_context_iv_like_context = (ImageView) hasViews.findViewById(R.id.homeinfo_context_iv_like_context);
        homeinfoContext_positionBar = (PositionBar) hasViews.findViewById(R.id.homeinfoContext_positionBar);
        actionbar_tv_title = (TextView) hasViews.findViewById(R.id.actionbar_tv_title);
        homeinfoContext_tv_name = (TextView) hasViews.findViewById(R.id.homeinfoContext_tv_name);
        actionbar_iv_back = (ImageView) hasViews.findViewById(R.id.actionbar_iv_back);
        actionbar_iv_rightBtn = (ImageView) hasViews.findViewById(R.id.actionbar_iv_rightBtn);
        homeinfo_context_tv_setSvHeight = (TextView) hasViews.findViewById(R.id.homeinfo_context_tv_setSvHeight);
        actionbar_ll_back = (LinearLayout) hasViews.findViewById(R.id.actionbar_ll_back);
        actionbar_ll_rightText = (LinearLayout) hasViews.findViewById(R.id.actionbar_ll_rightText);
        homeinfoContext_iv_like_chart = (ImageView) hasViews.findViewById(R.id.homeinfoContext_iv_like_chart);
        actionbar_iv_leftText = (TextView) hasViews.findViewById(R.id.actionbar_iv_leftText);
        homeinfoContext_iv_headpic = (SmartImageView) hasViews.findViewById(R.id.homeinfoContext_iv_headpic);
        homeinfoContext_rl_charLayout = (RelativeLayout) hasViews.findViewById(R.id.homeinfoContext_rl_charLayout);
        // This button is kept only as a local; it is not stored in a field and is used just to
        // attach its click listener.
        View view = hasViews.findViewById(R.id.homeinfoContext_btn_cancel2Release);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    homeinfoContext_btn_cancel2Release();
                }
            });
        }
        if (homeinfoContext_iv_like_chart != null) {
            homeinfoContext_iv_like_chart.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    homeinfoContext_iv_like_chart();
                }
            });
        }
        if (actionbar_ll_back != null) {
            actionbar_ll_back.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    actionbar_ll_back();
                }
            });
        }
        if (actionbar_ll_rightText != null) {
            actionbar_ll_rightText.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    actionbar_ll_rightText();
                }
            });
        }
        if (homeinfoContext_iv_headpic != null) {
            homeinfoContext_iv_headpic.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    homeinfoContext_iv_headpic();
                }
            });
        }
        if (action_ll_leftText != null) {
            action_ll_leftText.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    action_ll_leftText();
                }
            });
        }
        if (homeinfoContext_iv_chart != null) {
            homeinfoContext_iv_chart.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    homeinfoContext_iv_chart();
                }
            });
        }
        // Called last, after every field and listener is in place, so initView can rely on them.
        initView();
    }

    /**
     * Builder bound to this activity class that keeps the fragment, when one is given, so results
     * can be routed to it.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<HomeInfoContext_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HomeInfoContext_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the builder's context, and the fragment is kept
            // for startForResult.
            super(fragment.getActivity(), HomeInfoContext_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A fragment, when set, takes precedence, so its own onActivityResult receives the result.
         * Otherwise an Activity context starts for a result through ActivityCompat with the last
         * options. Any other context uses plain startActivity, which drops the request code, so no
         * result comes back.
         */
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

    }

}
