/*
 * Drives the sign-up and WeChat login screens through Robolectric by clicking views by id and
 * typing into them, then checks the records in server.store and db() instead of trusting the
 * screens alone. signUpByPhone walks the whole phone path from the chooser to MainActivity. The
 * WeChat tests cover sign-up, a later login, a login with no WeChat account, and a retry after a
 * network error. The last test checks each refusal of the phone form in turn. noWeChat runs before
 * every test, so a test has a WeChat account only after its own Wechat.setAccount call, and
 * enterPhone and type are the shared form-filling steps.
 */
package com.wellaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalmetec.wellaren.R;
import com.wellaren.activity.InputUserInfo;
import com.wellaren.activity.LoginActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.RegisterActivity;
import com.wellaren.activity.RegisterPhoneActivity;
import com.wellaren.activity.Upload_HeadPic;
import com.wellaren.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: sign up by phone and with WeChat, and the checks of the phone registration. */
public class SignUpTest extends AppTestCase {

    /**
     * Passing null for every field leaves no WeChat account. That is why the first click in
     * weChatLoginOfANewAccountRegistersThePhoneAndWithoutWeChatFails ends in the install-WeChat
     * toast.
     */
    @Before
    public void noWeChat() {
        Wechat.setAccount(null, null, null, null, null, null);
    }

    @Test
    public void signUpByPhone() throws Exception {
        // setup() takes the activity through create, start and resume, so its layout exists before
        // findViewById is called.
        RegisterActivity chooser = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        chooser.findViewById(R.id.register_btn_phoneRegister).performClick();
        RegisterPhoneActivity phone = follow(chooser, RegisterPhoneActivity.class);
        // enterPhone always sets the password "secret1", which the server record is checked
        // against further down.
        InputUserInfo info = enterPhone(phone, "13800000001");
        type(info, R.id.create_userInfo_ed_name, "Anna");
        info.findViewById(R.id.create_userinfo_rb_woman).performClick();
        info.findViewById(R.id.create_userinfo_tv_birthday).performClick();
        // The birthday click shows a PopupWindow, and Robolectric's application shadow hands back
        // the latest one so the test can reach its DatePicker and OK button.
        PopupWindow popup = shadowOf(info.getApplication()).getLatestPopupWindow();
        ((DatePicker) popup.getContentView().findViewById(R.id.pop_datepicker)).updateDate(1990, 4, 3);
        popup.getContentView().findViewById(R.id.pop_btn_ok).performClick();
        // DatePicker months count from 0, so updateDate(1990, 4, 3) is 3 May 1990, and the field
        // shows it as "1990-5-3" without leading zeros.
        assertEquals("1990-5-3", ((TextView) info.findViewById(R.id.create_userinfo_tv_birthday)).getText().toString());
        info.findViewById(R.id.create_userinfo_btn_next).performClick();

        Upload_HeadPic upload = follow(info, Upload_HeadPic.class);
        JSONObject user = server.store.userByPhone("13800000001");
        // Every field must match the input: name "Anna", sex "2" from the woman button, the picked
        // birthday, and the password that enterPhone typed.
        assertEquals("Anna 2 1990-5-3 secret1", user.getString("name") + " " + user.getString("sex") + " "
                + user.getString("birthday") + " " + user.getString("password"));
        // The token saved on the device must be the one the server issued for this user.
        assertEquals(user.getString("token"), db().getAccessToken());
        upload.findViewById(R.id.upload_headpic_iv_add).performClick();
        // Tapping the add button must ask for an image with ACTION_PICK, and receiveResult then
        // answers that request as a gallery choice with a content URI.
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Answering the pick starts one more activity. Its answer carries a 150 by 150 bitmap
        // under the "data" extra, which becomes the avatar the OK click must send.
        Intent crop = shadowOf(upload).getNextStartedActivity();
        shadowOf(upload).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        upload.findViewById(R.id.upload_headpic_btn_ok).performClick();
        Intent main = nextStarted(upload);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(user.getString("avatar").isEmpty());
        // The avatar on the server must also be in the last local user row, read by the server's
        // user id.
        assertEquals(user.getString("avatar"), db().read_UserInfoTalbe_From_LastNote(user.getString("id")).getAvatar());

        // MainActivity closes the sign-in screens; without a location it says so.
        LocationEvents located = new LocationEvents();
        // MainActivity is built from the intent the upload screen started, so it receives the same
        // extras.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The status list is filled only some time after setup() returns, so the test polls it
        // before reading index 0.
        waitUntil(() -> !located.statuses.isEmpty());
        assertEquals(0, (int) located.statuses.get(0));
        // The four earlier screens are checked only now, after MainActivity has started.
        assertTrue(chooser.isFinishing() && phone.isFinishing() && info.isFinishing() && upload.isFinishing());
    }

