/*
 * Wires the annotated InputUserInfo. onCreate loads the string resources and requests no title
 * before super.onCreate, then sets the layout. Setting the layout finds the views, attaches the
 * click listeners and finally calls initView. Each setContentView overload notifies
 * onViewChangedNotifier_, so the view fields are rebound whenever content is set. Callers must
 * launch this class, for example through the static intent builders, for any of this wiring to
 * happen.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalmetec.wellaren.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InputUserInfo_ extends InputUserInfo
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in around init_ and super.onCreate, so the registration
        // in init_ goes to this instance's notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after init_ because requestWindowFeature must be called before any content is
        // set.
        setContentView(R.layout.activity_create_userinfo);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        // These are loaded before the layout, so initView can display and parse them.
        year = resources_.getString(R.string.init_user_birthday_year);
        month = resources_.getString(R.string.init_user_birthday_month);
        day = resources_.getString(R.string.init_user_birthday_date);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, a first back press (repeat count 0) calls onBackPressed. super.onKeyDown is
        // still called for every key.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the layout lacks that id, and the null checks below then
        // skip that view's listener.
        create_userinfo_rb_man = ((RadioButton) hasViews.findViewById(R.id.create_userinfo_rb_man));
        actionbar_ll_back = ((LinearLayout) hasViews.findViewById(R.id.actionbar_ll_back));
        actionbar_iv_back = ((ImageView) hasViews.findViewById(R.id.actionbar_iv_back));
        create_userinfo_rb_woman = ((RadioButton) hasViews.findViewById(R.id.create_userinfo_rb_woman));
        create_userInfo_ed_name = ((EditText) hasViews.findViewById(R.id.create_userInfo_ed_name));
        activity_create_userinfo = ((LinearLayout) hasViews.findViewById(R.id.activity_create_userinfo));
        actionbar_tv_title = ((TextView) hasViews.findViewById(R.id.actionbar_tv_title));
        create_userinfo_tv_birthday = ((TextView) hasViews.findViewById(R.id.create_userinfo_tv_birthday));
        create_userinfo_btn_next = ((Button) hasViews.findViewById(R.id.create_userinfo_btn_next));
        actionbar_iv_rightBtn = ((ImageView) hasViews.findViewById(R.id.actionbar_iv_rightBtn));
        if (create_userinfo_rb_man!= null) {
            create_userinfo_rb_man.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    InputUserInfo_.this.create_userinfo_rb_man();
                }
            });
        }
        if (actionbar_ll_back!= null) {
            actionbar_ll_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    InputUserInfo_.this.actionbar_ll_back();
                }
            });
        }
        if (create_userinfo_rb_woman!= null) {
            create_userinfo_rb_woman.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    InputUserInfo_.this.create_userinfo_rb_woman();
                }
            });
        }
        if (create_userinfo_btn_next!= null) {
            create_userinfo_btn_next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    InputUserInfo_.this.create_userinfo_btn_next();
                }
            });
        }
        if (create_userinfo_tv_birthday!= null) {
            create_userinfo_tv_birthday.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    InputUserInfo_.this.create_userinfo_tv_birthday();
                }
            });
        }
        // initView is called last, so every view field and click listener already exists. It runs
        // again whenever setContentView is called.
        initView();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InputUserInfo_.class);
        }

        /**
         * The fragment's activity serves as the context, and the fragment is kept so that
         * startForResult returns results to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), InputUserInfo_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment takes precedence and an Activity context comes next. Any other context
            // falls back to plain startActivity, which ignores requestCode, so no result is
            // delivered.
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
