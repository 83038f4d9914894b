/*
 * Drives the rentals screens end to end under Robolectric. Each test seeds users and listings into
 * the server's store, places the device with a simulated GPS fix, builds the activities, acts on
 * their views and waits for the asynchronous answers. The list helpers read titles by asking the
 * adapter to draw each row afresh, skipping header rows, so a check always sees what the adapter
 * would show now. Robolectric does not launch started screens itself, so a started screen is taken
 * with nextStarted, built from that very intent, and its result is handed back through the
 * caller's shadow.
 */
package com.wellaren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmetec.wellaren.R;
import com.wellaren.activity.ChatActivity;
import com.wellaren.activity.ChooseActivity4Home;
import com.wellaren.activity.ConfirmPhoneActivity;
import com.wellaren.activity.HomeInfoContext;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.NoteActivity;
import com.wellaren.activity.OtherUserInfo;
import com.wellaren.activity.ReleaseHomeActivity;
import com.wellaren.activity.ReleaseSelectPlaceActivity;
import com.wellaren.database.HomeInfoBeanDB;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.fragment.Fragment_MainPage;
import com.wellaren.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import cn.sharesdk.framework.ShareSDK;
import de.greenrobot.event.EventBus;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 11: the rentals of tab 0, against the stand-in server. */
public class RentalsTest extends AppTestCase {

    /**
     * Device position in degrees. Every listing is placed relative to this point, and the
     * signed-in user is created here too, so distances equal each listing's km offset.
     */
    private static final double LON = 116.40, LAT = 39.90;

    /**
     * The signed-in user and a second user who owns most listings. users() sets both at the start
     * of each test that needs them.
     */
    private JSONObject me, bob;

    /** Ann signed in at (LON, LAT), and Bob who lets rentals. */
    private void users() throws Exception {
        // signIn gives back the server's own record of the signed-in user, so later puts on it,
        // such as member_type or token, change what the server sees.
        me = signIn("13800000001", "Ann", LON, LAT);
        // Only created in the store and never signed in on the device. The fourth argument ends up
        // as the record's sex field, as editProfile in SettingsTest reads it back.
        bob = server.store.newUser("13800000002", "secret1", "Bob", "1");
    }

    /** A rental on offer, km kilometres east of the device. */
    private JSONObject listing(JSONObject owner, String title, String type, int sale, double km) throws Exception {
        // Longitude is offset by km / 85.4 because a degree of longitude spans about 85.4 km at
        // latitude 39.90 (111.32 km times cos 39.90°). For km = 3 the listing sits about 0.0351°
        // east, so about 3 km away. A state of "1" marks it on offer, and taking it off later
        // turns that into "2".
        JSONObject listing = new JSONObject().put("id", server.store.newId()).put("user_id", owner.getString("id"))
                .put("title", title).put("description", "by the park").put("content", "two rooms").put("type", type)
                .put("sale", String.valueOf(sale)).put("img", new JSONArray()).put("longitude", LON + km / 85.4)
                .put("latitude", LAT).put("state", "1").put("add_time", 1).put("edit_time", 1);
        // The same object is stored and returned, so a later put on it, such as pictures, changes
        // the stored listing directly, and checks on it see the server's own edits.
        server.store.listings.add(listing);
        return listing;
    }

    /** The device's location, as the location service gives it. */
    private static void deviceAtHome() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(LON);
        location.setLatitude(LAT);
        // Enables the GPS provider and feeds one fix, so the app finds the device exactly at (LON,
        // LAT).
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** MainActivity opened at home, with its rentals list loaded from the server. */
    private MainActivity openMain(int rows) {
        // Set before the activity is built, so whatever the app reads while starting already sees
        // the fix.
        deviceAtHome();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // rows is the count expected once the first page arrives. With openMain(0) the wait also
        // holds before any answer, because the list starts empty.
        waitUntil(() -> titles(main).size() == rows);
        return main;
    }

    /** The view of tab 0 (Fragment_MainPage), which holds the rentals list. */
    private static View tab0(MainActivity main) {
        return page0(main).getView();
    }

