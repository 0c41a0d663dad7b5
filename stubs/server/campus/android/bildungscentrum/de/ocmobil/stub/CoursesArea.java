package campus.android.bildungscentrum.de.ocmobil.stub;

/*
 * Part of the stand-in campus server, for tests and local runs (not the real server): the courses area.
 * Serves the content trees of the courses (ws/oc/content/...), confirmations, likes, survey/quiz/game
 * submissions, comments, seminar papers, downloads, vzaar tokens, consume reports and voice-note uploads.
 * Seeded from campus-seed-courses.json; the courses themselves come from CampusStubState.courseAndEvents.
 */

import static campus.android.bildungscentrum.de.ocmobil.stub.CampusStubServer.WS;

import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubServer.Answer;
import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubServer.Exchange;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Content trees per course with state per user: confirmations, likes, survey answers, comments,
 * submissions, consume reports and uploads are kept and used in later answers.
 */
public class CoursesArea {

    public static final String SEED_RESOURCE = "/campus-seed-courses.json";

    /** A submission (content/submit) as received: parent content id and body. */
    public record Submission(String user, long contentid, String body) {
    }

    /** A consume report (content/consume). */
    public record Consume(String user, long contentid, int seconds) {
    }

    /** An uploaded file (content/file): its x-appfile header as JSON, content type and bytes. */
    public record Upload(String user, JsonObject appfile, String contentType, byte[] bytes) {
    }

    private final CampusStubServer server;
    private final JsonObject seed;
    private final Set<Long> hidden = new HashSet<>();
    private final Map<Long, Set<String>> likes = new LinkedHashMap<>();
    private final Map<String, Set<Long>> confirmed = new LinkedHashMap<>();
    private final Map<String, Set<Long>> revoked = new LinkedHashMap<>();
    /** user -> questionid -> answers */
    private final Map<String, Map<Integer, JsonArray>> answers = new LinkedHashMap<>();
    /** user -> questionid -> date answered */
    private final Map<String, Map<Integer, Date>> answeredAt = new LinkedHashMap<>();
    /** content id -> top-level comments (replies in "comments") */
    private final Map<Long, JsonArray> comments = new LinkedHashMap<>();
    /** user -> course id -> voice notes added as content */
    private final Map<String, Map<Long, JsonArray>> voiceNotes = new LinkedHashMap<>();
    private final List<Submission> submissions = new ArrayList<>();
    private final List<Consume> consumes = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private long nextId = 50000;

    public CoursesArea(CampusStubServer server) {
        this.server = server;
        try (InputStream in = CoursesArea.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(SEED_RESOURCE + " not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("comments").entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement c : e.getValue().getAsJsonArray()) {
                JsonObject o = c.getAsJsonObject();
                list.add(comment(o.get("author").getAsString(), o.get("title").getAsString(), o.get("text").getAsString(),
                        now - o.get("daysAgo").getAsLong() * 86_400_000L));
            }
            comments.put(Long.parseLong(e.getKey()), list);
        }

        server.route("GET", WS + "/content/course", true, this::course);
        server.route("POST", WS + "/content/confirm", true, x -> check(x, true));
        server.route("POST", WS + "/content/revoke", true, x -> check(x, false));
        server.route("POST", WS + "/content/like", true, x -> like(x, true));
        server.route("POST", WS + "/content/unlike", true, x -> like(x, false));
        server.route("POST", WS + "/content/submit", true, this::submit);
        server.route("GET", WS + "/content/vzaar", true, this::vzaar);
        server.route("GET", WS + "/content/download", true, this::download);
        server.route("POST", WS + "/content/getcomments", true, x -> Answer.json(commentList(x.user(), id(x, "id"))));
        server.route("POST", WS + "/content/saveorupdatecomment", true, this::saveComment);
        server.route("POST", WS + "/content/deletecomment", true, this::deleteComment);
        server.route("GET", WS + "/content/assignment", true, this::assignment);
        server.route("GET", WS + "/content/consume", true, this::consume);
        server.route("POST", WS + "/content/file", true, this::file);
    }

    // ---------------------------------------------------------------- test access

    public synchronized List<Submission> getSubmissions() {
        return new ArrayList<>(submissions);
    }

    public synchronized List<Consume> getConsumes() {
        return new ArrayList<>(consumes);
    }

