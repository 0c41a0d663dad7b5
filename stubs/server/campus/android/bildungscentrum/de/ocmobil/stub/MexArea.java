/*
 * Serves the mEx and exam routes that the constructor registers, from a seed JSON it parses once.
 * Each mEx caller is identified from the "user" query by checking its kennung and password MD5
 * against CampusStubState, and mEx replies come wrapped in the data/error/message/version
 * envelope. A user gets at most two scored uploads per project; these are kept in in-memory lists
 * behind the instance lock, and project status and solved questions are rebuilt from them on each
 * listing. The mEx deadline and the exam windows are the current time rounded down to the hour
 * plus the seed's offsets. An exam upload is accepted only inside that window, and only when its
 * multipart file part matches the SHA-256 given in the file-hash header.
 */
package campus.android.bildungscentrum.de.ocmobil.stub;

/*
 * Stand-in for the campus server, for tests and local runs (not the real server): the mEx projects
 * (<base>/nfcampus/mex2/data.all, data.data, data.execute; credentials in the "user" query as JSON with
 * kennung and the md5 of the password) and the open-book exams (<base>/app/exam, exam/<pdid>, multipart
 * upload checked against its file-hash header). Seeded from campus-seed-mex.json on the class path; what
 * the app uploads is recorded here so tests can assert it.
 */

import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubServer.Answer;
import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubServer.Exchange;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * mEx projects and open-book exams of the stand-in server. The mEx answers follow the format the app
 * uses: top-level keys data, error ({id, message} or null), message and version only.
 */
public class MexArea {

    /** Path prefix of the mEx service (ServerInformation.getBaseUrlMex() + "/mex2"). */
    public static final String MEX = "/nfcampus/mex2";
    /** Path prefix of the open-book exam service (ServerInformation.BASE_URL_OBK). */
    public static final String OBK = "/app";
    public static final String SEED_RESOURCE = "/campus-seed-mex.json";

    /** An mEx upload as received (data = "p<qid>#<version>a<aid>#<version>..."), with the result sent back. */
    public record MexUpload(String user, long projectId, String data, JsonObject result) {
    }

    /** An open-book exam upload as received and accepted. */
    public record ExamUpload(String user, int pdid, String filename, byte[] bytes, String fileHash) {
    }

    private static final Pattern QUESTION = Pattern.compile("p(\\d+)#(\\d+)((?:a\\d+#\\d+)*)");
    private static final Pattern ANSWER = Pattern.compile("a(\\d+)#(\\d+)");

    private final CampusStubState state;
    private final JsonObject seed;
    private final List<MexUpload> mexUploads = new ArrayList<>();
    private final List<ExamUpload> examUploads = new ArrayList<>();

