/*
 * Part of the stand-in of the app's server (see StandInServer): chat.php, the relay of the EaseMob
 * stand-in's messages (protocol at the top of stubs/java/com/easemob/chat/EMChatManager.java).
 * send queues a text message for its receiver; poll hands a user's current client the queued
 * messages, and tells any other client of that user that the account logged in elsewhere.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class ChatPhp implements StandInServer.Endpoint {

    @Override
    public String handle(StandInServer.Request r) throws Exception {
        switch (r.op) {
            case "send":
                return send(r);
            case "poll":
                return poll(r);
            default:
                return Store.reply(99, "unknown op " + r.op);
        }
    }

    private String send(StandInServer.Request r) throws Exception {
        String from = r.p("from"), to = r.p("to"), text = r.p("text"), time = r.p("time");
        if (from == null || to == null || text == null || time == null || from.isEmpty() || to.isEmpty()) {
            return new JSONObject().put("code", 0).toString();
        }
        r.store.chatQueues.computeIfAbsent(to, k -> new ArrayList<>())
                .add(new JSONObject().put("from", from).put("to", to).put("text", text).put("time", Long.parseLong(time)));
        return new JSONObject().put("code", 1).toString();
    }

    private String poll(StandInServer.Request r) throws Exception {
        String user = r.p("user"), client = r.p("client");
        if (user == null || client == null || user.isEmpty() || client.isEmpty()) {
            return new JSONObject().put("code", 0).toString();
        }
        if (r.store.chatClients.computeIfAbsent(user, k -> new HashSet<>()).add(client)) {
            r.store.chatCurrentClient.put(user, client);
        }
        JSONObject answer = new JSONObject().put("code", 1);
        if (!client.equals(r.store.chatCurrentClient.get(user))) {
            return answer.put("conflict", 1).put("messages", new JSONArray()).toString();
        }
        List<JSONObject> queued = r.store.chatQueues.remove(user);
        return answer.put("conflict", 0).put("messages", new JSONArray(queued == null ? new ArrayList<>() : queued)).toString();
    }
}
