/*
 * Part of the stand-in of the app's server (see StandInServer): message.php, the flatmate posts.
 * index: the posts a user may see, newest first, narrowed by sex (1 male, 2 female, 3 anonymous) and
 * region (type 1: within CITY_KM of the user's last known place), pages of 10; detail; comment (order
 * 1 by time, 2 by the tags the commenter shares with the reader); like; add_comment; deal (1 report,
 * 2 shield, 3 delete, 4 make public); pub_img (keeps the picture); add. An anonymous post (state "2")
 * shows an anonymous name and picture until its writer makes it public.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

class MessagePhp implements StandInServer.Endpoint {

    static final double CITY_KM = 50;
    static final String ANONYMOUS_NAME = "Anonymous";

    @Override
    public String handle(StandInServer.Request r) throws Exception {
        JSONObject me = r.store.user(r.p("id"), r.p("token"));
        if (me == null) {
            return Store.reply(0, "not signed in");
        }
        JSONObject post = post(r.store, r.p("message_id"));
        boolean own = post != null && post.optString("user_id").equals(me.getString("id"));
        switch (r.op) {
            case "index":
                return index(r, me);
            case "detail":
                return post == null ? Store.reply(0, "no post") : Store.reply(1, item(r.store, post));
            case "comment":
                return post == null ? Store.reply(0, "no post") : Store.reply(1, comments(r, me, post));
            case "like":
                return post == null || !add(post, "likes", me.getString("id")) ? Store.reply(0, "liked already")
                        : Store.reply(1, "liked");
            case "add_comment":
                if (post == null || r.p("content") == null || r.p("content").trim().isEmpty()) {
                    return Store.reply(0, "no post or text");
                }
                r.store.comments.add(new JSONObject().put("id", r.store.newId()).put("message_id", post.getString("id"))
                        .put("user_id", me.getString("id")).put("content", r.p("content")).put("add_time", now()));
                return Store.reply(1, "commented");
            case "deal":
                return deal(r, me, post, own);
            case "pub_img":
                byte[] img = r.files.get("img");
                if (img == null) {
                    return Store.reply(0, "no picture");
                }
                String url = r.store.saveUpload(img);
                return Store.reply(1, new JSONObject().put("img", url).put("real_img", url));
            case "add":
                return add(r, me);
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
    }

    private String index(StandInServer.Request r, JSONObject me) throws Exception {
        String sex = r.p("sex") == null ? "0" : r.p("sex");
        Double lon = IndexPhp.number(me.optString("longitude", null)), lat = IndexPhp.number(me.optString("latitude", null));
        boolean sameCity = "1".equals(r.p("type")) && lon != null && lat != null;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject post : r.store.posts) {
            boolean anonymous = "2".equals(post.optString("state"));
            String authorSex = r.store.user(post.getString("user_id")).optString("sex");
            Double postLon = IndexPhp.number(post.optString("longitude", null)), postLat = IndexPhp.number(post.optString("latitude", null));
            if (has(post, "shielded_by", me.getString("id"))
                    || sex.equals("3") && !anonymous || (sex.equals("1") || sex.equals("2")) && (anonymous || !sex.equals(authorSex))
                    || sameCity && (postLon == null || postLat == null || Store.distanceKm(lat, lon, postLat, postLon) > CITY_KM)) {
                continue;
            }
            found.add(post);
        }
        found.sort(Comparator.comparingLong((JSONObject p) -> p.optLong("add_time"))
                .thenComparingLong(p -> p.optLong("id")).reversed());
        JSONArray data = Store.page(found, r.p("page"), IndexPhp.PAGE_SIZE);
        for (int i = 0; i < data.length(); i++) {
            data.put(i, item(r.store, data.getJSONObject(i)));
        }
        return Store.reply(1, data);
    }

    private JSONArray comments(StandInServer.Request r, JSONObject me, JSONObject post) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject comment : r.store.comments) {
            if (comment.getString("message_id").equals(post.getString("id"))) {
                JSONObject writer = r.store.user(comment.getString("user_id"));
                List<String> shared = writer == me ? new ArrayList<>() : tags(writer);
                shared.retainAll(tags(me));
                found.add(new JSONObject(comment.toString()).put("add_time", time(comment.optLong("add_time")))
                        .put("user_name", writer.optString("name")).put("user_img", writer.optString("avatar"))
                        .put("user_sign", writer.optString("sign")).put("match", String.join(", ", shared))
                        .put("shared", shared.size()));
            }
        }
        found.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("id")));
        if ("2".equals(r.p("order"))) {
            found.sort(Comparator.comparingInt((JSONObject c) -> -c.optInt("shared")));
        }
        return new JSONArray(found);
    }

    private String deal(StandInServer.Request r, JSONObject me, JSONObject post, boolean own) throws Exception {
        String type = String.valueOf(r.p("type"));
        if (post == null || (type.equals("3") || type.equals("4")) && !own) {
            return Store.reply(0, "no post of yours");
        }
        switch (type) {
            case "1":
                add(post, "reports", me.getString("id"));
                break;
            case "2":
                add(post, "shielded_by", me.getString("id"));
                break;
            case "3":
                r.store.posts.remove(post);
                r.store.comments.removeIf(c -> c.optString("message_id").equals(post.optString("id")));
                break;
            case "4":
                post.put("state", "1");
                break;
            default:
                return Store.reply(0, "unknown type");
        }
        return Store.reply(1, "done");
    }

    /** A new post; it needs text. The writer's place is kept as their last known place. */
    private String add(StandInServer.Request r, JSONObject me) throws Exception {
        String content = r.p("content");
        if (content == null || content.trim().isEmpty()) {
            return Store.reply(0, "a post needs text");
        }
        Double lon = IndexPhp.number(r.p("longitude")), lat = IndexPhp.number(r.p("latitude"));
        JSONObject post = new JSONObject().put("id", r.store.newId()).put("user_id", me.getString("id"))
                .put("state", "2".equals(r.p("state")) ? "2" : "1").put("content", content)
                .put("img", r.p("img") == null ? "" : r.p("img")).put("add_time", now()).put("city", me.optString("city"));
        if (lon != null && lat != null) {
            post.put("longitude", lon).put("latitude", lat);
            me.put("longitude", lon).put("latitude", lat);
        }
        r.store.posts.add(post);
        return Store.reply(1, "posted");
    }

    /** A post as the app reads it: its writer (or the anonymous face), likes and comments counted. */
    static JSONObject item(Store store, JSONObject post) throws Exception {
        JSONObject writer = store.user(post.getString("user_id"));
        boolean anonymous = "2".equals(post.optString("state"));
        int comments = 0;
        for (JSONObject comment : store.comments) {
            comments += comment.optString("message_id").equals(post.getString("id")) ? 1 : 0;
        }
        JSONArray likes = post.optJSONArray("likes");
        return new JSONObject().put("id", post.getString("id")).put("user_id", writer.getString("id"))
                .put("state", post.optString("state", "1")).put("show_type", "1").put("content", post.optString("content"))
                .put("longitude", post.optString("longitude")).put("latitude", post.optString("latitude"))
                .put("add_time", time(post.optLong("add_time"))).put("city", post.optString("city"))
                .put("like_total", likes == null ? 0 : likes.length()).put("img", post.optString("img"))
                .put("sex", anonymous ? "0" : writer.optString("sex"))
                .put("user_name", anonymous ? ANONYMOUS_NAME : writer.optString("name"))
                .put("user_img", anonymous ? anonymousPicture(store) : writer.optString("avatar"))
                .put("user_sign", anonymous ? "" : writer.optString("sign")).put("comment_count", comments)
                .put("bg_color", post.optString("bg_color"));
    }

    /** The URL of the one picture all anonymous writers show (a plain grey square). */
    private static String anonymousPicture(Store store) throws Exception {
        if (!store.uploads.containsKey("anonymous.jpg")) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            image.getGraphics().fillRect(0, 0, 48, 48);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            store.uploads.put("anonymous.jpg", out.toByteArray());
        }
        return store.baseUrl + "/upload/anonymous.jpg";
    }

    static JSONObject post(Store store, String id) {
        return Store.byId(store.posts, id);
    }

    /** The user's tags (kept as comma-separated text under "tags"). */
    private static List<String> tags(JSONObject user) {
        List<String> tags = new ArrayList<>(Arrays.asList(user.optString("tags").split(",")));
        tags.removeIf(String::isEmpty);
        return tags;
    }

    private static boolean has(JSONObject row, String key, String value) {
        JSONArray values = row.optJSONArray(key);
        for (int i = 0; values != null && i < values.length(); i++) {
            if (values.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Adds a value to a list field of the row; false when it was there already. */
    private static boolean add(JSONObject row, String key, String value) throws Exception {
        if (has(row, key, value)) {
            return false;
        }
        if (row.optJSONArray(key) == null) {
            row.put(key, new JSONArray());
        }
        row.getJSONArray(key).put(value);
        return true;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(seconds * 1000));
    }
}
