/*
 * Drives page 1 of MainActivity, the place search, with touch events. It covers keyword filtering
 * across the all, village, metro and bus station pages, following and unfollowing a place through
 * its swipe menu, and the paged rentals near a place in HomeInfoList4Search. openNearby signs in
 * and opens the tab. page finds a result list among Fragment_search's child fragments. drag,
 * swipeOpen and pullUp turn gestures into MotionEvents on the window, then let the main looper and
 * other threads run. Tests check the server's store for what arrived, and they change
 * Constants.SERVER or the default Locale and set each back afterwards.
 */
package com.wellaren;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmetec.wellaren.R;
import com.wellaren.activity.HomeInfoList4Search;
import com.wellaren.activity.MainActivity;
import com.wellaren.fragment.BaseSearchFragment;
import com.wellaren.fragment.Fragment_search;
import com.wellaren.fragment.Fragment_search_All;
import com.wellaren.fragment.Fragment_search_BusStation;
import com.wellaren.fragment.Fragment_search_Metro;
import com.wellaren.fragment.Fragment_search_Village;
import com.wellaren.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 to 19: tab 1 of MainActivity, places by keyword, follow, and the rentals near a place. */
public class NearbyTest extends AppTestCase {

    /** Signed in at Wangjing; MainActivity opened on tab 1. */
    private MainActivity openNearby() throws Exception {
        // Clicking the search tab must move the pager to item 1. The assertion fails early if it
        // did not.
        signIn("13800000001", "Ann", 116.47, 39.99);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_ll_search).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_vp_home)).getCurrentItem());
        return main;
    }

    /** The result list of one page of tab 1 (the pages are Fragment_search's own fragments). */
    private static SwipeMenuListView page(FragmentActivity main, Class<?> page) {
        // Searches only the child fragments of Fragment_search, where the result pages are nested.
        // It takes the first fragment whose class is exactly the given one and whose view exists.
        // A page not yet created is skipped, and if none matches, an AssertionError names the
        // class.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // The null check covers a Fragment_search whose child manager has no fragment list
            // yet.
            if (tab instanceof Fragment_search && tab.getChildFragmentManager().getFragments() != null) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (f != null && f.getClass() == page && f.getView() != null) {
                        return (SwipeMenuListView) f.getView().findViewById(R.id.search_all_listView);
                    }
                }
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** The place names a result list shows. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is made by the adapter with no view to reuse. Every item is read this way,
            // including rows off screen that the list's children would miss.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.list_item_tv_locale)).getText().toString());
        }
        return names;
    }

    /** How many places the pages all, village, metro and bus station show. */
    private static String counts(FragmentActivity main) {
        // Joins the four counts in the order all, village, metro, bus station, e.g. "9 3 3 3". The
        // leading space before the first count is trimmed.
        String counts = "";
        for (Class<?> page : new Class<?>[]{Fragment_search_All.class, Fragment_search_Village.class,
                Fragment_search_Metro.class, Fragment_search_BusStation.class}) {
            counts += " " + page(main, page).getAdapter().getCount();
        }
        return counts.trim();
    }

    @Test
    public void searchesPlacesByKeywordOnEachPage() throws Exception {
        MainActivity main = openNearby();
        // With no keyword, the all page holds nine places, three of each kind. The counts arrive
        // after a load, so the test waits for them.
        waitUntil(() -> counts(main).equals("9 3 3 3"));
        ((EditText) main.findViewById(R.id.search_ed_input)).setText("Wangjing");
        // In both states the all count is the sum of the other three: 9 = 3+3+3, then 4 = 2+1+1.
        waitUntil(() -> counts(main).equals("4 2 1 1"));
        assertEquals("[Wangjing Garden, Wangjing Bus Stop, Wangjing West Court, Wangjing Metro Station]",
                names(page(main, Fragment_search_All.class)).toString());
        assertEquals("[Wangjing Metro Station]", names(page(main, Fragment_search_Metro.class)).toString());
        main.findViewById(R.id.search_tv_metro).performClick();
        // Counting from all at 0, the metro label must select pager item 2 of the pager found by
        // id homeinfoContext_vp_pic.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.homeinfoContext_vp_pic)).getCurrentItem());
    }

    /** A finger moved over the window from the middle of a view by dx, dy. */
    private static void drag(Activity activity, View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The start point is the view's center in window coordinates. Events dispatched to the
        // decor view then land on the view wherever it sits.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves 10 ms apart walk the finger in equal steps, so at i = 10 it is at x + dx/2.
        // With dx and dy both 0, the gesture is a 210 ms tap.
        for (int i = 1; i <= 20; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x + dx * i / 20, y + dy * i / 20, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 210, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Each round advances the main looper by 50 ms and parks the test thread for 20 ms of real
        // time. Main-thread timers and work on other threads both get to run, over one second of
        // looper time in all.
        for (int i = 0; i < 20; i++) { // the list's click and the pull's scroll back run a while after the finger
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(20_000_000);
        }
    }

    /** Swipes the row of the named place to the left and returns the items its menu shows. */
    private static List<TextView> swipeOpen(Activity main, ListView list, String name) {
        // The row position comes from names and is turned into a child index by subtracting the
        // first visible position. The row must be laid out, or getChildAt gives null.
        int position = names(list).indexOf(name);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Dragging left by half the row's width opens its menu.
        drag(main, row, -row.getWidth() / 2f, 0);
        List<TextView> shown = new ArrayList<>();
        // Child 1 of the row is taken as the menu. An item counts only if the menu is shown and
        // the item is visible, so a closed menu returns an empty list.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.isShown() && menu.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown.add((TextView) menu.getChildAt(i));
            }
        }
        return shown;
    }

    @Test
    public void followsAndUnfollowsAPlaceFromItsSwipeMenu() throws Exception {
        MainActivity main = openNearby();
        String uid = db().getUID();
        SwipeMenuListView list = page(main, Fragment_search_All.class);
        // swipeOpen works on child views, so the test waits for laid-out children as well as the
        // nine items.
        waitUntil(() -> list.getAdapter().getCount() == 9 && list.getChildCount() > 0);
        List<TextView> menu = swipeOpen(main, list, "Wangjing Garden");
        // A place not yet followed offers a single item, the follow text.
        assertEquals(1, menu.size());
        assertEquals(main.getString(R.string.string_search_item_follow), menu.get(0).getText().toString());
        TextView follow = menu.get(0);
        drag(main, follow, 0, 0);
        // The row's adapter view type turning to TYPE_IS_FOLLOW is the sign that the follow answer
        // came back.
        waitUntil(() -> list.getAdapter().getItemViewType(names(list).indexOf("Wangjing Garden")) == BaseSearchFragment.TYPE_IS_FOLLOW); // the place is now followed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // and its row is drawn anew
        // On the server, the uid's follow set must now hold "1", the id this test expects for
        // Wangjing Garden.
        assertTrue(server.store.follows.get(uid).contains("1"));
        assertEquals(main.getString(R.string.string_search_item_unfollow),
                swipeOpen(main, list, "Wangjing Garden").get(0).getText().toString());
        // the first row now shows a place not followed, and its menu follows
        drag(main, list, 0, 0); // a touch closes the open menu
        ((EditText) main.findViewById(R.id.search_ed_input)).setText("Bus");
        // Waiting until every item has a child row makes sure the first row that swipeOpen reads
        // is laid out.
        waitUntil(() -> names(list).indexOf("Wangjing Garden") < 0 && list.getChildCount() == list.getAdapter().getCount());
        // The first "Bus" result was never followed, so its only menu item is follow.
        assertEquals(main.getString(R.string.string_search_item_follow),
                swipeOpen(main, list, names(list).get(0)).get(0).getText().toString());
        drag(main, list, 0, 0);
        // searched anew, the row comes as followed, and its menu unfollows
        ((EditText) main.findViewById(R.id.search_ed_input)).setText("Garden");
        // One item and one child make position 0 the followed place.
        waitUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        menu = swipeOpen(main, list, "Wangjing Garden");
        assertEquals(main.getString(R.string.string_search_item_unfollow), menu.get(0).getText().toString());
        drag(main, menu.get(0), 0, 0);
        // Unfollowing the only followed place empties the uid's set.
        waitUntil(() -> server.store.follows.get(uid).isEmpty());
    }

    /** A rental on offer at a point. */
    private void rental(JSONObject owner, String title, double longitude, double latitude) throws Exception {
        // Each rental gets a fresh id from the store and state "1". Only the title and position
        // differ between calls.
        server.store.listings.add(new JSONObject().put("id", server.store.newId()).put("user_id", owner.getString("id"))
                .put("title", title).put("description", "room").put("type", "1").put("sale", "2000")
                .put("img", new JSONArray()).put("longitude", longitude).put("latitude", latitude).put("state", "1"));
    }

    /** The rentals a list of HomeInfoList4Search shows. */
    private static int shown(ListView rentals) {
        // The wrapped adapter's count leaves out header and footer rows, so it is the number of
        // rentals shown.
        return ((HeaderViewListAdapter) rentals.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Brings the list to its end and pulls it up from there, as a finger does. */
    private static void pullUp(Activity activity, PullToRefreshListView list) {
        ListView rentals = list.getRefreshableView();
        // Selects the last rental: with, say, one header and 10 rentals, 1 + 10 - 1 selects
        // position 10.
        rentals.setSelection(rentals.getHeaderViewsCount() + shown(rentals) - 1);
        // Idling lets the selection lay out before the drag.
        shadowOf(Looper.getMainLooper()).idle();
        // dy is negative, so the finger moves up from the list's end.
        drag(activity, list, 0, -list.getHeight() * 0.8f);
        drag(activity, list, 0, -list.getHeight() * 0.8f);
    }

    @Test
    public void opensAPlaceWithItsRentalsPageByPage() throws Exception {
        JSONObject owner = server.store.newUser("13800000002", "secret1", "Bob", "2");
        for (int i = 0; i < 12; i++) {
            // Twelve rentals sit 0.002 degrees of longitude apart on one latitude. "Far" lies
            // about 0.09 degrees further south, and the first place's count of 12 shows it is left
            // out.
            rental(owner, "Near " + i, 116.47 + i * 0.002, 39.996);
        }
        rental(owner, "Far", 116.46, 39.908);
        MainActivity main = openNearby();
        SwipeMenuListView list = page(main, Fragment_search_All.class);
        waitUntil(() -> list.getAdapter().getCount() == 9 && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("12", ((TextView) row.findViewById(R.id.list_item_tv_count)).getText().toString());
        // A tap on the first row, Wangjing Garden, opens its rentals.
        drag(main, row, 0, 0);
        Intent intent = nextStarted(main);
        assertEquals("Wangjing Garden", intent.getStringExtra("title"));
        HomeInfoList4Search place = Robolectric.buildActivity(HomeInfoList4Search.class, intent).setup().get();
        PullToRefreshListView rentals = (PullToRefreshListView) place.findViewById(R.id.pull_to_refresh_listview);
        // The first page brings ten of the twelve.
        waitUntil(() -> shown(rentals.getRefreshableView()) == 10);
        // Nothing is expected to answer on port 1 of the loopback address, so the pull ends in the
        // network error toast.
        Constants.SERVER = "http://127.0.0.1:1"; // the phone is offline a moment: that pull fails and can be done again
        pullUp(place, rentals);
        waitToast(R.string.netWorkError);
        // The failed pull must end the refreshing state.
        assertFalse(rentals.isRefreshing());
        Constants.SERVER = server.url();
        pullUp(place, rentals);
        // With the server restored, the same pull loads the last two: 10 + 2 = 12.
        waitUntil(() -> shown(rentals.getRefreshableView()) == 12);
        pullUp(place, rentals);
        // A third pull finds nothing more. The not-more toast shows, the count stays 12 and the
        // footer becomes visible.
        waitUntil(() -> place.getString(R.string.string_homeinfo4search_notmore).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, shown(rentals.getRefreshableView()));
        assertTrue(place.findViewById(R.id.listview_tv_footer).isShown());
    }

    @Test
    public void aPlacesRentalsShowTheirDistanceWhereCommasMarkDecimals() throws Exception {
        Locale locale = Locale.getDefault();
        // A German default locale formats decimals with a comma, yet the distance must read with a
        // dot. The finally block restores the old default so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            rental(server.store.newUser("13800000002", "secret1", "Bob", "2"), "Near", 116.474, 39.996);
            MainActivity main = openNearby();
            SwipeMenuListView list = page(main, Fragment_search_All.class);
            waitUntil(() -> list.getAdapter().getCount() == 9 && list.getChildCount() > 0);
            drag(main, list.getChildAt(0), 0, 0);
            HomeInfoList4Search place = Robolectric.buildActivity(HomeInfoList4Search.class, nextStarted(main)).setup().get();
            ListView rentals = ((PullToRefreshListView) place.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
            // Child 0 of the list is a header and the rental row is child 1. Waiting for more than
            // one child makes sure that row is laid out.
            waitUntil(() -> shown(rentals) == 1 && rentals.getChildCount() > 1);
            assertEquals("0.3 km", ((TextView) rentals.getChildAt(1).findViewById(R.id.home_list_item_tv_distance)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
