/*
 * Checks the profile screens: the signed-in user's own profile on page 3 of MainActivity's pager,
 * and OtherUserInfo for another user. Each test first seeds the server's store through
 * withPostings, so every profile has one rental, one post and two followed places. It then waits
 * for the screen to show the loaded values before it clicks the cards. Each click is checked
 * through the Intent that nextStarted reads for the next started activity.
 */
package com.wellaren;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalmetec.wellaren.R;
import com.wellaren.activity.HomeInfoContext;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MiFriend_comment_page;
import com.wellaren.activity.OtherUserInfo;
import com.wellaren.activity.SettingActivity;
import com.wellaren.activity.WriteMiFriendContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 24 and 25: the own profile (tab 3) and another user's profile. */
public class MineTest extends AppTestCase {

    /** A user with a rental, a post and two followed places on the stand-in. */
    private JSONObject withPostings(JSONObject user, String sign) throws Exception {
        // Both ids are built from the user's id, "L" + id for the rental and "P" + id for the
        // post, so the tests can tell which card opened which item.
        String id = user.getString("id");
        user.put("sign", sign);
        server.store.listings.add(new JSONObject().put("id", "L" + id).put("user_id", id).put("title", "Sunny room")
                .put("type", "2").put("sale", "900").put("state", "1").put("img", new JSONArray()));
        server.store.posts.add(new JSONObject().put("id", "P" + id).put("user_id", id)
                .put("content", "Looking for a flatmate").put("state", "1"));
        // Two followed place ids give the "2 following" text that the tests wait for.
        server.store.follows.put(id, new HashSet<>(Arrays.asList("1", "2")));
        return user;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first row of the table. In these tests its child 0 is the rental card and child 1
     * the post card.
     */
    private static TableRow cards(View root) {
        return (TableRow) ((TableLayout) root.findViewById(R.id.fragment_my_tableLayout_homeinfo)).getChildAt(0);
    }

    @Test
    public void ownProfileShowsTheUserAndOpensHisPostings() throws Exception {
        JSONObject me = withPostings(signIn("13800000001", "Ann", 116.4, 39.9), "Quiet and tidy");
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // An 8×8 bitmap compressed to JPEG gives saveUpload real image bytes, so the avatar can be
        // decoded. The test later waits until the ImageView holds a drawable.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        me.put("avatar", server.store.saveUpload(picture.toByteArray()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_ll_my).performClick();
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position, so
        // this finds the fragment behind page 3 of main_vp_home.
        View mine = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_vp_home + ":3").getView();
        // The follow text changes only after the profile load answers, so the test waits for it
        // instead of asserting at once.
        waitUntil(() -> text(mine, R.id.fragment_my_tv_follow).equals("2 following"));
        assertEquals("Quiet and tidy", text(mine, R.id.fragment_my_tv_sign));
        assertEquals("Ann", text(mine, R.id.actionbar_tv_title));
        waitUntil(() -> ((ImageView) mine.findViewById(R.id.fragment_my_iv_headpic)).getDrawable() != null);

        // The rental card must start HomeInfoContext with both the listing id and the owner's id
        // as extras.
        cards(mine).getChildAt(0).performClick();
        Intent rental = nextStarted(main);
        assertEquals(HomeInfoContext.class.getName(), rental.getComponent().getClassName());
        assertEquals("L" + me.getString("id"), rental.getStringExtra("homeId"));
        assertEquals(me.getString("id"), rental.getStringExtra("userId"));
        cards(mine).getChildAt(1).performClick();
        Intent post = nextStarted(main);
        assertEquals(MiFriend_comment_page.class.getName(), post.getComponent().getClassName());
        assertEquals("P" + me.getString("id"), post.getStringExtra("message_id"));
        mine.findViewById(R.id.actionbar_ll_rightbtn).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // A post written now shows on the profile without a new start.
        main.findViewById(R.id.actionbar_ll_leftBtn).performClick();
        // The send entry of the popup starts WriteMiFriendContent. The test builds that activity
        // from the started Intent, so it gets the same extras.
        popupView(R.id.popupwindow_send_friend).performClick();
        WriteMiFriendContent write = Robolectric.buildActivity(WriteMiFriendContent.class, nextStarted(main)).setup().get();
        ((EditText) write.findViewById(R.id.write_mifriend_content_ed_content)).setText("Balcony free");
        write.findViewById(R.id.actionbar_ll_rightText).performClick();
        TableLayout table = mine.findViewById(R.id.fragment_my_tableLayout_homeinfo);
        // A second table row shows up only when the new post reaches the open profile, with no
        // restart.
        waitUntil(() -> table.getChildCount() == 2);
        ((TableRow) table.getChildAt(1)).getChildAt(0).performClick();
        // withPostings stored the first post at index 0, so the newly written post is at index 1
        // of the store's posts.
        assertEquals(server.store.posts.get(1).getString("id"), nextStarted(main).getStringExtra("message_id"));
    }

    @Test
    public void anotherUsersProfileShowsThatUser() throws Exception {
        signIn("13800000001", "Ann", 116.4, 39.9);
        JSONObject bob = withPostings(server.store.newUser("13800000002", "secret1", "Bob", "1"), "Cooks a lot");
        ActivityController<OtherUserInfo> controller = Robolectric.buildActivity(OtherUserInfo.class,
                new Intent().putExtra("userID", bob.getString("id"))).setup();
        View page = controller.get().getWindow().getDecorView();
        waitUntil(() -> text(page, R.id.fragment_my_tv_follow).equals("2 following"));
        assertEquals("Bob", text(page, R.id.actionbar_tv_title));
        // On another user's profile the settings button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.actionbar_ll_rightbtn).getVisibility());
        cards(page).getChildAt(0).performClick();
        assertEquals(bob.getString("id"), nextStarted(controller.get()).getStringExtra("userId"));
        // After a pause and resume, the loaded title and sign must still be shown.
        controller.pause().resume();
        assertEquals("Bob", text(page, R.id.actionbar_tv_title));
        assertEquals("Cooks a lot", text(page, R.id.fragment_my_tv_sign));
        page.findViewById(R.id.actionbar_ll_leftBtn).performClick();
        // The left action bar button must finish OtherUserInfo.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void leavingAProfileBeforeItLoads() throws Exception {
        signIn("13800000001", "Ann", 116.4, 39.9);
        JSONObject bob = withPostings(server.store.newUser("13800000002", "secret1", "Bob", "1"), "Cooks a lot");
        // The lock is held from setup through destroy. The request made during setup is therefore
        // answered only after the activity is gone.
        synchronized (server.store) { // the server answers once the user has left
            Robolectric.buildActivity(OtherUserInfo.class, new Intent().putExtra("userID", bob.getString("id")))
                    .setup().pause().stop().destroy();
        }
        long answered = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > answered); // the late answer finds no screen, and is dropped
        // The last call the server recorded carries the other user's id as target_id, which shows
        // the profile request was made. The late answer must then pass without a crash.
        assertEquals(bob.getString("id"), server.calls.get(server.calls.size() - 1).get("target_id"));
    }
}
