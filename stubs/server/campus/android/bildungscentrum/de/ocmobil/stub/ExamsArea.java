/*
 * Loads the seed JSON once in the constructor, failing at once when the resource is missing, and
 * registers each route with the server so that requests are answered from copies of that seed. Day
 * offsets in the seed (days, bisDays, fristDays) become dates relative to the request's current
 * time, so seeded exams and deadlines keep the same distance from now on every run. The POST
 * handlers for certificates and evaluations record into in-memory maps and a list under the
 * instance's lock; the public test-access methods read these and reset() clears them. Through
 * orStatus, a null from a builder becomes a 404 and a String result is served as HTML.
 */
package campus.android.bildungscentrum.de.ocmobil.stub;

/*
 * Part of the stand-in campus server, for tests and local runs (not the real server): the exams and
 * evaluations area. Study programmes, results with their grade distribution, exam dates, certificate
 * options and requests, lecturer exams, and the student and lecturer evaluations, seeded per user from
 * campus-seed-exams.json; what the app posts is kept here so tests can assert it.
 */

import static campus.android.bildungscentrum.de.ocmobil.stub.CampusStubServer.WS;

import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubServer.Answer;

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
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Routes of the exams area: GET exams/regulations, exams/results, notenspiegel?peid=, exams/events, exams,
 * exams/confirmations/options; POST exams/confirmations; GET/POST eval and orgaeval.
 */
public class ExamsArea {

    /** Class path resource with the seed data of this area. */
    public static final String SEED_RESOURCE = "/campus-seed-exams.json";
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** One certificate request as received: user, mail address and programme id (pofid). */
    public record CertificateRequest(String user, String mailaddress, long poid) {
    }

    private final JsonObject seed;
    private final List<CertificateRequest> certificateRequests = new ArrayList<>();
    /** username -> sent answers of the student evaluation (parameter -> value) */
    private final Map<String, Map<String, String>> studentAnswers = new LinkedHashMap<>();
    /** username -> sent answers of the lecturer evaluation */
    private final Map<String, Map<String, String>> lecturerAnswers = new LinkedHashMap<>();
    /** username -> study centres the lecturer evaluation was sent for */
    private final Map<String, Set<String>> lecturerPlaces = new LinkedHashMap<>();
    /** username -> time the evaluation was sent (drives peib.abgeschickt) */
    private final Map<String, Long> studentSentAt = new LinkedHashMap<>();
    /** Users whose evaluation period is over: a send answers 400. */
    private final Set<String> closed = new HashSet<>();

