/*
 * Answers every request through dispatch(), which tries the routes in the order on() added them
 * and runs each handler under the server's lock. The Pusher part does less than the Pusher
 * service: any app key opens a socket, and any channel is subscribed without the signed auth that
 * Pusher requires for private and presence channels. The trigger endpoint checks no signed query
 * and sends to every subscriber, the sender included. Presence channels report no members.
 */
package nl.dorteza.team.student.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the student app's server, for tests and local runs; it is not part of the app. It
 * serves the endpoints of the app's util/Constants from an in-memory state loaded from seed.json
 * (dates such as "-3d" there are days from now), answers errors as the app's JsonResponseDTO, and
 * holds a small Pusher stand-in: a WebSocket on /app/{key} and the trigger POST /apps/{appId}/events.
 * Calendar entry ids are classId * 100000 + the epoch day of the class.
 */
public class StubServer extends Dispatcher implements Closeable {

    static final ObjectMapper M = new ObjectMapper();
    /** MockWebServer logs every request otherwise. */
    static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final String SCHOOL = "/v1/student-app/school/{schoolId}";
    static final String PROFILE = SCHOOL + "/user-profile/{userProfileId}";
    /** Join button per status: title, background drawable, background colour, text colour, icon. */
    static final Map<String, String[]> BUTTONS = Map.of(
            "JOIN", new String[]{"Join", "join_button_green_background", "#27AE60", "#FFFFFF", "padlock_unlock_white"},
            "JOINED", new String[]{"Joined", "join_button_white_background", "#FFFFFF", "#27AE60", "padlock_unlock_green"},
            "FULL_INCLUDING", new String[]{"Full", "join_button_white_background", "#FFFFFF", "#27AE60", "padlock_unlock_green"},
            "FULL_EXCLUDING", new String[]{"Full", "join_button_white_background", "#FFFFFF", "#EB5757", "padlock_red"},
            "WAITING_LIST", new String[]{"Waiting list", "join_button_white_background", "#FFFFFF", "#F2994A", "padlock_red"},
            "CANCELLED", new String[]{"Cancelled", "join_button_white_background", "#FFFFFF", "#828282", "padlock_white"});

    final MockWebServer server = new MockWebServer();
    final Path files, seed;
    ObjectNode db;
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Calendar entries whose timetable members are already in "attendance". */
    final Set<Long> opened = new HashSet<>();
    final Map<WebSocket, Set<String>> sockets = new ConcurrentHashMap<>();
    final List<Route> routes = new ArrayList<>();
    Clock clock = Clock.systemUTC();

    static {
        QUIET.setLevel(Level.WARNING);
    }
    long nextId = 1000;

    record Route(String method, Pattern path, boolean open, Handler handler) {}

    record Raw(String type, byte[] bytes) {}

    interface Handler {
        Object handle(Req r) throws IOException;
    }

    static class Err extends RuntimeException {
        final int status;
        final ObjectNode body = M.createObjectNode();

        /** rules holds key, value pairs. */
        Err(int status, String message, String... rules) {
            this.status = status;
            body.put("message", message).put("translatedMessage", message);
            ObjectNode map = body.putObject("rules");
            for (int i = 0; i < rules.length; i += 2) map.put(rules[i], rules[i + 1]);
        }
    }

    class Req {
        final RecordedRequest request;
        final Matcher path;
        final byte[] body;
        long account;
        String cookie;

        Req(RecordedRequest request, Matcher path) {
            this.request = request;
            this.path = path;
            this.body = request.getBody().readByteArray();
        }

        long id(String group) {
            return Long.parseLong(path.group(group));
        }

        String query(String name) {
            return Objects.toString(request.getRequestUrl().queryParameter(name), "");
        }

        ObjectNode school() {
            return one("schools", "schoolId", id("schoolId"));
        }

        ObjectNode profile() {
            return profile(id("userProfileId"));
        }

        ObjectNode profile(long id) {
            ObjectNode p = one("profiles", "userProfileId", id);
            if (!is(p, "userAccountId", account)) throw new Err(403, "This profile belongs to another account");
            return p;
        }

        JsonNode json() throws IOException {
            return M.readTree(body);
        }

        String form(String name) {
            return HttpUrl.get("http://form/?" + new String(body, StandardCharsets.UTF_8)).queryParameter(name);
        }