    @Test
    public void signUpAndLogInWithWeChat() throws Exception {
        // The arguments are open id, union id, nickname, icon URL, gender and token, in the order
        // the extras are read back in
        // weChatLoginOfANewAccountRegistersThePhoneAndWithoutWeChatFails. Gender is null here.
        Wechat.setAccount("o-1", "u-1", "Wei", "http://img.example/w.jpg", null, "wx-token");
        RegisterActivity chooser = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        chooser.findViewById(R.id.register_ll_weChartRegister).performClick();
        InputUserInfo info = enterPhone(follow(chooser, RegisterPhoneActivity.class), "13800000002");
        // The WeChat nickname fills the name field. The next click leads straight to MainActivity,
        // with no avatar screen in between.
        assertEquals("Wei", ((TextView) info.findViewById(R.id.create_userInfo_ed_name)).getText().toString());
        info.findViewById(R.id.create_userinfo_btn_next).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(info).getComponent().getClassName());
        JSONObject user = server.store.userByPhone("13800000002");
        // The server record keeps both WeChat ids and uses the WeChat icon URL as the avatar.
        assertEquals("o-1 u-1 http://img.example/w.jpg", user.getString("weixin_open_id") + " "
                + user.getString("weixin_union_id") + " " + user.getString("avatar"));
        assertEquals(user.getString("id"), db().getUID());

