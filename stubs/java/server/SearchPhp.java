/*
 * Part of the stand-in of the app's server (see StandInServer): search.php, places by keyword.
 * op all, village, subway or station; each place with its type, whether the user follows it, the
 * count of rentals near it and its distance from the given point, nearest first.
 */
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SearchPhp implements StandInServer.Endpoint {

    @Override
    public String handle(StandInServer.Request r) throws Exception {
        String type;
        switch (r.op) {
            case "all":
                type = null;
                break;
            case "village":
                type = "1";
                break;
            case "subway":
                type = "2";
                break;
            case "station":
                type = "3";
                break;
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
        String keyword = r.p("keyword") == null ? "" : r.p("keyword").trim();
        Double lon = IndexPhp.number(r.p("longitude")), lat = IndexPhp.number(r.p("latitude"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject place : r.store.places) {
            if (type != null && !type.equals(place.getString("type")) || !place.getString("name").contains(keyword)) {
                continue;
            }
            double plat = place.getDouble("latitude"), plon = place.getDouble("longitude");
            int count = 0;
            for (JSONObject listing : r.store.listings) {
                if ("1".equals(listing.optString("state"))
                        && Store.distanceKm(plat, plon, listing.getDouble("latitude"), listing.getDouble("longitude")) <= Store.NEAR_KM) {
                    count++;
                }
            }
            boolean follows = r.store.follows.getOrDefault(r.p("id"), Collections.emptySet()).contains(place.getString("id"));
            found.add(new JSONObject(place.toString()).put("follow", follows ? "1" : "0").put("count", String.valueOf(count))
                    .put("distance", lon == null || lat == null ? "" : String.format(java.util.Locale.ROOT, "%.1f", Store.distanceKm(lat, lon, plat, plon))));
        }
        if (lon != null && lat != null) {
            found.sort((a, b) -> Double.compare(Double.parseDouble(a.optString("distance")), Double.parseDouble(b.optString("distance"))));
        }
        return Store.reply(1, Store.page(found, r.p("page"), 20));
    }
}
