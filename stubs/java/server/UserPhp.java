/*
 * Part of the stand-in of the app's server (see StandInServer): user.php, the accounts.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

class UserPhp implements StandInServer.Endpoint {

    @Override
    public String handle(StandInServer.Request r) throws Exception {
        switch (r.op) {
            case "index":
                return index(r);
            case "info":
                return info(r);
            case "edit":
                return edit(r);
            case "modifypw":
                return modifyPassword(r);
            case "upload_avatar":
                return uploadAvatar(r);
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
    }

    /** A user's profile as the viewer (id, token) sees it: the user, the places the user follows
     *  counted, and the user's rentals (target "1") and posts (target "2"; another's anonymous posts
     *  left out). */
    private String index(StandInServer.Request r) throws Exception {
        JSONObject viewer = r.store.user(r.p("id"), r.p("token"));
        JSONObject user = r.store.user(r.p("target_id"));
        if (viewer == null || user == null) {
            return Store.reply(0, "no user");
        }
        JSONArray fang = new JSONArray();
        for (JSONObject listing : r.store.listings) {
            if (listing.optString("user_id").equals(user.getString("id"))) {
                JSONArray img = listing.optJSONArray("img");
                fang.put(card(listing, "1", listing.optString("title"), img == null || img.length() == 0 ? "" : img.getString(0))
                        .put("like_total", String.valueOf(r.store.likes.getOrDefault(listing.getString("id"), new HashSet<>()).size()))
                        .put("comment_count", "0"));
            }
        }
        for (JSONObject post : r.store.posts) {
            if (post.optString("user_id").equals(user.getString("id"))
                    && (viewer == user || !"2".equals(post.optString("state")))) {
                int comments = 0;
                for (JSONObject comment : r.store.comments) {
                    comments += comment.optString("message_id").equals(post.getString("id")) ? 1 : 0;
                }
                JSONArray img = post.optJSONArray("img");
                fang.put(card(post, "2", post.optString("content"), img != null ? img.optString(0) : post.optString("img"))
                        .put("state", "1").put("like_total", post.optString("like_total", "0"))
                        .put("comment_count", String.valueOf(comments)));
            }
        }
        Set<String> follows = r.store.follows.getOrDefault(user.getString("id"), new HashSet<>());
        return Store.reply(1, new JSONObject().put("user", new JSONObject().put("id", user.getString("id"))
                .put("name", user.optString("name")).put("img", user.optString("avatar"))
                .put("sex", user.optString("sex")).put("sign", user.optString("sign")))
                .put("fang", fang).put("follow_count", String.valueOf(follows.size())));
    }

    private static JSONObject card(JSONObject row, String target, String title, String img) throws Exception {
        return new JSONObject().put("id", row.getString("id")).put("title", title).put("type", row.optString("type"))
                .put("sale", row.optString("sale")).put("img", img).put("state", row.optString("state", "1"))
                .put("target", target);
    }

    /** The own profile, with the avatar under "img". */
    private String info(StandInServer.Request r) throws Exception {
        JSONObject user = r.store.user(r.p("id"), r.p("token"));
        if (user == null) {
            return Store.reply(0, "no user");
        }
        JSONObject data = new JSONObject().put("img", user.optString("avatar"));
        for (String field : new String[]{"id", "name", "sex", "birthday", "sign"}) {
            data.put(field, user.optString(field));
        }
        return Store.reply(1, data);
    }

    /** Saves the profile fields that are sent. */
    private String edit(StandInServer.Request r) throws Exception {
        JSONObject user = r.store.user(r.p("id"), r.p("token"));
        if (user == null) {
            return Store.reply(0, "no user");
        }
        for (String field : new String[]{"name", "sex", "birthday", "sign"}) {
            if (r.p(field) != null) {
                user.put(field, r.p(field));
            }
        }
        return Store.reply(1, "saved");
    }

    /** Changes the password when the old one is right. */
    private String modifyPassword(StandInServer.Request r) throws Exception {
        JSONObject user = r.store.user(r.p("id"), r.p("token"));
        if (user == null || !user.optString("password").equals(r.p("old"))) {
            return Store.reply(0, "wrong password");
        }
        user.put("password", r.p("new"));
        return Store.reply(1, "changed");
    }

    /** Keeps the uploaded picture as the user's avatar; answers its URL at the top level. */
    private String uploadAvatar(StandInServer.Request r) throws Exception {
        JSONObject user = r.store.user(r.p("id"), r.p("token"));
        byte[] picture = r.files.get("avatar");
        if (user == null || picture == null) {
            return Store.reply(0, "no user or picture");
        }
        user.put("avatar", r.store.saveUpload(picture));
        return new JSONObject().put("code", 1).put("avatar", user.getString("avatar")).toString();
    }
}
