/*
 * Part of the stand-in of the app's server (see StandInServer): user.php, the accounts.
 */
package server;

import org.json.JSONObject;

class UserPhp implements StandInServer.Endpoint {

    @Override
    public String handle(StandInServer.Request r) throws Exception {
        switch (r.op) {
            case "upload_avatar":
                return uploadAvatar(r);
            case "insideCode":
            case "validate_insidecode":
                return confirmPhone(r);
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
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
        if (!String.valueOf(r.p("code")).equals(r.store.smsCode("inside", phone))) {
            return Store.reply(0, "wrong code");
        }
        user.put("telphone", phone).put("member_type", "2");
        return Store.reply(1, "confirmed");
    }
}