    ExamsArea(CampusStubServer server) {
        try (InputStream in = ExamsArea.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(SEED_RESOURCE + " not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.route("GET", WS + "/exams/regulations", true, x -> Answer.json(programmes(x.user())));
        server.route("GET", WS + "/exams/results", true, x -> Answer.json(results(x.user(), x.now())));
        server.route("GET", WS + "/notenspiegel", true, x -> orStatus(gradeDistribution(x.user(), x.query().get("peid")), 404));
        server.route("GET", WS + "/exams/events", true, x -> Answer.json(events(x.user(), x.now())));
        server.route("GET", WS + "/exams", true, x -> Answer.json(lecturerExams(x.user(), x.now())));
        server.route("GET", WS + "/exams/confirmations/options", true, x -> orStatus(confirmationOptions(x.user()), 404));
        server.route("POST", WS + "/exams/confirmations", true, x -> requestCertificate(x.user(), x.body()));
        server.route("GET", WS + "/eval", true, x -> orStatus(studentEvaluation(x.user()), 404));
        server.route("POST", WS + "/eval", true, x -> Answer.status(sendStudentEvaluation(x.user(), x.body(), x.now())));
        server.route("GET", WS + "/orgaeval", true, x -> orStatus(lecturerEvaluation(x.user(), places(x.query())), 404));
        server.route("POST", WS + "/orgaeval", true, x -> Answer.status(sendLecturerEvaluation(x.user(), places(x.query()), x.body())));
    }

    private static Answer orStatus(Object answer, int status) {
        if (answer == null) {
            return Answer.status(status);
        }
        return answer instanceof String html ? Answer.html(html) : Answer.json(answer);
    }

    // ---------------------------------------------------------------- test access

    /** Certificate requests received so far, oldest first. */
    public synchronized List<CertificateRequest> getCertificateRequests() {
        return new ArrayList<>(certificateRequests);
    }

    /** Answers of the student evaluation the user sent, or null. */
    public synchronized Map<String, String> getStudentAnswers(String username) {
        return studentAnswers.get(username);
    }

    /** Answers of the lecturer evaluation the user sent, or null. */
    public synchronized Map<String, String> getLecturerAnswers(String username) {
        return lecturerAnswers.get(username);
    }

    /** Study centres the lecturer evaluation was sent for, or null. */
    public synchronized Set<String> getLecturerPlaces(String username) {
        return lecturerPlaces.get(username);
    }

    /** Ends the user's evaluation period: sending answers 400 from now on. */
    public synchronized void closeEvaluation(String username) {
        closed.add(username);
    }

    /** Forgets what was posted (between tests). */
    public synchronized void reset() {
        certificateRequests.clear();
        studentAnswers.clear();
        lecturerAnswers.clear();
        lecturerPlaces.clear();
        studentSentAt.clear();
        closed.clear();
    }

    // ---------------------------------------------------------------- answers

    private JsonObject student(String username) {
        JsonElement s = seed.getAsJsonObject("students").get(username);
        return s == null ? null : s.getAsJsonObject();
    }

    private static String date(long now, JsonElement days) {
        return CampusStubState.format(new Date(now + days.getAsLong() * DAY));
    }

    /** WsStudiengangTn[] of a student (empty for others). */
    synchronized JsonArray programmes(String username) {
        JsonObject s = student(username);
        return s == null ? new JsonArray() : s.getAsJsonArray("studiengaenge").deepCopy();
    }

    /** Seed entry with "days"/"bisDays"/"fristDays" turned into the app's date fields. */
    private static JsonObject withDates(JsonObject entry, long now, String dateField, String bisField) {
        JsonObject copy = entry.deepCopy();
        if (copy.has("days")) {
            copy.addProperty(dateField, date(now, copy.remove("days")));
        }
        if (copy.has("bisDays")) {
            copy.addProperty(bisField, date(now, copy.remove("bisDays")));
        }
        if (copy.has("fristDays")) {
            copy.addProperty("frist", date(now, copy.remove("fristDays")));
        }
        return copy;
    }

    private JsonArray persons(Set<Long> ids) {
        JsonArray result = new JsonArray();
        for (JsonElement p : seed.getAsJsonArray("persons")) {
            if (ids.contains(p.getAsJsonObject().get("objectid").getAsLong())) {
                result.add(p.deepCopy());
            }
        }
        return result;
    }

    /** WsExamResultRest: the student's results with the lecturers named in them. */
    synchronized JsonObject results(String username, long now) {
        JsonObject rest = new JsonObject();
        rest.addProperty("timestamp", CampusStubState.format(new Date(now)));
        JsonArray results = new JsonArray();
        Set<Long> lecturers = new HashSet<>();
        JsonObject s = student(username);
        if (s != null) {
            for (JsonElement r : s.getAsJsonArray("results")) {
                JsonObject result = withDates(r.getAsJsonObject(), now, "datum", null);
                result.addProperty("changed", result.get("datum").getAsString());
                result.add("documents", new JsonArray());
                for (JsonElement lr : result.getAsJsonArray("lecturerResults")) {
                    lecturers.add(lr.getAsJsonObject().get("lecturerid").getAsLong());
                }
                results.add(result);
            }
        }
        rest.add("persons", persons(lecturers));
        rest.add("studiengaenge", programmes(username));
        if (!rest.getAsJsonArray("studiengaenge").isEmpty()) {
            rest.addProperty("selectedStudiengangID", rest.getAsJsonArray("studiengaenge").get(0).getAsJsonObject().get("objectid").getAsLong());
        }
        rest.add("results", results);
        return rest;
    }

    /** HTML table of the grades given in the exam of one of the user's results, or null. */
    synchronized String gradeDistribution(String username, String peid) {
        JsonObject s = student(username);
        if (s == null || peid == null) {
            return null;
        }
        for (JsonElement r : s.getAsJsonArray("results")) {
            JsonObject result = r.getAsJsonObject();
            if (result.get("objectid").getAsString().equals(peid) && result.get("notenspiegel").getAsBoolean()) {
                JsonElement grades = seed.getAsJsonObject("gradeDistribution").get(result.get("pruefungsid").getAsString());
                Map<String, Integer> counts = new TreeMap<>();
                if (grades != null) {
                    for (JsonElement g : grades.getAsJsonArray()) {
                        counts.merge(g.getAsString(), 1, Integer::sum);
                    }
                }
                StringBuilder html = new StringBuilder("<h3>Notenspiegel " + result.get("modul").getAsString() + "</h3><table>");
                for (Map.Entry<String, Integer> e : counts.entrySet()) {
                    html.append("<tr><td>").append(e.getKey()).append("</td><td>").append(e.getValue()).append("</td></tr>");
                }
                return html.append("</table>").toString();
            }
        }
        return null;
    }

    /** WsExamEventRest: the student's exam dates with registrations. */
    synchronized JsonObject events(String username, long now) {
        JsonObject rest = new JsonObject();
        JsonArray events = new JsonArray();
        JsonObject s = student(username);
        if (s != null) {
            for (JsonElement e : s.getAsJsonArray("events")) {
                JsonObject event = withDates(e.getAsJsonObject(), now, "pruefungsdatum", "bis");
                String kind = event.get("type").getAsString().equals("REGISTRATION") ? "anmeldung" : "abmeldung";
                event.addProperty("link", "https://portal.academy.example/nfcampus/" + kind + "?pruefungsid=" + event.get("pruefungsid").getAsInt());
                JsonArray registrations = new JsonArray();
                for (JsonElement a : event.getAsJsonArray("anmeldungen")) {
                    registrations.add(withDates(a.getAsJsonObject(), now, "pruefungsdatum", "anmeldungbis"));
                }
                event.add("anmeldungen", registrations);
                Set<Long> ids = new HashSet<>();
                for (JsonElement id : event.getAsJsonArray("dozenten")) {
                    ids.add(id.getAsLong());
                }
                event.add("dozenten", persons(ids));
                events.add(event);
            }
        }
        rest.add("examEvents", events);
        rest.add("studiengaenge", programmes(username));
        if (!rest.getAsJsonArray("studiengaenge").isEmpty()) {
            rest.addProperty("selectedStudiengangID", rest.getAsJsonArray("studiengaenge").get(0).getAsJsonObject().get("objectid").getAsLong());
        }
        return rest;
    }

    /** WsExamRest: the lecturer's exams with their to-dos. */
    synchronized JsonObject lecturerExams(String username, long now) {
        JsonObject rest = new JsonObject();
        rest.addProperty("timestamp", CampusStubState.format(new Date(now)));
        rest.add("persons", new JsonArray());
        JsonArray exams = new JsonArray();
        JsonElement lecturer = seed.getAsJsonObject("lecturers").get(username);
        if (lecturer != null) {
            for (JsonElement e : lecturer.getAsJsonObject().getAsJsonArray("exams")) {
                exams.add(withDates(e.getAsJsonObject(), now, "pruefungsdatum", null));
            }
        }
        rest.add("exams", exams);
        return rest;
    }

    /** WsExamConfirmationOptions: programmes and mail addresses of a student; null (404) for others. */
    synchronized JsonObject confirmationOptions(String username) {
        JsonObject s = student(username);
        if (s == null) {
            return null;
        }
        JsonObject options = new JsonObject();
        options.add("studiengaenge", programmes(username));
        options.add("mailaddresses", s.getAsJsonArray("mailaddresses").deepCopy());
        return options;
    }

    /** A certificate for a programme with a grade (pofid, maxnote > 0) to one of the user's addresses; 400 otherwise. */
    synchronized Answer requestCertificate(String username, String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject s = student(username);
        if (s == null || !request.has("mailaddress") || !request.has("poid")
                || !s.getAsJsonArray("mailaddresses").contains(request.get("mailaddress"))) {
            return Answer.status(400);
        }
        long poid = request.get("poid").getAsLong();
        for (JsonElement p : s.getAsJsonArray("studiengaenge")) {
            JsonObject programme = p.getAsJsonObject();
            if (programme.get("pofid").getAsLong() == poid && programme.get("maxnote").getAsInt() > 0) {
                String mail = request.get("mailaddress").getAsString();
                certificateRequests.add(new CertificateRequest(username, mail, poid));
                JsonObject answer = new JsonObject();
                answer.addProperty("mailaddress", mail);
                answer.addProperty("poid", poid);
                answer.addProperty("pdf", Base64.getEncoder().encodeToString(pdf(programme.get("label").getAsString(), username)));
                return Answer.json(answer);
            }
        }
        return Answer.status(400);
    }

    /** A one-page PDF naming the programme and the student. */
    static byte[] pdf(String programme, String username) {
        String text = "Leistungsnachweis " + programme + " fuer " + username;
        String content = "BT /F1 12 Tf 50 780 Td (" + text.replace("(", "").replace(")", "") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private JsonObject evaluation(String kind, String username) {
        for (JsonElement e : seed.getAsJsonArray(kind)) {
            JsonObject eval = e.getAsJsonObject();
            for (JsonElement u : eval.getAsJsonArray("users")) {
                if (u.getAsString().equals(username)) {
                    return eval;
                }
            }
        }
        return null;
    }

    /** WsStudentEvalBogenRest of the student evaluation (abgeschickt once sent), or null: 404. */
    synchronized JsonObject studentEvaluation(String username) {
        JsonObject eval = evaluation("eval", username);
        if (eval == null) {
            return null;
        }
        JsonObject bogen = new JsonObject();
        JsonObject peib = eval.getAsJsonObject("peib").deepCopy();
        Long sent = studentSentAt.get(username);
        if (sent != null) {
            peib.addProperty("abgeschickt", CampusStubState.format(new Date(sent)));
        }
        bogen.add("peib", peib);
        bogen.add("qlist", eval.getAsJsonArray("qlist").deepCopy());
        return bogen;
    }

    private static Map<String, String> answers(String body) {
        Map<String, String> answers = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            answers.put(e.getKey(), e.getValue().getAsString());
        }
        return answers;
    }

    /** 200 and stored; 302 when already sent; 400 when the period is over; 404 without an evaluation. */
    synchronized int sendStudentEvaluation(String username, String body, long now) {
        if (evaluation("eval", username) == null) {
            return 404;
        }
        if (studentAnswers.containsKey(username)) {
            return 302;
        }
        if (closed.contains(username)) {
            return 400;
        }
        studentAnswers.put(username, answers(body));
        studentSentAt.put(username, now);
        return 200;
    }

    /** The repeated studienzentrum parameters (the server joins repeated parameters with ","). */
    private static Set<String> places(Map<String, String> query) {
        String value = query.get("studienzentrum");
        return value == null ? new HashSet<>() : new HashSet<>(Arrays.asList(value.split(",")));
    }

    /** Without places the centres to choose from (no questions); with known places the questions; else null: 404. */
    synchronized JsonObject lecturerEvaluation(String username, Set<String> places) {
        JsonObject eval = evaluation("orgaeval", username);
        if (eval == null) {
            return null;
        }
        Set<String> known = new HashSet<>();
        for (JsonElement c : eval.getAsJsonArray("studienzentren")) {
            known.add(c.getAsJsonObject().get("value").getAsString());
        }
        if (!known.containsAll(places)) {
            return null;
        }
        JsonObject bogen = new JsonObject();
        JsonObject peib = eval.getAsJsonObject("peib").deepCopy();
        if (places.isEmpty()) {
            peib.add("studienzentren", eval.getAsJsonArray("studienzentren").deepCopy());
            bogen.add("qlist", new JsonArray());
        } else {
            bogen.add("qlist", eval.getAsJsonArray("qlist").deepCopy());
        }
        bogen.add("peib", peib);
        return bogen;
    }

    /** As the student send; the places must be known centres (400 otherwise). */
    synchronized int sendLecturerEvaluation(String username, Set<String> places, String body) {
        if (evaluation("orgaeval", username) == null) {
            return 404;
        }
        if (lecturerAnswers.containsKey(username)) {
            return 302;
        }
        if (closed.contains(username) || places.isEmpty() || lecturerEvaluation(username, places) == null) {
            return 400;
        }
        lecturerAnswers.put(username, answers(body));
        lecturerPlaces.put(username, places);
        return 200;
    }
}
