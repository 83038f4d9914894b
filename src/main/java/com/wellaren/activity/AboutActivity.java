/*
 * Shows the app's version name in the action bar screen. It also listens for EventBus notices so
 * that it closes on logout and opens MainActivity on CONFICT.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.widget.TextView;

import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.utils.AppUtils;
import com.jalmetec.wellaren.R;

public class AboutActivity extends BaseActionBarActivity {
    private TextView mTv_version;

    @Override
    void initView() {
        // The base class must bind the action bar first, because setActionBar_Title below uses the
        // views it looks up.
        super.initView();
        bindViews();
        setActionBar_Title(R.string.string_about_actionbarTitle);
    }

    private void bindViews() {
        mTv_version = (TextView) findViewById(R.id.tv_version);
        // Inserts the version name into the format string resource, which is expected to contain
        // one string placeholder.
        String version = String.format(getResources().getString(R.string.string_about_Version),
                AppUtils.getVerName(this));

        mTv_version.setText(version);
    }

    /**
     * Called by EventBus on the main thread. It is active only because hasEventBus returns true,
     * which makes BaseActivity register this instance.
     */
    public void onEventMainThread(EventBusNotice eventBusNotice) {
        if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT) {
            finish();
        }
        else if (eventBusNotice.getNoticeCode() == EventBusNotice.CONFICT) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    boolean hasEventBus() {
        return true;
    }

}
