/*
 * Part of the stand-in of the app's server (see StandInServer): user.php, the accounts.
 */
package server;

import org.json.JSONObject;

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
            case "upload_avatar":
                return uploadAvatar(r);
            case "pushparams":
                return pushParams(r);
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
}
