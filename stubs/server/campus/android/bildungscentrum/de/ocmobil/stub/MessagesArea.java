package campus.android.bildungscentrum.de.ocmobil.stub;

/*
 * Part of the stand-in campus server, for tests and local runs (not the real server): messages (inbox,
 * outbox, read and deleted states, sending), contacts, person search and detail, groups (a course's id
 * gives the course as a group: lecturer and participants), the own profile
 * (defaults, addresses, communication entries, enrolment certificates) and badge images. In-memory state
 * seeded from campus-seed-messages.json; everything the app posts changes this state.
 */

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
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static campus.android.bildungscentrum.de.ocmobil.stub.CampusStubServer.WS;

/**
 * Routes and state of the messages area. Tests reach it by {@code server.area(MessagesArea.class)}.
 */
public class MessagesArea {

    public static final String SEED_RESOURCE = "/campus-seed-messages.json";

    private final CampusStubServer server;
    private JsonObject seed;
    private final Map<String, Long> accounts = new LinkedHashMap<>();
    private final Map<Long, JsonObject> persons = new LinkedHashMap<>();
    /** messageid -> message (WsMessage JSON with receivers) */
    private final Map<Long, JsonObject> messages = new LinkedHashMap<>();
    /** personid -> ids of messages the person deleted */
    private final Map<Long, Set<Long>> deleted = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> contacts = new LinkedHashMap<>();
    private final Map<Long, JsonObject> groups = new LinkedHashMap<>();
    /** personid -> profile additions (addresses, communicationEntries, certificates, ...) */
    private final Map<Long, JsonObject> profiles = new LinkedHashMap<>();
    /** Whether the next mark-read request is refused (503), as by a server that is briefly unavailable. */
    private boolean refuseRead;
    /** Ids stay unique across resets, so an app's local copy of an old message never meets a new one's id. */
    private long nextId = 100;

    MessagesArea(CampusStubServer server) {
        this.server = server;
        reset();
        server.route("GET", WS + "/messages/inbox", true, x -> CampusStubServer.Answer.json(box(x.user(), true, x.now())));
        server.route("GET", WS + "/messages/outbox", true, x -> CampusStubServer.Answer.json(box(x.user(), false, x.now())));
        server.route("PUT", WS + "/messages/states/read", true,
                x -> refused() ? CampusStubServer.Answer.status(503) : CampusStubServer.Answer.json(markRead(x.user(), x.body())));
        server.route("PUT", WS + "/messages/states/deleted", true, x -> CampusStubServer.Answer.json(markDeleted(x.user(), x.body())));
        server.route("POST", WS + "/messages", true, x -> CampusStubServer.Answer.json(send(x.user(), x.body(), x.now())));
        server.route("GET", WS + "/contacts", true, x -> CampusStubServer.Answer.json(contactList(x.user())));
        server.route("POST", WS + "/contacts", true, x -> CampusStubServer.Answer.json(changeContacts(x.user(), x.body())));
        server.route("GET", WS + "/persons", true, x -> CampusStubServer.Answer.json(search(x.query().get("lastname"))));
        server.route("GET", WS + "/persons/*", true, x -> orStatus(personDetail(Long.parseLong(x.segment(4)), true)));
        server.route("GET", WS + "/groups", true, x -> CampusStubServer.Answer.json(groupList(x.user())));
        server.route("GET", WS + "/groups/*", true, x -> orStatus(groupDetail(x.user(), Long.parseLong(x.segment(4)))));
        server.route("GET", WS + "/profile", true, x -> CampusStubServer.Answer.json(profile(x.user())));
        server.route("GET", WS + "/profile/defaults", true, x -> CampusStubServer.Answer.json(seed.get("defaults")));
        server.route("GET", WS + "/profile/imma/*", true, x -> certificate(x.user(), Long.parseLong(x.segment(5))));
        for (String kind : new String[]{"addresses", "communications"}) {
            server.route("POST", WS + "/profile/" + kind, true, x -> CampusStubServer.Answer.json(saveEntry(x.user(), kind, x.body(), true)));
            server.route("PUT", WS + "/profile/" + kind, true, x -> CampusStubServer.Answer.json(saveEntry(x.user(), kind, x.body(), false)));
            server.route("DELETE", WS + "/profile/" + kind + "/*", true,
                    x -> CampusStubServer.Answer.json(deleteEntry(x.user(), kind, Long.parseLong(x.segment(5)))));
        }
        server.route("GET", "/nfcampus/images/badges/android/*", true, x -> badge(x.segment(4)));
    }

