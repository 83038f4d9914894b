/*
 * Checks where SplashActivity leads. With nothing stored it starts RegisterActivity and finishes
 * itself; with a stored ApplicationInfo row marked as logged in, it starts MainActivity instead.
 */
package com.wellaren;

import android.content.Intent;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.RegisterActivity;
import com.wellaren.activity.SplashActivity;
import com.wellaren.database.ApplicationInfo;
import com.wellaren.database.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the launcher routes by the stored login. */
public class StartTest extends AppTestCase {

    @Test
    public void withoutLoginTheLauncherOpensTheChooser() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withStoredLoginTheLauncherOpensMain() {
        ApplicationInfo info = new ApplicationInfo(null);
        info.setUserIsLogin(true);
        info.setUserId("7");
        // The row, holding the login flag and user id "7", is written through DBHelper before the
        // splash is built, so the splash finds it when it starts.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).addto_ApplicationInfo_forOne(info);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
