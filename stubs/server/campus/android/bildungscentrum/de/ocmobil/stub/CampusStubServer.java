package campus.android.bildungscentrum.de.ocmobil.stub;

/*
 * Stand-in for the campus server, for tests and local runs (not the real server). Serves the paths the
 * app uses below <base>/nfcampus on 127.0.0.1; the app is pointed at it with the system property
 * ocmobil.server=<getBaseUrl()>. State and recorded requests: CampusStubState.
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JDK HttpServer with a route table ("METHOD path" -> handler). Routes below /nfcampus/ws/oc need HTTP
 * Basic credentials of a seed user (401 otherwise); every request is recorded in the state.
 */
public class CampusStubServer {

    /** Prefix of the web-service paths (ServerInformation.getBaseUrl()). */
    public static final String WS = "/nfcampus/ws/oc";

    /** A request as handlers see it (bytes: the raw body; headers: the request headers). */
    public record Exchange(String method, String path, Map<String, String> query, String user, String body, long now,
                           byte[] bytes, Headers headers) {
        /** The path's segment at index i (0 = the first after the leading slash). */
        public String segment(int i) {
            return path.substring(1).split("/")[i];
        }
    }

    /** An answer: status, content type (null = no body) and body. */
    public record Answer(int status, String contentType, byte[] body) {
        static Answer json(Object json) {
            return new Answer(200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Answer html(String html) {
            return new Answer(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Answer status(int status) {
            return new Answer(status, null, new byte[0]);
        }
    }

    @FunctionalInterface
    interface Handler {
        Answer handle(Exchange exchange) throws IOException;
    }

    private record Route(boolean auth, Handler handler) {
    }

    private final CampusStubState state = new CampusStubState();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** The parts of the server that serve one area of the app each, by class. */
    private final Map<Class<?>, Object> areas = new LinkedHashMap<>();
    private HttpServer server;

    public CampusStubServer() {
        route("GET", WS + "/rights", true,
                x -> Answer.json(state.rights(x.user(), x.query().get("os"), x.query().get("regid"))));
        route("GET", WS + "/content/listcourses", true,
                x -> Answer.json(state.courseAndEvents(x.user(), x.now())));
        route("POST", WS + "/profile/checkin", true,
                x -> orStatus(state.checkIn(x.user(), x.body(), x.now()), 404));
        route("POST", WS + "/profile/checkout", true,
                x -> Answer.json(state.checkOut(x.user())));
        route("POST", WS + "/push/registrations", true,
                x -> orStatus(state.registerPush(x.user(), x.body()), 400));
        route("POST", WS + "/push/deregistrations", true,
                x -> orStatus(state.deregisterPush(x.user(), x.body()), 400));
        route("GET", "/nfcampus/apps/agb.jsp", false,
                x -> Answer.html(state.termsHtml()));
        add(new MexArea(this));
        add(new ExamsArea(this));
        add(new NewsArea(this));
        add(new CoursesArea(this));
        add(new SideArea(this));
        add(new MessagesArea(this));
    }

    private void add(Object area) {
        areas.put(area.getClass(), area);
    }

    /** The part of the server that serves one area (its state, for tests). */
    public <T> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    /** Adds a route; a path segment "*" matches any one segment. */
    void route(String method, String path, boolean auth, Handler handler) {
        routes.put(method + " " + path, new Route(auth, handler));
    }

    private static Answer orStatus(Object json, int status) {
        return json == null ? Answer.status(status) : Answer.json(json);
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT" — the value for the system property ocmobil.server. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Seed data, current state and recorded requests. */
    public CampusStubState getState() {
        return state;
    }

    private void serve(HttpExchange http) throws IOException {
        try (http) {
            String method = http.getRequestMethod();
            String path = http.getRequestURI().getPath();
            Map<String, String> query = parseQuery(http.getRequestURI().getRawQuery());
            byte[] bytes = http.getRequestBody().readAllBytes();
            String body = new String(bytes, StandardCharsets.UTF_8);
            String user = user(http.getRequestHeaders().getFirst("Authorization"));
            state.record(new CampusStubState.Request(method, path, query, user, body));

            Route route = find(method + " " + path);
            Answer answer;
            if (route == null) {
                answer = Answer.status(404);
            } else if (route.auth() && user == null) {
                http.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"realm\"");
                answer = Answer.status(401);
            } else {
                try {
                    answer = route.handler().handle(new Exchange(method, path, query, user, body, System.currentTimeMillis(),
                            bytes, http.getRequestHeaders()));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    answer = new Answer(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
            if (answer.contentType() != null) {
                http.getResponseHeaders().set("Content-Type", answer.contentType());
            }
            http.sendResponseHeaders(answer.status(), answer.body().length == 0 ? -1 : answer.body().length);
            if (answer.body().length > 0) {
                try (OutputStream out = http.getResponseBody()) {
                    out.write(answer.body());
                }
            }
        }
    }

    private Route find(String key) {
        Route exact = routes.get(key);
        if (exact != null) {
            return exact;
        }
        String[] parts = key.split("/");
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            String[] pattern = entry.getKey().split("/");
            boolean match = pattern.length == parts.length;
            for (int i = 0; match && i < parts.length; i++) {
                match = pattern[i].equals("*") || pattern[i].equals(parts[i]);
            }
            if (match) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** Username of valid Basic credentials, else null. */
    private String user(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : state.authenticate(decoded.substring(0, colon), decoded.substring(colon + 1));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.merge(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8), (a, b) -> a + "," + b);
            }
        }
        return query;
    }

    /** Starts the stand-in on the port given as first argument (default 8080) and prints its URL. */
    public static void main(String[] args) throws IOException {
        CampusStubServer stub = new CampusStubServer();
        stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Campus stand-in server: " + stub.getBaseUrl()
                + "  (run the app with -Docmobil.server=" + stub.getBaseUrl() + ")");
        System.out.println("Users: " + String.join(", ", stub.getState().getUsernames()));
    }
}