    private static CampusStubServer.Answer orStatus(JsonElement json) {
        return json == null ? CampusStubServer.Answer.status(404) : CampusStubServer.Answer.json(json);
    }

    /** Back to the seed (tests call it before each test). */
    public synchronized void reset() {
        try (InputStream in = MessagesArea.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(SEED_RESOURCE + " not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        accounts.clear();
        persons.clear();
        messages.clear();
        deleted.clear();
        contacts.clear();
        groups.clear();
        profiles.clear();
        refuseRead = false;
        for (Map.Entry<String, JsonElement> a : seed.getAsJsonObject("accounts").entrySet()) {
            accounts.put(a.getKey(), a.getValue().getAsLong());
        }
        for (JsonElement p : seed.getAsJsonArray("persons")) {
            JsonObject person = p.getAsJsonObject();
            person.addProperty("fullname", person.get("firstname").getAsString() + " " + person.get("lastname").getAsString());
            if (person.has("communicationEntries")) {
                for (JsonElement c : person.getAsJsonArray("communicationEntries")) {
                    c.getAsJsonObject().addProperty("objectid", nextId++);
                }
            }
            persons.put(person.get("objectid").getAsLong(), person);
        }
        for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("contacts").entrySet()) {
            Set<Long> ids = new LinkedHashSet<>();
            c.getValue().getAsJsonArray().forEach(id -> ids.add(id.getAsLong()));
            contacts.put(accounts.get(c.getKey()), ids);
        }
        for (JsonElement g : seed.getAsJsonArray("groups")) {
            groups.put(g.getAsJsonObject().get("objectid").getAsLong(), g.getAsJsonObject());
        }
        long now = System.currentTimeMillis();
        for (JsonElement m : seed.getAsJsonArray("messages")) {
            JsonObject s = m.getAsJsonObject();
            List<Long> to = new ArrayList<>();
            s.getAsJsonArray("receivers").forEach(r -> to.add(r.getAsLong()));
            JsonObject message = store(s.get("sender").getAsLong(), s.get("title").getAsString(), s.get("text").getAsString(), to,
                    now - s.get("minutesAgo").getAsLong() * 60_000L);
            if (s.has("readBy")) {
                s.getAsJsonArray("readBy").forEach(r -> receiverOf(message, r.getAsLong()).addProperty("read", true));
            }
        }
        for (Map.Entry<String, JsonElement> p : seed.getAsJsonObject("profiles").entrySet()) {
            JsonObject profile = p.getValue().getAsJsonObject();
            for (JsonElement a : profile.getAsJsonArray("addresses")) {
                a.getAsJsonObject().addProperty("objectid", nextId++);
                a.getAsJsonObject().addProperty("editable", true);
            }
            for (JsonElement c : profile.getAsJsonArray("immatrikulationCerts")) {
                c.getAsJsonObject().addProperty("downloadId", nextId++);
            }
            profiles.put(Long.parseLong(p.getKey()), profile);
        }
    }

    // ---------------------------------------------------------------- test access

    /** Person id of a seed account. */
    public long personId(String username) {
        return accounts.get(username);
    }

    /** Titles of the messages in a user's inbox (as the server would list them), oldest first. */
    public synchronized List<String> inboxTitles(String username) {
        return titles(username, true);
    }

    /** Titles of the messages in a user's outbox, oldest first. */
    public synchronized List<String> outboxTitles(String username) {
        return titles(username, false);
    }

    private List<String> titles(String username, boolean inbox) {
        List<String> titles = new ArrayList<>();
        for (JsonElement m : box(username, inbox, System.currentTimeMillis()).getAsJsonArray("messages")) {
            titles.add(m.getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }

    /** Whether the receiver has read the message with this title. */
    public synchronized boolean isRead(String title, String receiver) {
        for (JsonObject m : messages.values()) {
            if (m.get("title").getAsString().equals(title)) {
                return receiverOf(m, personId(receiver)).get("read").getAsBoolean();
            }
        }
        throw new IllegalArgumentException(title);
    }

    /** Id of the (newest) message with this title. */
    public synchronized long messageId(String title) {
        long id = -1;
        for (JsonObject m : messages.values()) {
            if (m.get("title").getAsString().equals(title)) {
                id = m.get("objectid").getAsLong();
            }
        }
        return id;
    }

    /** A message from one user to persons, as if sent by that user's app. */
    public synchronized void deliver(String from, String title, String text, Long... to) {
        store(personId(from), title, text, List.of(to), System.currentTimeMillis());
    }

    /** The next mark-read request is refused (503) and changes nothing. */
    public synchronized void refuseNextRead() {
        refuseRead = true;
    }

    /** Ids of a user's personal contacts. */
    public synchronized Set<Long> contactIds(String username) {
        return new LinkedHashSet<>(contacts.getOrDefault(personId(username), new LinkedHashSet<>()));
    }

    /** The stored profile of a user, as GET profile answers it. */
    public synchronized JsonObject profileOf(String username) {
        return profile(username);
    }

    // ---------------------------------------------------------------- messages

    private JsonObject store(long sender, String title, String text, List<Long> to, long created) {
        JsonObject message = new JsonObject();
        long id = nextId++;
        message.addProperty("objectid", id);
        message.addProperty("created", CampusStubState.format(new Date(created)));
        message.addProperty("title", title);
        message.addProperty("text", text);
        message.addProperty("senderid", sender);
        message.addProperty("systemMessage", false);
        JsonArray receivers = new JsonArray();
        for (Long personid : to) {
            JsonObject r = new JsonObject();
            r.addProperty("objectid", nextId++);
            r.addProperty("personid", personid);
            r.addProperty("read", false);
            r.addProperty("writerDeleted", false);
            r.addProperty("readerDeleted", false);
            receivers.add(r);
        }
        message.add("receivers", receivers);
        messages.put(id, message);
        return message;
    }

    private static JsonObject receiverOf(JsonObject message, long personid) {
        for (JsonElement r : message.getAsJsonArray("receivers")) {
            if (r.getAsJsonObject().get("personid").getAsLong() == personid) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    private Set<Long> deletedOf(long personid) {
        return deleted.computeIfAbsent(personid, k -> new LinkedHashSet<>());
    }

    private boolean inBox(JsonObject message, long personid, boolean inbox) {
        if (deletedOf(personid).contains(message.get("objectid").getAsLong())) {
            return false;
        }
        return inbox ? receiverOf(message, personid) != null : message.get("senderid").getAsLong() == personid;
    }

    synchronized JsonObject box(String username, boolean inbox, long now) {
        long me = personId(username);
        JsonArray list = new JsonArray();
        Set<Long> involved = new LinkedHashSet<>();
        for (JsonObject m : messages.values()) {
            if (inBox(m, me, inbox)) {
                list.add(m.deepCopy());
                involved.add(m.get("senderid").getAsLong());
                m.getAsJsonArray("receivers").forEach(r -> involved.add(r.getAsJsonObject().get("personid").getAsLong()));
            }
        }
        JsonObject answer = answer(me, inbox, list, involved, now);
        JsonArray deletedIds = new JsonArray();
        deletedOf(me).forEach(deletedIds::add);
        answer.add("deletedIds", deletedIds);
        return answer;
    }

    private JsonObject answer(long me, boolean inbox, JsonArray list, Set<Long> involved, long now) {
        JsonObject answer = new JsonObject();
        answer.addProperty("timestamp", CampusStubState.format(new Date(now)));
        answer.addProperty("personid", me);
        answer.addProperty("inbox", inbox);
        answer.add("deletedIds", new JsonArray());
        JsonArray people = new JsonArray();
        for (Long id : involved) {
            people.add(nameOnly(id));
        }
        answer.add("persons", people);
        answer.add("messages", list);
        answer.add("changedReceiverStates", new JsonArray());
        return answer;
    }

    private synchronized boolean refused() {
        boolean refused = refuseRead;
        refuseRead = false;
        return refused;
    }

    synchronized JsonObject markRead(String username, String body) {
        long me = personId(username);
        for (JsonElement id : JsonParser.parseString(body).getAsJsonArray()) {
            JsonObject m = messages.get(id.getAsLong());
            JsonObject r = m == null ? null : receiverOf(m, me);
            if (r != null) {
                r.addProperty("read", true);
            }
        }
        return new JsonObject();
    }

    synchronized JsonObject markDeleted(String username, String body) {
        long me = personId(username);
        for (JsonElement id : JsonParser.parseString(body).getAsJsonArray()) {
            JsonObject m = messages.get(id.getAsLong());
            if (m != null) {
                JsonObject r = receiverOf(m, me);
                if (r != null) {
                    r.addProperty("readerDeleted", true);
                }
                if (m.get("senderid").getAsLong() == me) {
                    m.getAsJsonArray("receivers").forEach(x -> x.getAsJsonObject().addProperty("writerDeleted", true));
                }
                deletedOf(me).add(id.getAsLong());
            }
        }
        return new JsonObject();
    }

    /** Stores a posted WsMessage from the user; answers like an outbox holding just that message. */
    synchronized JsonObject send(String username, String body, long now) {
        long me = personId(username);
        JsonObject posted = JsonParser.parseString(body).getAsJsonObject();
        List<Long> to = new ArrayList<>();
        posted.getAsJsonArray("receivers").forEach(r -> to.add(r.getAsJsonObject().get("personid").getAsLong()));
        JsonObject message = store(me, posted.get("title").getAsString(),
                posted.has("text") ? posted.get("text").getAsString() : "", to, now);
        JsonArray list = new JsonArray();
        list.add(message.deepCopy());
        Set<Long> involved = new LinkedHashSet<>(to);
        involved.add(me);
        return answer(me, false, list, involved, now);
    }

    // ---------------------------------------------------------------- persons and contacts

    private JsonObject nameOnly(long id) {
        JsonObject p = persons.get(id);
        JsonObject person = new JsonObject();
        person.addProperty("objectid", id);
        for (String key : new String[]{"firstname", "lastname", "fullname", "gender"}) {
            if (p != null && p.has(key)) {
                person.add(key, p.get(key));
            }
        }
        person.addProperty("detailLevel", "NAME_ONLY");
        return person;
    }

    synchronized JsonObject personDetail(long id, boolean withBadges) {
        JsonObject p = persons.get(id);
        if (p == null) {
            return null;
        }
        JsonObject person = p.deepCopy();
        person.addProperty("detailLevel", "COMPLETE");
        if (!withBadges || !person.has("badges")) {
            person.add("badges", new JsonArray());
        }
        return person;
    }

    synchronized JsonArray contactList(String username) {
        JsonArray list = new JsonArray();
        for (Long id : contacts.getOrDefault(personId(username), new LinkedHashSet<>())) {
            JsonObject person = nameOnly(id);
            person.addProperty("personalContact", true);
            list.add(person);
        }
        return list;
    }

    synchronized JsonObject changeContacts(String username, String body) {
        JsonObject change = JsonParser.parseString(body).getAsJsonObject();
        Set<Long> mine = contacts.computeIfAbsent(personId(username), k -> new LinkedHashSet<>());
        if (change.has("contactsToAdd")) {
            change.getAsJsonArray("contactsToAdd").forEach(id -> mine.add(id.getAsLong()));
        }
        if (change.has("contactsToRemove")) {
            change.getAsJsonArray("contactsToRemove").forEach(id -> mine.remove(id.getAsLong()));
        }
        return new JsonObject();
    }

    /** Persons whose last name starts with the text before the trailing '*' (case-insensitive). */
    synchronized JsonArray search(String lastname) {
        JsonArray list = new JsonArray();
        String prefix = lastname == null ? "" : lastname.replaceAll("\\*$", "").toLowerCase(Locale.GERMAN);
        for (JsonObject p : persons.values()) {
            if (p.get("lastname").getAsString().toLowerCase(Locale.GERMAN).startsWith(prefix)) {
                list.add(nameOnly(p.get("objectid").getAsLong()));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- groups

    private boolean isMember(JsonObject group, long me) {
        for (JsonElement m : group.getAsJsonArray("members")) {
            if (m.getAsLong() == me) {
                return true;
            }
        }
        return false;
    }

    synchronized JsonObject groupList(String username) {
        long me = personId(username);
        JsonArray list = new JsonArray();
        Set<Long> lecturers = new LinkedHashSet<>();
        for (JsonObject g : groups.values()) {
            if (isMember(g, me)) {
                JsonObject group = new JsonObject();
                for (String key : new String[]{"objectid", "name", "subject", "lecturerid"}) {
                    group.add(key, g.get(key));
                }
                list.add(group);
                lecturers.add(g.get("lecturerid").getAsLong());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("groups", list);
        JsonArray people = new JsonArray();
        lecturers.forEach(id -> people.add(nameOnly(id)));
        answer.add("persons", people);
        return answer;
    }

    synchronized JsonObject groupDetail(String username, long id) {
        JsonObject g = groups.containsKey(id) ? groups.get(id) : server.getState().courseGroup(id);
        if (g == null || !isMember(g, personId(username))) {
            return null;
        }
        JsonObject group = new JsonObject();
        for (String key : new String[]{"objectid", "name", "subject", "lecturerid"}) {
            group.add(key, g.get(key));
        }
        group.add("lecturer", nameOnly(g.get("lecturerid").getAsLong()));
        JsonArray members = new JsonArray();
        for (JsonElement m : g.getAsJsonArray("members")) {
            JsonObject member = nameOnly(m.getAsLong());
            member.addProperty("loginPerson", m.getAsLong() == personId(username));
            members.add(member);
        }
        group.add("members", members);
        return group;
    }

    // ---------------------------------------------------------------- profile

    synchronized JsonObject profile(String username) {
        long me = personId(username);
        JsonObject person = personDetail(me, false);
        JsonObject extra = profiles.get(me);
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
            person.add(e.getKey(), e.getValue().deepCopy());
        }
        if (!person.has("communicationEntries")) {
            person.add("communicationEntries", new JsonArray());
        }
        for (JsonElement c : person.getAsJsonArray("communicationEntries")) {
            c.getAsJsonObject().addProperty("editable", true);
        }
        return person;
    }

    /** POST (create) or PUT (update by objectid) of an address or communication entry. */
    synchronized JsonObject saveEntry(String username, String kind, String body, boolean create) {
        long me = personId(username);
        JsonObject entry = JsonParser.parseString(body).getAsJsonObject();
        JsonArray list = entries(me, kind);
        JsonArray errors = new JsonArray();
        if ("communications".equals(kind) && entry.has("name")) {
            JsonElement type = seed.getAsJsonObject("communicationTypeOfName").get(entry.get("name").getAsString());
            entry.addProperty("type", type == null ? entry.get("name").getAsString() : type.getAsString());
        }
        if (create) {
            entry.addProperty("objectid", nextId++);
            list.add(entry);
        } else {
            int index = indexOf(list, entry.has("objectid") ? entry.get("objectid").getAsLong() : -1);
            if (index < 0) {
                errors.add("Eintrag nicht gefunden");
            } else {
                list.set(index, entry);
            }
        }
        entry.addProperty("editable", true);
        JsonObject answer = new JsonObject();
        answer.add("profile", profile(username));
        answer.add("errors", errors);
        answer.add("communications".equals(kind) ? "communicationEntry" : "address", entry);
        return answer;
    }

    synchronized JsonObject deleteEntry(String username, String kind, long id) {
        JsonArray list = entries(personId(username), kind);
        int index = indexOf(list, id);
        JsonArray errors = new JsonArray();
        if (index < 0) {
            errors.add("Eintrag nicht gefunden");
        } else {
            list.remove(index);
        }
        JsonObject answer = new JsonObject();
        answer.add("profile", profile(username));
        answer.add("errors", errors);
        return answer;
    }

    private JsonArray entries(long me, String kind) {
        if ("addresses".equals(kind)) {
            return profiles.get(me).getAsJsonArray("addresses");
        }
        JsonObject person = persons.get(me);
        if (!person.has("communicationEntries")) {
            person.add("communicationEntries", new JsonArray());
        }
        return person.getAsJsonArray("communicationEntries");
    }

    private static int indexOf(JsonArray list, long id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("objectid").getAsLong() == id) {
                return i;
            }
        }
        return -1;
    }

    /** A small PDF naming the user and the certificate, or 404 for another user's id. */
    synchronized CampusStubServer.Answer certificate(String username, long downloadId) {
        long me = personId(username);
        for (JsonElement c : profiles.get(me).getAsJsonArray("immatrikulationCerts")) {
            if (c.getAsJsonObject().get("downloadId").getAsLong() == downloadId) {
                String pdf = "%PDF-1.4\n% Immatrikulationsbescheinigung " + persons.get(me).get("fullname").getAsString()
                        + " " + downloadId + "\n%%EOF\n";
                return new CampusStubServer.Answer(200, "application/pdf", pdf.getBytes(StandardCharsets.UTF_8));
            }
        }
        return CampusStubServer.Answer.status(404);
    }

    /** A 16x16 PNG per badge icon named by any badge of the seed ("gold.png"), else 404. */
    synchronized CampusStubServer.Answer badge(String file) {
        String icon = file.endsWith(".png") ? file.substring(0, file.length() - 4) : null;
        String color = null;
        for (JsonObject p : persons.values()) {
            color = color != null ? color : colorOf(p, icon);
        }
        for (JsonObject p : profiles.values()) {
            color = color != null ? color : colorOf(p, icon);
        }
        if (color == null) {
            return CampusStubServer.Answer.status(404);
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        g.fillOval(0, 0, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new CampusStubServer.Answer(200, "image/png", out.toByteArray());
    }

    private static String colorOf(JsonObject holder, String icon) {
        if (icon != null && holder.has("badges")) {
            for (JsonElement b : holder.getAsJsonArray("badges")) {
                if (b.getAsJsonObject().get("icon").getAsString().equals(icon)) {
                    return b.getAsJsonObject().get("color").getAsString();
                }
            }
        }
        return null;
    }
}
