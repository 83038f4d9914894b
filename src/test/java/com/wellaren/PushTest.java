/*
 * Checks that the main screen binds to the push service and that the ids it gets reach the server,
 * and that a tapped-notification broadcast opens the screen chosen by the "type" in its custom
 * content. The open helper sends the broadcast, runs the main looper so the receiver acts, and
 * checks the started intent's target and "isPush" flag before building that screen. called
 * searches the server's recorded requests to confirm what a screen asked for, and listing seeds
 * rentals straight into the store.
 */
package com.wellaren;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmetec.wellaren.R;
import com.wellaren.activity.HomeInfoContext;
import com.wellaren.activity.HomeInfoList4Search;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.OtherUserInfo;
import com.wellaren.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 33: push binding and the screens a tapped notification opens. */
public class PushTest extends AppTestCase {

    @Test
    public void mainBindsPushAndTheIdsReachTheServer() throws Exception {
        JSONObject user = signIn("13800000001", "Li", 116.40, 39.90);
        Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // The binding answer arrives later, so the test waits for the stored user id. Both stored
        // ids must then equal what the server saved on the user.
        waitUntil(() -> SharedPreferencesUtils.getString(app, "sp_user_id") != null);
        assertEquals(SharedPreferencesUtils.getString(app, "sp_channel_id"), user.getString("channel_id"));
        assertEquals(SharedPreferencesUtils.getString(app, "sp_user_id"), user.getString("push_user_id"));
    }

    @Test
    public void aTappedNotificationOpensTheScreenOfItsType() throws Exception {
        signIn("13800000001", "Li", 116.40, 39.90);
        JSONObject owner = server.store.newUser("13800000002", "secret1", "Wang", "2");
        // One listing close to the point used by type 3 and one far off, so the search list must
        // show only the near one.
        String near = listing(owner, "Room by the park", 116.401, 39.901);
        listing(owner, "Flat out of town", 117.0, 40.5);

        // Type "0", no type and the unknown "9" all open the main screen.
        open(MainActivity.class, "{\"type\":\"0\"}");
        // No type, or one it does not know: the main page too.
        open(MainActivity.class, "{}");
        open(MainActivity.class, "{\"type\":\"9\"}");

        // Type "1" opens the rental detail, which must request fang.php "index" with that fang_id.
        Activity detail = open(HomeInfoContext.class, "{\"type\":\"1\",\"fang_id\":\"" + near + "\"}");
        waitUntil(() -> called("fang.php", "index", "fang_id", near));
        TextView content = detail.findViewById(R.id.homeinfo_context_tv_rent_info);
        waitUntil(() -> content.getText().toString().equals("two rooms")); // the detail's answer is in
        // Once the detail has loaded, the chat button starts a screen with the owner's id as
        // "userId".
        detail.findViewById(R.id.homeinfoContext_iv_chart).performClick(); // chat with the owner
        assertEquals(owner.getString("id"), shadowOf(detail).getNextStartedActivity().getStringExtra("userId"));

        // Type "2" opens another user's profile, which requests user.php "index" with that user as
        // target_id.
        open(OtherUserInfo.class, "{\"type\":\"2\",\"user_id\":\"" + owner.getString("id") + "\"}");
        waitUntil(() -> called("user.php", "index", "target_id", owner.optString("id")));

        // Type "3" carries a title and a point. The title goes to the action bar and the list
        // shows the rentals near the point.
        Activity list = open(HomeInfoList4Search.class, "{\"type\":\"3\",\"title\":\"Park village\",\"longitude\":\"116.4\",\"latitude\":\"39.9\"}");
        assertEquals("Park village", ((TextView) list.findViewById(R.id.actionbar_tv_title)).getText().toString());
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        ListAdapter rentals = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
        waitUntil(() -> rentals.getCount() > 0);
        assertEquals(1, rentals.getCount());
        assertEquals("Room by the park", ((TextView) rentals.getView(0, null, view).findViewById(R.id.home_list_item_tv_title)).getText().toString());
    }

    /** Sends the push service's broadcast of a tapped notification and opens the screen it starts, which must be the given one. */
    private static <T extends Activity> T open(Class<T> screen, String customContent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushConstants.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
                .putExtra(PushConstants.EXTRA_TITLE, "Wellaren").putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, customContent));
        // Idling the main looper runs the receiver before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isPush", false));
        // visible() attaches the window before the screen is returned.
        return Robolectric.buildActivity(screen, started).setup().visible().get();
    }

    private boolean called(String php, String op, String key, String value) {
        // A call matches only when its php, op and the given key's value all agree. value.equals
        // gives false where the key is absent.
        return server.calls.stream().anyMatch(c -> php.equals(c.get("php")) && op.equals(c.get("op")) && value.equals(c.get(key)));
    }

    private String listing(JSONObject owner, String title, double longitude, double latitude) throws Exception {
        String id = server.store.newId();
        // Each listing gets state "1", content "two rooms" (the text the detail test waits for)
        // and no pictures.
        server.store.listings.add(new JSONObject().put("id", id).put("user_id", owner.getString("id")).put("title", title)
                .put("description", "").put("content", "two rooms").put("type", "1").put("sale", "1500").put("img", new JSONArray())
                .put("longitude", longitude).put("latitude", latitude).put("state", "1"));
        return id;
    }
}
