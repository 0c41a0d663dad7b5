package campus.android.bildungscentrum.de.ocmobil.stub;

/*
 * Stand-in for the campus server, for tests and local runs (not the real server): the in-memory state
 * of CampusStubServer. Seeded from campus-seed.json on the class path; every answer is computed from
 * this state and the request, and what the app posts is recorded here so tests can assert it.
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Seed data, mutable state (push tokens, check-ins) and the log of received requests.
 */
public class CampusStubState {

    /** Date pattern of the app (GlobalSettings.DATE_FORMAT.SYNC_PATTERN). */
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /** Class path resource with the seed data. */
    public static final String SEED_RESOURCE = "/campus-seed.json";

    /** One request as the server received it; user is null for requests without valid credentials. */
    public record Request(String method, String path, Map<String, String> query, String user, String body) {
    }

    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final List<Request> requests = new ArrayList<>();
    /** username -> (push token -> os) */
    private final Map<String, Map<String, String>> pushTokens = new LinkedHashMap<>();
    /** username -> current check-in (code entry of the seed plus "validto") */
    private final Map<String, JsonObject> checkIns = new LinkedHashMap<>();

    public CampusStubState() {
        try (InputStream in = CampusStubState.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(SEED_RESOURCE + " not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement u : seed.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("username").getAsString(), u.getAsJsonObject());
        }
    }

    // ---------------------------------------------------------------- recording / test access

    synchronized void record(Request request) {
        requests.add(request);
    }

    /** Forgets the recorded requests (each test starts with none). */
    public synchronized void clearRequests() {
        requests.clear();
    }

    /** All requests received so far, oldest first. */
    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Requests received for one path (without query), oldest first. */
    public synchronized List<Request> getRequests(String method, String path) {
        List<Request> result = new ArrayList<>();
        for (Request r : requests) {
            if (r.method().equals(method) && r.path().equals(path)) {
                result.add(r);
            }
        }
        return result;
    }

    /** Push tokens currently registered for a user (registrations, replacements, deregistrations and rights?regid applied). */
    public synchronized Set<String> getPushTokens(String username) {
        return new LinkedHashSet<>(pushTokens.getOrDefault(username, Collections.emptyMap()).keySet());
    }

    /** QR code the user is checked in with, or null. */
    public synchronized String getCheckedInCode(String username) {
        JsonObject c = checkIns.get(username);
        return c == null ? null : c.get("code").getAsString();
    }

    /** The notification layers every listcourses answer carries (the seed's "layers", live: change under this lock). */
    JsonArray getLayers() {
        return seed.getAsJsonArray("layers");
    }

    /** Usernames of the seed. */
    public Set<String> getUsernames() {
        return Collections.unmodifiableSet(users.keySet());
    }

    /** Password of a seed user. */
    public String getPassword(String username) {
        return users.get(username).get("password").getAsString();
    }

    /** The username if the credentials match a seed user, else null. */
    String authenticate(String username, String password) {
        JsonObject u = users.get(username);
        return u != null && u.get("password").getAsString().equals(password) ? username : null;
    }

    // ---------------------------------------------------------------- answers

    /** WsUserRights of a user; a regid records the push token. */
    synchronized JsonObject rights(String username, String os, String regid) {
        if (regid != null && !regid.isEmpty()) {
            tokensOf(username).put(regid, os == null ? null : os.toUpperCase(Locale.ROOT));
        }
        JsonObject user = users.get(username);
        JsonObject rights = new JsonObject();
        rights.addProperty("personid", user.get("personid").getAsLong());
        JsonArray institutes = new JsonArray();
        for (JsonElement name : user.getAsJsonArray("institutes")) {
            institutes.add(institute(name.getAsString()));
        }
        rights.add("institutes", institutes);
        rights.add("groups", user.getAsJsonArray("groups").deepCopy());
        rights.addProperty("selectedTheme", user.get("theme").getAsString());
        return rights;
    }

    /** WsInstitute {name, theme: WsInstituteTheme} with a logo drawn in the institute's dark colour. */
    private JsonObject institute(String name) {
        for (JsonElement e : seed.getAsJsonArray("institutes")) {
            JsonObject inst = e.getAsJsonObject();
            if (inst.get("name").getAsString().equals(name)) {
                JsonObject theme = new JsonObject();
                for (String key : new String[]{"colorDark", "colorLight", "colorAccent", "colorHighlighted"}) {
                    theme.add(key, inst.get(key).deepCopy());
                }
                theme.addProperty("logo", Base64.getEncoder().encodeToString(logoPng(inst.getAsJsonObject("colorDark"))));
                JsonObject result = new JsonObject();
                result.addProperty("name", name);
                result.add("theme", theme);
                return result;
            }
        }
        throw new IllegalStateException("institute not in seed: " + name);
    }

    private static byte[] logoPng(JsonObject color) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(color.get("red").getAsInt(), color.get("green").getAsInt(), color.get("blue").getAsInt()).getRGB();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * CourseAndEvents of a user: the user's courses of the current semester (as student and as docent),
     * the other semesters as archive, the events of all these courses with times relative to the current
     * full hour, and the persons and rooms they refer to.
     */
    synchronized JsonObject courseAndEvents(String username, long now) {
        JsonObject user = users.get(username);
        long anchor = now - now % (60 * 60 * 1000L);
        String currentSemester = seed.get("currentSemester").getAsString();

        Map<Long, JsonObject> courses = new LinkedHashMap<>();
        for (JsonElement c : seed.getAsJsonArray("courses")) {
            courses.put(c.getAsJsonObject().get("ownermoduleid").getAsLong(), c.getAsJsonObject());
        }

        JsonObject eventmap = new JsonObject();
        List<JsonObject> events = new ArrayList<>();
        Set<Long> personIds = new LinkedHashSet<>();
        Set<String> roomIds = new LinkedHashSet<>();
        Map<String, JsonObject> semesters = new LinkedHashMap<>();

        for (String role : new String[]{"studentCourses", "docentCourses"}) {
            for (JsonElement id : user.getAsJsonArray(role)) {
                JsonObject seedCourse = courses.get(id.getAsLong());
                JsonObject course = seedCourse.deepCopy();
                course.addProperty("plprolle", role.equals("studentCourses") ? "S" : "D");
                course.add("list", new JsonArray());
                JsonArray bookings = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("events")) {
                    JsonObject event = e.getAsJsonObject();
                    if (event.get("ownermoduleid").getAsLong() == id.getAsLong()) {
                        bookings.add(event.get("buchungsfid").getAsLong());
                        if (!eventmap.has(event.get("eventid").getAsString())) {
                            JsonObject bean = eventBean(event, seedCourse, anchor);
                            eventmap.add(event.get("eventid").getAsString(), bean);
                            events.add(bean);
                            for (JsonElement p : event.getAsJsonArray("referenten")) {
                                personIds.add(p.getAsLong());
                            }
                            roomIds.add(event.get("raumfid").getAsString());
                        }
                    }
                }
                course.add("events", bookings);
                personIds.add(seedCourse.get("personfid").getAsLong());

                String semester = seedCourse.get("semester").getAsString();
                JsonObject sem = semesters.computeIfAbsent(semester, s -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("semester", s);
                    o.add("studentlist", new JsonArray());
                    o.add("docentlist", new JsonArray());
                    return o;
                });
                sem.getAsJsonArray(role.equals("studentCourses") ? "studentlist" : "docentlist").add(course);
            }
        }

