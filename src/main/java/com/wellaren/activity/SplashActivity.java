/*
 * Splash screen that fades its layout in, preloads chat groups and conversations when a chat
 * session exists, and after at least 1.5 seconds opens MainActivity or RegisterActivity. The
 * loading, waiting and navigation run on a plain background thread, which also finishes the
 * splash. Only a stored ApplicationInfo whose user-login flag is TRUE leads to MainActivity; a
 * missing record or a null or false flag goes to registration.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.wellaren.database.ApplicationInfo;
import com.jalmetec.wellaren.R;

public class SplashActivity extends BaseActivity {
    private ApplicationInfo applicationInfo;
    /**
     * Minimum time on screen in milliseconds; time spent loading counts toward it.
     */
    private static final int sleepTime = 1500;
    private LinearLayout splash_ll;

    @Override
    void initView() {
        splash_ll= (LinearLayout) findViewById(R.id.splash_ll);
        updateview();
    }
    private void updateview() {
        // Fades from 30% to full opacity over 500 ms.
        AlphaAnimation alphaAnimation=new AlphaAnimation(0.3f,1.0f);
        alphaAnimation.setDuration(500);
        splash_ll.startAnimation(alphaAnimation);
        // Read on the UI thread before the worker starts; the worker only reads it.
        applicationInfo = dbHelper.read_ApplicationInfo_From_LastNote();
        new Thread(new Runnable() {

            public void run() {
                long start = System.currentTimeMillis();
                if (EMChat.getInstance().isLoggedIn()) {
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                }
                long costTime = System.currentTimeMillis() - start;
                // Sleeps only the remainder: if loading took 400 ms it sleeps 1100 ms, and if it
                // took 1500 ms or more it does not sleep.
                if (sleepTime - costTime > 0) {
                    try {
                        Thread.sleep(sleepTime - costTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (applicationInfo != null) {
                    if (applicationInfo.getUserIsLogin() != null) {
                        if (applicationInfo.getUserIsLogin()) {
                            Intent intent=new Intent(SplashActivity.this,MainActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent=new Intent(SplashActivity.this,RegisterActivity.class);
                            startActivity(intent);
                        }
                    } else{
                        Intent intent=new Intent(SplashActivity.this,RegisterActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Intent intent=new Intent(SplashActivity.this,RegisterActivity.class);
                    startActivity(intent);
                }
                // Called from the worker thread after the next activity has been started, so the
                // splash is not left on the back stack.
                finish();
            }
        }).start();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    boolean hasEventBus() {
        return false;
    }
}
