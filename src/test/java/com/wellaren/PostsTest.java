/*
 * Drives the flatmate-post screens under Robolectric against the test server from AppTestCase,
 * whose store the tests fill directly and then read back to see what the app sent. Each test signs
 * in, seeds posts and comments with the post and comment helpers, builds the screen under test,
 * and uses waitUntil to let the background answers reach the views before asserting. The feed
 * helpers count and item unwrap the list's HeaderViewListAdapter so that positions start at the
 * first post. The detail page's comment helper steps past the post's own header row. Picture tests
 * hand back a generated JPEG through a registered content stream instead of a real album pick.
 */
package com.wellaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmetec.wellaren.R;
import com.wellaren.activity.ChooseActivity4Friend;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MiFriend_comment_page;
import com.wellaren.activity.ShowBigImage;
import com.wellaren.activity.WriteMiFriendContent;
import com.wellaren.bean.CommentBean;
import com.wellaren.bean.MiFriendListInfo;
import com.wellaren.database.ChooseFriendInfoDB;
import com.wellaren.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 to 16: the flatmate posts (page 1 of tab 0), their detail, writing and filtering them. */
public class PostsTest extends AppTestCase {

    /**
     * Job 12: the feed shows page 1, pull up adds page 2, an empty page ends the list, pull down starts again.
     * A row of a coloured post, reused for a plain one, shows its texts dark again.
     */
    @Test
    public void browsePosts() throws Exception {
        signIn("13800000001", "Me", 116.40, 39.90);
        JSONObject other = server.store.newUser("13800000002", "pw", "Ann", "2");
        // Twelve posts with add_time 1 to 12 fill one page of ten plus two more, and the newest,
        // "post 12", sorts first.
        for (int i = 1; i <= 12; i++) {
            post(other, "1", "post " + i, i);
        }
        // Index 11 of the store is "post 12", the top row of the feed. Its background colour makes
        // that row draw its name in white.
        server.store.posts.get(11).put("bg_color", "46,125,91");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView feed = main.findViewById(R.id.friend_list_listview);
        waitUntil(() -> count(feed) == 10);
        assertEquals("post 12", item(feed, 0).getContent());
        // The wrapped adapter is used so that row positions start at the first post rather than at
        // the pull-to-refresh header.
        ListAdapter rows = ((HeaderViewListAdapter) feed.getRefreshableView().getAdapter()).getWrappedAdapter();
        View row = rows.getView(0, null, feed.getRefreshableView());
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.item_friend_tv_name)).getCurrentTextColor());
        // The white row is passed back as convertView for the plain "post 11". Both of its texts
        // must be set back to the dark colours rather than keep the white.
        row = rows.getView(1, row, feed.getRefreshableView());
        assertEquals(0xFF222222, ((TextView) row.findViewById(R.id.item_friend_tv_name)).getCurrentTextColor());
        assertEquals(0xFF777777, ((TextView) row.findViewById(R.id.item_friend_tv_date)).getCurrentTextColor());
        // Pulling up asks for page 2, which brings the last two posts, so the oldest, "post 1",
        // lands at position 11.
        pullUp(feed);
        waitUntil(() -> count(feed) == 12);
        assertEquals("post 1", item(feed, 11).getContent());
        // The next page is empty. The feed then allows only pull-from-start, toasts, and shows its
        // footer.
        pullUp(feed);
        waitUntil(() -> feed.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals("No more items", ShadowToast.getTextOfLatestToast());
        TextView footer = footer(feed);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // A post added after the end was reached. Pulling down reloads page 1 from scratch: ten
        // rows with the new post first, the footer hidden, and both pull directions back.
        post(other, "1", "post 13", 13);
        pullDown(feed);
        waitUntil(() -> "post 13".equals(item(feed, 0).getContent()));
        assertEquals(10, count(feed));
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals(PullToRefreshBase.Mode.BOTH, feed.getMode());
    }

    /**
     * Job 13: a post opened from the feed: its comments by time and by match, a like (on a post that
     * another user liked already), a comment, the picture.
     */
    @Test
    public void postDetailAndComments() throws Exception {
        // My tags share "music" with Bob's and nothing with Cid's, which is what the match sort
        // and getMatch rely on.
        JSONObject me = signIn("13800000001", "Me", 116.40, 39.90).put("tags", "music,cooking");
        JSONObject ann = server.store.newUser("13800000002", "pw", "Ann", "2");
        // The post has a stored JPEG and already one like, Ann's. My like must therefore make the
        // count 2 and put my id at index 1 of the likes array.
        JSONObject post = post(ann, "1", "Room to share", 1).put("img", server.store.saveUpload(jpeg()))
                .put("likes", new JSONArray().put(ann.getString("id")));
        // Cid's comment is stored before Bob's. Both get add_time 5 from the helper.
        comment(server.store.newUser("13800000003", "pw", "Cid", "1"), post, "first");
        comment(server.store.newUser("13800000004", "pw", "Bob", "1").put("tags", "music,chess"), post, "second");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView feed = main.findViewById(R.id.friend_list_listview);
        waitUntil(() -> count(feed) == 1);
        // Position 1 because position 0 of the refreshable list is the pull-to-refresh header.
        feed.getRefreshableView().performItemClick(null, 1, 0);
        MiFriend_comment_page detail = Robolectric.buildActivity(MiFriend_comment_page.class, nextStarted(main)).setup().get();
        ListView list = detail.findViewById(R.id.mifriend_comment_listview);
        // Three rows: the post as header plus the two comments.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("first", comment(list, 0).getContent());
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Room to share", ((TextView) header.findViewById(R.id.item_friend_tv_context)).getText().toString());
        // The sort icon switches to match order. Bob's comment, sharing a tag with me, moves to
        // the top.
        header.findViewById(R.id.iv_comment_sort).performClick();
        waitUntil(() -> "second".equals(comment(list, 0).getContent()));
        assertEquals("music", comment(list, 0).getMatch());

        // The like button stays enabled, since the only id already in the likes array is Ann's.
        assertTrue(header.findViewById(R.id.item_iv_like).isEnabled());
        header.findViewById(R.id.item_iv_like).performClick();
        waitUntil(() -> "Liked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", ((TextView) header.findViewById(R.id.item_tv_like_num)).getText().toString());
        assertEquals(me.getString("id"), post.getJSONArray("likes").getString(1));

        ((EditText) detail.findViewById(R.id.mifriend_comment_ed_comment)).setText("Still free?");
        // Typed text makes the send button visible. Sending brings the list to four rows and the
        // header's comment count to 3.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mifriend_comment_btn_comment).getVisibility());
        detail.findViewById(R.id.mifriend_comment_btn_comment).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("3", ((TextView) header.findViewById(R.id.item_tv_comment_num)).getText().toString());
        // Index 2 is the third stored comment, after the two seeded ones.
        assertEquals("Still free?", server.store.comments.get(2).getString("content"));

        // The picture is shown because img is set. Tapping it starts the big-image screen with the
        // post's img as "remotepath".
        View picture = header.findViewById(R.id.item_iv_content);
        assertTrue(picture.isShown());
        picture.performClick();
        Intent big = nextStarted(detail);
        assertEquals(post.getString("img"), big.getStringExtra("remotepath"));
        ShowBigImage image = Robolectric.buildActivity(ShowBigImage.class, big).setup().get();
        // The local-load spinner hides once the picture is decoded. After that, tapping the image
        // finishes the screen.
        waitUntil(() -> image.findViewById(R.id.pb_load_local).getVisibility() == View.GONE);
        assertNotNull(((ImageView) image.findViewById(R.id.image)).getDrawable());
        image.findViewById(R.id.image).performClick();
        assertTrue(image.isFinishing());
    }

    /**
     * Job 14: from the main page, an anonymous post with a topic (added after the text, which it keeps; the
     * text then edited in its middle) and a picture; the feed then reloads from page 1 (even after a
     * pull-up) and shows it first under the anonymous name.
     */
    @Test
    public void writePost() throws Exception {
        signIn("13800000001", "Me", 116.40, 39.90);
        JSONObject ann = server.store.newUser("13800000002", "pw", "Ann", "2");
        // Twelve posts, so that a pull-up loads page 2 before writing and the later reload has to
        // cut the feed back to ten.
        for (int i = 1; i <= 12; i++) {
            post(ann, "1", "post " + i, i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView feed = main.findViewById(R.id.friend_list_listview);
        waitUntil(() -> count(feed) == 10);
        pullUp(feed);
        waitUntil(() -> count(feed) == 12);
        // The left action-bar button opens a popup whose send entry starts the write screen.
        main.findViewById(R.id.actionbar_ll_leftBtn).performClick();
        popupView(R.id.popupwindow_send_friend).performClick();
        WriteMiFriendContent write = Robolectric.buildActivity(WriteMiFriendContent.class, nextStarted(main)).setup().get();
        EditText text = write.findViewById(R.id.write_mifriend_content_ed_content);
        text.append("Room the park");

        // The tag dialog wraps "quiet" as "#quiet# " and puts it before the text already typed,
        // keeping that text.
        write.findViewById(R.id.write_mifriend_content_iv_tag).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.item_ed_input)).setText("quiet");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text.getText().toString().equals("#quiet# Room the park"));
        // The cursor is set just after "#quiet# Room " and "near " is inserted one key at a time
        // at the cursor. The result must read "Room near the park", which shows that the tag left
        // the text and cursor handling intact.
        text.setSelection("#quiet# Room ".length());
        for (char key : "near ".toCharArray()) {
            text.getText().insert(text.getSelectionStart(), String.valueOf(key));
        }
        assertEquals("#quiet# Room near the park", text.getText().toString());
        ((CheckBox) write.findViewById(R.id.write_mifriend_content_cb)).performClick();
        // The album entry starts an activity for result, and the test answers it with the Uri from
        // picked().
        write.findViewById(R.id.write_mifriend_content_iv_pic).performClick();
        popupView(R.id.pickpic_tv_album).performClick();
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked()));
        ViewGroup box = write.findViewById(R.id.write_mifriend_content_rl_content);
        // The last child of the content box turns INVISIBLE once the picture's upload has ended.
        waitUntil(() -> box.getChildAt(box.getChildCount() - 1).getVisibility() == View.INVISIBLE);
        write.findViewById(R.id.actionbar_ll_rightText).performClick();
        waitUntil(write::isFinishing);
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());
        // Index 12 is the thirteenth post, after the twelve seeded ones.
        JSONObject posted = server.store.posts.get(12);
        assertEquals("#quiet# Room near the park", posted.getString("content"));
        assertEquals("2", posted.getString("state"));
        assertTrue(posted.getString("img").endsWith(".jpg"));

        // The feed reloads from page 1 even after the pull-up. The new post comes first, the count
        // is back to ten, and the post shows under the anonymous name.
        waitUntil(() -> posted.optString("id").equals(item(feed, 0).getId()));
        assertEquals(10, count(feed));
        assertEquals("Anonymous", item(feed, 0).getUser_name());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.homePage_vp)).getCurrentItem());
    }

    /** Job 14: a picture whose upload fails stops its spinner and says so. */
    @Test
    public void pictureUploadFails() throws Exception {
        signIn("13800000001", "Me", 116.40, 39.90);
        WriteMiFriendContent write = Robolectric.buildActivity(WriteMiFriendContent.class).setup().get();
        // The server address is pointed at an "/offline" path only after the screen is set up, so
        // the upload request is the call that fails.
        Constants.SERVER = server.url() + "/offline";
        write.findViewById(R.id.write_mifriend_content_iv_pic).performClick();
        popupView(R.id.pickpic_tv_album).performClick();
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked()));
        // On the network-error toast the spinner must already be hidden even though nothing was
        // uploaded.
        waitToast(R.string.netWorkError);
        ViewGroup box = write.findViewById(R.id.write_mifriend_content_rl_content);
        assertEquals(View.INVISIBLE, box.getChildAt(box.getChildCount() - 1).getVisibility());
    }

    /** Job 15, own post: an anonymous one opened from outside the feed is made public, then deleted. */
    @Test
    public void ownPostMadePublicAndDeleted() throws Exception {
        JSONObject me = signIn("13800000001", "Me", 116.40, 39.90);
        // My own post with state "2", which shows under the anonymous name.
        JSONObject post = post(me, "2", "Quiet flatmate wanted", 1);
        MiFriend_comment_page detail = open(post);
        ListView list = detail.findViewById(R.id.mifriend_comment_listview);
        // One header view means the post has loaded and been added at the top of the list.
        waitUntil(() -> list.getHeaderViewsCount() == 1);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.item_friend_tv_name);
        assertEquals("Anonymous", name.getText().toString());

        // "Non-anonymous" sets the state to "1" on the server. The name in the same header view
        // changes to mine, and no second header is added.
        menu(detail).findViewById(R.id.item_ll_non_anonymous).performClick();
        waitUntil(() -> "Me".equals(name.getText().toString()));
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("Name shown", ShadowToast.getTextOfLatestToast());
        assertEquals("1", post.getString("state"));
        // The local feed list read by read_MiFriendListDB stays empty after the change.
        assertTrue(db().read_MiFriendListDB().isEmpty());

        View menu = menu(detail);
        // Once the post is public its menu hides that entry. Delete then removes the post from the
        // store and finishes the page.
        assertEquals(View.GONE, menu.findViewById(R.id.item_ll_non_anonymous).getVisibility());
        menu.findViewById(R.id.item_ll_delete).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.posts.isEmpty());
    }

    /**
     * Job 15, another's post: its menu (none before the post has loaded) reports and shields (no delete);
     * the post is shared to WeChat Moments.
     */
    @Test
    public void othersPostReportedShieldedAndShared() throws Exception {
        JSONObject me = signIn("13800000001", "Me", 116.40, 39.90);
        JSONObject post = post(server.store.newUser("13800000002", "pw", "Ann", "2"), "2", "Sunny room", 1);
        MiFriend_comment_page detail;
        // The menu tap therefore lands before the post is known, and it must open no popup window.
        synchronized (server.store) { // the server answers once the button is tapped
            detail = open(post);
            detail.findViewById(R.id.actionbar_ll_rightbtn).performClick();
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        waitUntil(() -> ((ListView) detail.findViewById(R.id.mifriend_comment_listview)).getHeaderViewsCount() == 1);
        View menu = menu(detail);
        // For another user's post the menu has no delete view at all, not merely a hidden one.
        assertNull(menu.findViewById(R.id.item_ll_delete));
        menu.findViewById(R.id.item_ll_report).performClick();
        // Report and shield each reach the server, seen as the "reports" and "shielded_by" fields
        // on the stored post. The menu is opened afresh before shielding.
        waitUntil(() -> post.has("reports"));
        menu(detail).findViewById(R.id.item_ll_shield).performClick();
        waitUntil(() -> post.has("shielded_by"));
        assertEquals(me.getString("id"), post.getJSONArray("shielded_by").getString(0));

        // Sharing sends the post text as the title and a share.php link carrying the post's id.
        detail.findViewById(R.id.mifriend_ll_share2moment).performClick();
        waitUntil(() -> "Shared".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sunny room", ShareSDK.getLastShared().getTitle());
        assertTrue(ShareSDK.getLastShared().getUrl().endsWith("/share.php?op=message&id=" + post.getString("id")));
        post(me, "1", "mine", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView feed = main.findViewById(R.id.friend_list_listview);
        waitUntil(() -> count(feed) == 1);
        assertEquals("mine", item(feed, 0).getContent());
    }

    /** Job 16: the filter screen, started by its intent: women in the same city. */
    @Test
    public void filterPosts() throws Exception {
        // My position equals the default one the post helper gives, so only Cat's post, moved
        // elsewhere, falls outside my city.
        signIn("13800000001", "Me", 116.40, 39.90).put("longitude", 116.40).put("latitude", 39.90);
        JSONObject ann = server.store.newUser("13800000002", "pw", "Ann", "2");
        // Ann's public and anonymous posts, Bob's (sex "1") and Cat's far one. "Women in the same
        // city" must leave only Ann's public post, so the anonymous one drops out too.
        post(ann, "1", "Ann here", 1);
        post(ann, "2", "Ann unnamed", 2);
        post(server.store.newUser("13800000003", "pw", "Bob", "1"), "1", "Bob here", 3);
        post(server.store.newUser("13800000004", "pw", "Cat", "2"), "1", "Cat in Shanghai", 4)
                .put("longitude", 121.47).put("latitude", 31.23);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView feed = main.findViewById(R.id.friend_list_listview);
        waitUntil(() -> count(feed) == 4);
        ChooseActivity4Friend choose = Robolectric.buildActivity(ChooseActivity4Friend.class,
                new Intent(main, ChooseActivity4Friend.class)).setup().get();
        choose.findViewById(R.id.choose_rl_women).performClick();
        // Tapping "unlimited" hides its tick, and the saved choice then has region_select 1.
        choose.findViewById(R.id.choose_rl_region_unlimited).performClick();
        assertEquals(View.INVISIBLE, choose.findViewById(R.id.choose_iv_region_unlimited).getVisibility());
        choose.findViewById(R.id.actionbar_ll_rightText).performClick();
        waitUntil(choose::isFinishing);
        waitUntil(() -> count(feed) == 1);
        assertEquals("Ann here", item(feed, 0).getContent());
        // The filter is saved locally with has_search set, sex_type 2 and region_select 1.
        ChooseFriendInfoDB saved = db().read_chooseFriendInfo();
        assertTrue(saved.getHas_search());
        assertEquals(2, (int) saved.getSex_type());
        assertEquals(1, (int) saved.getRegion_select());
    }

    /** A post needs text: with none the button does nothing; blank text is refused by the server. */
    @Test
    public void postNeedsText() throws Exception {
        signIn("13800000001", "Me", 116.40, 39.90);
        WriteMiFriendContent write = Robolectric.buildActivity(WriteMiFriendContent.class).setup().get();
        // With empty text the tap opens no dialog at all.
        write.findViewById(R.id.actionbar_ll_rightText).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        ((EditText) write.findViewById(R.id.write_mifriend_content_ed_content)).setText("   ");
        write.findViewById(R.id.actionbar_ll_rightText).performClick();
        // With blank text a dialog is shown and closed once the server refuses. The screen stays
        // open and nothing is stored.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(write.isFinishing());
        assertTrue(server.store.posts.isEmpty());
    }

    /**
     * Stores the post object itself and returns it, so later puts on it change what the server
     * serves. Every post gets the same position and city, and an empty img, which means no
     * picture.
     */
    private JSONObject post(JSONObject writer, String state, String content, long time) throws Exception {
        JSONObject post = new JSONObject().put("id", server.store.newId()).put("user_id", writer.getString("id"))
                .put("state", state).put("content", content).put("img", "").put("add_time", time)
                .put("longitude", 116.40).put("latitude", 39.90).put("city", "Beijing");
        server.store.posts.add(post);
        return post;
    }

    /**
     * Ties the comment to the post through "message_id". Every comment gets add_time 5.
     */
    private void comment(JSONObject writer, JSONObject post, String content) throws Exception {
        server.store.comments.add(new JSONObject().put("id", server.store.newId()).put("message_id", post.getString("id"))
                .put("user_id", writer.getString("id")).put("content", content).put("add_time", 5));
    }

    /** The detail page of a post opened by its id, as the profile's list opens it (not from the feed's cache). */
    private static MiFriend_comment_page open(JSONObject post) throws Exception {
        // Only "message_id" is passed, so the page must fetch the post by itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiFriend_comment_page.class)
                .putExtra("message_id", post.getString("id"));
        return Robolectric.buildActivity(MiFriend_comment_page.class, intent).setup().get();
    }

    /** Opens the action bar's menu of the detail page and gives its content. */
    private static View menu(MiFriend_comment_page detail) {
        detail.findViewById(R.id.actionbar_ll_rightbtn).performClick();
        // Fails when the tap opened no popup, since there is then no latest popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static CommentBean comment(ListView list, int index) {
        // index + 1 skips the post's header at adapter position 0.
        return (CommentBean) list.getAdapter().getItem(index + 1);
    }

    /**
     * A picture as the album hands it back: a small JPEG written here. Its Uri is a plain path with
     * its content registered, since Robolectric's legacy graphics cannot decode content:/file: Uris
     * through ImageDecoder (ImageView.setImageURI).
     */
    private static Uri picked() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        Files.write(picture.toPath(), jpeg());
        // The Uri is the file's absolute path, and the resolver is given a fresh stream of the
        // same bytes for it.
        Uri uri = Uri.parse(picture.getAbsolutePath());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(jpeg()));
        return uri;
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes an 8×8 black RGB image as JPEG with ImageIO, giving new bytes on each call.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static int count(PullToRefreshListView feed) {
        ListView list = feed.getRefreshableView();
        // Counts only the wrapped rows, leaving out header and footer views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The "no more" text in the list's footer rows. */
    private static TextView footer(PullToRefreshListView feed) {
        ListView list = feed.getRefreshableView();
        // Walks back from the last position until a row holds the footer text. It has no lower
        // bound, so it relies on a footer row being present.
        for (int i = list.getAdapter().getCount() - 1; ; i--) {
            TextView footer = list.getAdapter().getView(i, null, list).findViewById(R.id.listview_tv_footer);
            if (footer != null) {
                return footer;
            }
        }
    }

    private static MiFriendListInfo item(PullToRefreshListView feed, int index) {
        return (MiFriendListInfo) ((HeaderViewListAdapter) feed.getRefreshableView().getAdapter()).getWrappedAdapter().getItem(index);
    }
}
