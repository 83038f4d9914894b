/*
 * Part of the stand-in of the app's server (see StandInServer): notice.php.
 * my_follow_content: the news of the places the user follows, the rentals on offer near any of them
 * (Store.NEAR_KM), each once, at the time it was posted or last changed, newest first, pages of 10.
 */
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class NoticePhp implements StandInServer.Endpoint {


    @Override
    public String handle(StandInServer.Request r) throws Exception {
        switch (r.op) {
            case "my_follow_content":
                return myFollowContent(r);
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
    }

    private String myFollowContent(StandInServer.Request r) throws Exception {
        if (r.store.user(r.p("id"), r.p("token")) == null) {
            return Store.reply(0, "not logged in");
        }
        List<JSONObject> followed = new ArrayList<>();
        for (String placeId : r.store.follows.getOrDefault(r.p("id"), Collections.emptySet())) {
            if (r.store.place(placeId) != null) {
                followed.add(r.store.place(placeId));
            }
        }
        List<JSONObject> news = new ArrayList<>();
        for (JSONObject listing : r.store.listings) {
            if (!"1".equals(listing.optString("state")) || !near(listing, followed)) {
                continue;
            }
            JSONObject owner = r.store.user(listing.getString("user_id"));
            long time = Math.max(listing.optLong("add_time"), listing.optLong("edit_time"));
            news.add(new JSONObject().put("fang_id", listing.getString("id")).put("user_id", owner.getString("id"))
                    .put("name", owner.optString("name")).put("img", owner.optString("avatar"))
                    .put("title", listing.optString("title")).put("add_time", String.valueOf(time)));
        }
        news.sort((a, b) -> Long.compare(b.optLong("add_time"), a.optLong("add_time")));
        return Store.reply(1, Store.page(news, r.p("page"), IndexPhp.PAGE_SIZE));
    }

    private static boolean near(JSONObject listing, List<JSONObject> places) throws Exception {
        for (JSONObject place : places) {
            if (Store.distanceKm(place.getDouble("latitude"), place.getDouble("longitude"),
                    listing.getDouble("latitude"), listing.getDouble("longitude")) <= Store.NEAR_KM) {
                return true;
            }
        }
        return false;
    }
}