        // Later, on the login screen, the WeChat link logs this account in.
        db().delete_all_data();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_tv_loginWithWechart).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(user.getString("token"), db().getAccessToken());
    }

    @Test
    public void weChatLoginOfANewAccountRegistersThePhoneAndWithoutWeChatFails() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_tv_loginWithWechart).performClick();
        waitToast(R.string.string_wechat_please_install_wechat);

        // Gender "f" is given here so the sex extra can be checked as well.
        Wechat.setAccount("o-3", "u-3", "Mei", "http://img.example/m.jpg", "f", "wx-token");
        login.findViewById(R.id.login_tv_loginWithWechart).performClick();
        Intent next = nextStarted(login);
        assertEquals(RegisterPhoneActivity.class.getName(), next.getComponent().getClassName());
        // An unknown WeChat account is not logged in. Instead, the login screen opens phone
        // registration, tagged in register_type as a WeChat registration and carrying the WeChat
        // details as extras, and the login screen itself stays open.
        assertEquals(login.getString(R.string.str_wechart_register), next.getStringExtra("register_type"));
        assertEquals("o-3 u-3 Mei f", next.getStringExtra("weChartopenid") + " " + next.getStringExtra("weChartUnionId")
                + " " + next.getStringExtra("weChartName") + " " + next.getStringExtra("weChartSex"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatLoginAfterANetworkFailureLogsInWithTheKeptAuthorisation() throws Exception {
        // The server account already carries the same open and union ids as the WeChat account set
        // next, so the WeChat login can match it.
        JSONObject user = server.store.newUser("13800000006", "secret1", "Wei", "1")
                .put("weixin_open_id", "o-6").put("weixin_union_id", "u-6");
        Wechat.setAccount("o-6", "u-6", "Wei", "http://img.example/w.jpg", "m", "wx-token");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Nothing listens on port 1 of the local host, so the first login request fails with the
        // network-error toast. SERVER is static, so it is set back to server.url() before the
        // retry.
        Constants.SERVER = "http://127.0.0.1:1";
        login.findViewById(R.id.login_tv_loginWithWechart).performClick();
        waitToast(R.string.netWorkError);
        Constants.SERVER = server.url();
        // The retry sets no new WeChat account; it logs in with the authorisation kept from the
        // failed attempt.
        login.findViewById(R.id.login_tv_loginWithWechart).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(user.getString("token"), db().getAccessToken());
    }

    @Test
    public void phoneRegistrationChecksPhoneCodeAndPassword() throws Exception {
        // This number already belongs to an account, so it is refused as registered.
        server.store.newUser("13800000009", "secret1", "Old", "1");
        // register_type is given by hand because this screen is opened directly, not from the
        // chooser.
        Intent intent = new Intent().putExtra("register_type", "Register with phone");
        RegisterPhoneActivity screen = Robolectric.buildActivity(RegisterPhoneActivity.class, intent).setup().get();
        // "12345" is refused as a phone number before any code is requested.
        type(screen, R.id.register_phone_ed_phone, "12345");
        screen.findViewById(R.id.register_phone_btn_yzm).performClick();
        waitToast(R.string.phoneisInVaild);
        type(screen, R.id.register_phone_ed_phone, "13800000009");
        screen.findViewById(R.id.register_phone_btn_yzm).performClick();
        waitToast(R.string.phoneNumberisRegister);
        // The refused registered number must not get an SMS code on the server.
        assertNull(server.store.smsCode("register", "13800000009"));

        type(screen, R.id.register_phone_ed_phone, "13800000003");
        screen.findViewById(R.id.register_phone_btn_yzm).performClick();
        waitUntil(() -> server.store.smsCode("register", "13800000003") != null);
        // With the code field still empty, the next click gives the empty-code toast.
        screen.findViewById(R.id.register_phone_btn_next).performClick();
        waitToast(R.string.smsCodeEmpty);
        // The "0" prefix makes the code wrong on purpose. With the 5-character password the
        // short-password toast still comes first, so the length check runs before the code check.
        type(screen, R.id.register_phone_ed_yzm, "0" + server.store.smsCode("register", "13800000003"));
        type(screen, R.id.register_phone_ed_pwd, "12345");
        screen.findViewById(R.id.register_phone_btn_next).performClick();
        waitToast(R.string.pwdtoShort);
        // "secret1" (7 characters) passes the length check, so only the wrong code is reported and
        // no screen is started.
        type(screen, R.id.register_phone_ed_pwd, "secret1");
        screen.findViewById(R.id.register_phone_btn_next).performClick();
        waitToast(R.string.checkSmsError);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Fills in the phone registration with the code the phone receives by SMS. */
    private InputUserInfo enterPhone(RegisterPhoneActivity screen, String phone) {
        type(screen, R.id.register_phone_ed_phone, phone);
        screen.findViewById(R.id.register_phone_btn_yzm).performClick();
        // A code exists only once the server has handled the request, so the helper polls
        // server.store before typing the code in.
        waitUntil(() -> server.store.smsCode("register", phone) != null);
        type(screen, R.id.register_phone_ed_yzm, server.store.smsCode("register", phone));
        type(screen, R.id.register_phone_ed_pwd, "secret1");
        screen.findViewById(R.id.register_phone_btn_next).performClick();
        return follow(screen, InputUserInfo.class);
    }

    /**
     * The view must be a TextView (an EditText is one), or the cast throws. setText replaces any
     * earlier text, which lets the checks test retype a field.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
