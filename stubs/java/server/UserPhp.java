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
            case "get_info_by_huanxin":
                return getInfoByHuanxin(r);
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

    /** The name and avatar of the user with chat name target_id (the chat name is the user id). */
    private String getInfoByHuanxin(StandInServer.Request r) throws Exception {
        JSONObject target = r.store.user(r.p("target_id"));
        if (r.store.user(r.p("id"), r.p("token")) == null || target == null) {
            return Store.reply(0, "no user");
        }
        return Store.reply(1, new JSONObject().put("name", target.optString("name")).put("img", target.optString("avatar")));
    }
}
