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
            case "code":
                return code(r);
            case "validate_code":
                return Store.reply(r.store.checkSms("register", r.p("telphone"), r.p("code")) ? 1 : 0, "");
            case "register":
                return register(r);
            case "login":
                return login(r);
            case "weixin_login":
                return weixinLogin(r);
            case "forgetsms":
                return forgetSms(r);
            case "updateforgetpw":
                return updateForgetPw(r);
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
            case "pushparams":
                return pushParams(r);
            case "get_info_by_huanxin":
                return getInfoByHuanxin(r);
            case "insideCode":
            case "validate_insidecode":
                return confirmPhone(r);
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
    }

    /** Sends a sign-up SMS code (2: the phone has an account). The code goes by SMS only: type 0. */
    private String code(StandInServer.Request r) throws Exception {
        String phone = r.p("telphone");
        if (!isPhone(phone)) {
            return Store.reply(0, "bad phone");
        }
        if (r.store.userByPhone(phone) != null) {
            return Store.reply(2, "phone registered");
        }
        r.store.sendSms("register", phone);
        return Store.reply(1, new JSONObject().put("type", 0));
    }

    /** Opens an account for a phone whose sign-up code was confirmed (2: taken, 3: bad phone). */
    private String register(StandInServer.Request r) throws Exception {
        String phone = r.p("telphone"), password = r.p("password"), openId = r.p("weixin_open_id");
        if (!isPhone(phone)) {
            return Store.reply(3, "bad phone");
        }
        if (r.store.userByPhone(phone) != null) {
            return Store.reply(2, "phone registered");
        }
        if (!r.store.confirmedPhones.contains(phone) || password == null || password.length() < 6
                || r.p("name") == null || r.p("name").trim().isEmpty()) {
            return Store.reply(0, "code not confirmed or fields missing");
        }
        if (openId != null && weixinUser(r.store, openId, r.p("weixin_union_id")) != null) {
            return Store.reply(0, "WeChat account already registered");
        }
        JSONObject user = r.store.newUser(phone, password, r.p("name"), r.p("sex"));
        user.put("birthday", r.p("birthday") == null ? "" : r.p("birthday"));
        if (openId != null) {
            user.put("weixin_open_id", openId).put("weixin_union_id", r.p("weixin_union_id"))
                    .put("avatar", r.p("img") == null ? "" : r.p("img"));
        }
        return Store.reply(1, "");
    }

    /** 1 with the account, 2: no account for the phone, 0: wrong password. */
    private String login(StandInServer.Request r) throws Exception {
        JSONObject user = r.store.userByPhone(r.p("telphone"));
        if (user == null) {
            return Store.reply(2, "phone not registered");
        }
        if (!user.getString("password").equals(r.p("password"))) {
            return Store.reply(0, "wrong password");
        }
        return loginData(user);
    }

    /** 1 with the account bound to the WeChat account, 2: none yet, 99: no open_id. */
    private String weixinLogin(StandInServer.Request r) throws Exception {
        if (r.p("open_id") == null || r.p("open_id").isEmpty()) {
            return Store.reply(99, "open_id missing");
        }
        JSONObject user = weixinUser(r.store, r.p("open_id"), r.p("union_id"));
        return user == null ? Store.reply(2, "WeChat account not registered") : loginData(user);
    }

    /** The account of a WeChat user: by union id when given, else by open id. */
    private static JSONObject weixinUser(Store store, String openId, String unionId) {
        for (JSONObject user : store.users) {
            if (unionId != null && !unionId.isEmpty() ? unionId.equals(user.optString("weixin_union_id"))
                    : openId.equals(user.optString("weixin_open_id"))) {
                return user;
            }
        }
        return null;
    }

    private static String loginData(JSONObject user) throws Exception {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"id", "token", "name", "avatar", "sex", "member_type"}) {
            data.put(key, user.get(key));
        }
        return Store.reply(1, data);
    }

    /** Sends a code to reset the password of the phone's account. */
    private String forgetSms(StandInServer.Request r) throws Exception {
        if (r.store.userByPhone(r.p("telphone")) == null) {
            return Store.reply(0, "phone not registered");
        }
        r.store.sendSms("forget", r.p("telphone"));
        return Store.reply(1, "");
    }

    /** Sets the new password when the reset code is right. */
    private String updateForgetPw(StandInServer.Request r) throws Exception {
        JSONObject user = r.store.userByPhone(r.p("telphone"));
        String password = r.p("newpw");
        if (user == null || !r.store.checkSms("forget", r.p("telphone"), r.p("code"))
                || password == null || password.length() < 6) {
            return Store.reply(0, "wrong code or password");
        }
        user.put("password", password);
        r.store.smsCodes.remove("forget:" + r.p("telphone"));
        return Store.reply(1, "");
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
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
                JSONObject item = r.store.listItem(listing, viewer.getString("id"), 0);
                fang.put(card(listing, "1", listing.optString("title"), item.getString("img"))
                        .put("like_total", item.getString("like_total")).put("comment_count", "0"));
            }
        }
        for (JSONObject post : r.store.posts) {
            if (post.optString("user_id").equals(user.getString("id"))
                    && (viewer == user || !"2".equals(post.optString("state")))) {
                JSONObject item = MessagePhp.item(r.store, post);
                fang.put(card(post, "2", post.optString("content"), item.getString("img")).put("state", "1")
                        .put("like_total", String.valueOf(item.getInt("like_total")))
                        .put("comment_count", String.valueOf(item.getInt("comment_count"))));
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

    /** Keeps the push ids of the user's device (channel_id, and the push service's user_id as push_user_id). */
    private String pushParams(StandInServer.Request r) throws Exception {
        JSONObject user = r.store.user(r.p("id"), r.p("token"));
        if (user == null || r.p("channel_id") == null || r.p("user_id") == null) {
            return Store.reply(0, "no user or push ids");
        }
        user.put("channel_id", r.p("channel_id")).put("push_user_id", r.p("user_id"));
        return Store.reply(1, "ok");
    }

    /** The name and avatar of the user with chat name target_id (the chat name is the user id). */
    private String getInfoByHuanxin(StandInServer.Request r) throws Exception {
        JSONObject target = r.store.user(r.p("target_id"));
        if (r.store.user(r.p("id"), r.p("token")) == null || target == null) {
            return Store.reply(0, "no user");
        }
        return Store.reply(1, new JSONObject().put("name", target.optString("name")).put("img", target.optString("avatar")));
    }

    /** Confirms the phone of a signed-in user: insideCode sends a code to telphone, validate_insidecode
     *  checks it and makes the user a confirmed member (member_type 2); code 2 when already confirmed. */
    private String confirmPhone(StandInServer.Request r) throws Exception {
        JSONObject user = r.store.user(r.p("id"), r.p("token"));
        String phone = r.p("telphone");
        JSONObject owner = phone == null ? null : r.store.userByPhone(phone);
        if (user == null || phone == null || owner != null && owner != user) {
            return Store.reply(0, "phone in use or not signed in");
        }
        if ("insideCode".equals(r.op)) {
            r.store.sendSms("inside", phone);
            return Store.reply(1, "sent");
        }
        if ("2".equals(user.optString("member_type"))) {
            return Store.reply(2, "already confirmed");
        }
        if (!r.store.checkSms("inside", phone, r.p("code"))) {
            return Store.reply(0, "wrong code");
        }
        user.put("telphone", phone).put("member_type", "2");
        return Store.reply(1, "confirmed");
    }
}
