/*
 * Runs the login and password-reset screens against the server from AppTestCase, each test first
 * adding a user to the server store. Success paths check the token and the ApplicationInfo row
 * written locally, or the password changed on the server. Failure paths change one field at a time
 * and wait for the toast for each bad value, then check that nothing was stored, started or
 * changed. logIn is shared by the tests that begin on the login screen.
 */
package com.wellaren;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.jalmetec.wellaren.R;
import com.wellaren.activity.ForgotPwdActivity;
import com.wellaren.activity.LoginActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.database.ApplicationInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.wellaren.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: log in with phone and password, reset a forgotten password, and their checks. */
public class LoginTest extends AppTestCase {

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        JSONObject user = server.store.newUser("13800000004", "secret1", "Li", "1");
        // A GPS fix is set before login so that MainActivity later finds a last known location at
        // these coordinates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.4);
        here.setLatitude(39.9);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        LoginActivity login = logIn("13800000004", "secret1");
        // Login counts as successful only if the app starts MainActivity. The token and login flag
        // are read from the database right after.
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(user.getString("token"), db().getAccessToken());
        ApplicationInfo before = db().read_ApplicationInfo_From_LastNote();
        assertTrue(before.getUserIsLogin());

        // MainActivity writes the location into the current row and tells the screens it has one.
        LocationEvents located = new LocationEvents();
        // The LocationEvents object already exists before the activity is built, so the first
        // location event is recorded; status 1 means located.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        waitUntil(() -> !located.statuses.isEmpty());
        assertEquals(1, (int) located.statuses.get(0));
        ApplicationInfo row = db().read_ApplicationInfo_From_LastNote();
        // The row keeps the id it had before MainActivity ran: the location is written into the
        // existing row, not a new one.
        assertEquals(before.getId(), row.getId());
        assertEquals(user.getString("id"), row.getUserId());
        assertEquals(116.4, row.getLongitude(), 1e-9);
        assertEquals(39.9, row.getLatitude(), 1e-9);
    }

    @Test
    public void loginChecksPhoneAndPassword() throws Exception {
        server.store.newUser("13800000004", "secret1", "Li", "1");
        // The steps go in order, each changing one field: empty phone, a 7-digit phone, an
        // unregistered phone, then a wrong password.
        LoginActivity login = logIn("", "secret1");
        waitToast(R.string.phoneorPwdisBank);
        type(login, R.id.login_ed_inputPhoneNumber, "1380000");
        login.findViewById(R.id.login_btn_login).performClick();
        waitToast(R.string.phoneisInVaild);
        type(login, R.id.login_ed_inputPhoneNumber, "13900000000");
        login.findViewById(R.id.login_btn_login).performClick();
        waitToast(R.string.noPhoneNumber);
        type(login, R.id.login_ed_inputPhoneNumber, "13800000004");
        type(login, R.id.login_ed_inputPwd, "secret2");
        login.findViewById(R.id.login_btn_login).performClick();
        waitToast(R.string.error);
        // After four refused attempts, no screen has been started and no ApplicationInfo row
        // exists.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(db().read_ApplicationInfo_From_LastNote());
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        JSONObject user = server.store.newUser("13800000005", "secret1", "Li", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_tv_forgetPwd).performClick();
        ForgotPwdActivity forgot = follow(login, ForgotPwdActivity.class);
        type(forgot, R.id.forgotPWD_ed_inputPhoneNumber, "13800000005");
        forgot.findViewById(R.id.forgotPWD_btn_yzm).performClick();
        waitToast(R.string.string_forgotPwd_sendPZW_success);
        // The code comes from the server store's record for the forget flow, standing for the code
        // the SMS would carry.
        type(forgot, R.id.forgotPWD_ed_yzm, server.store.smsCode("forget", "13800000005"));
        type(forgot, R.id.forgotPWD_ed_inputPwd, "secret9");
        forgot.findViewById(R.id.forgotPWD_btn_modify).performClick();
        waitToast(R.string.string_changepwd_change_success);
        assertTrue(forgot.isFinishing());
        // Reads the same JSONObject that newUser returned, so this expects the store to change the
        // password on that object.
        assertEquals("secret9", user.getString("password"));
    }

    @Test
    public void forgotPasswordChecksPhoneCodeAndPassword() throws Exception {
        JSONObject user = server.store.newUser("13800000005", "secret1", "Li", "1");
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        type(forgot, R.id.forgotPWD_ed_inputPhoneNumber, "13900000000");
        forgot.findViewById(R.id.forgotPWD_btn_yzm).performClick();
        // The server's own message appears as the toast, and the code button stays enabled after
        // the refusal.
        waitUntil(() -> "phone not registered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(forgot.findViewById(R.id.forgotPWD_btn_yzm).isEnabled());

        type(forgot, R.id.forgotPWD_ed_inputPhoneNumber, "13800000005");
        forgot.findViewById(R.id.forgotPWD_btn_yzm).performClick();
        waitToast(R.string.string_forgotPwd_sendPZW_success);
        // A leading 0 makes the code wrong. "short" has 5 characters, one under the minimum of 6.
        type(forgot, R.id.forgotPWD_ed_yzm, "0" + server.store.smsCode("forget", "13800000005"));
        type(forgot, R.id.forgotPWD_ed_inputPwd, "short");
        forgot.findViewById(R.id.forgotPWD_btn_modify).performClick();
        waitToast(R.string.string_forgotPwd_pwd_atleast_6);
        type(forgot, R.id.forgotPWD_ed_inputPwd, "secret9");
        forgot.findViewById(R.id.forgotPWD_btn_modify).performClick();
        waitUntil(() -> "wrong code or password".equals(ShadowToast.getTextOfLatestToast()));
        // Runs the looper for one more second, so a late success would have had time to finish the
        // screen or change the password.
        long until = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > until);
        assertFalse(forgot.isFinishing());
        assertEquals("secret1", user.getString("password"));
    }

    /**
     * Builds the login screen, fills both fields, taps login and returns without waiting; callers
     * then wait for a toast or the next screen.
     */
    static LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_ed_inputPhoneNumber, phone);
        type(login, R.id.login_ed_inputPwd, password);
        login.findViewById(R.id.login_btn_login).performClick();
        return login;
    }
}
