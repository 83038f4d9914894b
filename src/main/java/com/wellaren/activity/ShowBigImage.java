/*
 * Shows one remote picture full screen with a progress bar until it loads. A tap on the picture
 * closes the screen.
 */
package com.wellaren.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalmetec.wellaren.R;

/**
 * Shows the picture at the URL of extra "remotepath" full screen; a tap closes it.
 */
public class ShowBigImage extends BaseActivity {
    private ImageView image;
    private ProgressBar pb_load_local;

    @Override
    void initView() {
        String remotepath = getIntent().getStringExtra("remotepath");
        // Without a path the screen closes before any view is looked up.
        if (TextUtils.isEmpty(remotepath)) {
            finish();
            return;
        }
        image = (ImageView) findViewById(R.id.image);
        pb_load_local = (ProgressBar) findViewById(R.id.pb_load_local);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The progress bar is hidden whether the load succeeds or fails.
        imageLoader.displayImage(remotepath, image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                pb_load_local.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                pb_load_local.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_show_big_image;
    }

    @Override
    boolean hasEventBus() {
        return false;
    }
}
