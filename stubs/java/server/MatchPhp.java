/*
 * Part of the stand-in of the app's server (see StandInServer): match.php, the personal tags.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

class MatchPhp implements StandInServer.Endpoint {

    /** The tag groups: title, labels, colour "r,g,b", union ("1": one tag at most). */
    static final String[][] GROUPS = {
            {"Daily rhythm", "Early bird,Night owl", "255,152,0", "1"},
            {"Habits", "Tidy,Quiet,Cooks,Has pets", "76,175,80", "0"},
            {"Looking for", "Whole flat,Shared flat,Short stay", "33,150,243", "1"}};

    @Override
    public String handle(StandInServer.Request r) throws Exception {
        JSONObject user = r.store.user(r.p("id"), r.p("token"));
        if (user == null) {
            return Store.reply(0, "no user");
        }
        switch (r.op) {
            case "edit":
                return edit(user);
            case "sub":
                return sub(r, user);
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
    }

    /** The groups, each with the user's marks ("1" chosen, "0" not) in the order of its labels. */
    private String edit(JSONObject user) throws Exception {
        List<String> chosen = Arrays.asList(user.optString("tags").split(","));
        JSONArray groups = new JSONArray();
        for (String[] group : GROUPS) {
            StringBuilder mark = new StringBuilder();
            for (String label : group[1].split(",")) {
                mark.append(mark.length() > 0 ? "," : "").append(chosen.contains(label) ? "1" : "0");
            }
            groups.put(new JSONObject().put("title", group[0]).put("info", group[1]).put("color", group[2])
                    .put("mark", mark).put("union", group[3]));
        }
        return Store.reply(1, groups);
    }

    /** Keeps the chosen labels (comma-separated) as the user's tags. */
    private String sub(StandInServer.Request r, JSONObject user) throws Exception {
        user.put("tags", r.p("info") == null ? "" : r.p("info"));
        return Store.reply(1, "saved");
    }
}