        JsonObject result = new JsonObject();
        JsonObject current = semesters.remove(currentSemester);
        if (current == null) {
            current = new JsonObject();
            current.addProperty("semester", currentSemester);
            current.add("studentlist", new JsonArray());
            current.add("docentlist", new JsonArray());
        }
        result.add("current", current);
        JsonArray archive = new JsonArray();
        semesters.values().forEach(archive::add);
        result.add("archive", archive);
        result.add("layerlist", seed.getAsJsonArray("layers").deepCopy());

        JsonObject personmap = new JsonObject();
        for (JsonElement p : seed.getAsJsonArray("persons")) {
            if (personIds.contains(p.getAsJsonObject().get("objectid").getAsLong())) {
                personmap.add(p.getAsJsonObject().get("objectid").getAsString(), p.deepCopy());
            }
        }
        result.add("personmap", personmap);

        events.sort(Comparator.comparingLong(e -> e.get("startMillis").getAsLong()));
        JsonArray eventlist = new JsonArray();
        for (JsonObject e : events) {
            e.remove("startMillis");
            eventlist.add(e.get("eventid").getAsLong());
        }
        result.add("eventlist", eventlist);
        result.add("eventmap", eventmap);

        JsonObject raummap = new JsonObject();
        JsonObject rooms = seed.getAsJsonObject("rooms");
        for (String id : roomIds) {
            raummap.add(id, rooms.get(id).deepCopy());
        }
        result.add("raummap", raummap);
        result.addProperty("tstamp", format(new Date(now)));
        String calendar = "portal.academy.example/nfcampus/calendar/" + user.get("personid").getAsLong() + ".ics";
        result.addProperty("eventsExportHttpLink", "https://" + calendar);
        result.addProperty("eventsExportWebcalLink", "webcal://" + calendar);
        return result;
    }

    /** EventBean from a seed event: von/bis from the offsets, course data filled in. */
    private JsonObject eventBean(JsonObject event, JsonObject course, long anchor) {
        JsonObject bean = event.deepCopy();
        long von = anchor + event.get("startOffsetMinutes").getAsLong() * 60_000L;
        long bis = von + event.get("durationMinutes").getAsLong() * 60_000L;
        bean.remove("startOffsetMinutes");
        bean.remove("durationMinutes");
        bean.addProperty("startMillis", von);
        bean.addProperty("von", format(new Date(von)));
        bean.addProperty("bis", format(new Date(bis)));
        bean.addProperty("tstamp", format(new Date(anchor)));
        bean.addProperty("coursetitle", course.get("name").getAsString());
        bean.addProperty("kursbasisdatenfid", course.get("kursbasisdatenfid").getAsLong());
        bean.addProperty("gruppe", course.get("gruppe").getAsString());
        if (!bean.has("ignoreinlist")) {
            bean.addProperty("ignoreinlist", false);
        }
        if (!bean.has("links")) {
            bean.add("links", new JsonArray());
        }
        return bean;
    }

    /**
     * A course as a group of the messages area (objectid, name, subject, lecturerid, members): its lecturer
     * and the persons of the users who take or teach it; null if no course has this id.
     */
    synchronized JsonObject courseGroup(long ownermoduleid) {
        for (JsonElement c : seed.getAsJsonArray("courses")) {
            JsonObject course = c.getAsJsonObject();
            if (course.get("ownermoduleid").getAsLong() == ownermoduleid) {
                Set<Long> members = new LinkedHashSet<>();
                members.add(course.get("personfid").getAsLong());
                for (JsonObject user : users.values()) {
                    for (String role : new String[]{"studentCourses", "docentCourses"}) {
                        for (JsonElement id : user.getAsJsonArray(role)) {
                            if (id.getAsLong() == ownermoduleid) {
                                members.add(user.get("personid").getAsLong());
                            }
                        }
                    }
                }
                JsonObject group = new JsonObject();
                group.addProperty("objectid", ownermoduleid);
                group.add("name", course.get("name"));
                group.add("subject", course.get("lehrgang"));
                group.add("lecturerid", course.get("personfid"));
                JsonArray list = new JsonArray();
                members.forEach(list::add);
                group.add("members", list);
                return group;
            }
        }
        return null;
    }

    /**
     * Check-in with the QR text of the body (the one string of the WsSingleDataValue JSON). Returns the
     * WsQRCheckIn answer, or null if the code is not in the seed.
     */
    synchronized JsonObject checkIn(String username, String body, long now) {
        String code = singleValue(body);
        for (JsonElement e : seed.getAsJsonArray("checkinCodes")) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.get("code").getAsString().equals(code)) {
                JsonObject checkIn = entry.deepCopy();
                checkIn.addProperty("validto", format(new Date(now + entry.get("validMinutes").getAsLong() * 60_000L)));
                checkIns.put(username, checkIn);
                return checkInAnswer(username);
            }
        }
        return null;
    }

    /** Check-out: ends the user's check-in (if any) and answers with the "checkin" command. */
    synchronized JsonObject checkOut(String username) {
        JsonObject ended = checkIns.remove(username);
        JsonObject answer = checkInAnswer(username);
        if (ended != null) {
            answer.addProperty("html", "<p>Sie sind aus " + ended.get("label").getAsString() + " ausgecheckt.</p>");
        }
        return answer;
    }

    /** WsQRCheckIn for the user's current state. */
    private JsonObject checkInAnswer(String username) {
        JsonObject c = checkIns.get(username);
        JsonObject answer = new JsonObject();
        if (c == null) {
            answer.addProperty("command", "checkin");
            answer.addProperty("commandlabel", "Check-in");
            answer.addProperty("html", "<p>Sie sind nicht eingecheckt.</p>");
        } else {
            String label = c.get("label").getAsString();
            answer.addProperty("command", "checkout");
            answer.addProperty("commandlabel", "Check-out");
            answer.addProperty("html", "<p>Sie sind in " + label + " eingecheckt (gültig bis " + c.get("validto").getAsString() + ").</p>");
            answer.addProperty("confirmmessage", "Möchten Sie Ihre Anwesenheit in " + label + " austragen?");
            answer.addProperty("validto", c.get("validto").getAsString());
        }
        return answer;
    }

    /** The only string value of a JSON object body, or null. */
    private static String singleValue(String body) {
        if (body == null || body.isBlank()) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                return e.getValue().getAsString();
            }
        }
        return null;
    }

    /** Push registration {token, os, replacedToken?}; returns the stored registration, or null without token. */
    synchronized JsonObject registerPush(String username, String body) {
        JsonObject reg = new Gson().fromJson(body, JsonObject.class);
        if (reg == null || !reg.has("token") || reg.get("token").isJsonNull()) {
            return null;
        }
        Map<String, String> tokens = tokensOf(username);
        if (reg.has("replacedToken") && !reg.get("replacedToken").isJsonNull()) {
            tokens.remove(reg.get("replacedToken").getAsString());
        }
        String os = reg.has("os") && !reg.get("os").isJsonNull() ? reg.get("os").getAsString() : null;
        tokens.put(reg.get("token").getAsString(), os);
        return registration(reg.get("token").getAsString(), os);
    }

    /** Push deregistration {token, os}; returns the removed registration, or null without token. */
    synchronized JsonObject deregisterPush(String username, String body) {
        JsonObject reg = new Gson().fromJson(body, JsonObject.class);
        if (reg == null || !reg.has("token") || reg.get("token").isJsonNull()) {
            return null;
        }
        String os = tokensOf(username).remove(reg.get("token").getAsString());
        return registration(reg.get("token").getAsString(), os);
    }

    private static JsonObject registration(String token, String os) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("os", os);
        return o;
    }

    private Map<String, String> tokensOf(String username) {
        return pushTokens.computeIfAbsent(username, u -> new LinkedHashMap<>());
    }

    /** The terms page (apps/agb.jsp) built from the seed's "terms". */
    String termsHtml() {
        JsonObject terms = seed.getAsJsonObject("terms");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(terms.get("title").getAsString()).append("</title></head><body><h1>")
                .append(terms.get("title").getAsString()).append("</h1><p>Version ")
                .append(terms.get("version").getAsString()).append("</p>");
        for (JsonElement p : terms.getAsJsonArray("paragraphs")) {
            html.append("<p>").append(p.getAsString()).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    static String format(Date date) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.GERMANY).format(date);
    }
}
