/*
 * Part of the stand-in of the app's server (see StandInServer): fang.php.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class FangPhp implements StandInServer.Endpoint {

    @Override
    public String handle(StandInServer.Request r) throws Exception {
        switch (r.op) {
            case "follow":
            case "unfollow":
                return follow(r);
            case "index":
                return detail(r);
            case "report":
                return report(r);
            case "deal":
                return deal(r);
            case "pub":
            case "edit":
                return publish(r);
            case "pub_img":
                return pubImg(r);
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
    }

    // Rentals: index (a rental's detail), report, deal (the owner takes it off), pub and edit (the
    // owner's rental; img is "|"-joined upload names or picture URLs), pub_img (keeps a picture).

    /** A rental with its pictures, owner and likes; the distance is from where the viewer last listed rentals. */
    private String detail(StandInServer.Request r) throws Exception {
        JSONObject user = r.store.user(r.p("id"), r.p("token"));
        JSONObject listing = r.store.listing(r.p("fang_id"));
        if (user == null || listing == null) {
            return Store.reply(0, "no such rental");
        }
        double distance = !user.has("latitude") ? 0 : Store.distanceKm(user.getDouble("latitude"),
                user.getDouble("longitude"), listing.getDouble("latitude"), listing.getDouble("longitude"));
        JSONObject data = r.store.listItem(listing, user.getString("id"), distance);
        for (String key : new String[]{"content", "img", "state"}) {
            data.put(key, listing.opt(key));
        }
        return Store.reply(1, data.put("longitude", listing.optString("longitude")).put("latitude", listing.optString("latitude")));
    }

    /** Keeps a report (type 2 agency, 3 false facts, 4 other) of a rental. */
    private String report(StandInServer.Request r) throws Exception {
        JSONObject user = r.store.user(r.p("id"), r.p("token"));
        if (user == null || r.store.listing(r.p("fang_id")) == null || !"2 3 4".contains(String.valueOf(r.p("type")))) {
            return Store.reply(0, "cannot report");
        }
        r.store.reports.add(new JSONObject().put("fang_id", r.p("fang_id")).put("user_id", user.getString("id")).put("type", r.p("type")));
        return Store.reply(1, "reported");
    }

    /** The owner takes a rental off: state "2" rented (type 1), "3" no longer to let (type 2). */
    private String deal(StandInServer.Request r) throws Exception {
        JSONObject listing = owned(r, r.p("fang_id"));
        if (listing == null || !"1".equals(r.p("type")) && !"2".equals(r.p("type"))) {
            return Store.reply(0, "not your rental");
        }
        listing.put("state", "1".equals(r.p("type")) ? "2" : "3");
        return Store.reply(1, "done");
    }

    /** pub makes a rental of the fields, edit changes the owner's rental; both answer its fang_id. */
    private String publish(StandInServer.Request r) throws Exception {
        JSONObject user = r.store.user(r.p("id"), r.p("token"));
        JSONObject listing = "pub".equals(r.op) ? new JSONObject() : owned(r, r.p("fang_id"));
        if (user == null || listing == null) {
            return Store.reply(0, "not your rental");
        }
        for (String key : new String[]{"title", "description", "content", "type", "sale", "longitude", "latitude", "img"}) {
            if (r.p(key) == null || r.p(key).trim().isEmpty()) {
                return Store.reply(0, key + " missing");
            }
        }
        if (!r.p("type").matches("[123]") || IndexPhp.number(r.p("sale")) == null
                || IndexPhp.number(r.p("longitude")) == null || IndexPhp.number(r.p("latitude")) == null) {
            return Store.reply(0, "wrong type, price or place");
        }
        JSONArray img = new JSONArray();
        for (String item : r.p("img").split("\\|")) {
            if (item.startsWith("http://") || item.startsWith("https://")) {
                img.put(item);
            } else if (r.store.uploads.containsKey(item)) {
                img.put(r.store.baseUrl + "/upload/" + item);
            } else {
                return Store.reply(0, "picture not uploaded");
            }
        }
        long now = System.currentTimeMillis() / 1000;
        if ("pub".equals(r.op)) {
            listing.put("id", r.store.newId()).put("user_id", user.getString("id")).put("state", "1").put("add_time", now);
            r.store.listings.add(listing);
        }
        for (String key : new String[]{"title", "description", "content", "type", "sale"}) {
            listing.put(key, r.p(key).trim());
        }
        listing.put("longitude", IndexPhp.number(r.p("longitude"))).put("latitude", IndexPhp.number(r.p("latitude")))
                .put("img", img).put("edit_time", now);
        return Store.reply(1, new JSONObject().put("fang_id", listing.getString("id")));
    }

    /** Keeps an uploaded picture: img is its URL, real_img the name pub and edit take. */
    private String pubImg(StandInServer.Request r) throws Exception {
        byte[] picture = r.files.get("img");
        if (r.store.user(r.p("id"), r.p("token")) == null || picture == null) {
            return Store.reply(0, "no user or picture");
        }
        String url = r.store.saveUpload(picture);
        return Store.reply(1, new JSONObject().put("img", url).put("real_img", url.substring(url.lastIndexOf('/') + 1)));
    }

    /** The rental of that id when the caller is its owner, else null. */
    private static JSONObject owned(StandInServer.Request r, String id) {
        JSONObject user = r.store.user(r.p("id"), r.p("token"));
        JSONObject listing = r.store.listing(id);
        return user != null && listing != null && listing.optString("user_id").equals(user.optString("id")) ? listing : null;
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
