/*
 * Part of the stand-in of the app's server (see StandInServer): the in-memory data that the
 * endpoints share. Rows are JSON objects with the field names the app reads.
 */
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    /** Base URL of the running server, for the links it hands out (uploaded pictures). */
    String baseUrl;
    private int lastId = 100;

    /** Accounts: id, telphone, password, token, name, sex, birthday, avatar, sign, member_type, ... */
    public final List<JSONObject> users = new ArrayList<>();
    /** The last SMS code sent, per purpose and phone ("register:1380...", "forget:...", "inside:..."). */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded pictures by file name, served under /upload/. */
    public final Map<String, byte[]> uploads = new HashMap<>();

    public String newId() {
        return String.valueOf(++lastId);
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Keeps an uploaded picture and returns the URL it is served at. */
    public String saveUpload(byte[] content) {
        String name = newId() + ".jpg";
        uploads.put(name, content);
        return baseUrl + "/upload/" + name;
    }

    public JSONObject user(String id) {
        for (JSONObject user : users) {
            if (user.optString("id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** The user that the id and token of a call stand for, or null when they don't match. */
    public JSONObject user(String id, String token) {
        JSONObject user = user(id);
        return user != null && user.optString("token").equals(token) ? user : null;
    }

    public JSONObject userByPhone(String phone) {
        for (JSONObject user : users) {
            if (user.optString("telphone").equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** The last SMS code sent for a purpose to a phone, for a test to read as the phone would. */
    public String smsCode(String purpose, String phone) {
        return smsCodes.get(purpose + ":" + phone);
    }

    /** Makes and keeps a new 4-digit SMS code. */
    String sendSms(String purpose, String phone) {
        String code = String.valueOf(1000 + (int) (Math.random() * 9000));
        smsCodes.put(purpose + ":" + phone, code);
        return code;
    }

    static String reply(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    static String reply(int code, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("data", data).toString();
    }
}