    MexArea(CampusStubServer server) {
        state = server.getState();
        try (InputStream in = MexArea.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(SEED_RESOURCE + " not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.route("GET", MEX + "/data.all", false, x -> Answer.json(projectList(mexUser(x), x.now())));
        server.route("GET", MEX + "/data.data", false, x -> Answer.json(project(mexUser(x), mexRequest(x), x.now())));
        server.route("GET", MEX + "/data.execute", false, x -> Answer.json(execute(mexUser(x), mexRequest(x), x.now())));
        server.route("GET", OBK + "/exam", true, x -> Answer.json(examList(x.user(), x.now())));
        server.route("GET", OBK + "/exam/*", true, x -> examAnswer(x));
        server.route("POST", OBK + "/exam/*", true, x -> uploadExam(x));
    }

    // ---------------------------------------------------------------- test access

    /** mEx uploads received so far, oldest first. */
    public synchronized List<MexUpload> getMexUploads() {
        return new ArrayList<>(mexUploads);
    }

    /** Accepted open-book exam uploads so far, oldest first. */
    public synchronized List<ExamUpload> getExamUploads() {
        return new ArrayList<>(examUploads);
    }

    /** Forgets all uploads (the state the seed describes). */
    public synchronized void reset() {
        mexUploads.clear();
        examUploads.clear();
    }

    // ---------------------------------------------------------------- mEx

    /** The "user" query as JSON, or an empty object if it is missing or no JSON object. */
    private static JsonObject mexRequest(Exchange x) {
        try {
            JsonElement e = JsonParser.parseString(x.query().getOrDefault("user", ""));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    /** The seed user whose kennung and md5 of the password are in the "user" query, else null. */
    private String mexUser(Exchange x) {
        JsonObject request = mexRequest(x);
        String kennung = string(request, "kennung");
        String md5 = string(request, "md5");
        if (kennung == null || md5 == null || !state.getUsernames().contains(kennung)) {
            return null;
        }
        return md5.equalsIgnoreCase(hex("MD5", state.getPassword(kennung).getBytes(StandardCharsets.UTF_8))) ? kennung : null;
    }

    private JsonObject envelope(JsonElement data, int errorId, String errorMessage) {
        JsonObject result = new JsonObject();
        result.add("data", data == null ? JsonNull.INSTANCE : data);
        if (errorMessage == null) {
            result.add("error", JsonNull.INSTANCE);
            result.addProperty("message", "ok");
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("id", errorId);
            error.addProperty("message", errorMessage);
            result.add("error", error);
            result.addProperty("message", errorMessage);
        }
        result.addProperty("version", seed.get("version").getAsString());
        return result;
    }

    private JsonObject loginError() {
        return envelope(null, 1, "Kennung oder Passwort ist falsch.");
    }

    private JsonObject unknownProject() {
        return envelope(null, 2, "Das mEx-Projekt ist Ihnen nicht zugeordnet.");
    }

    synchronized JsonObject projectList(String user, long now) {
        if (user == null) {
            return loginError();
        }
        JsonArray list = new JsonArray();
        for (JsonObject p : projectsOf(user)) {
            list.add(projectJson(user, p, now, false));
        }
        return envelope(list, 0, null);
    }

    synchronized JsonObject project(String user, JsonObject request, long now) {
        if (user == null) {
            return loginError();
        }
        JsonObject p = projectOf(user, request);
        return p == null ? unknownProject() : envelope(projectJson(user, p, now, true), 0, null);
    }

    /** Scores an upload: a question is solved when exactly its correct answers are checked in its current version. */
    synchronized JsonObject execute(String user, JsonObject request, long now) {
        if (user == null) {
            return loginError();
        }
        JsonObject p = projectOf(user, request);
        if (p == null) {
            return unknownProject();
        }
        if (p.get("readonly").getAsBoolean() || now > deadline(p, now)) {
            return envelope(null, 3, "Die Abgabefrist dieses mEx-Projekts ist abgelaufen.");
        }
        List<MexUpload> previous = uploadsOf(user, p.get("id").getAsLong());
        if (previous.size() >= 2) {
            return envelope(null, 4, "Es sind keine weiteren Uploads möglich.");
        }
        String data = string(request, "data") == null ? "" : string(request, "data");
        Map<Long, Set<Long>> checked = new LinkedHashMap<>();
        Map<Long, Integer> versions = new LinkedHashMap<>();
        Matcher q = QUESTION.matcher(data);
        while (q.find()) {
            long id = Long.parseLong(q.group(1));
            versions.put(id, Integer.parseInt(q.group(2)));
            Set<Long> answers = new HashSet<>();
            Matcher a = ANSWER.matcher(q.group(3));
            while (a.find()) {
                answers.add(Long.parseLong(a.group(1)));
            }
            checked.put(id, answers);
        }
        StringBuilder solved = new StringBuilder();
        int real = 0;
        int right = 0;
        for (JsonElement e : p.getAsJsonArray("questions")) {
            JsonObject question = e.getAsJsonObject();
            if ("DESCRIPTION".equals(question.get("type").getAsString())) {
                continue;
            }
            real++;
            long id = question.get("id").getAsLong();
            Set<Long> correct = new HashSet<>();
            for (JsonElement answer : question.getAsJsonArray("answers")) {
                if (answer.getAsJsonObject().get("correct").getAsBoolean()) {
                    correct.add(answer.getAsJsonObject().get("id").getAsLong());
                }
            }
            Integer version = versions.get(id);
            if (version != null && version == question.get("version").getAsInt() && correct.equals(checked.get(id))) {
                right++;
                solved.append('p').append(id).append('#').append(version);
            }
        }
        double percent = real == 0 ? 100.0 : 100.0 * right / real;
        JsonObject upload = new JsonObject();
        upload.addProperty("id", previous.size() + 1);
        upload.addProperty("ip", "127.0.0.1"); // the server only listens on 127.0.0.1
        upload.addProperty("datumString", CampusStubState.format(new Date(now)));
        upload.addProperty("bestanden", percent >= p.get("passPercent").getAsDouble());
        upload.addProperty("prozent", percent);
        upload.addProperty("result", solved.toString());
        mexUploads.add(new MexUpload(user, p.get("id").getAsLong(), data, upload));
        return envelope(upload, 0, null);
    }

    private List<JsonObject> projectsOf(String user) {
        List<JsonObject> result = new ArrayList<>();
        JsonArray ids = seed.getAsJsonObject("mex").getAsJsonObject("participants").getAsJsonArray(user);
        for (JsonElement e : seed.getAsJsonObject("mex").getAsJsonArray("projects")) {
            if (ids != null && ids.contains(e.getAsJsonObject().get("id"))) {
                result.add(e.getAsJsonObject());
            }
        }
        return result;
    }

    private JsonObject projectOf(String user, JsonObject request) {
        JsonElement id = request.get("projectid");
        for (JsonObject p : projectsOf(user)) {
            if (id != null && id.isJsonPrimitive() && p.get("id").getAsString().equals(id.getAsString())) {
                return p;
            }
        }
        return null;
    }

    private List<MexUpload> uploadsOf(String user, long projectId) {
        List<MexUpload> result = new ArrayList<>();
        for (MexUpload u : mexUploads) {
            if (u.user().equals(user) && u.projectId() == projectId) {
                result.add(u);
            }
        }
        return result;
    }

    private static long deadline(JsonObject p, long now) {
        return now - now % (60 * 60 * 1000L) + p.get("deadlineOffsetDays").getAsLong() * 24 * 60 * 60 * 1000L;
    }

    /** A project as data.all (withQuestions false) or data.data sends it; state and uploads from what the user uploaded. */
    private JsonObject projectJson(String user, JsonObject p, long now, boolean withQuestions) {
        List<MexUpload> uploads = uploadsOf(user, p.get("id").getAsLong());
        MexUpload last = uploads.isEmpty() ? null : uploads.get(uploads.size() - 1);
        JsonObject result = new JsonObject();
        for (String key : new String[]{"id", "typ", "name", "institut", "semester", "readonly", "berufsfeld", "branche", "uid"}) {
            result.add(key, p.get(key).deepCopy());
        }
        result.addProperty("abgabeString", CampusStubState.format(new Date(deadline(p, now))));
        String status = "s1_online";
        if (last != null && last.result().get("bestanden").getAsBoolean()) {
            status = "s4_bestanden";
        } else if (uploads.size() > 1) {
            status = "s3_durchgefallen";
        }
        result.addProperty("status", status);
        int open = 0;
        JsonArray questions = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            boolean description = "DESCRIPTION".equals(q.get("type").getAsString());
            boolean solved = last != null && last.result().get("result").getAsString()
                    .matches(".*p" + q.get("id").getAsLong() + "#.*");
            if (!description && !solved) {
                open++;
            }
            questions.add(questionJson(q, description ? 4 : last == null ? 0 : solved ? 3 : 2, solved));
        }
        result.addProperty("openQuestions", open);
        result.addProperty("changed", false);
        result.add("firstUpload", uploads.isEmpty() ? JsonNull.INSTANCE : uploads.get(0).result().deepCopy());
        result.add("secondUpload", uploads.size() < 2 ? JsonNull.INSTANCE : uploads.get(1).result().deepCopy());
        if (withQuestions) {
            result.add("clientQuestions", questions);
        }
        return result;
    }

    /** A question without the information which answers are correct. */
    private static JsonObject questionJson(JsonObject q, int status, boolean solved) {
        JsonObject result = new JsonObject();
        for (String key : new String[]{"id", "questiontitle", "questiontext", "type", "nr", "version"}) {
            result.add(key, q.get(key).deepCopy());
        }
        result.addProperty("status", status);
        result.addProperty("solved", solved);
        result.add("imagedatabase64", image(q, new Color(0, 92, 153)));
        JsonArray answers = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject answer = new JsonObject();
            for (String key : new String[]{"id", "version", "answertitle", "answertext"}) {
                answer.add(key, a.get(key).deepCopy());
            }
            answer.addProperty("checked", false);
            answer.add("imagedatabase64", image(a, new Color(255, 153, 0)));
            answers.add(answer);
        }
        result.add("answers", answers);
        return result;
    }

    /** A small PNG (Base64) for entries marked "image" in the seed, else JSON null. */
    private static JsonElement image(JsonObject entry, Color color) {
        if (!entry.has("image") || !entry.get("image").getAsBoolean()) {
            return JsonNull.INSTANCE;
        }
        BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, (x + y) % 8 < 4 ? color.getRGB() : Color.WHITE.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new JsonPrimitive(Base64.getEncoder().encodeToString(out.toByteArray()));
    }

    // ---------------------------------------------------------------- open-book exams

    private JsonObject examSeed(String user, int pdid) {
        JsonArray ids = seed.getAsJsonObject("obk").getAsJsonObject("participants").getAsJsonArray(user);
        for (JsonElement e : seed.getAsJsonObject("obk").getAsJsonArray("exams")) {
            if (e.getAsJsonObject().get("pdid").getAsInt() == pdid && ids != null && ids.contains(e.getAsJsonObject().get("pdid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** An OBKExam; active while the current time lies between start and the upload deadline. */
    private static JsonObject examJson(JsonObject e, long now) {
        long anchor = now - now % (60 * 60 * 1000L);
        long start = anchor + e.get("startOffsetMinutes").getAsLong() * 60_000L;
        long until = anchor + e.get("uploadOffsetMinutes").getAsLong() * 60_000L;
        JsonObject result = new JsonObject();
        for (String key : new String[]{"pdid", "name", "note", "introText", "titleDE", "firstName", "lastName", "duration"}) {
            result.add(key, e.get(key).deepCopy());
        }
        result.addProperty("active", now >= start && now <= until);
        result.addProperty("start", CampusStubState.format(new Date(start)));
        result.addProperty("uploadUntil", CampusStubState.format(new Date(until)));
        return result;
    }

    synchronized JsonArray examList(String user, long now) {
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonObject("obk").getAsJsonArray("exams")) {
            if (examSeed(user, e.getAsJsonObject().get("pdid").getAsInt()) != null) {
                result.add(examJson(e.getAsJsonObject(), now));
            }
        }
        return result;
    }

    private static Answer error(int status, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("plainText", text);
        return new Answer(status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Integer pdid(Exchange x) {
        try {
            return Integer.valueOf(x.segment(2));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    synchronized Answer examAnswer(Exchange x) {
        Integer pdid = pdid(x);
        JsonObject exam = pdid == null ? null : examSeed(x.user(), pdid);
        return exam == null ? error(404, "Die Klausur wurde nicht gefunden.") : Answer.json(examJson(exam, x.now()));
    }

    /** Multipart upload (text part "filename", file part "file"), accepted only while the exam is active and the hash fits. */
    synchronized Answer uploadExam(Exchange x) {
        Integer pdid = pdid(x);
        JsonObject exam = pdid == null ? null : examSeed(x.user(), pdid);
        if (exam == null) {
            return error(404, "Die Klausur wurde nicht gefunden.");
        }
        JsonObject current = examJson(exam, x.now());
        if (!current.get("active").getAsBoolean()) {
            return error(403, "Der Einreichungsschluss ist überschritten.");
        }
        Map<String, byte[]> parts = multipart(x);
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) {
            return error(400, "Es wurde keine Datei empfangen.");
        }
        String hash = x.headers().getFirst("file-hash");
        if (hash == null || !hash.equalsIgnoreCase(hex("SHA-256", file))) {
            return error(400, "Die Prüfsumme der Datei stimmt nicht mit der empfangenen Datei überein.");
        }
        String filename = parts.containsKey("filename") ? new String(parts.get("filename"), StandardCharsets.UTF_8) : null;
        examUploads.add(new ExamUpload(x.user(), pdid, filename, file, hash));
        return Answer.json(current);
    }

    /** Parts of a multipart/form-data body by name (the boundary from the Content-Type header). */
    private static Map<String, byte[]> multipart(Exchange x) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = x.headers().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").trim();
        String body = "\r\n" + new String(x.bytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("\r\n--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (!part.startsWith("\r\n") || headerEnd < 0) {
                continue; // preamble or closing "--"
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            if (name.find()) {
                parts.put(name.group(1), part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    // ---------------------------------------------------------------- helpers

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
