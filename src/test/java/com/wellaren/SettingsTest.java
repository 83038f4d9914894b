/*
 * Drives the settings screens under Robolectric. Each test signs in through the server's store,
 * builds SettingActivity and follows the screens it starts. open() taps a view, checks which
 * screen the resulting intent names and builds that screen from it, and results are handed back
 * through the activity's shadow. Checks read both the server's user record and the local database,
 * since these screens must update both. Profile edits save without any confirm, so the tests count
 * the edit screen's log lines to know how many saves the server has answered.
 */
package com.wellaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmetec.wellaren.R;
import com.wellaren.activity.AboutActivity;
import com.wellaren.activity.ChangePwdActivity;
import com.wellaren.activity.ConfirmPhoneActivity;
import com.wellaren.activity.EditUserInfoActivity;
import com.wellaren.activity.LoginActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.NoteActivity;
import com.wellaren.activity.RegisterActivity;
import com.wellaren.activity.SettingActivity;
import com.wellaren.activity.TagActivity;
import com.wellaren.database.UserInfo;
import com.wellaren.widget.tagview.TagView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26 to 32: the settings screens, and the checks they make. */
public class SettingsTest extends AppTestCase {

    /**
     * The server's record of the signed-in user, which the screens change and the tests read back.
     */
    private JSONObject me;

    private SettingActivity settings() throws Exception {
        // Signs in first, so SettingActivity starts with a user in place.
        me = signIn("13800000001", "Ann", 116.4, 39.9);
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps the view and opens the screen it starts, as the phone would. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        Intent next = nextStarted(from);
        // The target class is checked before the screen is built, so a wrong screen fails here
        // rather than at a later findViewById.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void confirm(Activity screen) {
        screen.findViewById(R.id.actionbar_ll_rightText).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Profile saves that the server has answered (the edit screen logs each one). */
    private static int saves() {
        // The count adds up over the whole test, so the waits below compare it with 1, 2, 3 and so
        // on in turn.
        return ShadowLog.getLogsForTag("edituserInfoActivity").size();
    }

    @Test
    public void editProfile() throws Exception {
        // Sex "2", a birthday and a sign are set on the server before login, so the edit screen
        // loads them.
        me = server.store.newUser("13800000001", "secret1", "Ann", "2").put("birthday", "1991-02-03").put("sign", "Tidy");
        LoginActivity login = LoginTest.logIn("13800000001", "secret1");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        EditUserInfoActivity edit = open(settings, R.id.setting_rl_edit_userinfo, EditUserInfoActivity.class);
        // Opening the screen already saves once, and the loaded values must come through that save
        // unchanged on the server and in the database.
        waitUntil(() -> saves() == 1); // opening saves what it loaded
        assertEquals("1991-02-03", me.getString("birthday"));
        assertEquals("Tidy", me.getString("sign"));
        assertEquals("Tidy", db().read_UserInfoTalbe_From_LastNote(me.getString("id")).getSign());
        // Sex "2" shows as Woman.
        assertEquals("Woman", text(edit, R.id.edit_userinfo_tv_sex));

        type(edit, R.id.edit_userinfo_ed_name, "Anna");
        // Typing alone triggers a save, and the sex is sent unchanged with the new name.
        waitUntil(() -> saves() == 2);
        assertEquals("Anna", me.getString("name"));
        assertEquals("2", me.getString("sex"));

        edit.findViewById(R.id.edit_userinfo_rl_sex).performClick();
        popupView(R.id.popupwindow_select_sex_tv_man).performClick();
        // Choosing man in the popup saves sex as "1".
        waitUntil(() -> saves() == 3);
        assertEquals("1", me.getString("sex"));

        edit.findViewById(R.id.edit_userinfo_rl_birthday).performClick();
        ((DatePicker) popupView(R.id.pop_datepicker)).updateDate(1990, 4, 3);
        popupView(R.id.pop_btn_ok).performClick();
        waitUntil(() -> saves() == 4);
        // DatePicker months start at 0, so 4 is May. The saved date pads the month to two digits
        // but leaves the day as "3".
        assertEquals("1990-05-3", me.getString("birthday"));

        edit.findViewById(R.id.edit_userinfo_rl_sign).performClick();
        Intent signIntent = nextStarted(edit);
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, signIntent).setup().get();
        type(note, R.id.notes_ed_notes, "Likes plants");
        confirm(note);
        // The note's result intent is delivered to the edit screen by hand, which triggers the
        // fifth save.
        shadowOf(edit).receiveResult(signIntent, Activity.RESULT_OK, shadowOf(note).getResultIntent());
        waitUntil(() -> saves() == 5);
        assertEquals("Likes plants", me.getString("sign"));

        // A 150 by 150 bitmap under "data", the form both the crop answer and the camera answer
        // take here.
        Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
        edit.findViewById(R.id.edit_userinfo_rl_headpic).performClick();
        popupView(R.id.pickpic_tv_album).performClick();
        Intent album = nextStarted(edit);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/7")));
        Intent crop = nextStarted(edit);
        // The album's picture goes on to a crop whose data is that same URI.
        assertEquals(Uri.parse("content://pictures/7"), crop.getData());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, picked);
        waitUntil(() -> !me.optString("avatar").isEmpty());
        String fromAlbum = me.getString("avatar");
        // The avatar URL ends with the key of its upload in the store.
        assertTrue(server.store.uploads.containsKey(fromAlbum.substring(fromAlbum.lastIndexOf('/') + 1)));