        Map<String, byte[]> parts() throws IOException {
            Map<String, byte[]> parts = new HashMap<>();
            String boundary = MediaType.get(request.getHeader("Content-Type")).parameter("boundary");
            try (MultipartReader reader = new MultipartReader(new Buffer().write(body), boundary)) {
                for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                    Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.headers().get("Content-Disposition"));
                    if (name.find()) parts.put(name.group(1), part.body().readByteArray());
                }
            }
            return parts;
        }

        JsonNode part(String name) throws IOException {
            return M.readTree(parts().get(name));
        }
    }

    StubServer(Path seed) throws IOException {
        files = seed.toAbsolutePath().getParent().resolve("files");
        this.seed = seed;
        reset();
        on("POST /login", true, this::login);
        // The seed's one set of texts stands for English and Dutch; other languages are refused.
        on("GET /translations/{language}", true, r -> {
            if (!List.of("en", "nl").contains(r.path.group("language"))) throw new Err(404, "No translations for " + r.path.group("language"));
            return db.get("translations");
        });
        on("POST /v1/student-app/forgot-password", true, this::forgotPassword);
        on("GET /images/{name}", true, r -> uploads.containsKey(r.path.group("name"))
                ? new Raw("image/jpeg", uploads.get(r.path.group("name"))) : file("images", r.path.group("name")));
        // Any key in the path opens a socket, whereas Pusher refuses a key it does not know.
        on("GET /app/{key}", true, r -> pusherSocket());
        on("POST /apps/{appId}/events", true, this::trigger);
        on("GET /v1/student-app/schools", false, r -> db.get("schools"));
        on("GET /v1/student-app/user-profiles", false, r -> list(rows("profiles").filter(p -> is(p, "userAccountId", r.account)).map(this::user)));
        on("POST /v1/student-app/user-profile", false, this::createProfile);
        on("POST /v1/student-app/user-profile/info", false, this::updateProfile);
        on("POST /v1/student-app/user-profile/image", false, this::updateImage);
        on("POST /v1/student-app/user-account/email", false, this::updateEmail);
        on("POST /v1/student-app/video-log", false, this::videoLog);
        on("POST /v2/student-app/user-profile/{userProfileId}/player-id", false, r -> {
            r.profile().put("playerId", r.form("playerId"));
            return M.createObjectNode();
        });
        on("GET " + PROFILE, false, r -> user(r.profile()));
        on("GET " + PROFILE + "/counters", false, this::counters);
        on("GET " + PROFILE + "/messages", false, r -> M.createObjectNode().set("messages", list(mine(r, "messages"))));
        on("GET " + PROFILE + "/notes", false, r -> list(mine(r, "notes")));
        on("GET " + PROFILE + "/invoices", false, r -> list(mine(r, "invoices").map(this::invoice)));
        on("GET " + PROFILE + "/products", false, r -> list(mine(r, "products").map(this::product)));
        on("GET " + PROFILE + "/active-products", false, r -> list(mine(r, "products").filter(this::usable).map(this::product)));
        on("GET " + PROFILE + "/medals", false, this::medals);
        on("GET " + PROFILE + "/alert-message", false, this::alertMessage);
        on("GET " + PROFILE + "/calendar-entries/{startDate}/{endDate}", false, this::calendar);
        on("GET " + PROFILE + "/my-activities", false, this::myActivities);
        on("GET " + PROFILE + "/calendar-entry/{calendarEntryId}", false, r -> entry(r, r.id("calendarEntryId")));
        on("POST " + PROFILE + "/calendar-entry/{calendarEntryId}/purchase-item/{purchaseItemId}/attendance-entry", false, this::join);
        on("DELETE " + PROFILE + "/calendar-entry/{calendarEntryId}/attendance-entry", false, this::cancel);
        on("POST " + PROFILE + "/calendar-entry/{calendarEntryId}/purchase-item/{purchaseItemId}/join-waiting-list", false, this::joinWaitingList);
        on("DELETE /v2/student-app/school/{schoolId}/user-profile/{userProfileId}/cancel-waiting-list/{calendarEntryId}", false, this::cancelWaitingList);
        on("GET " + SCHOOL + "/calendar-entry/{calendarEntryId}/validate-max-sign-out", false, this::validateMaxSignOut);
        on("GET " + SCHOOL + "/calendar-entry_id/{calendarEntryId}/products", false, this::calendarProducts);
        on("POST " + PROFILE + "/medal-request/{calendarEntryId}", false, this::medalRequest);
        on("POST " + PROFILE + "/medal-request-via-video/{schoolMedalId}", false, this::medalRequestViaVideo);
        on("GET " + PROFILE + "/video-folders", false, r -> list(rows("videoFolders")
                .filter(f -> is(f, "schoolId", r.school().path("schoolId").asLong())).map(f -> folder(f, r.profile()))));
        on("GET " + PROFILE + "/video-folder/{videoFolderId}", false, this::videoFolder);
        on("GET " + SCHOOL + "/video/{videoId}/file/{filename}", false, this::videoFile);
    }

    // ---- start, stop and what tests read

    /** Arguments: [port, default 8089] [seed file, default stubs/server/seed.json]. */
    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, Path.of(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        System.out.println("Stand-in server at " + s.baseUrl() + ", images at " + s.imagesUrl());
    }

    /** Port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        return start(port, Path.of("stubs/server/seed.json"));
    }

    public static StubServer start(int port, Path seed) throws IOException {
        StubServer s = new StubServer(seed);
        s.server.setDispatcher(s);
        s.server.start(InetAddress.getByName("127.0.0.1"), port);
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public String imagesUrl() {
        return baseUrl() + "/images/";
    }

    public int port() {
        return server.getPort();
    }

    /** A copy of one table of the state, e.g. "attendance", "waitingList", "medalRequests", "videoLogs", "profiles" (playerId), "accounts". */
    public synchronized ArrayNode table(String name) {
        return db.withArray(name).deepCopy();
    }

    /** Back to the seed: whatever the requests changed is forgotten. */
    public synchronized void reset() throws IOException {
        db = (ObjectNode) M.readTree(seed.toFile());
        relativeDates(db, now());
        uploads.clear();
        opened.clear();
    }

    /** The server's "now", for late cancels and the like. */
    public synchronized void clock(Clock clock) {
        this.clock = clock;
    }

    /** Publishes a Pusher event to every socket subscribed to the channel. */
    public void publish(String channel, String event, String data) {
        String frame = frame(event, channel, data);
        sockets.forEach((socket, channels) -> {
            if (channels.contains(channel)) socket.send(frame);
        });
    }

    /** How many Pusher connections are subscribed to the channel. */
    public long subscribers(String channel) {
        return sockets.values().stream().filter(channels -> channels.contains(channel)).count();
    }

    @Override
    public void close() throws IOException {
        sockets.keySet().forEach(socket -> socket.close(1001, null));
        server.shutdown();
    }

    // ---- routing

    void on(String route, boolean open, Handler handler) {
        String[] parts = route.split(" ");
        String regex = Pattern.compile("\\{(\\w+)}").matcher(parts[1]).replaceAll("(?<$1>[^/]+)");
        routes.add(new Route(parts[0], Pattern.compile(regex), open, handler));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (route.method.equals(request.getMethod()) && m.matches()) {
                Req r = new Req(request, m);
                try {
                    synchronized (this) {
                        if (!route.open) r.account = session(request);
                        return respond(200, route.handler.handle(r), r.cookie);
                    }
                } catch (Err e) {
                    return respond(e.status, e.body, null);
                } catch (IOException | RuntimeException e) {
                    return respond(500, new Err(500, e.toString()).body, null);
                }
            }
        }
        return respond(404, new Err(404, "No such endpoint: " + request.getMethod() + " " + path).body, null);
    }

    MockResponse respond(int status, Object body, String cookie) {
        if (body instanceof MockResponse upgrade) return upgrade;
        MockResponse response = new MockResponse().setResponseCode(status);
        if (cookie != null) response.addHeader("Set-Cookie", cookie);
        if (body instanceof Raw raw) return response.setHeader("Content-Type", raw.type).setBody(new Buffer().write(raw.bytes));
        return response.setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** The account of the SESSION cookie; the video player sends it quoted, with $Path and $Domain. */
    long session(RecordedRequest request) {
        for (String cookie : Objects.toString(request.getHeader("Cookie"), "").split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            Long account = pair.length == 2 && pair[0].equals("SESSION") ? sessions.get(pair[1].replace("\"", "")) : null;
            if (account != null) return account;
        }
        throw new Err(401, "Please login");
    }

    // ---- state helpers

    LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    static void relativeDates(JsonNode node, LocalDateTime now) {
        if (node instanceof ObjectNode o) {
            List<String> names = new ArrayList<>();
            o.fieldNames().forEachRemaining(names::add);
            for (String name : names) {
                String value = o.get(name).asText();
                if (name.endsWith("DateTime") && value.matches("[+-]\\d+d")) {
                    o.put(name, DATE_TIME.format(now.plusDays(Long.parseLong(value.substring(0, value.length() - 1)))));
                }
            }
        }
        node.forEach(child -> relativeDates(child, now));
    }

    static boolean is(JsonNode node, String field, long value) {
        return node.path(field).asLong() == value;
    }

    static long id(ObjectNode profile) {
        return profile.path("userProfileId").asLong();
    }

    static LocalDateTime date(JsonNode node, String field) {
        return LocalDateTime.parse(node.path(field).asText(), DATE_TIME);
    }

    static ArrayNode list(Stream<? extends JsonNode> nodes) {
        return M.createArrayNode().addAll(nodes.toList());
    }

    Stream<ObjectNode> rows(String table) {
        return StreamSupport.stream(db.withArray(table).spliterator(), false).map(ObjectNode.class::cast);
    }

    ObjectNode one(String table, String field, long id) {
        return rows(table).filter(n -> is(n, field, id)).findFirst().orElseThrow(() -> new Err(404, "Not found: " + field + " " + id));
    }

    ObjectNode add(String table, String idField) {
        return db.withArray(table).addObject().put(idField, nextId++).put("createDateTime", DATE_TIME.format(now()));
    }

    /** Rows of a table that belong to the asked profile and school. */
    Stream<ObjectNode> mine(Req r, String table) {
        long profile = id(r.profile()), school = r.school().path("schoolId").asLong();
        return rows(table).filter(n -> is(n, "userProfileId", profile) && is(n, "schoolId", school));
    }

    Raw file(String dir, String name) throws IOException {
        Path file = files.resolve(dir).resolve(name);
        if (!Files.isRegularFile(file)) throw new Err(404, "No such file: " + name);
        String type = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : name.endsWith(".ts") ? "video/mp2t"
                : Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(name), "application/octet-stream");
        return new Raw(type, Files.readAllBytes(file));
    }

    // ---- account and profiles

    Object login(Req r) throws IOException {
        JsonNode in = r.json();
        ObjectNode account = rows("accounts").filter(a -> a.path("email").asText().equalsIgnoreCase(in.path("email").asText().trim())
                && a.path("password").asText().equals(in.path("password").asText()))
                .findFirst().orElseThrow(() -> new Err(401, "Invalid e-mail address or password"));
        String token = UUID.randomUUID().toString();
        sessions.put(token, account.path("userAccountId").asLong());
        r.cookie = "SESSION=" + token + "; Path=/; Max-Age=2592000; HttpOnly";
        return account.deepCopy().retain("userAccountId", "email");
    }

    Object forgotPassword(Req r) throws IOException {
        String email = r.part("userDTO").path("email").asText().trim();
        rows("accounts").filter(a -> a.path("email").asText().equalsIgnoreCase(email)).findFirst()
                .orElseThrow(() -> new Err(404, "There is no account with the e-mail address " + email))
                .put("passwordResetRequestDateTime", DATE_TIME.format(now()));
        return M.createObjectNode();
    }

    ObjectNode user(ObjectNode profile) {
        return profile.deepCopy()
                .put("email", one("accounts", "userAccountId", profile.path("userAccountId").asLong()).path("email").asText())
                .put("qrCode", "STUDENT-" + id(profile));
    }

    /** What other students may see of a profile. */
    static ObjectNode publicUser(ObjectNode profile) {
        return profile.deepCopy().retain("userProfileId", "userAccountId", "firstName", "lastName", "gender", "image");
    }

    Object counters(Req r) {
        ObjectNode u = user(r.profile());
        u.put("userMedalsCounter", mine(r, "userMedals").count()).put("messagesCounter", mine(r, "messages").count())
                .put("notesCounter", mine(r, "notes").count()).put("productCounter", mine(r, "products").count())
                .put("invoiceCounter", mine(r, "invoices").count())
                .put("userProfilesCounter", rows("profiles").filter(p -> is(p, "userAccountId", r.account)).count());
        return u;
    }

    static void requireNames(JsonNode user) {
        if (user.path("firstName").asText().isBlank() || user.path("lastName").asText().isBlank()) {
            throw new Err(400, "Please enter a first and a last name");
        }
    }

    Object createProfile(Req r) throws IOException {
        JsonNode in = r.part("userDTO");
        requireNames(in);
        ObjectNode p = add("profiles", "userProfileId").put("userAccountId", r.account);
        p.remove("createDateTime");
        for (String field : List.of("firstName", "lastName", "dateOfBirth")) p.put(field, in.path(field).asText().trim());
        p.put("gender", in.path("gender").asText().toUpperCase()).put("image", "avatar-placeholder.png");
        return user(p);
    }

    Object updateProfile(Req r) throws IOException {
        JsonNode in = r.part("userDTO");
        ObjectNode p = r.profile(in.path("userProfileId").asLong());
        requireNames(in);
        for (String field : List.of("firstName", "lastName", "dateOfBirth", "phone", "address", "zipCode", "city")) {
            if (in.hasNonNull(field)) p.put(field, in.get(field).asText().trim());
        }
        return user(p);
    }

    Object updateImage(Req r) throws IOException {
        Map<String, byte[]> parts = r.parts();
        ObjectNode p = r.profile(M.readTree(parts.get("userDTO")).path("userProfileId").asLong());
        byte[] image = parts.get("image");
        if (image == null || image.length == 0) throw new Err(400, "Please choose an image");
        String name = "profile-" + id(p) + "-" + nextId++ + ".jpg";
        uploads.put(name, image);
        p.put("image", name);
        return user(p);
    }

    Object updateEmail(Req r) throws IOException {
        String email = r.part("userDTO").path("email").asText().trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Err(400, "Please enter a valid e-mail address");
        if (rows("accounts").anyMatch(a -> a.path("email").asText().equalsIgnoreCase(email) && !is(a, "userAccountId", r.account))) {
            throw new Err(400, "This e-mail address is already in use");
        }
        return one("accounts", "userAccountId", r.account).put("email", email).deepCopy().retain("userAccountId", "email");
    }

    Object videoLog(Req r) throws IOException {
        JsonNode log = r.part("videoLogDTO");
        r.profile(log.path("userProfileId").asLong());
        db.withArray("videoLogs").add(log);
        return M.createObjectNode();
    }

    // ---- calendar

    ObjectNode timetable(long calendarEntryId, ObjectNode school) {
        ObjectNode c = one("timetable", "classId", calendarEntryId / 100000);
        if (!is(c, "schoolId", school.path("schoolId").asLong())) throw new Err(404, "This class belongs to another school");
        return c;
    }

    LocalDateTime start(long calendarEntryId) {
        ObjectNode c = one("timetable", "classId", calendarEntryId / 100000);
        return LocalDate.ofEpochDay(calendarEntryId % 100000).atTime(LocalTime.parse(c.path("start").asText()));
    }

    Stream<Long> occurrences(long school, LocalDate from, LocalDate to) {
        return from.datesUntil(to.plusDays(1)).flatMap(day -> rows("timetable")
                .filter(c -> is(c, "schoolId", school) && is(c, "day", day.getDayOfWeek().getValue()))
                .map(c -> c.path("classId").asLong() * 100000 + day.toEpochDay()));
    }

    List<ObjectNode> attendees(long calendarEntryId) {
        if (opened.add(calendarEntryId)) {
            one("timetable", "classId", calendarEntryId / 100000).path("members").forEach(member ->
                    add("attendance", "attendanceEntryId").put("calendarEntryId", calendarEntryId)
                            .put("userProfileId", member.asLong()).put("productId", 0).put("status", "PENDING"));
        }
        return rows("attendance").filter(a -> is(a, "calendarEntryId", calendarEntryId)
                && a.path("status").asText().matches("PENDING|PRESENT")).toList();
    }

    List<ObjectNode> waiting(long calendarEntryId) {
        return rows("waitingList").filter(w -> is(w, "calendarEntryId", calendarEntryId) && !w.path("deleted").asBoolean()).toList();
    }

    static Stream<ObjectNode> of(List<ObjectNode> rows, long profile) {
        return rows.stream().filter(row -> is(row, "userProfileId", profile));
    }

    ObjectNode entry(Req r, long calendarEntryId) {
        timetable(calendarEntryId, r.school());
        return entry(calendarEntryId, r.profile());
    }

    /** A calendar entry as the profile sees it. */
    ObjectNode entry(long id, ObjectNode profile) {
        ObjectNode c = one("timetable", "classId", id / 100000);
        LocalDateTime start = start(id);
        List<ObjectNode> attendees = attendees(id), waiting = waiting(id);
        List<ObjectNode> users = attendees.stream().map(a -> one("profiles", "userProfileId", a.path("userProfileId").asLong())).toList();
        boolean joined = of(attendees, id(profile)).findAny().isPresent(), full = attendees.size() >= c.path("quantityCeiling").asInt();
        boolean cancelled = c.path("cancelled").asBoolean(), visible = "YES".equals(c.path("classAttendanceListVisibility").asText());
        String status = joined ? (full ? "FULL_INCLUDING" : "JOINED") : of(waiting, id(profile)).findAny().isPresent() ? "WAITING_LIST"
                : full && !c.path("waitingList").asBoolean() ? "FULL_EXCLUDING" : "JOIN";
        ObjectNode e = c.deepCopy().put("calendarEntryId", id)
                .put("startDateTime", DATE_TIME.format(start)).put("endDateTime", DATE_TIME.format(start.plusMinutes(c.path("minutes").asLong())))
                .put("calendarEntryStatus", cancelled ? "CANCELLED" : "AVAILABLE").put("waitingListState", c.path("waitingList").asBoolean() ? "OPEN" : "CLOSED")
                .put("totalRegistrations", attendees.size()).put("waitingListRegistrations", waiting.size())
                .put("maleRegistrations", users.stream().filter(u -> "MALE".equals(u.path("gender").asText())).count())
                .put("femaleRegistrations", users.stream().filter(u -> "FEMALE".equals(u.path("gender").asText())).count());
        e.remove(List.of("classId", "day", "start", "minutes", "genreId", "levelId", "locationId", "roomId", "waitingList", "cancelled", "members", "zoom"));
        if (c.has("zoom")) {
            e.set("zoomNotificationJobDTO", ((ObjectNode) c.get("zoom")).deepCopy().put("zoomNotificationJobId", c.path("classId").asLong())
                    .put("calendarEntryId", id).put("showDetails", joined));
        }
        ObjectNode location = one("locations", "schoolLocationId", c.path("locationId").asLong());
        e.set("room", StreamSupport.stream(location.path("rooms").spliterator(), false).filter(room -> is(room, "schoolLocationRoomId", c.path("roomId").asLong())).findFirst().orElseThrow());
        e.set("location", location.deepCopy().without("rooms"));
        e.set("genre", one("genres", "schoolGenreId", c.path("genreId").asLong()));
        e.set("level", one("levels", "schoolLevelId", c.path("levelId").asLong()));
        e.set("employees", list(StreamSupport.stream(c.path("employees").spliterator(), false).map(t -> one("employees", "employeeId", t.asLong()))));
        e.set("schoolMedals", list(medals(c.path("schoolMedals"))));
        e.set("attendanceEntries", list(visible ? attendees.stream().map(a -> a.deepCopy().retain("attendanceEntryId", "status", "createDateTime")
                .set("user", publicUser(users.get(attendees.indexOf(a))))) : Stream.empty()));
        e.set("waitingListEntries", list(waiting.stream()));
        String[] b = BUTTONS.get(cancelled ? "CANCELLED" : status);
        ObjectNode button = e.putObject("joinButtonPropertiesDTO").put("title", b[0]).put("backgroundDrawable", b[1]).put("imageName", b[4])
                .put("imageVisibility", cancelled ? "GONE" : "VISIBLE").put("joinStatus", status)
                .put("contentMode", "center").put("clipsToBound", true).put("cornerRadius", 4).put("borderWidth", 1);
        button.putObject("backgroundColor").put("hex", b[2]).put("alpha", 1.0);
        button.putObject("titleColor").put("hex", b[3]).put("alpha", 1.0);
        button.putObject("borderColor").put("hex", b[3]).put("alpha", 1.0);
        return e;
    }

    static String searchText(JsonNode e) {
        StringBuilder text = new StringBuilder();
        for (String field : List.of("/title", "/calendarEntryType", "/genre/genre", "/level/level", "/location/locationName", "/location/city", "/room/title")) {
            text.append(e.at(field).asText()).append(' ');
        }
        e.path("employees").forEach(t -> text.append(t.path("firstName").asText()).append(' ').append(t.path("lastName").asText()).append(' '));
        return text.toString().toLowerCase();
    }

    Object calendar(Req r) {
        ObjectNode profile = r.profile();
        String[] words = r.query("keywords").toLowerCase().trim().split("\\s+");
        LocalDate from = LocalDate.parse(r.path.group("startDate"), DATE), to = LocalDate.parse(r.path.group("endDate"), DATE);
        return list(occurrences(r.school().path("schoolId").asLong(), from, to).map(id -> entry(id, profile))
                .filter(e -> Stream.of(words).allMatch(searchText(e)::contains)));
    }

    Object myActivities(Req r) {
        ObjectNode profile = r.profile();
        LocalDate today = now().toLocalDate();
        return list(occurrences(r.school().path("schoolId").asLong(), today.minusDays(7), today.plusDays(28))
                .filter(id -> of(attendees(id), id(profile)).findAny().isPresent() || of(waiting(id), id(profile)).findAny().isPresent())
                .map(id -> entry(id, profile)));
    }

    Object alertMessage(Req r) {
        long unpaid = unpaid(r).count();
        return M.createObjectNode().put("showDialog", unpaid > 0)
                .put("message", unpaid > 0 ? "You have " + unpaid + " unpaid invoice(s). You can pay under Profile > Payments." : "");
    }

    Object calendarProducts(Req r) {
        long id = r.id("calendarEntryId");
        ObjectNode c = timetable(id, r.school());
        boolean event = "EVENT".equals(c.path("calendarEntryType").asText());
        ObjectNode out = M.createObjectNode().put("calendarEntryId", id);
        rows("tickets").filter(t -> is(t, "schoolId", c.path("schoolId").asLong()) && !t.path("video").asBoolean()
                && event == "EVENT_TICKET".equals(t.path("productType").asText())).forEach(t -> out.withArray(switch (t.path("productType").asText()) {
            case "PUNCH_CARD" -> "punchCards";
            case "SUBSCRIPTION" -> "subscriptions";
            case "EVENT_TICKET" -> "eventTickets";
            default -> "classTickets";
        }).add(t));
        return out;
    }

    // ---- joining and cancelling

    /** Within its dates, and for a ticket or punch card with uses left. */
    boolean usable(ObjectNode product) {
        LocalDateTime now = now();
        return !now.isBefore(date(product, "startDateTime")) && now.isBefore(date(product, "endDateTime"))
                && ("SUBSCRIPTION".equals(product.path("productType").asText()) || product.path("quantityUsed").asInt() < product.path("quantityAvailable").asInt());
    }

    ObjectNode product(ObjectNode product) {
        return product.deepCopy().put("expirationStatus", usable(product) ? "Active" : "Expired");
    }

    ObjectNode invoice(ObjectNode invoice) {
        double total = StreamSupport.stream(invoice.path("invoiceLines").spliterator(), false)
                .mapToDouble(line -> line.path("totalAmountWithDiscountIncludingVat").asDouble()).sum();
        return invoice.deepCopy().put("totalAmountWithDiscountIncludingVat", total);
    }

    Stream<ObjectNode> unpaid(Req r) {
        return mine(r, "invoices").filter(i -> "UNPAID".equals(i.path("invoiceStatus").asText()));
    }

    ObjectNode usableProduct(Req r, ObjectNode profile) {
        ObjectNode product = one("products", "productId", r.id("purchaseItemId"));
        if (!is(product, "userProfileId", id(profile)) || !is(product, "schoolId", r.id("schoolId")) || !usable(product)) {
            throw new Err(400, "This product can't be used for this class");
        }
        return product;
    }

    Object join(Req r) {
        ObjectNode profile = r.profile();
        long id = r.id("calendarEntryId");
        ObjectNode c = timetable(id, r.school());
        List<ObjectNode> attendees = attendees(id);
        if (c.path("cancelled").asBoolean()) throw new Err(400, "This class has been cancelled");
        if (!start(id).isAfter(now())) throw new Err(400, "This class has already started");
        if (of(attendees, id(profile)).findAny().isPresent()) throw new Err(400, "You have already joined this class");
        List<String> missing = medals(c.path("schoolMedals")).filter(m -> !earned(profile, m)).map(m -> m.path("title").asText()).toList();
        if (!missing.isEmpty()) {
            String titles = String.join(" & ", missing);
            throw new Err(400, "You need the medal " + titles + " to join this class", "medal-error", "MISSING_MEDAL", "medal-short-msg", titles);
        }
        ObjectNode product = usableProduct(r, profile);
        unpaid(r).filter(i -> date(i, "invoiceDateTime").isBefore(now().minusDays(14))).findFirst().ifPresent(i -> {
            throw new Err(400, "Please pay invoice " + i.path("invoiceNumber").asText() + " first: it is more than two weeks old",
                    "UNPAID_INVOICES", i.path("invoiceNumber").asText(), "url", i.path("paymentUrl").asText());
        });
        if (attendees.size() >= c.path("quantityCeiling").asInt()) {
            throw c.path("waitingList").asBoolean()
                    ? new Err(400, "This class is full. Join the waiting list and we will tell you when a place is free.", "WAITINGLIST", "OPEN")
                    : new Err(400, "This class is full");
        }
        add("attendance", "attendanceEntryId").put("calendarEntryId", id).put("userProfileId", id(profile))
                .put("productId", product.path("productId").asLong()).put("status", "PENDING");
        product.put("quantityUsed", product.path("quantityUsed").asInt() + 1);
        return entry(id, profile);
    }

    boolean late(ObjectNode school, long calendarEntryId) {
        return now().isAfter(start(calendarEntryId).minusHours(school.path("lateCancelHours").asLong()));
    }

    Object validateMaxSignOut(Req r) {
        ObjectNode school = r.school();
        long id = r.id("calendarEntryId");
        timetable(id, school);
        boolean late = late(school, id);
        return M.createObjectNode().put("attendanceEntryStatus", late ? "LATE_CANCEL" : "DELETED").put("message", late
                ? "You are cancelling less than " + school.path("lateCancelHours").asInt() + " hours before the start: this late cancel still uses your product." : "");
    }

    /** A cancel in time gives the product use back. */
    Object cancel(Req r) {
        ObjectNode profile = r.profile(), school = r.school();
        long id = r.id("calendarEntryId");
        timetable(id, school);
        ObjectNode attendance = of(attendees(id), id(profile)).findFirst().orElseThrow(() -> new Err(404, "You have not joined this class"));
        boolean late = late(school, id);
        attendance.put("status", late ? "LATE_CANCEL" : "DELETED").put("cancelReason", r.query("cancelReason"));
        if (!late) {
            rows("products").filter(p -> is(p, "productId", attendance.path("productId").asLong()))
                    .forEach(p -> p.put("quantityUsed", p.path("quantityUsed").asInt() - 1));
        }
        return entry(id, profile);
    }

    Object joinWaitingList(Req r) {
        ObjectNode profile = r.profile();
        long id = r.id("calendarEntryId");
        ObjectNode c = timetable(id, r.school());
        if (of(attendees(id), id(profile)).findAny().isPresent()) throw new Err(400, "You have already joined this class");
        if (of(waiting(id), id(profile)).findAny().isPresent()) throw new Err(400, "You are already on the waiting list");
        if (!c.path("waitingList").asBoolean()) throw new Err(400, "This class has no waiting list");
        ObjectNode product = usableProduct(r, profile);
        return add("waitingList", "waitingListEntryId").put("calendarEntryId", id).put("userProfileId", id(profile))
                .put("productId", product.path("productId").asLong()).put("deleted", false);
    }

    Object cancelWaitingList(Req r) {
        ObjectNode profile = r.profile();
        long id = r.id("calendarEntryId");
        timetable(id, r.school());
        return of(waiting(id), id(profile)).findFirst().orElseThrow(() -> new Err(404, "You are not on the waiting list of this class"))
                .put("deleted", true);
    }

    // ---- medals

    Stream<ObjectNode> medals(JsonNode ids) {
        return StreamSupport.stream(ids.spliterator(), false).map(id -> one("schoolMedals", "schoolMedalId", id.asLong()));
    }

    boolean earned(ObjectNode profile, ObjectNode medal) {
        return rows("userMedals").anyMatch(u -> is(u, "userProfileId", id(profile)) && is(u, "schoolMedalId", medal.path("schoolMedalId").asLong()));
    }

    boolean requested(ObjectNode profile, ObjectNode medal) {
        return rows("medalRequests").anyMatch(q -> is(q, "userProfileId", id(profile))
                && is(q, "schoolMedalId", medal.path("schoolMedalId").asLong()) && "PENDING".equals(q.path("status").asText()));
    }

    ObjectNode medalRequest(ObjectNode request) {
        ObjectNode out = request.deepCopy();
        out.set("userDTO", publicUser(one("profiles", "userProfileId", request.path("userProfileId").asLong())));
        out.set("schoolMedalDTO", one("schoolMedals", "schoolMedalId", request.path("schoolMedalId").asLong()));
        return out;
    }

    ObjectNode request(ObjectNode profile, ObjectNode medal) {
        return medalRequest(add("medalRequests", "medalRequestId").put("userProfileId", id(profile))
                .put("schoolId", medal.path("schoolId").asLong()).put("schoolMedalId", medal.path("schoolMedalId").asLong()).put("status", "PENDING"));
    }

    Object medalRequest(Req r) {
        ObjectNode profile = r.profile();
        List<ObjectNode> medals = medals(timetable(r.id("calendarEntryId"), r.school()).path("schoolMedals"))
                .filter(m -> !earned(profile, m) && !requested(profile, m)).toList();
        if (medals.isEmpty()) throw new Err(400, "There is no medal left to request for this class");
        return list(medals.stream().map(m -> request(profile, m)));
    }

    Object medalRequestViaVideo(Req r) {
        ObjectNode profile = r.profile(), medal = one("schoolMedals", "schoolMedalId", r.id("schoolMedalId"));
        if (!is(medal, "schoolId", r.school().path("schoolId").asLong())) throw new Err(404, "This medal belongs to another school");
        if (earned(profile, medal)) throw new Err(400, "You already have the medal " + medal.path("title").asText());
        if (requested(profile, medal)) throw new Err(400, "You have already requested the medal " + medal.path("title").asText());
        return request(profile, medal);
    }

    Object medals(Req r) {
        ObjectNode u = user(r.profile());
        u.set("schoolMedals", list(rows("schoolMedals").filter(m -> is(m, "schoolId", r.id("schoolId")))));
        u.set("userMedals", list(mine(r, "userMedals").map(m -> m.deepCopy()
                .set("schoolMedalDTO", one("schoolMedals", "schoolMedalId", m.path("schoolMedalId").asLong())))));
        u.set("medalRequests", list(mine(r, "medalRequests").map(this::medalRequest)));
        return u;
    }

    // ---- videos

    /** A folder with what the profile may do with it: NORMAL, DENIED_MEDAL or DENIED_PRODUCT. */
    ObjectNode folder(ObjectNode folder, ObjectNode profile) {
        List<ObjectNode> missing = medals(folder.path("schoolMedals")).filter(m -> !earned(profile, m)).toList();
        List<ObjectNode> tickets = StreamSupport.stream(folder.path("tickets").spliterator(), false).map(t -> one("tickets", "ticketId", t.asLong())).toList();
        List<ObjectNode> classes = StreamSupport.stream(folder.path("classes").spliterator(), false).map(c -> one("timetable", "classId", c.asLong())).toList();
        boolean owned = tickets.isEmpty() && classes.isEmpty() || rows("products").anyMatch(p -> is(p, "userProfileId", id(profile)) && usable(p)
                && tickets.stream().anyMatch(t -> is(t, "ticketId", p.path("ticketId").asLong())))
                || classes.stream().anyMatch(c -> StreamSupport.stream(c.path("members").spliterator(), false).anyMatch(m -> m.asLong() == id(profile)));
        ObjectNode out = folder.deepCopy().without(List.of("tickets", "classes"));
        out.set("schoolMedals", list(medals(folder.path("schoolMedals"))));
        ObjectNode access = out.putObject("videoAccessResult")
                .put("videoAccessLevel", !missing.isEmpty() ? "DENIED_MEDAL" : owned ? "NORMAL" : "DENIED_PRODUCT");
        missing.forEach(m -> access.withArray("medals").addObject().put("id", m.path("schoolMedalId").asLong()).put("title", m.path("title").asText()));
        tickets.forEach(t -> accessItem(access.withArray(switch (t.path("productType").asText()) {
            case "PUNCH_CARD" -> "punchCards";
            case "SUBSCRIPTION" -> "subscriptions";
            default -> "tickets";
        }), t.path("ticketId").asLong(), t));
        classes.forEach(c -> accessItem(access.withArray("calendarEntries"), c.path("classId").asLong(), c));
        return out;
    }

    /** A ticket or class that unlocks a folder, with its price and payment link. */
    static void accessItem(ArrayNode items, long id, ObjectNode row) {
        items.addObject().put("id", id).put("title", row.path("title").asText()).put("description", row.path("description").asText())
                .put("price", row.path("price").asDouble()).put("url", row.path("paymentLinkUrl").asText());
    }

    Object videoFolder(Req r) {
        ObjectNode folder = one("videoFolders", "videoFolderId", r.id("videoFolderId"));
        if (!is(folder, "schoolId", r.school().path("schoolId").asLong())) throw new Err(404, "This folder belongs to another school");
        ObjectNode out = folder(folder, r.profile());
        if (!"NORMAL".equals(out.at("/videoAccessResult/videoAccessLevel").asText())) throw new Err(403, "You have no access to this video folder");
        return out;
    }

    Object videoFile(Req r) throws IOException {
        long school = r.school().path("schoolId").asLong(), video = r.id("videoId");
        if (rows("videoFolders").noneMatch(f -> is(f, "schoolId", school)
                && StreamSupport.stream(f.path("videos").spliterator(), false).anyMatch(v -> is(v, "videoId", video)))) {
            throw new Err(404, "No such video");
        }
        return file("hls", r.path.group("filename"));
    }

    // ---- Pusher

    static String frame(String event, String channel, String data) {
        ObjectNode frame = M.createObjectNode().put("event", event);
        if (channel != null) frame.put("channel", channel);
        return frame.put("data", data).toString();
    }

    /** Body: {name, channel or channels, data}; data is the event's data string (an object is sent as its JSON text). */
    Object trigger(Req r) throws IOException {
        // Unlike Pusher's HTTP API, no auth_key, auth_timestamp or auth_signature query parameter
        // is checked, and a socket_id in the body is ignored, so the connection that Pusher would
        // leave out still gets the event.
        JsonNode in = r.json(), data = in.path("data");
        JsonNode channels = in.has("channels") ? in.get("channels") : M.createArrayNode().add(in.path("channel").asText());
        channels.forEach(channel -> publish(channel.asText(), in.path("name").asText(), data.isTextual() ? data.asText() : data.toString()));
        return M.createObjectNode();
    }

    MockResponse pusherSocket() {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                sockets.put(socket, ConcurrentHashMap.newKeySet());
                // Pusher's socket ids are two groups of digits joined by a dot; here the first
                // group is a hash code and may start with a minus sign.
                socket.send(frame("pusher:connection_established", null, M.createObjectNode()
                        .put("socket_id", UUID.randomUUID().hashCode() + "." + System.nanoTime()).put("activity_timeout", 120).toString()));
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                try {
                    JsonNode message = M.readTree(text), data = message.path("data");
                    String channel = (data.isTextual() ? M.readTree(data.asText()) : data).path("channel").asText();
                    switch (message.path("event").asText()) {
                        case "pusher:subscribe" -> {
                            // The channel is subscribed at once: the auth string that Pusher
                            // requires for private- and presence- channels is neither asked for
                            // nor checked.
                            sockets.get(socket).add(channel);
                            // For a presence channel Pusher's reply carries the channel's members;
                            // here the data is the same empty object for every channel.
                            socket.send(frame("pusher_internal:subscription_succeeded", channel, "{}"));
                        }
                        case "pusher:unsubscribe" -> sockets.get(socket).remove(channel);
                        case "pusher:ping" -> socket.send(frame("pusher:pong", null, "{}"));
                        // Client events, which Pusher passes on to the channel's other subscribers
                        // when the app allows them, are dropped here like any other unknown event.
                        default -> { }
                    }
                } catch (IOException e) {
                    // Pusher's error data also carries a numeric code; this one has only the
                    // message.
                    socket.send(frame("pusher:error", null, M.createObjectNode().put("message", e.getMessage()).toString()));
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                sockets.remove(socket);
                socket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                sockets.remove(socket);
            }
        });
    }
}
