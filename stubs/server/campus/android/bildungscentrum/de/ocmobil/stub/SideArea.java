package campus.android.bildungscentrum.de.ocmobil.stub;

/*
 * Part of the stand-in campus server, for tests and local runs (not the real server): the side area of
 * the app — FAQ with its documents, support contacts and support requests (assl), social network links,
 * the privacy page and the notification layers of listcourses. Seeded from campus-seed-side.json; what
 * the app posts is kept here so tests can assert it.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Routes and in-memory state of the side area (FAQ, documents, support, social media, privacy, layers). */
public class SideArea {

    public static final String SEED_RESOURCE = "/campus-seed-side.json";

    private final CampusStubServer server;
    private final JsonObject seed;
    /** objectid -> support request (WsSupportRequestRest plus "owner"), in the order they were added */
    private final Map<Long, JsonObject> supportRequests = new LinkedHashMap<>();
    /** attachment objectid -> uploaded bytes */
    private final Map<Long, byte[]> attachmentData = new LinkedHashMap<>();
    private long nextId = 501;

    SideArea(CampusStubServer server) {
        this.server = server;
        try (InputStream in = SideArea.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(SEED_RESOURCE + " not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String ws = CampusStubServer.WS;
        server.route("GET", ws + "/userdefinedcontent/faqs", true, x -> CampusStubServer.Answer.json(faqs()));
        server.route("GET", ws + "/dc/*", true, x -> document(x.segment(4)));
        server.route("GET", ws + "/support/contacts", true, x -> CampusStubServer.Answer.json(contacts(x.query().get("theme"))));
        server.route("GET", ws + "/assl/add", true, x -> CampusStubServer.Answer.json(addRequest(x.user())));
        server.route("POST", ws + "/assl/addfile", true, x -> orStatus(addFile(x.user(), x.headers().getFirst("x-data"), x.bytes()), 400));
        server.route("POST", ws + "/assl/send", true, x -> orStatus(send(x.user(), x.body(), x.now()), 400));
        server.route("GET", ws + "/socialmedia", true, x -> CampusStubServer.Answer.json(seed.getAsJsonArray("socialMedia").deepCopy()));
        server.route("GET", "/nfcampus/apps/datenschutz.jsp", false, x -> CampusStubServer.Answer.html(privacyHtml()));
    }

    private static CampusStubServer.Answer orStatus(JsonObject json, int status) {
        return json == null ? CampusStubServer.Answer.status(status) : CampusStubServer.Answer.json(json);
    }

    // ---------------------------------------------------------------- test access

    /** Support requests the user has sent (assl/send), oldest first, as stored. */
    public synchronized List<JsonObject> getSentRequests(String username) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject r : supportRequests.values()) {
            if (r.get("owner").getAsString().equals(username) && !r.get("sent").isJsonNull()) {
                result.add(r.deepCopy());
            }
        }
        return result;
    }

    /** Bytes uploaded for an attachment (by its objectid), or null. */
    public synchronized byte[] getAttachmentData(long attachmentId) {
        return attachmentData.get(attachmentId);
    }

    /** Bytes of a seed document, as GET dc/{id} serves them. */
    public byte[] getDocument(String id) {
        return seed.getAsJsonObject("documents").getAsJsonObject(id).get("text").getAsString().getBytes(StandardCharsets.UTF_8);
    }

    /** Replaces the notification layers (WsLayer JSON) every listcourses answer carries; none to clear. */
    public void setLayers(JsonObject... layers) {
        CampusStubState state = server.getState();
        synchronized (state) {
            JsonArray list = state.getLayers();
            while (list.size() > 0) {
                list.remove(0);
            }
            for (JsonObject layer : layers) {
                list.add(layer);
            }
        }
    }

    // ---------------------------------------------------------------- answers

    /** WsContentView with the seed's FAQ categories. */
    private JsonObject faqs() {
        JsonObject view = new JsonObject();
        view.add("moduleCategories", seed.getAsJsonArray("faqCategories").deepCopy());
        return view;
    }

