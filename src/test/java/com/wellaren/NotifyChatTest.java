/*
 * Tests tab 2 of MainActivity. It has a follow page of new or edited rentals near followed places
 * and a chat page of conversations, along with their badges, the tab tip and ChatActivity.
 * setUpPlace seeds the store with the signed-in user, a second user, one followed place and
 * rentals with rising add times. send posts chat messages to the server's relay as another phone
 * would, and openConversations uses both to leave three unread messages in two conversations. The
 * fields are filled by these helpers and read afterwards, so setUpPlace must run before any test
 * reads me, bob or main.
 */
package com.wellaren;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmetec.wellaren.R;
import com.easemob.chat.EMChat;
import com.wellaren.activity.AboutActivity;
import com.wellaren.activity.ChatActivity;
import com.wellaren.activity.HomeInfoContext;
import com.wellaren.activity.MainActivity;
import com.wellaren.database.User_Id_Nick_Headimg;
import com.wellaren.utils.Constants;
import com.wellaren.utils.GetTimeUtil;
import com.wellaren.widget.BadgeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20 to 23: tab 2 of MainActivity, the followed places' news and the chat. */
public class NotifyChatTest extends AppTestCase {

    /**
     * Set by setUpPlace, openConversations and the tests; cat stays null unless openConversations
     * ran.
     */
    private JSONObject me, bob, cat;
    private MainActivity main;

    private void setUpPlace(int rentals) throws Exception {
        me = signIn("13800000001", "Ann", 116.40, 39.90);
        bob = server.store.newUser("13800000002", "secret1", "Bob", "1");
        server.store.places.add(new JSONObject().put("id", "p1").put("name", "Garden").put("type", "1")
                .put("longitude", 116.40).put("latitude", 39.90));
        // The signed-in user follows only p1, which sits at the sign-in point.
        server.store.follows.put(me.getString("id"), new HashSet<>(List.of("p1")));
        // This far rental is stored first, at listings index 0. The list counts in the tests show
        // it never appears among the news.
        addRental("Far away", 118.0, 1_700_000_000L);
        for (int i = 0; i < rentals; i++) {
            // Room i lies i × 0.001 degrees east and is i × 60 seconds newer. With 12 rooms, Room
            // 11 is the newest and Room i sits at listings index i + 1.
            addRental("Room " + i, 116.40 + i * 0.001, 1_700_000_000L + i * 60);
        }
    }

    private void addRental(String title, double longitude, long addTime) throws Exception {
        server.store.listings.add(new JSONObject().put("id", server.store.newId()).put("user_id", bob.getString("id"))
                .put("title", title).put("state", "1").put("longitude", longitude).put("latitude", 39.90)
                .put("img", new JSONArray()).put("add_time", addTime));
    }

    private static boolean tip(MainActivity main) {
        // Index 2 of the compound drawables is the right-hand one. The tip counts as on when a
        // drawable is set there.
        return ((TextView) main.findViewById(R.id.main_tv_notify)).getCompoundDrawables()[2] != null;
    }