    public synchronized List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized boolean isConfirmed(String user, long contentid) {
        return confirmed.getOrDefault(user, Set.of()).contains(contentid);
    }

    public synchronized int getLikes(long contentid) {
        return likes.getOrDefault(contentid, Set.of()).size();
    }

    public synchronized boolean isHidden(long contentid) {
        return hidden.contains(contentid);
    }

    /** Stored answers of a user to a question, or null. */
    public synchronized JsonArray getAnswers(String user, int questionid) {
        return answers.getOrDefault(user, Map.of()).get(questionid);
    }

    /** The comments of a content item as the user would get them. */
    public synchronized JsonArray getComments(String user, long contentid) {
        return commentList(user, contentid);
    }

    // ---------------------------------------------------------------- routes

    private static Long id(Exchange x, String key) {
        String value = x.query().get(key);
        return value == null || value.isEmpty() ? null : Long.parseLong(value);
    }

    /** GET content/course?id=<omid>[&enable=<cid>|&disable=<cid>] -> CourseBean with its content tree. */
    private synchronized Answer course(Exchange x) {
        Long omid = id(x, "id");
        JsonObject course = omid == null ? null : baseCourse(x.user(), omid, x.now());
        if (course == null) {
            return Answer.status(404);
        }
        Long enable = id(x, "enable");
        Long disable = id(x, "disable");
        if (enable != null || disable != null) {
            if ("S".equals(course.get("plprolle").getAsString())) {
                return Answer.status(403);
            }
            if (enable != null) {
                hidden.remove(enable);
            } else {
                hidden.add(disable);
            }
        }
        return Answer.json(fullCourse(x.user(), course, x.now()));
    }

