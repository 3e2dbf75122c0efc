/*
 * handle reads each request body in full, then routes it while holding the server's lock, so the
 * routes and the synchronized test accessors never touch the in-memory maps at the same time.
 * route splits the path into non-empty segments and dispatches on method and path. Registration
 * API paths go to registrationApi with the segments after the version. The contacts and
 * gamification paths first need a token issued by POST /token. Registered and cancelled seat
 * counts are never stored: count walks all bookings each time an agenda or schedule answer is
 * built. A JsonParseException becomes a 400 and any other RuntimeException a 500, both as a JSON
 * object with status and message.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;

/**
 * Stand-in for the services the app talks to, none of which can be reached here: the event
 * registration API (/certainExternal/service/v1/...) and its login (/ssoSession/attendee), Google's
 * geocoding (/maps/api/geocode/json), the contacts API (/dev/contacts) and the gamification API
 * (/token, /achievements, /leaderboard, /user). One JDK HttpServer on 127.0.0.1 and a free port;
 * every answer is computed from data.json (beside this class on the class path) and the state held
 * in memory. Session dates are set from today when the server starts. The app is pointed at it with
 * the system property adisales.server = {@link #url()}.
 */
public final class StandInServer {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String V1 = "/certainExternal/service/v1/";
    private static final long TOKEN_LIFE_MS = 60 * 60 * 1000L;

    /** One attendee's rating of one session. */
    public static final class StoredRating {
        public final int rating;
        public final String comment;

        StoredRating(int rating, String comment) { this.rating = rating; this.comment = comment; }
    }

    /** One attendee's registration for one session; status REGISTERED or CANCELLED. */
    private static final class Booking {
        String status = "REGISTERED", created, modified, cancelled;
    }

    /** A computed answer. */
    private static final class Reply {
        final int status;
        final String type, body;

        Reply(int status, String type, String body) { this.status = status; this.type = type; this.body = body; }
    }

    private final HttpServer http;
    private final JsonObject data;
    /** activityCode -> session of the data file with its computed startDate and endDate. */
    private final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    /** registrationCode -> activityCode -> booking. */
    private final Map<String, Map<String, Booking>> bookings = new HashMap<>();
    /** "registrationCode/activityCode" -> rating. */
    private final Map<String, StoredRating> ratings = new HashMap<>();
    private final Map<String, List<String>> contacts = new HashMap<>();
    private int contactPosts;
    /** gamification user id ("email,first,last") -> score, in the data file's order. */
    private final Map<String, Double> scores = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();

