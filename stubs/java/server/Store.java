/*
 * Part of the stand-in of the app's server (see StandInServer): the in-memory data that the
 * endpoints share. Rows are JSON objects with the field names the app reads.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    /** Radius in kilometres of "near a place": the rentals counted for a place and listed for it. */
    static final double NEAR_KM = 3;

    /** Base URL of the running server, for the links it hands out (uploaded pictures). */
    String baseUrl;
    private int lastId = 100;

    /** Accounts: id, telphone, password, token, name, sex, birthday, avatar, sign, member_type, tags, ... */
    public final List<JSONObject> users = new ArrayList<>();
    /** The last SMS code sent, per purpose and phone ("register:1380...", "forget:...", "inside:..."). */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Phones whose sign-up code was confirmed (validate_code), so they may register. */
    public final Set<String> confirmedPhones = new java.util.HashSet<>();
    /** Uploaded pictures by file name, served under /upload/. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** Rentals (fang): id, user_id, title, description, content, type, sale, img (array of URLs),
     *  longitude, latitude, state ("1" on offer), add_time (seconds), ... */
    public final List<JSONObject> listings = new ArrayList<>();
    /** Reports of rentals: fang_id, user_id, type (2 agency, 3 false facts, 4 other). */
    public final List<JSONObject> reports = new ArrayList<>();
    /** Likes of rentals: listing id to the ids of the users who like it. */
    public final Map<String, Set<String>> likes = new HashMap<>();
    /** Places to search and follow: id, name, type ("1" village, "2" metro, "3" bus station),
     *  longitude, latitude. */
    public final List<JSONObject> places = new ArrayList<>();
    /** Followed places: user id to place ids. */
    public final Map<String, Set<String>> follows = new HashMap<>();
    /** Flatmate posts (message): id, user_id, state ("1" normal, "2" anonymous), content, img,
     *  longitude, latitude, add_time (seconds), city, bg_color, and the ids of the users who
     *  like it (likes), reported it (reports) or shielded it from their list (shielded_by). */
    public final List<JSONObject> posts = new ArrayList<>();
    /** Comments on posts: id, message_id, user_id, content, add_time (seconds). Users' "tags" (comma-
     *  separated) give a comment's match; their last known place is "longitude"/"latitude". */
    public final List<JSONObject> comments = new ArrayList<>();
    /** Feedback sent from the app: user_id, msg, add_time. */
    public final List<JSONObject> feedback = new ArrayList<>();
    /** Chat relay: messages waiting for each user (from, to, text, time in ms), oldest first. */
    public final Map<String, List<JSONObject>> chatQueues = new HashMap<>();
    /** Chat relay: the clients that have polled for each user, and the one that logged in last. */
    final Map<String, Set<String>> chatClients = new HashMap<>();
    final Map<String, String> chatCurrentClient = new HashMap<>();

    /** A few places of a city to search and follow: villages, metro stations and bus stations. */
    public Store() {
        Object[][] city = {
                {"1", "Wangjing Garden", "1", 116.4700, 39.9960},
                {"2", "Wangjing West Court", "1", 116.4580, 39.9930},
                {"3", "Guomao Apartments", "1", 116.4600, 39.9080},
                {"4", "Wangjing Metro Station", "2", 116.4690, 40.0020},
                {"5", "Chaoyang Park Metro Station", "2", 116.4790, 39.9390},
                {"6", "Guomao Metro Station", "2", 116.4610, 39.9090},
                {"7", "Wangjing Bus Stop", "3", 116.4720, 39.9980},
                {"8", "Chaoyang Park Bus Stop", "3", 116.4810, 39.9400},
                {"9", "Guomao Bus Stop", "3", 116.4580, 39.9100}};
        for (Object[] place : city) {
            places.add(new JSONObject(java.util.Map.of("id", place[0], "name", place[1], "type", place[2],
                    "longitude", place[3], "latitude", place[4])));
        }
    }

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

    /** The row of that id in a list, or null. */
    static JSONObject byId(List<JSONObject> rows, String id) {
        for (JSONObject row : rows) {
            if (row.optString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** Page number "page" (1-based; absent: 1) of the rows, in pages of the given size. */
    static JSONArray page(List<JSONObject> rows, String page, int size) {
        int number = page == null ? 1 : Integer.parseInt(page);
        JSONArray data = new JSONArray();
        for (int i = Math.max(0, (number - 1) * size); i < Math.min(rows.size(), number * size); i++) {
            data.put(rows.get(i));
        }
        return data;
    }

    public JSONObject place(String id) {
        return byId(places, id);
    }

    public JSONObject listing(String id) {
        return byId(listings, id);
    }

    /** A rental as the lists show it to a user, with its owner and likes, at a distance in km. */
    JSONObject listItem(JSONObject listing, String viewerId, double distance) throws JSONException {
        JSONObject owner = user(listing.getString("user_id"));
        Set<String> likers = likes.getOrDefault(listing.getString("id"), new java.util.HashSet<>());
        JSONArray img = listing.optJSONArray("img");
        return new JSONObject().put("id", listing.getString("id")).put("title", listing.optString("title"))
                .put("sale", listing.optString("sale")).put("type", listing.optString("type"))
                .put("description", listing.optString("description"))
                .put("img", img == null || img.length() == 0 ? "" : img.getString(0))
                .put("user_id", owner.getString("id")).put("user_name", owner.optString("name"))
                .put("user_img", owner.optString("avatar")).put("user_sign", owner.optString("sign"))
                .put("distance", String.format(java.util.Locale.ROOT, "%.1f", distance))
                .put("like_mark", likers.contains(viewerId) ? "1" : "0").put("like_total", String.valueOf(likers.size()));
    }

    /** Opens an account; member_type stays "1" until the phone is confirmed. */
    public JSONObject newUser(String phone, String password, String name, String sex) throws JSONException {
        JSONObject user = new JSONObject().put("id", newId()).put("telphone", phone).put("password", password)
                .put("token", newToken()).put("name", name).put("sex", sex).put("member_type", "1")
                .put("avatar", "").put("birthday", "").put("sign", "");
        users.add(user);
        return user;
    }

    public JSONObject user(String id) {
        return byId(users, id);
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

    /** Whether the code is the last one sent for the purpose to the phone; a right sign-up code
     *  confirms the phone for register. */
    boolean checkSms(String purpose, String phone, String code) {
        boolean right = code != null && code.equals(smsCode(purpose, phone));
        if (right && purpose.equals("register")) {
            confirmedPhones.add(phone);
        }
        return right;
    }

    /** Distance in kilometres between two points given in degrees. */
    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static String reply(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    static String reply(int code, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("data", data).toString();
    }
}
