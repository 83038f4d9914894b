/*
 * Shows the About screen under the shared action bar, titled "关于" with the right button hidden.
 * Back closes it, and the advise row opens NoteActivity_ with a type extra of 3. An EventBus
 * "logout" notice closes it, while "confict" brings up MainActivity_.
 */
package com.example.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bean.EventBusNotice;
import com.jalmetec.wellaren.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
@NoTitle
public class AboutActivity extends BaseActivity {

    @ViewById
    ImageView actionbar_iv_back, actionbar_iv_rightBtn;
    @ViewById
    TextView actionbar_tv_title;

    @AfterViews
    public void initView() {
        actionbar_tv_title.setText("关于");
        actionbar_iv_rightBtn.setVisibility(View.GONE);
    }

    @Click
    public void actionbar_ll_back() {
        // Only closes this screen, and no result is passed back to the caller.
        finish();
    }

    @Click
    public void activity_about_rl_update() {
    }

    @Click
    public void activity_about_rl_advise() {
        Intent intent = new Intent(this, NoteActivity_.class);
        intent.putExtra("type", 3);
        startActivity(intent);
    }

    /**
     * Handles EventBus notices: on "confict" this screen stays open beneath MainActivity_, since
     * only "logout" calls finish.
     */
    public void onEventMainThread(EventBusNotice notice) {
        if (notice.getNoticeType().equals("logout")) {
            finish();
        } else if (notice.getNoticeType().equals("confict")) {
            Intent intent = new Intent(this, MainActivity_.class);// 回到主界面
            startActivity(intent);
        }
    }

}