    private CampusStubServer.Answer document(String id) {
        JsonObject documents = seed.getAsJsonObject("documents");
        if (!documents.has(id)) {
            return CampusStubServer.Answer.status(404);
        }
        return new CampusStubServer.Answer(200, "application/pdf", getDocument(id));
    }

    /** The general support contacts plus those of the theme (institute) asked for. */
    private JsonArray contacts(String theme) {
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("supportContacts")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("theme").isJsonNull() || c.get("theme").getAsString().equals(theme)) {
                JsonObject contact = c.deepCopy();
                contact.remove("theme");
                result.add(contact);
            }
        }
        return result;
    }

    /** assl/add: a new, empty support request of the user. */
    private synchronized JsonObject addRequest(String username) {
        JsonObject request = new JsonObject();
        request.addProperty("objectid", nextId++);
        request.add("subject", null);
        request.add("message", null);
        request.add("attachments", new JsonArray());
        request.addProperty("assl", false);
        request.add("sent", null);
        request.addProperty("owner", username);
        supportRequests.put(request.get("objectid").getAsLong(), request);
        return answer(request);
    }

    /**
     * assl/addfile: the body is the file, the x-data header a WsAttachmentRest naming the user's open
     * request, the file name and the byte count. Returns the request with the new attachment, or null.
     */
    private synchronized JsonObject addFile(String username, String xData, byte[] bytes) {
        if (xData == null) {
            return null;
        }
        JsonObject meta = JsonParser.parseString(xData).getAsJsonObject();
        JsonObject request = meta.has("supportrequestid") ? openRequest(username, meta.get("supportrequestid").getAsLong()) : null;
        if (request == null || !meta.has("filename") || !meta.has("size") || meta.get("size").getAsLong() != bytes.length) {
            return null;
        }
        JsonObject attachment = new JsonObject();
        attachment.addProperty("supportrequestid", request.get("objectid").getAsLong());
        attachment.addProperty("objectid", nextId++);
        attachment.addProperty("filename", meta.get("filename").getAsString());
        attachment.addProperty("size", bytes.length);
        request.getAsJsonArray("attachments").add(attachment);
        attachmentData.put(attachment.get("objectid").getAsLong(), bytes);
        return answer(request);
    }

    /** assl/send: stores subject, message and flag of the user's open request and marks it sent; null if none. */
    private synchronized JsonObject send(String username, String body, long now) {
        JsonObject posted = JsonParser.parseString(body).getAsJsonObject();
        JsonObject request = posted.has("objectid") ? openRequest(username, posted.get("objectid").getAsLong()) : null;
        if (request == null) {
            return null;
        }
        for (String key : new String[]{"subject", "message", "assl"}) {
            request.add(key, posted.has(key) ? posted.get(key).deepCopy() : null);
        }
        request.add("postedAttachments", posted.has("attachments") ? posted.get("attachments").deepCopy() : new JsonArray());
        request.addProperty("sent", CampusStubState.format(new Date(now)));
        return answer(request);
    }

    private JsonObject openRequest(String username, long objectid) {
        JsonObject request = supportRequests.get(objectid);
        return request != null && request.get("owner").getAsString().equals(username) && request.get("sent").isJsonNull()
                ? request : null;
    }

    /** The request as WsSupportRequestRest (without the server's own keys). */
    private static JsonObject answer(JsonObject request) {
        JsonObject answer = request.deepCopy();
        answer.remove("owner");
        answer.remove("postedAttachments");
        return answer;
    }

    /** The privacy page (apps/datenschutz.jsp) built from the seed's "privacy". */
    private String privacyHtml() {
        JsonObject privacy = seed.getAsJsonObject("privacy");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(privacy.get("title").getAsString()).append("</title></head><body><h1>")
                .append(privacy.get("title").getAsString()).append("</h1>");
        for (JsonElement p : privacy.getAsJsonArray("paragraphs")) {
            html.append("<p>").append(p.getAsString()).append("</p>");
        }
        return html.append("</body></html>").toString();
    }
}