        edit.findViewById(R.id.edit_userinfo_rl_headpic).performClick();
        popupView(R.id.pickpic_tv_camera).performClick();
        Intent camera = nextStarted(edit);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The camera answer is used directly, with no crop step.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, picked);
        waitUntil(() -> !me.optString("avatar").equals(fromAlbum));
        // Changing the picture leaves the sign as it was.
        assertEquals("Likes plants", me.getString("sign"));
        // The local user row ends up with the same avatar as the server.
        waitUntil(() -> me.optString("avatar").equals(db().read_UserInfoTalbe_From_LastNote(me.optString("id")).getAvatar()));
    }

    @Test
    public void changePassword() throws Exception {
        ChangePwdActivity screen = open(settings(), R.id.setting_rl_changePwd, ChangePwdActivity.class);
        type(screen, R.id.change_pwd_ed_origin, "secret1");
        type(screen, R.id.change_pwd_ed_new_pwd, "better2");
        type(screen, R.id.change_pwd_ed_new_pwd_again, "better2");
        confirm(screen);
        waitUntil(screen::isFinishing);
        // The server now holds the new password.
        assertEquals("better2", me.getString("password"));
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordChecksItsFields() throws Exception {
        ChangePwdActivity screen = open(settings(), R.id.setting_rl_changePwd, ChangePwdActivity.class);
        // Each case fills the three fields and expects one toast. In turn they cover an empty new
        // password, an empty current one, a five-character new one and a mismatch.
        String[][] cases = {
                {"secret1", "", "better2", "Please fill in all fields"},
                {"", "better2", "better2", "Please enter your current password"},
                {"secret1", "short", "short", "The new password must have at least 6 characters"},
                {"secret1", "better2", "better3", "The two new passwords differ"}};
        for (String[] c : cases) {
            type(screen, R.id.change_pwd_ed_origin, c[0]);
            type(screen, R.id.change_pwd_ed_new_pwd, c[1]);
            type(screen, R.id.change_pwd_ed_new_pwd_again, c[2]);
            confirm(screen);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The server rejects a wrong current password: its message is shown, the dialog closes.
        type(screen, R.id.change_pwd_ed_origin, "secret9");
        type(screen, R.id.change_pwd_ed_new_pwd, "better2");
        type(screen, R.id.change_pwd_ed_new_pwd_again, "better2");
        confirm(screen);
        // The message is the server's own.
        waitUntil(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog closes, while the screen stays open and the password is unchanged.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        assertEquals("secret1", me.getString("password"));
    }

    @Test
    public void confirmPhone() throws Exception {
        // member_type "1" on the server and in the local row, so settings shows the unconfirmed
        // entry.
        me = signIn("13800000001", "Ann", 116.4, 39.9).put("member_type", "1");
        UserInfo user = db().read_UserInfoTalbe_From_LastNote(me.getString("id"));
        user.setMember_type("1");
        db().addto_UserInfoTable_forOne(user);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View entry = settings.findViewById(R.id.setting_No_comfirm_ll_msg);
        assertEquals(View.VISIBLE, entry.getVisibility());
        ConfirmPhoneActivity confirm = open(settings, R.id.setting_No_comfirm_ll_msg, ConfirmPhoneActivity.class);
        type(confirm, R.id.confirm_phone_ed_phone, "13800000001");
        confirm.findViewById(R.id.confirm_phone_btn_yzm).performClick();
        // Waits until the server has issued a code for this number, then types that code.
        waitUntil(() -> server.store.smsCode("inside", "13800000001") != null);
        type(confirm, R.id.confirm_phone_ed_yzm, server.store.smsCode("inside", "13800000001"));
        confirm.findViewById(R.id.confirm_phone_btn_next).performClick();
        waitUntil(confirm::isFinishing);
        // The entry on the still-open settings screen hides once the phone is confirmed.
        assertEquals(View.GONE, entry.getVisibility());
        assertEquals("2", me.getString("member_type"));
        assertEquals("2", db().read_UserInfoTalbe_From_LastNote(me.getString("id")).getMember_type());
    }

    private static View tag(TagActivity screen, int group, int index) {
        LinearLayout groups = screen.findViewById(R.id.activity_tag_ll);
        // group picks a row of the tag screen, and index picks the tag inside that row's TagView.
        return ((TagView) groups.getChildAt(group).findViewById(R.id.item_tagView)).getChildAt(index);
    }

    @Test
    public void chooseTags() throws Exception {
        SettingActivity settings = settings();
        TagActivity screen = open(settings, R.id.setting_ll_tag, TagActivity.class);
        // Three groups arrive from the server.
        waitUntil(() -> ((LinearLayout) screen.findViewById(R.id.activity_tag_ll)).getChildCount() == 3);
        tag(screen, 0, 1).performClick();
        tag(screen, 1, 0).performClick();
        tag(screen, 1, 2).performClick();
        confirm(screen);
        waitUntil(screen::isFinishing);
        // Saved as names joined by commas, in group order.
        assertEquals("Night owl,Tidy,Cooks", me.getString("tags"));

        TagActivity again = open(settings, R.id.setting_ll_tag, TagActivity.class);
        waitUntil(() -> ((LinearLayout) again.findViewById(R.id.activity_tag_ll)).getChildCount() == 3);
        // The reopened screen marks the saved tags and leaves the others unmarked.
        assertTrue(tag(again, 0, 1).isSelected() && tag(again, 1, 2).isSelected());
        assertFalse(tag(again, 0, 0).isSelected());
    }

    @Test
    public void aUniqueTagGroupKeepsOneMark() throws Exception {
        TagActivity screen = open(settings(), R.id.setting_ll_tag, TagActivity.class);
        waitUntil(() -> ((LinearLayout) screen.findViewById(R.id.activity_tag_ll)).getChildCount() == 3);
        tag(screen, 2, 0).performClick();
        // Picking a second tag in group 2 drops the first, so that group keeps a single mark.
        tag(screen, 2, 2).performClick();
        assertFalse(tag(screen, 2, 0).isSelected());
        tag(screen, 0, 0).performClick();
        // A second tap on the same tag clears it, so group 0 adds nothing.
        tag(screen, 0, 0).performClick();
        confirm(screen);
        waitUntil(screen::isFinishing);
        assertEquals("Short stay", me.getString("tags"));
    }

    @Test
    public void sendFeedback() throws Exception {
        NoteActivity note = open(settings(), R.id.activity_about_rl_advise, NoteActivity.class);
        type(note, R.id.notes_ed_notes, "More pictures, please");
        confirm(note);
        waitUntil(note::isFinishing);
        // The note's text reaches the server as the feedback's "msg".
        assertEquals("More pictures, please", server.store.feedback.get(0).getString("msg"));
        assertEquals("Feedback sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNeedsText() throws Exception {
        NoteActivity note = open(settings(), R.id.activity_about_rl_advise, NoteActivity.class);
        // Text of only spaces counts as empty: the note stays open and nothing is sent.
        type(note, R.id.notes_ed_notes, "  ");
        confirm(note);
        assertFalse(note.isFinishing());
        assertTrue(server.store.feedback.isEmpty());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        AboutActivity about = open(settings(), R.id.setting_ll_about, AboutActivity.class);
        assertEquals("Version 1.0", text(about, R.id.tv_version));
    }

    @Test
    public void logOutLeadsToLoginAboveTheChooser() throws Exception {
        signIn("13800000001", "Ann", 116.4, 39.9);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logging out starts two screens and finishes both open activities.
        settings.findViewById(R.id.setting_btn_lognout).performClick();
        // Newest first: Login is on top, and Back from it leads to the chooser below.
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertEquals(RegisterActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        // Both the settings screen and the main screen finish.
        assertTrue(settings.isFinishing() && main.isFinishing());
        // The stored application info is cleared.
        assertNull(db().read_ApplicationInfo_From_LastNote());
    }
}
