/*
 * Part of the stand-in of the app's server (see StandInServer): index.php, the rentals lists.
 * plist: the rentals on offer, nearest first; search: the same narrowed by rent type, price range
 * (yuan) and distance (metres), or the rentals near a place (search_id, search_type; or, as a push's place
 * sends, a point with no filter). Pages of 10.
 */
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class IndexPhp implements StandInServer.Endpoint {

    static final int PAGE_SIZE = 10;

    @Override
    public String handle(StandInServer.Request r) throws Exception {
        switch (r.op) {
            case "plist":
            case "search":
                return list(r);
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
    }

    private String list(StandInServer.Request r) throws Exception {
        Double lon = number(r.p("longitude")), lat = number(r.p("latitude"));
        JSONObject place = r.p("search_id") == null ? null : r.store.place(r.p("search_id"));
        if (place != null) {
            lon = place.getDouble("longitude");
            lat = place.getDouble("latitude");
        }
        boolean near = r.p("search_id") != null || r.p("search_type") != null || r.p("type") == null;
        JSONObject viewer = r.store.user(r.p("id"), r.p("token"));
        if (viewer != null && !near && lon != null && lat != null) {
            viewer.put("longitude", lon).put("latitude", lat); // where the user is, for the distance in a rental's detail
        }
        String type = r.p("type");
        Double saleBegin = number(r.p("sale_begin")), saleEnd = number(r.p("sale_end")), scope = number(r.p("scope"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject listing : r.store.listings) {
            if (!"1".equals(listing.optString("state"))) {
                continue;
            }
            double distance = lon == null || lat == null ? 0
                    : Store.distanceKm(lat, lon, listing.getDouble("latitude"), listing.getDouble("longitude"));
            double sale = listing.getDouble("sale");
            if ("search".equals(r.op) && (near && distance > Store.NEAR_KM
                    || type != null && !type.equals("0") && !type.equals("-1") && !type.equals(listing.getString("type"))
                    || saleBegin != null && sale < saleBegin || saleEnd != null && sale > saleEnd
                    || scope != null && scope > 0 && distance * 1000 > scope)) {
                continue;
            }
            found.add(r.store.listItem(listing, r.p("id"), distance));
        }
        found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return Store.reply(1, Store.page(found, r.p("page"), IndexPhp.PAGE_SIZE));
    }

    /** A number sent as text, or null when it is absent or not a number (e.g. "null"). */
    static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