    /** The user's CourseBean from the course list (role, persons, events), or null if not the user's course. */
    private JsonObject baseCourse(String user, long omid, long now) {
        JsonObject all = server.getState().courseAndEvents(user, now);
        List<JsonObject> semesters = new ArrayList<>();
        semesters.add(all.getAsJsonObject("current"));
        all.getAsJsonArray("archive").forEach(s -> semesters.add(s.getAsJsonObject()));
        for (JsonObject semester : semesters) {
            for (String list : new String[]{"docentlist", "studentlist"}) {
                for (JsonElement c : semester.getAsJsonArray(list)) {
                    if (c.getAsJsonObject().get("ownermoduleid").getAsLong() == omid) {
                        return c.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private JsonObject fullCourse(String user, JsonObject course, long now) {
        long omid = course.get("ownermoduleid").getAsLong();
        JsonObject flags = seed.getAsJsonObject("courseFlags").getAsJsonObject(String.valueOf(omid));
        if (flags != null) {
            flags.entrySet().forEach(e -> course.add(e.getKey(), e.getValue().deepCopy()));
        }
        boolean docent = !"S".equals(course.get("plprolle").getAsString());
        JsonArray list = new JsonArray();
        JsonArray tree = seed.getAsJsonObject("contents").getAsJsonArray(String.valueOf(omid));
        if (tree != null) {
            for (JsonElement node : tree) {
                list.add(node(user, node.getAsJsonObject(), course, docent, true, now));
            }
        }
        for (JsonElement note : voiceNotes.getOrDefault(user, Map.of()).getOrDefault(omid, new JsonArray())) {
            list.add(note.deepCopy());
        }
        course.add("list", list);
        return course;
    }

    /** A content node as the user sees it: likes, comments, confirmation, progress, stored answers. */
    private JsonObject node(String user, JsonObject seedNode, JsonObject course, boolean docent, boolean top, long now) {
        JsonObject node = seedNode.deepCopy();
        node.remove("gaps");
        long id = node.get("contentid").getAsLong();
        node.addProperty("plp", course.get("plp").getAsBoolean());
        node.addProperty("plprolle", course.get("plprolle").getAsString());
        node.addProperty("hidden", hidden.contains(id));
        if (docent && top) {
            node.addProperty("action", hidden.contains(id) ? "enable" : "disable");
        }
        node.addProperty("likes", likes.getOrDefault(id, Set.of()).size());
        node.addProperty("liked", likes.getOrDefault(id, Set.of()).contains(user));
        node.addProperty("comments", countComments(comments.get(id)));
        if (node.has("createdat")) {
            node.addProperty("createdat", CampusStubState.format(new Date(now + node.get("createdat").getAsLong() * 86_400_000L)));
        }
        if (node.has("confirmable") && node.get("confirmable").getAsBoolean()) {
            node.addProperty("confirmed", confirmed.getOrDefault(user, Set.of()).contains(id));
            node.addProperty("revoked", revoked.getOrDefault(user, Set.of()).contains(id));
        }
        Integer percent = percent(user, seedNode);
        if (percent != null) {
            node.addProperty("donepercentage", percent);
            node.addProperty("viewpercentage", percent);
        }
        if (node.has("question")) {
            JsonObject q = node.getAsJsonObject("question");
            int qid = q.get("questionid").getAsInt();
            JsonArray given = answers.getOrDefault(user, Map.of()).get(qid);
            Date at = answeredAt.getOrDefault(user, Map.of()).get(qid);
            q.add("formAnswers", "FREE".equals(q.get("questionType").getAsString()) && given != null ? given.deepCopy() : new JsonArray());
            if (at != null) {
                q.addProperty("formAnswered", CampusStubState.format(at));
            }
            if (q.has("answerList")) {
                for (JsonElement a : q.getAsJsonArray("answerList")) {
                    JsonObject answer = a.getAsJsonObject();
                    answer.addProperty("checked", given != null && given.toString().contains("\"" + answer.get("answerid").getAsString() + "\""));
                }
            }
        }
        if (node.has("list")) {
            JsonArray children = new JsonArray();
            for (JsonElement child : seedNode.getAsJsonArray("list")) {
                children.add(node(user, child.getAsJsonObject(), course, docent, false, now));
            }
            node.add("list", children);
        } else {
            node.add("list", new JsonArray());
        }
        return node;
    }

    /** Share of confirmed items among the confirmable items of a subtree (itself included), or null without any. */
    private Integer percent(String user, JsonObject seedNode) {
        int[] counts = new int[2];
        countConfirmable(user, seedNode, counts);
        return counts[0] == 0 ? null : counts[1] * 100 / counts[0];
    }

    private void countConfirmable(String user, JsonObject node, int[] counts) {
        if (node.has("confirmable") && node.get("confirmable").getAsBoolean()) {
            counts[0]++;
            if (confirmed.getOrDefault(user, Set.of()).contains(node.get("contentid").getAsLong())) {
                counts[1]++;
            }
        }
        if (node.has("list")) {
            node.getAsJsonArray("list").forEach(c -> countConfirmable(user, c.getAsJsonObject(), counts));
        }
    }

    /** The seed node with this content id in any course, or null. */
    private JsonObject seedNode(long contentid) {
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("contents").entrySet()) {
            JsonObject found = find(e.getValue().getAsJsonArray(), contentid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray list, long contentid) {
        for (JsonElement e : list) {
            JsonObject node = e.getAsJsonObject();
            if (node.get("contentid").getAsLong() == contentid) {
                return node;
            }
            if (node.has("list")) {
                JsonObject found = find(node.getAsJsonArray("list"), contentid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** POST content/confirm|revoke?id=<cid>&mid=<omid> -> WsCheckResponse with the new percentages of the course. */
    private synchronized Answer check(Exchange x, boolean confirm) {
        Long cid = id(x, "id");
        Long omid = id(x, "mid");
        JsonObject node = cid == null ? null : seedNode(cid);
        if (node == null || omid == null || baseCourse(x.user(), omid, x.now()) == null) {
            return Answer.status(404);
        }
        if (confirm) {
            confirmed.computeIfAbsent(x.user(), u -> new LinkedHashSet<>()).add(cid);
            revoked.getOrDefault(x.user(), new HashSet<>()).remove(cid);
        } else {
            confirmed.getOrDefault(x.user(), new HashSet<>()).remove(cid);
            revoked.computeIfAbsent(x.user(), u -> new LinkedHashSet<>()).add(cid);
        }
        JsonObject percentage = new JsonObject();
        JsonObject tree = new JsonObject();
        tree.add("list", seed.getAsJsonObject("contents").getAsJsonArray(String.valueOf(omid)));
        collectPercent(x.user(), tree, percentage);
        JsonObject values = new JsonObject();
        values.add("percentage", percentage);
        values.add("rpercentage", percentage.deepCopy());
        JsonObject answer = new JsonObject();
        answer.add("object", values);
        return Answer.json(answer);
    }

    private void collectPercent(String user, JsonObject node, JsonObject into) {
        if (node.has("contentid")) {
            Integer p = percent(user, node);
            if (p != null) {
                into.addProperty(node.get("contentid").getAsString(), p);
            }
        }
        if (node.has("list") && node.get("list").isJsonArray()) {
            node.getAsJsonArray("list").forEach(c -> collectPercent(user, c.getAsJsonObject(), into));
        }
    }

    /** POST content/like|unlike?id=<cid> -> WsLikeResponse with the new count. */
    private synchronized Answer like(Exchange x, boolean like) {
        Long cid = id(x, "id");
        if (cid == null || seedNode(cid) == null) {
            return Answer.status(404);
        }
        Set<String> users = likes.computeIfAbsent(cid, c -> new LinkedHashSet<>());
        if (like) {
            users.add(x.user());
        } else {
            users.remove(x.user());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("integervalue", users.size());
        return Answer.json(answer);
    }

    /**
     * POST content/submit?id=<parent cid>. Survey (7): VoteResult stored; quiz (26): stored and graded;
     * gap text (27): form values compared with the gaps; memory (28): the seconds. Games answer WsGameResult.
     */
    private synchronized Answer submit(Exchange x) {
        Long cid = id(x, "id");
        JsonObject parent = cid == null ? null : seedNode(cid);
        if (parent == null) {
            return Answer.status(404);
        }
        submissions.add(new Submission(x.user(), cid, x.body()));
        int type = parent.get("type").getAsInt();
        JsonObject result = new JsonObject();
        if (type == 7 || type == 26) {
            JsonObject vote = JsonParser.parseString(x.body()).getAsJsonObject();
            int right = 0;
            int total = 0;
            for (JsonElement e : vote.getAsJsonArray("answers")) {
                JsonObject a = e.getAsJsonObject();
                int qid = a.get("questionid").getAsInt();
                JsonArray given = a.has("answers") ? a.getAsJsonArray("answers") : new JsonArray();
                answers.computeIfAbsent(x.user(), u -> new LinkedHashMap<>()).put(qid, given);
                answeredAt.computeIfAbsent(x.user(), u -> new LinkedHashMap<>()).put(qid, new Date(x.now()));
                total++;
                if (correct(parent, qid, given)) {
                    right++;
                }
            }
            if (type == 7) {
                return Answer.json(new JsonObject());
            }
            result.addProperty("html", "<div class='result'>" + right + " von " + total + " Fragen richtig beantwortet.</div>");
        } else if (type == 27) {
            JsonObject values = JsonParser.parseString(x.body()).getAsJsonObject();
            JsonObject gaps = parent.getAsJsonObject("gaps");
            int right = 0;
            for (Map.Entry<String, JsonElement> gap : gaps.entrySet()) {
                if (values.has(gap.getKey()) && values.get(gap.getKey()).getAsString().trim().equals(gap.getValue().getAsString())) {
                    right++;
                }
            }
            result.addProperty("html", "<div class='result'>" + right + " von " + gaps.size() + " Lücken richtig.</div>");
        } else if (type == 28) {
            result.addProperty("html", "<div class='result'>Alle Paare in " + JsonParser.parseString(x.body()).getAsLong()
                    + " Sekunden gefunden.</div>");
        } else {
            return Answer.status(400);
        }
        return Answer.json(result);
    }

    /** True if the given answer ids are exactly the correct answers of a choice question. */
    private static boolean correct(JsonObject parent, int qid, JsonArray given) {
        for (JsonElement e : parent.getAsJsonArray("list")) {
            JsonObject q = e.getAsJsonObject().getAsJsonObject("question");
            if (q != null && q.get("questionid").getAsInt() == qid && q.has("answerList")) {
                Set<String> right = new HashSet<>();
                for (JsonElement a : q.getAsJsonArray("answerList")) {
                    if (a.getAsJsonObject().has("correct") && a.getAsJsonObject().get("correct").getAsBoolean()) {
                        right.add(a.getAsJsonObject().get("answerid").getAsString());
                    }
                }
                Set<String> chosen = new HashSet<>();
                given.forEach(g -> chosen.add(g.getAsString()));
                return right.equals(chosen);
            }
        }
        return false;
    }

    /** GET content/vzaar?id=<fid> -> VzaarBean with a token for this user and file. */
    private synchronized Answer vzaar(Exchange x) {
        Long fid = id(x, "id");
        if (fid == null) {
            return Answer.status(404);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("mediaid", fid);
        bean.addProperty("tokenFs", "tok-" + x.user() + "-" + fid + "-" + (nextId++));
        return Answer.json(bean);
    }

    /** GET content/download?id=<fid>[&plp=true][&thumb=true] -> a PNG thumbnail or the file's bytes. */
    private Answer download(Exchange x) {
        Long fid = id(x, "id");
        if (fid == null) {
            return Answer.status(404);
        }
        if ("true".equals(x.query().get("thumb"))) {
            BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new Answer(200, "image/png", out.toByteArray());
        }
        JsonElement body = seed.getAsJsonObject("files").get(String.valueOf(fid));
        if (body == null) {
            return Answer.status(404);
        }
        return new Answer(200, "application/octet-stream", body.getAsString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- comments

    private JsonObject comment(String author, String title, String text, long when) {
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId++);
        c.addProperty("title", title);
        c.addProperty("text", text);
        c.addProperty("createdAt", CampusStubState.format(new Date(when)));
        c.addProperty("author", author);
        c.add("comments", new JsonArray());
        return c;
    }

    private static int countComments(JsonArray list) {
        int n = 0;
        if (list != null) {
            for (JsonElement c : list) {
                n += 1 + countComments(c.getAsJsonObject().getAsJsonArray("comments"));
            }
        }
        return n;
    }

    /** The comments of an item as WsContentComment list: author as createdBy, editable for the own ones. */
    private JsonArray commentList(String user, Long contentid) {
        JsonArray result = new JsonArray();
        for (JsonElement e : comments.getOrDefault(contentid, new JsonArray())) {
            result.add(view(user, e.getAsJsonObject()));
        }
        return result;
    }

    private JsonObject view(String user, JsonObject stored) {
        JsonObject c = stored.deepCopy();
        String author = c.remove("author").getAsString();
        JsonObject by = new JsonObject();
        by.addProperty("id", server.getState().rights(author, null, null).get("personid").getAsLong());
        by.addProperty("transientLastnameFirst", seed.getAsJsonObject("authors").get(author).getAsString());
        c.add("createdBy", by);
        c.addProperty("editable", author.equals(user));
        JsonArray replies = new JsonArray();
        stored.getAsJsonArray("comments").forEach(r -> replies.add(view(user, r.getAsJsonObject())));
        c.add("comments", replies);
        return c;
    }

    /** The stored comment with this id (top level or reply), or null. */
    private static JsonObject findComment(JsonArray list, long id) {
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsLong() == id) {
                return c;
            }
            JsonObject found = findComment(c.getAsJsonArray("comments"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** POST content/saveorupdatecomment?id=<cid>[&cid=<parent>]; body {title,text[,id]}: edit own, reply or new. */
    private synchronized Answer saveComment(Exchange x) {
        Long cid = id(x, "id");
        if (cid == null || seedNode(cid) == null) {
            return Answer.status(404);
        }
        JsonObject body = JsonParser.parseString(x.body()).getAsJsonObject();
        String title = body.has("title") && !body.get("title").isJsonNull() ? body.get("title").getAsString() : null;
        String text = body.has("text") && !body.get("text").isJsonNull() ? body.get("text").getAsString() : null;
        JsonArray list = comments.computeIfAbsent(cid, c -> new JsonArray());
        if (body.has("id") && !body.get("id").isJsonNull()) {
            JsonObject existing = findComment(list, body.get("id").getAsLong());
            if (existing == null) {
                return Answer.status(404);
            }
            if (!existing.get("author").getAsString().equals(x.user())) {
                return Answer.status(403);
            }
            existing.addProperty("title", title);
            existing.addProperty("text", text);
        } else {
            Long parent = id(x, "cid");
            JsonObject added = comment(x.user(), title, text, x.now());
            if (parent != null) {
                JsonObject p = findComment(list, parent);
                if (p == null) {
                    return Answer.status(404);
                }
                p.getAsJsonArray("comments").add(added);
            } else {
                list.add(added);
            }
        }
        return Answer.json(commentList(x.user(), cid));
    }

    /** POST content/deletecomment?id=<cid>&cid=<comment id>: deletes an own comment, answers the rest. */
    private synchronized Answer deleteComment(Exchange x) {
        Long cid = id(x, "id");
        Long commentId = id(x, "cid");
        JsonArray list = cid == null ? null : comments.get(cid);
        JsonObject c = list == null || commentId == null ? null : findComment(list, commentId);
        if (c == null) {
            return Answer.status(404);
        }
        if (!c.get("author").getAsString().equals(x.user())) {
            return Answer.status(403);
        }
        remove(list, commentId);
        return Answer.json(commentList(x.user(), cid));
    }

    private static boolean remove(JsonArray list, long id) {
        for (int i = 0; i < list.size(); i++) {
            JsonObject c = list.get(i).getAsJsonObject();
            if (c.get("id").getAsLong() == id) {
                list.remove(i);
                return true;
            }
            if (remove(c.getAsJsonArray("comments"), id)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- assignments, consume, upload

    /** GET content/assignment?id=<omid> -> WsAssignmentRest; dates from the day offsets of the seed. */
    private Answer assignment(Exchange x) {
        Long omid = id(x, "id");
        if (omid == null || baseCourse(x.user(), omid, x.now()) == null) {
            return Answer.status(404);
        }
        JsonArray assignments = new JsonArray();
        JsonArray seeded = seed.getAsJsonObject("assignments").getAsJsonArray(String.valueOf(omid));
        if (seeded != null) {
            for (JsonElement e : seeded) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                for (JsonElement s : a.getAsJsonArray("subjectlist")) {
                    JsonObject subject = s.getAsJsonObject();
                    long written = subject.remove("writtenDays").getAsLong();
                    long oral = subject.remove("oralDays").getAsLong();
                    subject.addProperty("schriftlicheAbgabe", CampusStubState.format(day(x.now(), written, 12)));
                    subject.addProperty("muendlichePruefungVon", CampusStubState.format(day(x.now(), oral, 10)));
                    subject.addProperty("muendlichePruefungBis", CampusStubState.format(day(x.now(), oral, 11)));
                    subject.add("teilnehmerVorauswahl", new JsonArray());
                    subject.add("teilnehmerAnmeldungen", new JsonArray());
                }
                assignments.add(a);
            }
        }
        JsonObject rest = new JsonObject();
        rest.add("assignments", assignments);
        return Answer.json(rest);
    }

    private static Date day(long now, long days, int hour) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now + days * 86_400_000L);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** GET content/consume?id=<cid>&s=<seconds>: recorded; answers the seconds counted for the item so far. */
    private synchronized Answer consume(Exchange x) {
        Long cid = id(x, "id");
        String s = x.query().get("s");
        if (cid == null || s == null) {
            return Answer.status(400);
        }
        consumes.add(new Consume(x.user(), cid, Integer.parseInt(s)));
        int total = 0;
        for (Consume c : consumes) {
            if (c.user().equals(x.user()) && c.contentid() == cid) {
                total += c.seconds();
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", cid);
        answer.addProperty("seconds", total);
        return Answer.json(answer);
    }

    /** POST content/file: body = the file, header x-appfile = AppFile JSON; a course's voice note joins its contents, converting. */
    private synchronized Answer file(Exchange x) {
        String header = x.headers().getFirst("x-appfile");
        if (header == null || x.bytes().length == 0) {
            return Answer.status(400);
        }
        JsonObject appfile = JsonParser.parseString(header).getAsJsonObject();
        uploads.add(new Upload(x.user(), appfile, x.headers().getFirst("Content-Type"), x.bytes()));
        if (appfile.has("courseid") && !appfile.get("courseid").isJsonNull()) {
            long omid = appfile.get("courseid").getAsLong();
            JsonObject file = new JsonObject();
            file.addProperty("contentid", nextId++);
            file.addProperty("type", 14);
            file.addProperty("title", appfile.get("title").getAsString());
            file.addProperty("fid", nextId++);
            file.addProperty("filename", appfile.get("filename").getAsString());
            file.addProperty("viewer", "AUDIO");
            file.add("list", new JsonArray());
            JsonObject note = new JsonObject();
            note.addProperty("contentid", nextId++);
            note.addProperty("type", 4);
            note.addProperty("title", appfile.get("title").getAsString());
            note.addProperty("icon", "AudioMemo");
            note.addProperty("converting", true);
            JsonArray list = new JsonArray();
            list.add(file);
            note.add("list", list);
            voiceNotes.computeIfAbsent(x.user(), u -> new LinkedHashMap<>()).computeIfAbsent(omid, o -> new JsonArray()).add(note);
        }
        return Answer.json(new JsonObject());
    }
}
