/*
 * Gives every app test a fresh server and fresh singletons, plus helpers that drive the
 * Robolectric main looper. Before each test, startServer starts the server, points
 * Constants.SERVER at it, nulls the static instances of DBHelper and EventBus, and registers
 * MediaStoreProvider. After each test, stopServer checks every call the server recorded. The
 * helpers wait through waitUntil, which idles the main looper so answers posted to the main thread
 * get handled; nextStarted, follow and waitToast build on it.
 */
package com.wellaren;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.wellaren.database.ApplicationInfo;
import com.wellaren.database.DBHelper;
import com.wellaren.database.UserInfo;
import com.wellaren.utils.Constants;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in server per test, the app pointed at it, and the
 * process-wide singletons (database helper, event bus) started anew as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer().start(0);
        // Set before any activity is built, so each request the app makes goes to this test's
        // server.
        Constants.SERVER = server.url();
        // The fields are nulled by name through reflection, so they must keep these names;
        // DBHelper and EventBus then hold no instance left over from an earlier test.
        clearStatic(com.wellaren.database.DBHelper.class, "instance");
        clearStatic(com.wellaren.database.DBHelper.class, "mContext");
        clearStatic(de.greenrobot.event.EventBus.class, "defaultInstance");
        // Registers MediaStoreProvider under the media store's authority, so the app's inserts and
        // queries on MediaStore URIs reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopServer() {
        server.stop();
        // Every call except those to chat.php must have had no query string; a call that fails the
        // check is printed whole in the message.
        for (java.util.Map<String, String> call : server.calls) {
            if (!"chat.php".equals(call.get("php"))) {
                assertNull("the app's calls carry ids, tokens and passwords in a POST body: " + call, call.get("query"));
            }
        }
    }

    protected static DBHelper db() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * An account on the stand-in server, stored on the phone as a login stores it, with the
     * phone confirmed (member type 2) and the device at the given place.
     */
    protected JSONObject signIn(String phone, String name, double longitude, double latitude) throws Exception {
        // Every account gets the same fixed password. member_type 2 is set on the server's copy as
        // well as in the local UserInfo.
        JSONObject user = server.store.newUser(phone, "secret1", name, "1").put("member_type", "2");
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(user.getString("id"));
        userInfo.setToken(user.getString("token"));
        userInfo.setName(name);
        userInfo.setAvatar("");
        userInfo.setSex(1);
        userInfo.setMember_type("2");
        db().addto_UserInfoTable_forOne(userInfo);
        ApplicationInfo applicationInfo = new ApplicationInfo(null);
        applicationInfo.setUserIsLogin(true);
        applicationInfo.setUserId(user.getString("id"));
        applicationInfo.setLongitude(longitude);
        applicationInfo.setLatitude(latitude);
        db().addto_ApplicationInfo_forOne(applicationInfo);
        return user;
    }

    /**
     * Sets a static field to null. It throws NoSuchFieldException if the name is not declared on
     * that exact class.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, as the phone would while answers come in. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is 10 seconds of wall time. The condition is checked before each idle, so a
        // condition that already holds returns at once without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs what is queued on the main looper now; the 20 ms sleep then gives
            // background threads time to post their answers.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next screen that the activity starts, checks it is the given one and opens it. */
    protected static <T extends Activity> T follow(Activity activity, Class<T> screen) {
        Intent next = nextStarted(activity);
        // The started intent must name a component. One for another class fails this assertion.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup drives the new screen through create, start and resume with the started intent.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Waits until the latest toast shows the given text. */
    protected static void waitToast(int resId) {
        String text = RuntimeEnvironment.getApplication().getString(resId);
        // Only the latest toast is compared, so a matching toast followed by another one never
        // satisfies this.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The statuses of the location events the app posts from now on (1: located, 0: no location). */
    public static class LocationEvents {
        public final java.util.List<Integer> statuses = new java.util.ArrayList<>();

        public LocationEvents() {
            // Must be built before the event is posted, since events posted before registration
            // are not recorded.
            de.greenrobot.event.EventBus.getDefault().register(this);
        }

        /**
         * Called on the main thread, so statuses fill only while waitUntil idles the looper.
         */
        public void onEventMainThread(com.wellaren.eventbusBean.EventBus_LocationInfo event) {
            statuses.add(event.getStatus());
        }
    }

    /** A view of the popup shown last. */
    protected static View popupView(int id) {
        // Looks the id up only in the content view of the latest popup; this throws if no popup
        // has been shown yet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** A pull up (more) on a list, as its listener gets it once the finger is released. */
    protected static void pullUp(PullToRefreshListView list) throws Exception {
        refreshListener(list).onPullUpToRefresh(list);
    }

    /** A pull down (refresh) on a list, as its listener gets it once the finger is released. */
    protected static void pullDown(PullToRefreshListView list) throws Exception {
        refreshListener(list).onPullDownToRefresh(list);
    }

    @SuppressWarnings("unchecked")
    private static PullToRefreshBase.OnRefreshListener2<ListView> refreshListener(PullToRefreshListView list) throws Exception {
        // Reads the library's private listener field by name. The list must have an
        // OnRefreshListener2 set; otherwise the field is null and pullUp and pullDown throw.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
    }

    /** Waits for the next screen that the activity starts. */
    protected static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda keep the intent it found, because lambdas capture
        // only effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // once.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The phone's media store, as far as the app uses it: keep a picture, tell its file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The list index is the row id: the first insert makes media0.jpg with id 0, and the
         * second makes media1.jpg with id 1.
         */
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File file = new File(getContext().getCacheDir(), "media" + files.size() + ".jpg");
            files.add(file);
            Uri item = ContentUris.withAppendedId(uri, files.size() - 1);
            // An output stream opened on the new URI writes into the cache file, so a later query
            // returns the path of the saved picture.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            return item;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Returns one row holding only the DATA column, whatever the projection asks for. An
            // id past the last insert throws IndexOutOfBoundsException.
            cursor.addRow(new Object[]{files.get((int) ContentUris.parseId(uri)).getPath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates are accepted and ignored, and report one row changed; deletes report none.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
