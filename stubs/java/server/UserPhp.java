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
            case "pushparams":
                return pushParams(r);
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