    /** The BadgeView set on a view: beside it in its parent. */
    private static TextView badgeOf(View target) {
        // The BadgeView is looked for among the target's siblings; null is returned if there is
        // none.
        ViewGroup parent = (ViewGroup) target.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof BadgeView) {
                return (TextView) parent.getChildAt(i);
            }
        }
        return null;
    }

    private static String shown(TextView badge) {
        // A hidden badge reads as "", so a badge that was cleared but kept its text still compares
        // as empty.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The texts of a list's row as the adapter makes it. */
    private static String row(ListView list, int position, int id) {
        // The row is built through the adapter with no view to reuse, so rows off screen can be
        // read too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void followedPlacesNewsPagesShowsBadgeAndOpensARental() throws Exception {
        setUpPlace(12);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView follow = (PullToRefreshListView) main.findViewById(R.id.fragment_follow_lv);
        ListView list = follow.getRefreshableView();
        // Page 1: the ten newest, newest first; the unseen news shows on the follow tab and tab 2.
        waitUntil(() -> tip(main));
        TextView badge = badgeOf(main.findViewById(R.id.fragment_notify_tv_follow));
        // Ten new rentals on page 1 give a badge of 10.
        assertEquals("10", shown(badge));
        // Position 0 is a leading row, so the first rental is at 1. In these tests the adapter
        // count is the rentals plus 3 such rows.
        assertEquals("Room 11", row(list, 1, R.id.item_follow_msg));
        assertEquals("Bob", row(list, 1, R.id.item_follow_name));
        // Opening the follow page takes the badges off and reloads the news.
        addRental("Room 12", 116.40, 1_700_001_000L);
        main.findViewById(R.id.main_ll_remind).performClick();
        main.findViewById(R.id.fragment_notify_rl_follow).performClick();
        assertEquals("", shown(badge));
        assertFalse(tip(main));
        waitUntil(() -> row(list, 1, R.id.item_follow_msg).equals("Room 12"));
        // Pull up: page 2 is appended; then an empty page ends the list.
        pullUp(follow);
        // Page 2 adds the three older rooms, giving 13 rentals plus 3 rows. Room 0, the oldest, is
        // last at position 13.
        waitUntil(() -> list.getAdapter().getCount() == 13 + 3);
        assertEquals("Room 0", row(list, 13, R.id.item_follow_msg));
        pullUp(follow);
        // An empty page leaves only pull from start, so pulling up is off once the end is reached.
        waitUntil(() -> follow.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        View footer = null;
        // Walks back from the last adapter position until a row holds the footer text view; the
        // loop stops only when one is found.
        for (int i = list.getAdapter().getCount() - 1; footer == null; i--) {
            footer = list.getAdapter().getView(i, null, list).findViewById(R.id.listview_tv_footer);
        }
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Pull down: page 1 again, and pulling up pages on from page 2.
        pullDown(follow);
        // A pull down replaces the list with page 1 (10 + 3) and restores mode BOTH, so paging
        // starts from page 2 again.
        waitUntil(() -> list.getAdapter().getCount() == 10 + 3);
        assertEquals(PullToRefreshBase.Mode.BOTH, follow.getMode());
        pullUp(follow);
        waitUntil(() -> list.getAdapter().getCount() == 13 + 3);
        // A row opens its rental.
        list.performItemClick(null, 2, 2);
        Intent next = nextStarted(main);
        assertEquals(HomeInfoContext.class.getName(), next.getComponent().getClassName());
        assertEquals(server.store.listings.get(12).getString("id"), next.getStringExtra("homeId"));
        assertEquals(bob.getString("id"), next.getStringExtra("userId"));
    }

    @Test
    public void aFailedLoadOfTheNewsEndsTheRefreshAndKeepsThePage() throws Exception {
        setUpPlace(12);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView follow = (PullToRefreshListView) main.findViewById(R.id.fragment_follow_lv);
        ListView list = follow.getRefreshableView();
        waitUntil(() -> list.getAdapter().getCount() == 10 + 3);
        // The server fails (404): a pull down, then a pull up, each ends its spinner.
        Constants.SERVER = server.url() + "/down";
        follow.setRefreshing(false);
        pullDown(follow);
        waitUntil(() -> !follow.isRefreshing());
        follow.setRefreshing(false);
        pullUp(follow);
        waitUntil(() -> !follow.isRefreshing());
        // The server is back: the next pull up brings page 2.
        Constants.SERVER = server.url();
        pullUp(follow);
        // Page 1 was kept, and the two older rooms follow: 10 + 2 = 12 rentals plus 3 rows.
        waitUntil(() -> list.getAdapter().getCount() == 12 + 3);
    }

    /** A message from another user's phone, posted to the relay as that phone's chat client does. */
    private void send(JSONObject from, JSONObject to, String text, long time) throws Exception {
        // Posts a form body with op=send, the URL-encoded text and a time in milliseconds. A relay
        // answer other than code 1 fails the test here.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/chat.php").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("op=send&from=" + from.getString("id") + "&to=" + to.getString("id")
                + "&text=" + URLEncoder.encode(text, "UTF-8") + "&time=" + time).getBytes("UTF-8"));
        assertEquals(1, new JSONObject(new String(http.getInputStream().readAllBytes(), "UTF-8")).getInt("code"));
    }

    /** Bob's message, then two newer ones from Cat, wait for Ann; Ann's main screen is open. */
    private ListView openConversations() throws Exception {
        setUpPlace(0);
        cat = server.store.newUser("13800000003", "secret1", "Cat", "1");
        // The times rise, so Cat's second message is the latest of the three.
        send(bob, me, "Hello from Bob", 1_700_000_000_000L);
        send(cat, me, "First", 1_700_000_100_000L);
        send(cat, me, "Is it free?", 1_700_000_200_000L);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.fragment_chart_lv);
        // Cat's row comes first because her last message is newer. Waiting for Bob in row 1 makes
        // sure both conversations are drawn.
        waitUntil(() -> list.getChildCount() == 2 && text(list.getChildAt(1), R.id.item_follow_name).equals("Bob"));
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void conversationsListLastMessageTimeAndUnreadAndOpenAChat() throws Exception {
        ListView list = openConversations();
        View first = list.getChildAt(0);
        assertEquals("Cat", text(first, R.id.item_follow_name));
        assertEquals("Is it free?", text(first, R.id.item_follow_msg));
        // GetTimeUtil gets the time in seconds: 1_700_000_200_000 ms / 1000.
        assertEquals(GetTimeUtil.getTime(1_700_000_200L), text(first, R.id.item_follow_time));
        // Cat has two unread messages and Bob one, three in all, so the tip is on.
        assertEquals("2", shown(badgeOf(first.findViewById(R.id.item_rl_userIcon))));
        assertEquals("Hello from Bob", text(list.getChildAt(1), R.id.item_follow_msg));
        assertEquals("1", shown(badgeOf(list.getChildAt(1).findViewById(R.id.item_rl_userIcon))));
        assertTrue(tip(main));
        list.performItemClick(first, 0, 0);
        Intent next = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cat.getString("id"), next.getStringExtra("userId"));
        // Opening a chat clears that row's badge at once.
        assertEquals("", shown(badgeOf(first.findViewById(R.id.item_rl_userIcon))));
    }

    @Test
    public void tabTipStaysUntilEveryConversationIsRead() throws Exception {
        ListView list = openConversations();
        // The rows are drawn again, as when the list scrolls: the unread total stays 3.
        list.getAdapter().getView(0, list.getChildAt(0), list);
        list.getAdapter().getView(1, list.getChildAt(1), list);
        // After Cat's 2 of the 3 are read, Bob's 1 keeps the tip on. Reading Bob's clears it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(tip(main));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(tip(main));
    }

    @Test
    public void aLateUserLookupFillsOnlyTheRowOfItsUser() throws Exception {
        ListView list = openConversations();
        // Cat is no longer known on the phone, Bob is.
        db().delete_User_Id_Nick_Headimg();
        db().addto_User_Id_Name_Headimg(new User_Id_Nick_Headimg(null, bob.getString("id"), "Bob", ""));
        View row = list.getAdapter().getView(0, null, list); // Cat's row asks the server for her name
        // The same row view is reused for Bob before the lookup answers.
        list.getAdapter().getView(1, row, list); // scrolled: the same row now shows Bob
        // Cat's stored record shows that the late answer arrived. The reused row must still show
        // Bob, not Cat.
        waitUntil(() -> db().read_User_Id_Nick_Headimg(cat.optString("id")) != null);
        assertEquals("Bob", text(row, R.id.item_follow_name));
    }

    @Test
    public void notifyTabWorksAfterItsViewIsMadeAgain() throws Exception {
        openConversations();
        // Tab 2's view is let go and made again, as a pager does with a page out of its reach.
        FragmentManager manager = main.getSupportFragmentManager();
        Fragment notify = manager.findFragmentByTag("android:switcher:" + R.id.main_vp_home + ":2");
        // Detach and attach, each run at once by executePendingTransactions, destroy and rebuild
        // the fragment's view.
        manager.beginTransaction().detach(notify).commit();
        manager.executePendingTransactions();
        manager.beginTransaction().attach(notify).commit();
        manager.executePendingTransactions();
        // The rebuilt view must set up its inner pager with both pages again.
        assertEquals(2, ((ViewPager) notify.getView().findViewById(R.id.activity_notify_vp)).getAdapter().getCount());
        ListView list = (ListView) notify.getView().findViewById(R.id.fragment_chart_lv);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Cat", text(list.getChildAt(0), R.id.item_follow_name));
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Reading both conversations in the rebuilt view must clear the tip, so the unread counts
        // follow the new list.
        assertFalse(tip(main));
    }

    @Test
    public void followBadgeShowsOnlyWhenTheNewsChanged() throws Exception {
        setUpPlace(2);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // On the first start, both rentals are new and show the tip.
        waitUntil(() -> tip(first.get()));
        first.pause().stop().destroy();
        // The same news again: no badge.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = ((PullToRefreshListView) second.get().findViewById(R.id.fragment_follow_lv)).getRefreshableView();
        // Two rentals plus 3 rows confirm the load finished before the tip and badge are checked.
        waitUntil(() -> list.getAdapter().getCount() == 2 + 3);
        assertFalse(tip(second.get()));
        assertEquals("", shown(badgeOf(second.get().findViewById(R.id.fragment_notify_tv_follow))));
        second.pause().stop().destroy();
        // An older rental changed: it is news again, at the top.
        server.store.listings.get(1).put("edit_time", 1_800_000_000L);
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> tip(third));
        ListView news = ((PullToRefreshListView) third.findViewById(R.id.fragment_follow_lv)).getRefreshableView();
        // Row 1, the top rental, is now Room 0, and the badge is back.
        assertEquals("Room 0", row(news, 1, R.id.item_follow_msg));
        assertEquals("2", shown(badgeOf(third.findViewById(R.id.fragment_notify_tv_follow))));
    }

    @Test
    public void chatWithAUserSendsReceivesAndUpdatesListBadgeAndTip() throws Exception {
        setUpPlace(0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> EMChat.getInstance().isLoggedIn());
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", bob.getString("id"))).setup();
        ChatActivity chat = controller.get();
        ListView messages = (ListView) chat.findViewById(R.id.message_chat_listview);
        ((EditText) chat.findViewById(R.id.input_sms)).setText("Hi Bob");
        chat.findViewById(R.id.send_sms).performClick();
        // Ann's message reaches the relay for Bob.
        String bobId = bob.getString("id");
        // The relay keeps a queue per recipient. The sent message must sit in Bob's queue with the
        // signed-in user as sender.
        waitUntil(() -> server.store.chatQueues.containsKey(bobId));
        JSONObject sent = server.store.chatQueues.get(bobId).get(0);
        assertEquals(me.getString("id"), sent.getString("from"));
        assertEquals("Hi Bob", sent.getString("text"));
        assertEquals("Hi Bob", text(messages.getAdapter().getView(0, null, messages), R.id.tv_chatcontent));
        // Bob answers: shown at once, read, so no tip.
        send(bob, me, "Hi Ann", System.currentTimeMillis());
        waitUntil(() -> messages.getAdapter().getCount() == 2);
        assertEquals("Hi Ann", text(messages.getAdapter().getView(1, null, messages), R.id.tv_chatcontent));
        ListView conversations = (ListView) main.findViewById(R.id.fragment_chart_lv);
        waitUntil(() -> conversations.getChildCount() == 1
                && text(conversations.getChildAt(0), R.id.item_follow_msg).equals("Hi Ann"));
        assertFalse(tip(main));
        // Away from the chat, Bob's next message updates the list, its badge and the tip.
        controller.pause();
        send(bob, me, "Still there?", System.currentTimeMillis());
        waitUntil(() -> text(conversations.getChildAt(0), R.id.item_follow_msg).equals("Still there?"));
        assertEquals("1", shown(badgeOf(conversations.getChildAt(0).findViewById(R.id.item_rl_userIcon))));
        assertTrue(tip(main));
    }

    @Test
    public void chatAccountUsedElsewhereBringsEveryScreenBackToMain() throws Exception {
        setUpPlace(0);
        // Because a MainActivity was already created and destroyed, the single toast and two
        // starts checked below show the conflict is handled once and not per created MainActivity.
        Robolectric.buildActivity(MainActivity.class).setup().destroy(); // as before a log-out and log-in
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> EMChat.getInstance().isLoggedIn());
        Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", bob.getString("id"))).setup();
        Robolectric.buildActivity(AboutActivity.class).setup();
        // The toast count before the conflict lets the test check for exactly one new toast.
        int toasts = ShadowToast.shownToastCount();
        // Ann's account logs in to chat on another phone.
        new URL(server.url() + "/chat.php?op=poll&client=other&user=" + me.getString("id")).openStream().close();
        // Two MainActivity starts are expected, one for each other open screen. The final check
        // then shows that no third start was made.
        for (int screen = 0; screen < 2; screen++) {
            assertEquals(MainActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        }
        assertEquals(main.getString(R.string.connect_conflict), ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // notice 13 came once
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
