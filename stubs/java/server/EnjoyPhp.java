/*
 * Part of the stand-in of the app's server (see StandInServer): enjoy.php.
 * add: the user likes a rental; cancel: no longer. The lists and the detail count them
 * (like_mark, like_total).
 */
package server;

import java.util.HashSet;
import java.util.Set;

class EnjoyPhp implements StandInServer.Endpoint {

    @Override
    public String handle(StandInServer.Request r) throws Exception {
        switch (r.op) {
            case "add":
            case "cancel":
                return like(r, "add".equals(r.op));
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
    }

    /** Adds or removes the user's like; code 0 when nothing changes (already so, or no such rental). */
    private String like(StandInServer.Request r, boolean add) throws Exception {
        if (r.store.user(r.p("id"), r.p("token")) == null || r.store.listing(r.p("fang_id")) == null) {
            return Store.reply(0, "no user or rental");
        }
        Set<String> likers = r.store.likes.computeIfAbsent(r.p("fang_id"), k -> new HashSet<>());
        return (add ? likers.add(r.p("id")) : likers.remove(r.p("id"))) ? Store.reply(1, "ok") : Store.reply(0, "no change");
    }
}
