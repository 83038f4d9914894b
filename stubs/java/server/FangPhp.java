/*
 * Part of the stand-in of the app's server (see StandInServer): fang.php.
 */
package server;

class FangPhp implements StandInServer.Endpoint {

    @Override
    public String handle(StandInServer.Request r) throws Exception {
        switch (r.op) {
            case "follow":
            case "unfollow":
                return follow(r);
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
    }

    /** follow / unfollow: the user follows a place (type_id) or stops following it; asking twice changes nothing. */
    private String follow(StandInServer.Request r) throws Exception {
        if (r.store.user(r.p("id"), r.p("token")) == null) {
            return Store.reply(0, "not logged in");
        }
        if (r.store.place(r.p("type_id")) == null) {
            return Store.reply(0, "no such place");
        }
        java.util.Set<String> followed = r.store.follows.computeIfAbsent(r.p("id"), k -> new java.util.HashSet<>());
        if ("follow".equals(r.op)) {
            followed.add(r.p("type_id"));
        } else {
            followed.remove(r.p("type_id"));
        }
        return Store.reply(1, "ok");
    }
}