    private static Fragment page0(MainActivity main) {
        // Searches the activity's top-level fragments each time rather than keeping a reference,
        // so the tab is found again after being detached and attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Fragment_MainPage) {
                return fragment;
            }
        }
        throw new AssertionError("no tab 0");
    }

    private static PullToRefreshListView list(MainActivity main) {
        return (PullToRefreshListView) tab0(main).findViewById(R.id.pull_to_refresh_listview);
    }

    /** The view the list shows for row i. */
    private static View row(MainActivity main, int i) {
        ListView lv = list(main).getRefreshableView();
        // The adapter position is the row index plus the header count. Passing null as the
        // recycled view makes the adapter draw from its current data rather than reuse an old
        // view.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    private static List<String> titles(MainActivity main) {
        ListView lv = list(main).getRefreshableView();
        List<String> titles = new ArrayList<>();
        // Header and footer views count in the adapter but are not data rows. For example, 1
        // header, 10 rows and 1 footer give a count of 12 and 10 titles.
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); i++) {
            titles.add(text(row(main, i), R.id.home_list_item_tv_title));
        }
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps row i: the rental's detail opens. */
    private HomeInfoContext openRow(MainActivity main, int i) {
        ListView lv = list(main).getRefreshableView();
        // performItemClick takes the adapter position, so the header count is added as in row().
        lv.performItemClick(null, lv.getHeaderViewsCount() + i, 0);
        // The detail is built from the intent MainActivity asked to start. The wait on the rent
        // text shows that its data has arrived from the server.
        HomeInfoContext detail = Robolectric.buildActivity(HomeInfoContext.class, nextStarted(main)).setup().get();
        waitUntil(() -> text(detail, R.id.homeinfo_context_tv_rent_info).length() > 0);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen the activity started for a result, lets the test act on it, and hands its result back. */
    private static <T extends Activity> void answer(Activity activity, Class<T> screen, java.util.function.Consumer<T> act) {
        Intent request = nextStarted(activity);
        // The target class is checked before the screen is built, so a test fails here at once if
        // a different screen was started.
        assertEquals(screen.getName(), request.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, request).setup().get();
        act.accept(opened);
        // The opened screen must finish on its own after act runs. Only then are its result code
        // and data read and delivered to the caller, as onActivityResult would receive them.
        waitUntil(opened::isFinishing);
        shadowOf(activity).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** Answers the album that the activity opened with a small JPEG picture. */
    private static void pickPicture(Activity activity) throws Exception {
        Intent pick = nextStarted(activity);
        // The action must be ACTION_PICK, so the activity really opened the album before the
        // answer is given.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // uptimeMillis makes each name new, so a second picked picture does not overwrite a file
        // the app may still be uploading.
        File file = new File(activity.getCacheDir(), "album" + SystemClock.uptimeMillis() + ".jpg");
        // A blank 40 by 30 RGB image written as a real JPEG, so the app can decode and upload it.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Drags a thumb of a bar from one x to another. */
    private static void drag(View bar, float fromX, float toX) {
        // All three events run along the bar's vertical middle. Event times of 0, 10 and 20 ms
        // give a down, move and up sequence in that order.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void browseRentals() throws Exception {
        users();
        // Twelve listings at 0 to 11 km, two more than the first page of ten, so both paging and
        // the end of the list can be reached.
        for (int i = 0; i < 12; i++) {
            listing(bob, "Flat " + i, "1", 1000 + i, i);
        }
        // A row present only in the local cache, not on the server. It is what the list can show
        // before any answer arrives.
        db().addto_HomeInfoList(new HomeInfoBeanDB(null, "1", bob.getString("id"), "2", "Cached flat", "d", "", "900",
                "0", "1.0", "Bob", "", "", "0"));
        deviceAtHome();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MainActivity main;
        // While the store's lock is held, the check below can see only the row that came from the
        // cache.
        synchronized (server.store) { // no answer comes meanwhile
            main = controller.visible().get();
            assertEquals(asList("Cached flat"), titles(main));
        }
        // The first page replaces the cached row: ten listings, none of them the cached one.
        waitUntil(() -> titles(main).size() == 10);
        assertEquals("Flat 0", titles(main).get(0));
        Constants.SERVER = server.url() + "/gone"; // a pull up that fails asks for the same page again
        pullUp(list(main));
        waitToast(R.string.netWorkError);
        Constants.SERVER = server.url();
        // This pull succeeds with flats 10 and 11. Had the failed pull moved on to the next page,
        // this one would ask past the end and the list would stay at 10.
        pullUp(list(main));
        waitUntil(() -> titles(main).size() == 12);
        assertEquals("Flat 11", titles(main).get(11));
        // A third pull finds nothing more. The list keeps its 12 rows, the footer appears and a
        // toast says there is no more.
        pullUp(list(main));
        View footer = list(main).getRefreshableView().findViewById(R.id.listview_tv_footer);
        waitUntil(() -> footer.getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.string_homeinfo4search_notmore), ShadowToast.getTextOfLatestToast());
        assertEquals(12, titles(main).size());
        // Pull down starts again from page one, which hides the footer and cuts the list back to
        // ten rows.
        pullDown(list(main));
        waitUntil(() -> titles(main).size() == 10);
        assertEquals(View.GONE, footer.getVisibility());
        // The cache now holds exactly the ten rows of the fresh first page, and the earlier cached
        // row is gone.
        assertEquals(10, db().read_homeInfoList().size());
    }

    @Test
    public void theRentalsPageMadeAnewKeepsWorking() throws Exception {
        users();
        listing(bob, "Flat", "1", 1000, 1);
        MainActivity main = openMain(1);
        // The rentals list sits in a child fragment of tab 0, the first one in its child manager.
        FragmentManager pages = page0(main).getChildFragmentManager();
        Fragment rentals = pages.getFragments().get(0);
        pages.beginTransaction().detach(rentals).commit(); // as a pager does with a page out of reach
        // executePendingTransactions makes the detach happen now, so the page's view is torn down
        // and rebuilt before the checks run.
        pages.executePendingTransactions();
        pages.beginTransaction().attach(rentals).commit();
        pages.executePendingTransactions();
        // After the rebuild, the same listing shows without waiting for a new answer.
        assertEquals(asList("Flat"), titles(main));
        listing(bob, "New flat", "1", 1000, 2);
        // The release-change event must still reach the rebuilt page and make it reload, which
        // brings in the second listing.
        EventBus.getDefault().post(new EventBusNotice(EventBusNotice.RELEASEHOMEINFO_CHANGE));
        waitUntil(() -> titles(main).equals(asList("Flat", "New flat")));
        // Tab 0 itself made again: still its two pages, and the rentals still show.
        Fragment tab0 = page0(main);
        FragmentManager tabs = main.getSupportFragmentManager();
        tabs.beginTransaction().detach(tab0).commit();
        tabs.executePendingTransactions();
        tabs.beginTransaction().attach(tab0).commit();
        tabs.executePendingTransactions();
        // The tab's pager comes back holding its two pages.
        assertEquals(2, ((ViewPager) tab0.getView().findViewById(R.id.homePage_vp)).getAdapter().getCount());
        waitUntil(() -> titles(main).equals(asList("Flat", "New flat")));
    }

    @Test
    public void leavingTheRentalsWhileTheyLoad() throws Exception {
        users();
        listing(bob, "Flat", "1", 1000, 1);
        deviceAtHome();
        // setup() runs the whole create-to-resume sequence, so the first load starts at once.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> titles(main).size() == 1);
        Fragment page = page0(main);
        // Makes the coming refresh fail, so its error arrives after the activity has gone.
        Constants.SERVER = server.url() + "/gone";
        pullDown(list(main));
        controller.pause().stop().destroy(); // before the load fails
        // The error toast still appears. Waiting for it also lets the failed request end before
        // the registration check.
        waitToast(R.string.netWorkError);
        // By now the tab fragment has left the event bus, so no later event reaches a destroyed
        // page.
        assertFalse(EventBus.getDefault().isRegistered(page));
    }

    @Test
    public void distancesInACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // A locale that writes decimals with a comma, to show the distances do not follow the
        // default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            users();
            listing(bob, "Flat", "1", 1000, 3);
            MainActivity main = openMain(1);
            // The 3 km offset shows as "3.0 km", with a dot, even under the German locale.
            assertEquals("3.0 km", text(row(main, 0), R.id.home_list_item_tv_distance));
            HomeInfoContext detail = openRow(main, 0);
            // Only the unit is checked here; the detail's number is not.
            assertTrue(text(detail, R.id.homeinfoContext_tv_distance).endsWith(" km"));
        } finally {
            // Restored in finally, so later tests run with the original locale even if an
            // assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void filterAndReset() throws Exception {
        users();
        for (int i = 0; i <= 10; i++) {
            // Eleven matches of type "2", price 3000, at 0 to 1 km. Each of the four listings
            // below fails exactly one criterion: type, low price, high price or distance.
            listing(bob, "Match " + i, "2", 3000, 0.1 * i);
        }
        listing(bob, "Joint", "1", 3000, 0.5);
        listing(bob, "Cheap", "2", 1500, 0.5);
        listing(bob, "Dear", "2", 5000, 0.5);
        listing(bob, "Far", "2", 3000, 8);
        // Unfiltered, the first page of ten already includes the cheap listing.
        MainActivity main = openMain(10);
        assertTrue(titles(main).contains("Cheap"));
        ImageView filter = tab0(main).findViewById(R.id.actionbar_iv_rightBtn);
        // The filter button still shows its default drawable before any filter is set.
        assertEquals(R.drawable.shaixuan_2x, shadowOf(filter.getDrawable()).getCreatedFromResId());

        tab0(main).findViewById(R.id.actionbar_ll_rightbtn).performClick();
        ChooseActivity4Home choose = Robolectric.buildActivity(ChooseActivity4Home.class, nextStarted(main)).setup().get();
        // Entire rent. In rentalDetail, type "2" is the type the detail screen titles as entire
        // rent.
        choose.findViewById(R.id.choose_rl_entire_rent).performClick();
        View price = choose.findViewById(R.id.choose_rangeSeekBar_range);
        drag(price, 0, price.getWidth() * 0.35f); // about 2.1 thousand
        drag(price, price.getWidth(), price.getWidth() * 0.7f); // about 4.3 thousand
        ((SeekBar) choose.findViewById(R.id.choose_sb_search)).setProgress(5);
        // Confirming finishes the chooser, and the main list reloads with the filter.
        choose.findViewById(R.id.actionbar_ll_rightText).performClick();
        waitUntil(choose::isFinishing);
        List<String> matches = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            matches.add("Match " + i);
        }
        // Only the matches remain, 0 to 9 in order: the first page of ten out of eleven.
        assertEquals(matches, titles(main));
        pullUp(list(main)); // page 2 keeps the filter
        waitUntil(() -> titles(main).size() == 11);
        assertEquals("Match 10", titles(main).get(10));

        tab0(main).findViewById(R.id.actionbar_ll_rightbtn).performClick();
        choose = Robolectric.buildActivity(ChooseActivity4Home.class, nextStarted(main)).setup().get();
        // Unlimited type, with the price thumbs pushed back to both ends and the bar at 10, clears
        // every criterion.
        choose.findViewById(R.id.choose_rl_unlimited).performClick();
        drag(price = choose.findViewById(R.id.choose_rangeSeekBar_range), price.getWidth() * 0.36f, 0);
        drag(price, price.getWidth() * 0.7f, price.getWidth());
        ((SeekBar) choose.findViewById(R.id.choose_sb_search)).setProgress(10);
        choose.findViewById(R.id.actionbar_ll_rightText).performClick();
        assertTrue(choose.isFinishing());
        // The cheap listing returns once the list reloads without restriction.
        waitUntil(() -> titles(main).contains("Cheap"));
        // The last stored choice records the unlimited type as "-1".
        assertEquals("-1", db().read_ChooseInfoTable_From_LastNote().getType());
    }

    @Test
    public void likeFromTheList() throws Exception {
        users();
        JSONObject flat = listing(bob, "Flat", "1", 1000, 1);
        MainActivity main = openMain(1);
        View row = row(main, 0);
        View heart = row.findViewById(R.id.home_list_item_iv_like_mark);
        // The heart is enabled while the user has not yet liked the flat.
        assertTrue(heart.isEnabled());
        heart.performClick();
        // The heart turns disabled once the like succeeds, so it cannot be sent twice.
        waitUntil(() -> !heart.isEnabled());
        assertEquals("1", text(row, R.id.home_list_item_tv_like_number));
        // The like reaches the server's set of likers for this listing.
        assertTrue(server.store.likes.get(flat.getString("id")).contains(me.getString("id")));
        // A freshly drawn row 0 keeps the heart disabled, so the liked state lives in the
        // adapter's data and not only in the old view.
        assertFalse(row(main, 0).findViewById(R.id.home_list_item_iv_like_mark).isEnabled());
    }

    @Test
    public void rentalDetail() throws Exception {
        users();
        JSONObject flat = listing(bob, "Sunny flat", "2", 2500, 1);
        // Two uploaded pictures whose references become the listing's img array.
        flat.put("img", new JSONArray().put(server.store.saveUpload(new byte[]{1})).put(server.store.saveUpload(new byte[]{2})));
        // The user already likes the flat, so the detail opens with one like and the first tap
        // unlikes it.
        server.store.likes.put(flat.getString("id"), new java.util.HashSet<>(asList(me.getString("id"))));
        MainActivity main = openMain(1);
        HomeInfoContext detail = openRow(main, 0);
        assertEquals("Sunny flat", text(detail, R.id.homeinfoContext_tv_place_name));
        assertEquals("two rooms", text(detail, R.id.homeinfo_context_tv_rent_info));
        assertEquals("Bob", text(detail, R.id.homeinfoContext_tv_name));
        // Type "2" titles the screen as entire rent.
        assertEquals(string(R.string.str_entire_rent), text(detail, R.id.actionbar_tv_title));
        assertEquals("1", text(detail, R.id.homeinfo_context_tv_like_num_context));
        assertEquals(4, ((ViewPager) detail.findViewById(R.id.homeinfoContext_vp_pic)).getAdapter().getCount()); // 2 and wrap-around copies

        detail.findViewById(R.id.homeinfoContext_iv_like_chart).performClick(); // liked: unlike
        waitUntil(() -> text(detail, R.id.homeinfo_context_tv_like_num_context).equals("0"));
        assertFalse(server.store.likes.get(flat.getString("id")).contains(me.getString("id")));
        detail.findViewById(R.id.homeinfoContext_iv_like_chart).performClick();
        // A second tap likes it again, and the count and the server's set follow.
        waitUntil(() -> text(detail, R.id.homeinfo_context_tv_like_num_context).equals("1"));
        assertTrue(server.store.likes.get(flat.getString("id")).contains(me.getString("id")));

        // On someone else's listing, the left action opens the report popup. The falsehood reason
        // is stored with type "3".
        detail.findViewById(R.id.actionbar_ll_leftText).performClick();
        popupView(R.id.popupwindow_report_btn_falsehood).performClick();
        waitUntil(() -> string(R.string.string_homeinfoContext_report_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", server.store.reports.get(0).getString("type"));

        detail.findViewById(R.id.homeinfoContext_iv_headpic).performClick();
        Intent profile = nextStarted(detail);
        assertEquals(OtherUserInfo.class.getName(), profile.getComponent().getClassName());
        // The profile screen takes the owner id under "userID" and the chat screen under "userId";
        // the two keys differ in case.
        assertEquals(bob.getString("id"), profile.getStringExtra("userID"));
        detail.findViewById(R.id.homeinfoContext_iv_chart).performClick();
        Intent chat = nextStarted(detail);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.getString("id"), chat.getStringExtra("userId"));

        detail.findViewById(R.id.actionbar_ll_rightText).performClick();
        // The share success toast comes first. The last share then carries the title as its text
        // and a link containing the listing id.
        waitUntil(() -> string(R.string.string_share_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sunny flat", ShareSDK.getLastShared().getText());
        assertTrue(ShareSDK.getLastShared().getUrl().contains(flat.getString("id")));
    }

    @Test
    public void postRental() throws Exception {
        users();
        // member_type "1" is set on both the server record and the local user row, so the post
        // entry must first send the user to confirm the phone.
        me.put("member_type", "1");
        com.wellaren.database.UserInfo info = db().read_UserInfoTalbe_From_LastNote(me.getString("id"));
        info.setMember_type("1");
        db().addto_UserInfoTable_forOne(info);
        // Only one place, so the place list loads exactly one row.
        server.store.places.clear();
        server.store.places.add(new JSONObject().put("id", "p1").put("name", "Sunny Garden").put("type", "1")
                .put("longitude", LON + 0.01).put("latitude", LAT));
        // There are no listings yet, so openMain waits for an empty list.
        MainActivity main = openMain(0);

        tab0(main).findViewById(R.id.actionbar_ll_leftBtn).performClick();
        popupView(R.id.popupwindow_send_house).performClick();
        // While member_type is "1", the send-house entry starts phone confirmation.
        assertEquals(ConfirmPhoneActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        info.setMember_type("2"); // the phone confirmed there (SettingsTest.confirmPhone)
        db().addto_UserInfoTable_forOne(info);

        tab0(main).findViewById(R.id.actionbar_ll_leftBtn).performClick();
        popupView(R.id.popupwindow_send_house).performClick();
        // Now the album opens first, and the posting screen is started after the picture has been
        // picked. It uploads that picture at once.
        pickPicture(main);
        ReleaseHomeActivity release = Robolectric.buildActivity(ReleaseHomeActivity.class, nextStarted(main)).setup().get();
        waitUntil(() -> server.store.uploads.size() == 1);
        release.findViewById(200).performClick(); // the "add a picture" tile
        pickPicture(release);
        // Both pictures must be in the store, and isPicUploaded true, before the post can go.
        waitUntil(() -> server.store.uploads.size() == 2 && release.isPicUploaded());
        release.findViewById(R.id.release_home_ed_place_name).performClick();
        // The place is chosen on the select screen, whose result fills the place name and
        // position.
        answer(release, ReleaseSelectPlaceActivity.class, select -> {
            ListView places = select.findViewById(R.id.activity_release_select_place_lv_select);
            waitUntil(() -> places.getAdapter().getCount() == 1);
            ((EditText) select.findViewById(R.id.search_ed_input)).setText("Nowhere"); // finds nothing: the row stays
            waitToast(R.string.string_release4search_place_noData);
            // The row loaded earlier is tapped at position 0, which finishes the select screen
            // with that place.
            places.performItemClick(null, 0, 0);
        });
        ((EditText) release.findViewById(R.id.release_home_ed_home_msg)).setText("quiet, sunny");
        release.findViewById(R.id.release_home_ed_rent_type).performClick();
        // Entire rent, later stored as type "2".
        popupView(R.id.rent_type_tv_entire).performClick();
        release.findViewById(R.id.release_home_ed_detial).performClick();
        // The detail text comes back from the note screen as its result.
        answer(release, NoteActivity.class, note -> {
            ((EditText) note.findViewById(R.id.notes_ed_notes)).setText("two rooms, balcony");
            note.findViewById(R.id.actionbar_ll_rightText).performClick();
        });
        ((EditText) release.findViewById(R.id.release_home_ed_rent_price)).setText("2500");
        release.findViewById(R.id.actionbar_ll_rightText).performClick();
        waitUntil(release::isFinishing);

        // The listing takes the chosen place's name as its title and the place's longitude, not
        // the device's.
        JSONObject posted = server.store.listings.get(0);
        assertEquals("Sunny Garden", posted.getString("title"));
        assertEquals("two rooms, balcony", posted.getString("content"));
        assertEquals("2", posted.getString("type"));
        assertEquals("2500", posted.getString("sale"));
        assertEquals(LON + 0.01, posted.getDouble("longitude"), 1e-9);
        assertEquals(2, posted.getJSONArray("img").length());
        // The main list reloads and shows the new listing.
        waitUntil(() -> titles(main).equals(asList("Sunny Garden")));
    }

    /** The posting screen of a new rental, opened with a main picture as the album gives one. */
    private static ReleaseHomeActivity newPosting() throws Exception {
        // A real JPEG in the cache. It is passed as a string URI under "str_uri_headpic", with
        // mode 0.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "main.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseHomeActivity.class)
                .putExtra("mode", 0).putExtra("str_uri_headpic", Uri.fromFile(file).toString());
        ReleaseHomeActivity release = Robolectric.buildActivity(ReleaseHomeActivity.class, intent).setup().get();
        return release;
    }

    @Test
    public void postingChecksMissingFields() throws Exception {
        users();
        ReleaseHomeActivity release = newPosting();
        // Each pair holds the toast expected for the first empty field and the field to fill next.
        // Zero marks the rent type, which is set through its popup rather than typed, and the
        // pairs follow the order the screen checks them in.
        int[][] steps = {{R.string.string_releasehome_input_villageName, R.id.release_home_ed_place_name},
                {R.string.string_releasehome_input_detialInfo, R.id.release_home_ed_home_msg},
                {R.string.string_releasehome_input_rentType, 0},
                {R.string.string_releasehome_input_price, R.id.release_home_ed_rent_price},
                {R.string.string_releasehome_input_detialIntroduce, R.id.release_home_ed_detial}};
        for (int[] step : steps) {
            // Every tap stops at the first field still missing, so after that field is filled the
            // next tap reports the next one.
            release.findViewById(R.id.actionbar_ll_rightText).performClick();
            assertEquals(string(step[0]), ShadowToast.getTextOfLatestToast());
            if (step[1] == 0) {
                release.findViewById(R.id.release_home_ed_rent_type).performClick();
                // Short rent, which the server stores as type "3".
                popupView(R.id.rent_type_tv_short).performClick();
            } else {
                ((EditText) release.findViewById(step[1])).setText("12");
            }
        }
        // The main picture's upload must have ended before the post is accepted.
        waitUntil(() -> server.store.uploads.size() == 1 && release.isPicUploaded());
        release.findViewById(R.id.actionbar_ll_rightText).performClick();
        waitUntil(release::isFinishing);
        assertEquals("3", server.store.listings.get(0).getString("type"));
    }

    @Test
    public void postingWhilePicturesUploadOrFail() throws Exception {
        users();
        ReleaseHomeActivity release = newPosting();
        // All text fields and the rent type are filled, so only the state of the pictures can
        // block the post.
        for (int id : new int[]{R.id.release_home_ed_place_name, R.id.release_home_ed_home_msg,
                R.id.release_home_ed_rent_price, R.id.release_home_ed_detial}) {
            ((EditText) release.findViewById(id)).setText("12");
        }
        release.findViewById(R.id.release_home_ed_rent_type).performClick();
        popupView(R.id.rent_type_tv_short).performClick();
        waitUntil(() -> server.store.uploads.size() == 1);
        // Key of the first main picture's upload, used at the end to show it was replaced.
        String first = server.store.uploads.keySet().iterator().next();
        release.findViewById(R.id.release_home_btn_change_pic).performClick();
        pickPicture(release);
        release.findViewById(R.id.actionbar_ll_rightText).performClick(); // the new main picture is still uploading
        // The post is refused with the not-uploaded toast while the replacement is still in
        // flight.
        assertEquals(string(R.string.string_releasehome_pic_not_uploaded), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> server.store.uploads.size() == 2);

        // Saved so the valid token can be put back after the failing upload.
        String token = me.getString("token");
        me.put("token", "expired"); // this picture's upload fails
        release.findViewById(200).performClick();
        pickPicture(release);
        // The server's own error message is shown as the toast.
        waitUntil(() -> "no user or picture".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(release.findViewById(300).isEnabled());
        assertEquals(View.INVISIBLE, ((android.view.ViewGroup) release.findViewById(300).getParent()).getChildAt(2).getVisibility());
        // The token is back, yet the post is still refused because the failed picture remains
        // among the pictures.
        me.put("token", token);
        release.findViewById(R.id.actionbar_ll_rightText).performClick();
        assertEquals(string(R.string.string_releasehome_pic_not_uploaded), ShadowToast.getTextOfLatestToast());
        release.findViewById(300).performClick(); // delete the failed picture, add another
        release.findViewById(200).performClick();
        pickPicture(release);
        waitUntil(() -> ((android.view.ViewGroup) release.findViewById(300).getParent()).getChildAt(2).getVisibility() == View.INVISIBLE);
        // Three uploads reached the store: the first main picture, its replacement and the last
        // picture added; the failed one never arrived.
        assertEquals(3, server.store.uploads.size());
        release.findViewById(R.id.actionbar_ll_rightText).performClick();
        waitUntil(release::isFinishing);
        JSONArray img = server.store.listings.get(0).getJSONArray("img");
        // Two pictures are posted, and the first entry is not the main picture that was replaced.
        assertEquals(2, img.length());
        assertFalse(img.getString(0).endsWith(first));
    }

    @Test
    public void loggingOutClosesThePostingScreen() throws Exception {
        users();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseHomeActivity.class).putExtra("mode", 1).putExtra("homeid", "0");
        ReleaseHomeActivity release = Robolectric.buildActivity(ReleaseHomeActivity.class, intent).setup().get();
        // The check follows with no wait, so the logout event closes the screen while the event is
        // being posted.
        EventBus.getDefault().post(new EventBusNotice(EventBusNotice.LOGOUT));
        assertTrue(release.isFinishing());
    }

    @Test
    public void editOwnRentalAndTakeItOff() throws Exception {
        users();
        // This listing belongs to the signed-in user, so the detail offers edit where others'
        // listings offer report.
        JSONObject flat = listing(me, "My flat", "1", 1800, 1);
        flat.put("img", new JSONArray().put(server.store.saveUpload(new byte[]{1})));
        MainActivity main = openMain(1);
        HomeInfoContext detail = openRow(main, 0);
        assertEquals(string(R.string.string_homeinfoContext_edit), text(detail, R.id.actionbar_tv_leftText));
        detail.findViewById(R.id.actionbar_ll_leftText).performClick();
        // Edit finishes the detail at once and starts the posting screen.
        assertTrue(detail.isFinishing());
        ReleaseHomeActivity edit = Robolectric.buildActivity(ReleaseHomeActivity.class, nextStarted(detail)).setup().get();
        // The posting screen is filled from the listing.
        assertEquals("My flat", text(edit, R.id.release_home_ed_place_name));
        ((EditText) edit.findViewById(R.id.release_home_ed_rent_price)).setText("2000");
        edit.findViewById(R.id.actionbar_ll_rightText).performClick();
        waitUntil(edit::isFinishing);
        // The server changed the stored object itself: the new price, with the picture count still
        // at one.
        assertEquals("2000", flat.getString("sale"));
        assertEquals(1, flat.getJSONArray("img").length());
        // The list row picks up the new price once the list reloads.
        waitUntil(() -> text(row(main, 0), R.id.home_list_item_tv_price).contains("2000"));

        detail = openRow(main, 0);
        // Taking the flat off as already rented finishes the detail.
        detail.findViewById(R.id.homeinfoContext_btn_cancel2Release).performClick();
        popupView(R.id.popupwindow_cancel_tv_already_rent).performClick();
        waitUntil(detail::isFinishing);
        // State "2" on the server, the local record of the user's own listing removed, and an
        // empty list follow.
        assertEquals("2", flat.getString("state"));
        assertNull(db().read_MyReleaseInfo_From_HomeId(flat.getString("id")));
        waitUntil(() -> titles(main).isEmpty());
    }
}
