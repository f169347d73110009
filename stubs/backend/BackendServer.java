package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server (the sharing, discovery, ping and invite short-link APIs,
 * and the push relay behind FirebaseMessaging's upstream messages), which cannot be had. It keeps
 * its state in memory: shooters and when they were last seen, friends, trips with their group
 * keys and members, short invite tokens, and the push messages each device was sent. It listens
 * on the loopback address only. Start: {@code java -cp <classes>:<gson.jar> backend.BackendServer [port]},
 * then point the app at it with the system property ourphotoalbum.server=http://127.0.0.1:<port>
 * (FirebaseMessaging's upstream messages go to its /fcm/send too).
 */
public final class BackendServer {

    /** A friend not seen for longer than one ping period and its flex (15 + 5 min) is offline. */
    static final long OFFLINE_AFTER_MS = 20 * 60 * 1000L;

    private static final Pattern SHOOTER = Pattern.compile("/shooters/([^/]+)(/ping|/addFriend|/friends/online)?");
    private static final Pattern TRIP = Pattern.compile("/trips/([^/]+)(?:/(join|leave)/([^/]+))?");
    private static final Pattern SHORT_LINK = Pattern.compile("/i/get/([^/]+)");

    private final HttpServer http;
    private final Map<String, JsonObject> shooters = new HashMap<>();
    private final Map<String, Long> lastSeen = new HashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<String, Trip> trips = new HashMap<>();
    private final Map<String, String> shortTokens = new HashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();

    private static final class Trip {
        JsonObject trip;
        String groupKey;
        final Set<String> members = new LinkedHashSet<>();
    }

    private static final class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.start();
        System.out.println("Backend stand-in listening on " + server.baseUrl());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The push messages (data entries) sent to a device so far. */
    public synchronized List<Map<String, String>> pushesTo(String mac) {
        return new ArrayList<>(pushes.getOrDefault(mac, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int status = 200;
        String answer;
        try {
            // The app's discovery URL has a double slash, which a URI would read as a host.
            String path = exchange.getRequestURI().toString().replaceAll("\\?.*", "").replaceAll("/+", "/");
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, body).toString();
            }
        } catch (HttpError e) {
            status = e.status;
            answer = e.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            answer = String.valueOf(e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String method, String path, String body) throws HttpError {
        Matcher m;
        if (path.equals("/discovery/details") && method.equals("POST")) {
            return details(parse(body).getAsJsonObject());
        } else if (path.equals("/fcm/send") && method.equals("POST")) {
            JsonObject message = parse(body).getAsJsonObject();
            return upstream(message.get("to").getAsString(), message.getAsJsonObject("data"));
        } else if ((m = SHORT_LINK.matcher(path)).matches() && method.equals("GET")) {
            return new JsonPrimitive(shortToken(m.group(1)));
        } else if ((m = SHOOTER.matcher(path)).matches()) {
            String me = m.group(1);
            String action = m.group(2) == null ? "" : m.group(2);
            switch (method + action) {
                case "POST":
                    JsonObject shooter = parse(body).getAsJsonObject();
                    shooter.addProperty("id", me);
                    shooters.put(me, shooter);
                    lastSeen.put(me, System.currentTimeMillis());
                    return shooter;
                case "GET/ping":
                    known(me);
                    lastSeen.put(me, System.currentTimeMillis());
                    return new JsonPrimitive(me);
                case "PUT/addFriend":
                    return addFriend(known(me), parse(body).getAsJsonObject().get("id").getAsString());
                case "GET/friends/online":
                    known(me);
                    return onlineFriends(me);
                default:
            }
        } else if ((m = TRIP.matcher(path)).matches()) {
            String tripId = m.group(1);
            if (m.group(2) == null && method.equals("POST")) {
                return updateTrip(tripId, parse(body).getAsJsonObject());
            } else if (m.group(2) == null && method.equals("DELETE")) {
                Trip trip = trip(tripId);
                trips.remove(tripId);
                return pushTrip(trip, "tripDelete", null, trip.trip.get("ownerMac").getAsString());
            } else if (m.group(2) != null && method.equals("GET")) {
                Trip trip = trip(tripId);
                String shooterId = m.group(3);
                if (m.group(2).equals("join")) {
                    trip.members.add(shooterId);
                } else {
                    trip.members.remove(shooterId);
                }
                return pushTrip(trip, m.group(2).equals("join") ? "tripJoin" : "tripLeave", shooterId, shooterId);
            }
        }
        throw new HttpError(404, "No route for " + method + " " + path);
    }

    private JsonArray details(JsonObject request) {
        Set<String> ids = strings(request.getAsJsonArray("ids"));
        Set<String> keys = strings(request.getAsJsonArray("syncthingIds"));
        JsonArray found = new JsonArray();
        for (JsonObject shooter : shooters.values()) {
            JsonElement key = shooter.get("syncthingId");
            if (ids.contains(shooter.get("id").getAsString())
                    || (key != null && !key.isJsonNull() && keys.contains(key.getAsString()))) {
                found.add(shooter);
            }
        }
        return found;
    }

    private JsonObject addFriend(JsonObject me, String friendId) {
        String myId = me.get("id").getAsString();
        friends.computeIfAbsent(myId, k -> new LinkedHashSet<>()).add(friendId);
        friends.computeIfAbsent(friendId, k -> new LinkedHashSet<>()).add(myId);
        Map<String, String> data = new HashMap<>();
        data.put("resource", "shooter");
        data.put("operation", "addFriend");
        data.put("shooterId", myId);
        data.put("shooterBO", me.toString());
        push(friendId, data);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", friendId);
        return answer;
    }

    private JsonArray onlineFriends(String me) {
        JsonArray online = new JsonArray();
        long now = System.currentTimeMillis();
        for (String friend : friends.getOrDefault(me, new LinkedHashSet<>())) {
            Long seen = lastSeen.get(friend);
            if (seen != null && now - seen <= OFFLINE_AFTER_MS) {
                online.add(friend);
            }
        }
        return online;
    }

    private JsonObject updateTrip(String tripId, JsonObject tripBO) {
        Trip trip = trips.computeIfAbsent(tripId, k -> new Trip());
        if (trip.groupKey == null) {
            trip.groupKey = "group-" + UUID.randomUUID();
        }
        tripBO.addProperty("firebaseGroupKey", trip.groupKey);
        trip.trip = tripBO;
        String owner = tripBO.get("ownerMac").getAsString();
        trip.members.add(owner);
        trip.members.addAll(strings(tripBO.getAsJsonArray("tripShooters")));
        pushTrip(trip, "tripUpdate", null, owner);
        JsonObject answer = new JsonObject();
        answer.addProperty("groupKey", trip.groupKey);
        return answer;
    }

    /** Pushes a trip operation to every member but the sender. */
    private JsonObject pushTrip(Trip trip, String operation, String shooterId, String sender) {
        Map<String, String> data = new HashMap<>();
        data.put("resource", "trip");
        data.put("operation", operation);
        data.put("tripId", trip.trip.get("id").getAsString());
        if (operation.equals("tripUpdate")) {
            data.put("tripBO", trip.trip.toString());
        }
        if (shooterId != null) {
            data.put("shooterId", shooterId);
        }
        for (String member : trip.members) {
            if (!member.equals(sender)) {
                push(member, data);
            }
        }
        return trip.trip;
    }

    /** An upstream message to a trip's group key reaches every member of that trip. */
    private JsonObject upstream(String groupKey, JsonObject data) throws HttpError {
        for (Trip trip : trips.values()) {
            if (groupKey.equals(trip.groupKey)) {
                Map<String, String> entries = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                    entries.put(entry.getKey(), entry.getValue().getAsString());
                }
                for (String member : trip.members) {
                    push(member, entries);
                }
                return data;
            }
        }
        throw new HttpError(404, "Unknown group " + groupKey);
    }

    private String shortToken(String token) {
        return shortTokens.computeIfAbsent(token, k -> Integer.toString(shortTokens.size() + 1, 36));
    }

    private void push(String mac, Map<String, String> data) {
        pushes.computeIfAbsent(mac, k -> new ArrayList<>()).add(new HashMap<>(data));
    }

    private JsonObject known(String mac) throws HttpError {
        JsonObject shooter = shooters.get(mac);
        if (shooter == null) {
            throw new HttpError(404, "Unknown shooter " + mac);
        }
        return shooter;
    }

    private Trip trip(String tripId) throws HttpError {
        Trip trip = trips.get(tripId);
        if (trip == null) {
            throw new HttpError(404, "Unknown trip " + tripId);
        }
        return trip;
    }

    private static Set<String> strings(JsonArray array) {
        Set<String> values = new LinkedHashSet<>();
        if (array != null) {
            for (JsonElement element : array) {
                values.add(element.getAsString());
            }
        }
        return values;
    }

    private static JsonElement parse(String body) {
        return new JsonParser().parse(body);
    }
}
