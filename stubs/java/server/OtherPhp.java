/*
 * Part of the stand-in of the app's server (see StandInServer): other.php.
 */
package server;

import org.json.JSONObject;

class OtherPhp implements StandInServer.Endpoint {

    @Override
    public String handle(StandInServer.Request r) throws Exception {
        switch (r.op) {
            case "feedback":
                return feedback(r);
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
    }

    /** Keeps a user's feedback text; blank text is refused. */
    private String feedback(StandInServer.Request r) throws Exception {
        JSONObject user = r.store.user(r.p("id"), r.p("token"));
        String msg = r.p("msg");
        if (user == null || msg == null || msg.trim().isEmpty()) {
            return Store.reply(0, "no user or text");
        }
        r.store.feedback.add(new JSONObject().put("user_id", user.getString("id")).put("msg", msg)
                .put("add_time", System.currentTimeMillis() / 1000));
        return Store.reply(1, "thanks");
    }
}
