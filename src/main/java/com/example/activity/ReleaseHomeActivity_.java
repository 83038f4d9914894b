/*
 * Subclasses ReleaseHomeActivity to bind its layout views, attach click handlers and offer an
 * intent builder for launching it. During onCreate the activity's own OnViewChangedNotifier is
 * made current, init_ registers this activity with it and hides the title bar, and the previous
 * notifier is restored afterwards. setContentView then inflates release_home_activity, and every
 * setContentView overload notifies the listener. onViewChanged therefore looks up the views, hooks
 * each click to the matching parent method and finally calls initView. IntentBuilder_ starts the
 * activity from a Context or a support Fragment, with or without a result.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.jalmetec.wellaren.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReleaseHomeActivity_
    extends ReleaseHomeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it only reaches onViewChanged through the registration done in init_
     * while this notifier is the current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener works on whichever notifier is current, so this one is
        // swapped in before init_ runs; the returned notifier is put back afterwards so other code
        // sees the one it had.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Placed after super.onCreate so the title-less window feature is already requested; the
        // overridden setContentView then fires onViewChanged.
        setContentView(R.layout.release_home_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Android requires window features to be requested before content is set, which is why
        // this runs before the setContentView call in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload fires the notification only after the content is in place, so findViewById
        // in onViewChanged sees the new views whichever overload was used.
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

    public static ReleaseHomeActivity_ .IntentBuilder_ intent(Context context) {
        return new ReleaseHomeActivity_ .IntentBuilder_(context);
    }

    public static ReleaseHomeActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ReleaseHomeActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // onBackPressed exists from API level 5, so on older platforms a first, non-repeated Back
        // press is routed to it by hand; the event still goes to super below either way.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout gives null here; the field is assigned even so, and the
        // listener blocks below skip null views.
        release_home_ed_detial = ((EditText) hasViews.findViewById(R.id.release_home_ed_detial));
        actionbar = ((RelativeLayout) hasViews.findViewById(R.id.actionbar));
        release_home_rl_headLayout = ((RelativeLayout) hasViews.findViewById(R.id.release_home_rl_headLayout));
        release_home_ed_rent_type = ((EditText) hasViews.findViewById(R.id.release_home_ed_rent_type));
        release_home_iv_background = ((SmartImageView) hasViews.findViewById(R.id.release_home_iv_background));
        release_home_ll = ((LinearLayout) hasViews.findViewById(R.id.release_home_ll));
        actionbar_ll_rightText = ((LinearLayout) hasViews.findViewById(R.id.actionbar_ll_rightText));
        actionbar_iv_back = ((ImageView) hasViews.findViewById(R.id.actionbar_iv_back));
        release_home_btn_change_pic = ((Button) hasViews.findViewById(R.id.release_home_btn_change_pic));
        actionbar_tv_rightText = ((TextView) hasViews.findViewById(R.id.actionbar_tv_rightText));
        release_home_ed_rent_price = ((EditText) hasViews.findViewById(R.id.release_home_ed_rent_price));
        actionbar_ll_back = ((LinearLayout) hasViews.findViewById(R.id.actionbar_ll_back));
        release_home_tabtable_addView = ((TableLayout) hasViews.findViewById(R.id.release_home_tabtable_addView));
        actionbar_iv_rightBtn = ((ImageView) hasViews.findViewById(R.id.actionbar_iv_rightBtn));
        release_home_rl_place_name = ((RelativeLayout) hasViews.findViewById(R.id.release_home_rl_place_name));
        actionbar_tv_title = ((TextView) hasViews.findViewById(R.id.actionbar_tv_title));
        release_home_ed_home_msg = ((EditText) hasViews.findViewById(R.id.release_home_ed_home_msg));
        release_home_ed_place_name = ((EditText) hasViews.findViewById(R.id.release_home_ed_place_name));
        // Clicks are forwarded to the same-named methods of ReleaseHomeActivity; a view that is
        // absent simply gets no listener.
        if (actionbar_ll_back!= null) {
            actionbar_ll_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReleaseHomeActivity_.this.actionbar_ll_back();
                }

            }
            );
        }
        if (release_home_ed_place_name!= null) {
            release_home_ed_place_name.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReleaseHomeActivity_.this.release_home_ed_place_name();
                }

            }
            );
        }
        if (release_home_ed_detial!= null) {
            release_home_ed_detial.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReleaseHomeActivity_.this.release_home_ed_detial();
                }

            }
            );
        }
        if (release_home_ed_rent_type!= null) {
            release_home_ed_rent_type.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReleaseHomeActivity_.this.release_home_ed_rent_type();
                }

            }
            );
        }
        if (actionbar_ll_rightText!= null) {
            actionbar_ll_rightText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReleaseHomeActivity_.this.actionbar_ll_rightText();
                }

            }
            );
        }
        if (release_home_btn_change_pic!= null) {
            release_home_btn_change_pic.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReleaseHomeActivity_.this.release_home_btn_change_pic();
                }

            }
            );
        }
        // Runs last, so initView can rely on every field and click listener set above.
        initView();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReleaseHomeActivity_ .IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when non-null, results are delivered to that
         * fragment instead of its activity.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReleaseHomeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must already be attached, since its activity supplies the context for
            // the intent.
            super(fragment.getActivity(), ReleaseHomeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Three routes: through the fragment so it receives onActivityResult, through
            // ActivityCompat for an Activity context, passing any options set on the builder, or a
            // plain startActivity for other contexts, where requestCode is not used and no result
            // comes back.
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