    private StandInServer() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IOException("data.json is not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        for (JsonElement e : data.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            LocalDate day = now.toLocalDate().plusDays(s.get("day").getAsInt());
            LocalDateTime start, end;
            if (s.has("startFromNowMinutes")) {
                // Placed around now; the offsets shrink when the day has too little room left.
                long a = s.get("startFromNowMinutes").getAsLong(), b = s.get("endFromNowMinutes").getAsLong();
                LocalDateTime edge = b < 0 ? day.atStartOfDay() : day.atTime(23, 59, 59);
                double room = Math.abs(Duration.between(now, edge).getSeconds());
                double f = Math.min(1, room / (1.5 * 60 * Math.max(Math.abs(a), Math.abs(b))));
                start = now.plusSeconds((long) (a * 60 * f));
                end = now.plusSeconds((long) (b * 60 * f));
            } else {
                start = day.atTime(LocalTime.parse(s.get("start").getAsString()));
                end = day.atTime(LocalTime.parse(s.get("end").getAsString()));
            }
            s.addProperty("startDate", DATE.format(start));
            s.addProperty("endDate", DATE.format(end));
            sessions.put(str(s, "activityCode"), s);
        }
        for (JsonElement e : data.getAsJsonArray("registeredSessions")) {
            Booking b = new Booking();
            b.created = b.modified = DATE.format(now);
            bookingsOf(str(e.getAsJsonObject(), "registrationCode")).put(str(e.getAsJsonObject(), "activityCode"), b);
        }
        for (JsonElement e : data.getAsJsonArray("players"))
            scores.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject().get("score").getAsDouble());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("the stand-in server did not start", e);
        }
    }

    /** "http://127.0.0.1:PORT", the value for the adisales.server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- read-only inspection for the tests ----

    /** Activity codes the attendee is registered to now, cancelled ones left out. */
    public synchronized List<String> registeredActivities(String regCode) {
        List<String> codes = new ArrayList<>();
        for (Map.Entry<String, Booking> e : bookings.getOrDefault(regCode, Collections.emptyMap()).entrySet())
            if (e.getValue().status.equals("REGISTERED")) codes.add(e.getKey());
        return codes;
    }

    /** The attendee's rating of the session, or null when none came. */
    public synchronized StoredRating rating(String regCode, String activityCode) {
        return ratings.get(regCode + "/" + activityCode);
    }

    /** Contact emails stored for the user, in the order they came. */
    public synchronized List<String> contacts(String userEmail) {
        List<String> list = contacts.get(userEmail);
        return list == null ? Collections.<String>emptyList() : new ArrayList<>(list);
    }

    /** How many posts reached the contacts API, refused ones too. */
    public synchronized int contactPosts() {
        return contactPosts;
    }

    /** The gamification score of the user id ("email,first,last"); 0 when unknown. */
    public synchronized double score(String gamificationUserId) {
        Double s = scores.get(gamificationUserId);
        return s == null ? 0 : s;
    }

    // ---- routes ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = readBody(ex);
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (JsonParseException e) {
            reply = error(400, "the body is not JSON: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, e.toString());
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange ex, String body) {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        // Segments without empties, so ".../event//REG" reads like ".../event/REG".
        List<String> seg = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) seg.add(s);

        if (path.startsWith(V1) && seg.size() > 3)
            return registrationApi(method, seg.subList(3, seg.size()), q, ex, body);
        if (method.equals("GET") && path.equals("/ssoSession/attendee")) return login(q);
        if (method.equals("GET") && path.equals("/maps/api/geocode/json")) return geocode(q);
        if (method.equals("POST") && path.equals("/token")) return issueToken();
        if (Arrays.asList("/dev/contacts", "/achievements", "/leaderboard", "/user").contains(path)) {
            if (method.equals("POST") && path.equals("/dev/contacts")) contactPosts++;
            if (!authorized(ex)) return error(401, "missing, unknown or expired token");
            if (method.equals("POST") && path.equals("/dev/contacts")) return addContact(parseBody(ex, body));
            if (method.equals("POST") && path.equals("/achievements")) return achievement(parseBody(ex, body));
            if (method.equals("GET") && path.equals("/leaderboard")) return leaderboard();
            if (method.equals("GET") && path.equals("/user")) return user(q.get("id"));
        }
        return error(404, "no route for " + method + " " + path);
    }

    /** seg starts at the resource: [resource, account, event or location, regCode, activityCode]. */
    private Reply registrationApi(String method, List<String> seg, Map<String, String> q, HttpExchange ex, String body) {
        String resource = seg.get(0), account = seg.size() > 1 ? seg.get(1) : "";
        boolean get = method.equals("GET");
        if (get && resource.equals("Event")) {
            JsonObject event = data.getAsJsonObject("event").deepCopy();
            if (!has(q.get("includeList"), "questions")) event.remove("questions");
            return ok(event);
        }
        if (get && resource.equals("AgendaItem")) {
            JsonArray items = new JsonArray();
            int id = 0;
            for (JsonObject s : sessions.values())
                items.add(agendaJson(s, account, ++id, has(q.get("includeList"), "inventory")));
            return ok(obj("agendaItems", items));
        }
        if (get && resource.equals("RegistrationList")) return registrationList(q);
        if (get && resource.equals("Registration")) return registrations(q);
        if (get && resource.equals("Location") && seg.size() == 3) {
            JsonObject l = find("locations", "locationCode", seg.get(2));
            if (l == null) return error(404, "unknown location " + seg.get(2));
            return ok(obj("address", obj("line1", l.get("line1"), "city", l.get("city"), "country", l.get("country"))));
        }
        if (resource.equals("RegistrationAgenda") && seg.size() >= 4) {
            String regCode = seg.get(3);
            if (person(regCode) == null) return error(404, "unknown registration " + regCode);
            if (get) {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Booking> e : bookings.getOrDefault(regCode, Collections.emptyMap()).entrySet())
                    if (q.get("status") == null || q.get("status").equalsIgnoreCase(e.getValue().status))
                        list.add(scheduleJson(account, regCode, e.getKey(), e.getValue()));
                return ok(obj("registrationAgendas", list));
            }
            if (method.equals("POST")) {
                JsonObject b = parseBody(ex, body);
                String code = seg.size() > 4 ? seg.get(4) : str(b, "activityCode");
                if (code == null || !sessions.containsKey(code)) return error(404, "unknown activity " + code);
                return b.has("rating") ? rate(regCode, code, b) : book(account, regCode, code, b);
            }
        }
        return error(404, "no route for " + method + " " + resource);
    }

    /** Registers (status REGISTERED or none) or cancels (status CANCELLED); answers the registration. */
    private Reply book(String account, String regCode, String code, JsonObject body) {
        String status = str(body, "status") == null ? "REGISTERED" : str(body, "status").toUpperCase(Locale.ROOT);
        Booking b = bookingsOf(regCode).get(code);
        boolean registered = b != null && b.status.equals("REGISTERED");
        String now = DATE.format(LocalDateTime.now());
        if (status.equals("REGISTERED")) {
            if (registered) return error(409, regCode + " is already registered to " + code);
            if (count(code, "REGISTERED") >= sessions.get(code).get("totalInventory").getAsInt())
                return error(409, "session " + code + " is fully booked");
            if (b == null) bookingsOf(regCode).put(code, b = new Booking());
            b.status = "REGISTERED";
            b.created = b.modified = now;
            b.cancelled = null;
        } else if (status.equals("CANCELLED")) {
            if (!registered) return error(404, regCode + " is not registered to " + code);
            b.status = "CANCELLED";
            b.modified = b.cancelled = now;
        } else {
            return error(400, "unknown status " + status);
        }
        return ok(scheduleJson(account, regCode, code, b));
    }

    private Reply rate(String regCode, String code, JsonObject body) {
        int rating;
        try {
            rating = (int) Double.parseDouble(body.get("rating").getAsString());
        } catch (RuntimeException e) {
            return error(400, "rating is not a number");
        }
        if (rating < 0 || rating > 5) return error(400, "rating must be 0 to 5");
        String comment = str(body, "comment") == null ? "" : str(body, "comment");
        ratings.put(regCode + "/" + code, new StoredRating(rating, comment));
        return ok(obj("registrationCode", regCode, "activityCode", code, "rating", rating, "comment", comment));
    }

    /** The attendee's registration code as plain text, or an empty body. */
    private Reply login(Map<String, String> q) {
        JsonObject a = find("attendees", "username", q.get("username"));
        boolean match = a != null && str(a, "password").equals(q.get("password"));
        return new Reply(200, "text/plain", match ? str(a, "registrationCode") : "");
    }

    /** The attendee whose username is the pin, as flat "profile.x" keys, cut to listFields when given. */
    private Reply registrationList(Map<String, String> q) {
        JsonArray list = new JsonArray();
        JsonObject a = find("attendees", "username", q.get("pin"));
        if (a != null) {
            JsonObject r = obj("registrationCode", a.get("registrationCode"), "pkRegId", a.get("pkRegId"),
                    "profile.firstName", a.get("firstName"), "profile.lastName", a.get("lastName"),
                    "profile.email", a.get("email"), "profile.photo", a.get("photo"));
            if (q.get("listFields") != null)
                for (String k : new ArrayList<>(r.keySet())) if (!has(q.get("listFields"), k)) r.remove(k);
            list.add(r);
        }
        return ok(obj("registrationList", list));
    }

    /** Speakers and attendees as registrations with profile and answered questions. */
    private Reply registrations(Map<String, String> q) {
        JsonArray list = new JsonArray();
        for (String group : Arrays.asList("speakers", "attendees")) {
            for (JsonElement e : data.getAsJsonArray(group)) {
                JsonObject p = e.getAsJsonObject();
                boolean confirmed = !p.has("confirmed") || p.get("confirmed").getAsBoolean();
                if ("true".equalsIgnoreCase(q.get("isConfirmed")) && !confirmed) continue;
                JsonObject r = obj("registrationCode", p.get("registrationCode"), "isConfirmed", confirmed,
                        "attendeeTypeCode", group.equals("speakers") ? "SPEAKER" : "ATTENDEE",
                        "profile", obj("firstName", p.get("firstName"), "lastName", p.get("lastName"),
                                "email", p.get("email"), "photo", p.get("photo")));
                if (has(q.get("includeList"), "registration_questions")) {
                    JsonArray answers = new JsonArray();
                    if (p.has("bio")) answers.add(obj("questionCode", "speaker_bio", "answer", p.get("bio")));
                    r.add("registrationQuestions", answers);
                }
                list.add(r);
            }
        }
        return ok(obj("registrations", list));
    }

    /** Results for an address the data file knows, written "line1 ,city ,country" (any case or spacing). */
    private Reply geocode(Map<String, String> q) {
        JsonArray results = new JsonArray();
        // Any non-empty key is accepted here; the real Geocoding API also answers REQUEST_DENIED
        // for an invalid key and adds an error_message.
        if (q.get("key") == null || q.get("key").isEmpty()) return ok(obj("results", results, "status", "REQUEST_DENIED"));
        // Each result carries only formatted_address and geometry.location; real Geocoding results
        // also hold address_components, place_id, types and a viewport.
        for (JsonElement e : data.getAsJsonArray("locations")) {
            JsonObject l = e.getAsJsonObject();
            String known = str(l, "line1") + "," + str(l, "city") + "," + str(l, "country");
            // Only an exact match after normal() counts, and a missing address yields
            // ZERO_RESULTS; the real service matches free-form addresses loosely and answers
            // INVALID_REQUEST when neither an address nor components are given.
            if (q.get("address") != null && normal(known).equals(normal(q.get("address"))))
                results.add(obj("formatted_address", known.replace(",", ", "),
                        "geometry", obj("location", obj("lat", l.get("lat"), "lng", l.get("lng")))));
        }
        return ok(obj("results", results, "status", results.size() > 0 ? "OK" : "ZERO_RESULTS"));
    }

    private static String normal(String address) {
        return address.trim().toLowerCase(Locale.ROOT).replaceAll("\\s*,\\s*", ",").replaceAll("\\s+", " ");
    }

    private Reply issueToken() {
        String token = UUID.randomUUID().toString();
        long expiration = System.currentTimeMillis() + TOKEN_LIFE_MS;
        tokens.put(token, expiration);
        return ok(obj("token", token, "expiration", expiration));
    }

    /** "Authorization: Bearer TOKEN" (or the bare token) naming an issued, unexpired token. */
    private boolean authorized(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null) return false;
        String token = header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : header.trim();
        Long expiry = tokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private Reply addContact(JsonObject body) {
        String user = str(body, "userEmail"), contact = str(body, "contactEmail");
        if (user == null || user.isEmpty() || contact == null || !contact.contains("@"))
            return error(400, "userEmail and a contactEmail with @ are required");
        List<String> list = contacts.get(user);
        if (list == null) contacts.put(user, list = new ArrayList<>());
        if (!list.contains(contact)) list.add(contact);
        return ok(obj("userEmail", user, "contactEmail", contact, "contactCount", list.size()));
    }

    /** Adds the points to the user, created when unknown; answers the new total. */
    private Reply achievement(JsonObject body) {
        String id = str(body, "userId");
        if (id == null || id.isEmpty()) return error(400, "userId is required");
        double points;
        try {
            points = body.has("points") ? body.get("points").getAsDouble() : 0;
        } catch (RuntimeException e) {
            return error(400, "points is not a number");
        }
        scores.put(id, score(id) + points);
        return ok(obj("userId", id, "score", number(scores.get(id))));
    }

    private Reply leaderboard() {
        JsonArray board = new JsonArray();
        List<String> ranked = ranked();
        for (int i = 0; i < Math.min(10, ranked.size()); i++) board.add(playerJson(ranked.get(i), i + 1));
        return ok(obj("leaderboard", board));
    }

    private Reply user(String id) {
        int index = id == null ? -1 : ranked().indexOf(id);
        return index < 0 ? error(404, "unknown user " + id) : ok(playerJson(id, index + 1));
    }

    /** Ids by score, highest first; equal scores keep the data file's order. */
    private List<String> ranked() {
        List<String> ids = new ArrayList<>(scores.keySet());
        Collections.sort(ids, (a, b) -> Double.compare(scores.get(b), scores.get(a)));
        return ids;
    }

    // ---- JSON of the app's models ----

    private JsonObject playerJson(String id, int rank) {
        String[] name = (id + ",,").split(",", -1);
        return obj("id", id, "firstName", name[1], "lastName", name[2], "score", number(scores.get(id)),
                "game", data.get("game"), "rank", rank);
    }

    /** An agenda item as models/Agenda maps it; seats counted live. */
    private JsonObject agendaJson(JsonObject s, String account, int id, boolean withInventory) {
        String code = str(s, "activityCode");
        JsonArray speakers = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("speakers")) {
            JsonObject p = person(e.getAsString());
            if (p == null) throw new IllegalStateException("data.json: unknown speaker " + e);
            speakers.add(obj("speakerCode", e, "firstName", p.get("firstName"), "lastName", p.get("lastName"),
                    "pic", p.get("photo"), "bio", p.get("bio")));
        }
        JsonObject o = obj("pkActivityId", String.valueOf(id), "activityCode", code, "name", s.get("name"),
                "label", s.get("name"), "activityTypeName", "Session", "eventCode", data.getAsJsonObject("event").get("eventCode"),
                "accountCode", account, "desc", s.get("desc"), "location", s.get("location"),
                "startDate", s.get("startDate"), "endDate", s.get("endDate"), "isActive", "true", "isAgenda", "true",
                "speaker", speakers);
        if (withInventory)
            o.add("agendaItemInventory", obj("totalInventory", s.get("totalInventory"),
                    "numberRegistered", count(code, "REGISTERED"), "numberWaitlisted", 0,
                    "numberCancelled", count(code, "CANCELLED"), "numberAttended", 0));
        return o;
    }

    /** A registration for a session as models/Schedule maps it. */
    private JsonObject scheduleJson(String account, String regCode, String code, Booking b) {
        JsonObject s = sessions.get(code), event = data.getAsJsonObject("event");
        StoredRating r = ratings.get(regCode + "/" + code);
        int left = s.get("totalInventory").getAsInt() - count(code, "REGISTERED");
        return obj("eventCode", event.get("eventCode"), "eventName", event.get("eventName"), "accountCode", account,
                "registrationCode", regCode, "registeredQuantity", b.status.equals("REGISTERED") ? "1" : "0",
                "waitListQuantity", "0", "availableQuantity", String.valueOf(left), "status", b.status,
                "rating", r == null ? null : String.valueOf(r.rating), "activityCode", code,
                "activityName", s.get("name"), "activityTypeName", "Session", "description", s.get("desc"),
                "startDate", s.get("startDate"), "endDate", s.get("endDate"), "dateCreated", b.created,
                "dateModified", b.modified, "dateCancelled", b.cancelled, "isActive", "true", "sessionId", code,
                "location", s.get("location"));
    }

    // ---- helpers ----

    private Map<String, Booking> bookingsOf(String regCode) {
        Map<String, Booking> map = bookings.get(regCode);
        if (map == null) bookings.put(regCode, map = new LinkedHashMap<>());
        return map;
    }

    /** How many attendees hold the session in this status. */
    private int count(String code, String status) {
        int n = 0;
        for (Map<String, Booking> map : bookings.values())
            if (map.containsKey(code) && map.get(code).status.equals(status)) n++;
        return n;
    }

    /** The attendee or speaker with this registration code, or null. */
    private JsonObject person(String regCode) {
        JsonObject p = find("attendees", "registrationCode", regCode);
        return p != null ? p : find("speakers", "registrationCode", regCode);
    }

    /** The first entry of a data file list whose key equals value, or null. */
    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list))
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private static boolean has(String commaList, String item) {
        return commaList != null && Arrays.asList(commaList.split(",")).contains(item);
    }

    /** A whole score as a long, so it prints without ".0". */
    private static Number number(double d) {
        return d == Math.rint(d) ? (Number) (long) d : (Number) d;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A JSON object from key, value pairs; values are JsonElements, strings, numbers, booleans or null. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static Reply ok(JsonObject o) {
        return new Reply(200, "application/json", new Gson().toJson(o));
    }

    private static Reply error(int status, String message) {
        return new Reply(status, "application/json", obj("status", status, "message", message).toString());
    }

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A JSON body, or a form-encoded one read into a JSON object; empty when there is none. */
    private static JsonObject parseBody(HttpExchange ex, String body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject o = new JsonObject();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (Map.Entry<String, String> e : parseForm(body).entrySet()) o.addProperty(e.getKey(), e.getValue());
            return o;
        }
        JsonElement e = body.trim().isEmpty() ? o : JsonParser.parseString(body);
        return e.isJsonObject() ? e.getAsJsonObject() : o;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }
}
