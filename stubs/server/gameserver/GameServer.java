// Stand-in for the game's server and the school's sign-in page, used by StartApp and the tests.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {
    public final JSONObject game;
    private final HttpServer server;
    private String base; // "http://" + the Host of the request being handled + "/"

    public GameServer(String dataFile) throws Exception {
        game = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            synchronized (game) {
                try {
                    handle(ex);
                } catch (Exception e) {
                    send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            ex.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        JSONObject me = null, claimOnMe = null, myClaim = null;
        for (JSONObject p : list("players")) {
            if (form.containsKey("key") && form.get("key").equals(p.opt("key"))) me = p;
        }
        for (JSONObject c : list("claims")) {
            if (me != null && claimOnMe == null && c.optInt("victim_id") == id(me)) claimOnMe = c;
            if (me != null && myClaim == null && c.optInt("killer_id") == id(me)) myClaim = c;
        }

        if (path.equals("download_info")) {
            send(ex, 200, "text/html", ("<html><body><h1>School sign-in</h1>"
                    + "<form method='get' action='download_info/done'>Name <input type='text' name='name'>"
                    + " School ID <input type='text' name='school_id'> <input type='submit' value='Sign in'>"
                    + "</form></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("images/")) {
            JSONObject p = player(path.substring(7));
            String image = p == null ? "" : p.optString("image", "");
            if (image.isEmpty()) error(ex, 404, "No such image");
            else send(ex, 200, "image/jpeg", Base64.getMimeDecoder().decode(image));
        } else if (path.startsWith("players/get_player/")) {
            JSONObject p = player(path.substring(19));
            if (p == null) {
                error(ex, 404, "No such player");
                return;
            }
            JSONArray kills = new JSONArray();
            for (JSONObject k : newestKills()) {
                if (k.optInt("killer_id") == id(p)) kills.put(killJson(k));
            }
            reply(ex, 200, card(p).put("year", p.optString("year"))
                    .put("experience", p.optInt("experience")).put("kills", kills));
        } else if (path.equals("players/add_player")) {
            String schoolId = form.getOrDefault("school_id", "");
            int nextId = 1;
            for (JSONObject p : list("players")) {
                nextId = Math.max(nextId, id(p) + 1);
                if (!schoolId.isEmpty() && schoolId.equals(p.optString("school_id"))) {
                    error(ex, 200, "That school ID already has an account");
                    return;
                }
            }
            String key = UUID.randomUUID().toString();
            JSONObject p = obj("player_id", nextId, "key", key, "name", form.getOrDefault("name", ""),
                    "year", form.getOrDefault("year", ""), "experience", 0, "in_game", 0, "target", 0, "lat", 0, "lng", 0);
            if (!schoolId.isEmpty()) p.put("school_id", schoolId);
            if (!form.getOrDefault("image", "").isEmpty()) p.put("image", form.get("image"));
            game.getJSONArray("players").put(p);
            reply(ex, 200, obj("key", key));
        } else if (!path.matches("game/(get_state|join_game)|kills/(confirm|deny)|players/update_location")) {
            error(ex, 404, "Not found");
        } else if (me == null) {
            error(ex, 403, "Unknown key");
        } else if (path.equals("game/get_state")) {
            reply(ex, 200, state(me, claimOnMe, myClaim));
        } else if (path.equals("game/join_game")) {
            if (game.optInt("gamestate") != 0) {
                error(ex, 409, "The game has already started");
                return;
            }
            me.put("in_game", 1);
            reply(ex, 200, obj("joined", true));
        } else if (path.equals("players/update_location")) {
            try {
                double lat = Double.parseDouble(form.get("lat")), lng = Double.parseDouble(form.get("lng"));
                me.put("lat", lat);
                me.put("lng", lng);
            } catch (RuntimeException e) {
                error(ex, 400, "lat and lng must be numbers");
                return;
            }
            reply(ex, 200, obj("updated", true));
        } else if (claimOnMe == null) {
            error(ex, 404, "No kill claim against you");
        } else {
            JSONArray rest = new JSONArray();
            for (JSONObject c : list("claims")) {
                if (c != claimOnMe) rest.put(c);
            }
            game.put("claims", rest);
            if (path.equals("kills/deny")) {
                reply(ex, 200, obj("denied", true));
                return;
            }
            int killerId = claimOnMe.optInt("killer_id"), next = me.optInt("target");
            game.getJSONArray("kills").put(obj("killer_id", killerId, "victim_id", id(me),
                    "video", claimOnMe.optString("video"), "lat", me.optDouble("lat", 0), "lng", me.optDouble("lng", 0)));
            JSONObject killer = player(killerId);
            if (killer != null) {
                killer.put("experience", killer.optInt("experience") + 10);
                killer.put("target", next == killerId ? 0 : next);
            }
            me.put("in_game", 2);
            me.put("target", 0);
            if (count(1) <= 1) game.put("gamestate", 2);
            reply(ex, 200, obj("confirmed", true));
        }
    }

    private JSONObject state(JSONObject me, JSONObject claimOnMe, JSONObject myClaim) throws Exception {
        List<JSONObject> players = list("players");
        int rank = 1, target = me.optInt("target");
        for (JSONObject p : players) {
            if (p.optInt("experience") > me.optInt("experience")) rank++;
        }
        if (player(target) == null) target = 0;
        JSONObject r = obj("gamestate", game.optInt("gamestate"), "in_game", me.optInt("in_game"),
                "player", card(me).put("rank", rank).put("total", players.size())
                        .put("experience", me.optInt("experience")),
                "player_data", obj("target", target, "target_name", name(target),
                        "target_url", target == 0 ? "" : imageUrl(target),
                        "kill_requested", claimOnMe == null ? 0 : 1,
                        "kill_request", claimOnMe == null ? new JSONObject() : obj("video_url", videoUrl(claimOnMe)),
                        "kill_pending", myClaim == null ? 0 : 1),
                "stats", obj("total_count", players.size() - count(0), "remaining_count", count(1)));
        if (game.optInt("gamestate") == 2) {
            JSONObject winner = new JSONObject();
            for (JSONObject p : players) {
                if (p.optInt("in_game") == 1) winner = card(p);
            }
            r.put("results", obj("winner", winner));
        }
        JSONArray kills = new JSONArray();
        for (JSONObject k : newestKills()) kills.put(killJson(k));
        r.put("kills", kills);
        players.sort((a, b) -> b.optInt("experience") - a.optInt("experience"));
        JSONArray all = new JSONArray();
        for (JSONObject p : players) all.put(card(p).put("experience", p.optInt("experience")));
        r.put("players", all);
        return r;
    }

    private JSONObject killJson(JSONObject k) throws Exception {
        int killer = k.optInt("killer_id"), victim = k.optInt("victim_id");
        return obj("killer_id", killer, "victim_id", victim,
                "killer_name", name(killer), "victim_name", name(victim),
                "killer_image_url", imageUrl(killer), "victim_image_url", imageUrl(victim),
                "video_url", videoUrl(k), "lat", k.optDouble("lat", 0), "lng", k.optDouble("lng", 0));
    }

    private JSONObject card(JSONObject p) throws Exception {
        return obj("player_id", id(p), "name", p.optString("name"), "image_url", imageUrl(id(p)));
    }

    private String imageUrl(int playerId) {
        return base + "images/" + playerId;
    }

    private String videoUrl(JSONObject killOrClaim) {
        return base + "videos/" + killOrClaim.optString("video");
    }

    private List<JSONObject> newestKills() throws Exception {
        List<JSONObject> kills = list("kills");
        Collections.reverse(kills);
        return kills;
    }

    private List<JSONObject> list(String name) throws Exception {
        JSONArray array = game.getJSONArray(name);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
        return items;
    }

    private JSONObject player(Object playerId) throws Exception {
        for (JSONObject p : list("players")) {
            if ((id(p) + "").equals(playerId + "")) return p;
        }
        return null;
    }

    private String name(int playerId) throws Exception {
        JSONObject p = player(playerId);
        return p == null ? "" : p.optString("name");
    }

    private int count(int inGame) throws Exception {
        return (int) list("players").stream().filter(p -> p.optInt("in_game") == inGame).count();
    }

    private static int id(JSONObject p) {
        return p.optInt("player_id");
    }

    private static JSONObject obj(Object... keysAndValues) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static void error(HttpExchange ex, int code, String message) throws Exception {
        reply(ex, code, obj("error", message));
    }

    private static void reply(HttpExchange ex, int code, JSONObject body) {
        send(ex, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Exception e) {
            // The client went away, or a reply was already started; nothing more to do.
        }
    }
}
