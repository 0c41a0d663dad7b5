package campus.android.bildungscentrum.de.ocmobil.stub;

/*
 * Part of the stand-in for the campus server, for tests and local runs (not the real server): news (blackboard)
 * with read states and favourites, modules and literature. Seeded from
 * campus-seed-news.json on the class path; answers are computed from this state and the request.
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
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Routes ws/oc/news*, content/modulportal, content/modulbeschreibung, literatur* (content/file: CoursesArea). */
public class NewsArea {

    public static final String SEED_RESOURCE = "/campus-seed-news.json";

    private final CampusStubServer server;
    private final JsonObject seed;
    private final Map<String, Set<Long>> readIds = new LinkedHashMap<>();
    private final Map<String, Set<Long>> favourites = new LinkedHashMap<>();
    private final Set<String> agbAccepted = new LinkedHashSet<>();
    private final Map<Long, JsonObject> edits = new LinkedHashMap<>();
    private int favouriteLimit;

    NewsArea(CampusStubServer server) {
        this.server = server;
        try (InputStream in = NewsArea.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(SEED_RESOURCE + " not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reset();

        server.route("GET", WS + "/news", true, x -> Answer.json(news(x.user(), x.now())));
        server.route("PUT", WS + "/news/states/read", true, x -> markRead(x.user(), x.body()));
        server.route("GET", WS + "/news/favourites", true, x -> Answer.json(favouriteNews(x.user(), x.now())));
        server.route("GET", WS + "/news/favourites/states/*", true, x -> favouriteState(x.user(), x.segment(6)));
        server.route("POST", WS + "/news/favourites", true, x -> addFavourite(x.user(), x.body()));
        server.route("DELETE", WS + "/news/favourites/*", true, x -> removeFavourite(x.user(), x.segment(5)));
        server.route("GET", WS + "/content/modulportal", true, x -> Answer.json(modulportal(x.user())));
        server.route("GET", WS + "/content/modulbeschreibung", true, x -> orNotFound(module(x.query().get("id"))));
        server.route("GET", WS + "/literatur", true, x -> Answer.json(literature(x.user())));
        server.route("GET", WS + "/literatur/favourites", true, x -> Answer.json(literatureFavourites(x.user())));
        server.route("POST", WS + "/literatur/agb", true, x -> acceptAgb(x.user(), x.body()));
    }

    /** Back to the seed: read states, favourites, terms acceptance, unedited news. */
    public synchronized void reset() {
        edits.clear();
        readIds.clear();
        favourites.clear();
        agbAccepted.clear();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("readIds").entrySet()) {
            readIds.put(e.getKey(), ids(e.getValue().getAsJsonArray()));
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("favourites").entrySet()) {
            favourites.put(e.getKey(), ids(e.getValue().getAsJsonArray()));
        }
        for (JsonElement u : seed.getAsJsonObject("literature").getAsJsonArray("agbAccepted")) {
            agbAccepted.add(u.getAsString());
        }
        favouriteLimit = seed.get("favouriteLimit").getAsInt();
    }

    // ---------------------------------------------------------------- test access

    public synchronized Set<Long> getReadIds(String user) {
        return new LinkedHashSet<>(readIds.getOrDefault(user, Collections.emptySet()));
    }

    public synchronized Set<Long> getFavourites(String user) {
        return new LinkedHashSet<>(favourites.getOrDefault(user, Collections.emptySet()));
    }

    /** How many favourites a user may keep; adding beyond it is refused with 409. */
    public synchronized void setFavouriteLimit(int limit) {
        favouriteLimit = limit;
    }

    public synchronized boolean hasAcceptedAgb(String user) {
        return agbAccepted.contains(user);
    }

    /** As if the author had edited a news item now: later answers carry its new title and text and the time of the change. */
    public synchronized void edit(long id, String title, String text) {
        JsonObject edit = new JsonObject();
        edit.addProperty("title", title);
        edit.addProperty("text", text);
        edit.addProperty("changed", CampusStubState.format(new Date()));
        edits.put(id, edit);
    }

    /** As if the user had accepted (or withdrawn) the literature terms earlier. */
    public synchronized void setAgbAccepted(String user, boolean accepted) {
        if (accepted) {
            agbAccepted.add(user);
        } else {
            agbAccepted.remove(user);
        }
    }

    // ---------------------------------------------------------------- news

    private static Set<Long> ids(JsonArray array) {
        Set<Long> ids = new LinkedHashSet<>();
        array.forEach(e -> ids.add(e.getAsLong()));
        return ids;
    }

    private JsonObject newsBean(JsonObject seedNews, long now) {
        JsonObject bean = seedNews.deepCopy();
        Date created = new Date(now - bean.remove("daysAgo").getAsLong() * 24 * 60 * 60 * 1000L);
        bean.addProperty("created", CampusStubState.format(created));
        bean.addProperty("changed", CampusStubState.format(created));
        bean.addProperty("fck", false);
        JsonObject edit = edits.get(bean.get("objectid").getAsLong());
        if (edit != null) {
            edit.entrySet().forEach(e -> bean.add(e.getKey(), e.getValue()));
        }
        return bean;
    }

    private JsonObject newsRest(String user, long now, boolean favouritesOnly) {
        Set<Long> favs = favourites.getOrDefault(user, Collections.emptySet());
        JsonArray news = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            if (!favouritesOnly || favs.contains(e.getAsJsonObject().get("objectid").getAsLong())) {
                news.add(newsBean(e.getAsJsonObject(), now));
            }
        }
        JsonArray read = new JsonArray();
        if (!favouritesOnly) {
            readIds.getOrDefault(user, Collections.emptySet()).forEach(read::add);
        }
        JsonObject rest = new JsonObject();
        rest.add("news", news);
        rest.add("readIds", read);
        rest.addProperty("timestamp", CampusStubState.format(new Date(now)));
        return rest;
    }

    synchronized JsonObject news(String user, long now) {
        return newsRest(user, now, false);
    }

    synchronized JsonObject favouriteNews(String user, long now) {
        return newsRest(user, now, true);
    }

    /** PUT news/states/read with a JSON array of news ids: 204, or 400 for another body. */
    synchronized Answer markRead(String user, String body) {
        JsonElement json = JsonParser.parseString(body == null || body.isBlank() ? "null" : body);
        if (!json.isJsonArray()) {
            return Answer.status(400);
        }
        readIds.computeIfAbsent(user, u -> new LinkedHashSet<>()).addAll(ids(json.getAsJsonArray()));
        return Answer.status(204);
    }

    private boolean newsExists(long id) {
        for (JsonElement e : seed.getAsJsonArray("news")) {
            if (e.getAsJsonObject().get("objectid").getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private static Long parseId(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** BooleanWrapper {value} for an existing news item, else 404. */
    synchronized Answer favouriteState(String user, String idText) {
        Long id = parseId(idText);
        if (id == null || !newsExists(id)) {
            return Answer.status(404);
        }
        JsonObject state = new JsonObject();
        state.addProperty("value", favourites.getOrDefault(user, Collections.emptySet()).contains(id));
        return Answer.json(state);
    }

    /** POST news/favourites with the news as body: 201 when added, 404 unknown news, 409 over the limit. */
    synchronized Answer addFavourite(String user, String body) {
        JsonObject news = JsonParser.parseString(body).getAsJsonObject();
        long id = news.get("objectid").getAsLong();
        if (!newsExists(id)) {
            return Answer.status(404);
        }
        Set<Long> favs = favourites.computeIfAbsent(user, u -> new LinkedHashSet<>());
        if (!favs.contains(id) && favs.size() >= favouriteLimit) {
            return Answer.status(409);
        }
        favs.add(id);
        return Answer.status(201);
    }

    /** DELETE news/favourites/{id}: 204 when removed, 404 when it was no favourite. */
    synchronized Answer removeFavourite(String user, String idText) {
        Long id = parseId(idText);
        return id != null && favourites.getOrDefault(user, new LinkedHashSet<>()).remove(id) ? Answer.status(204) : Answer.status(404);
    }

    // ---------------------------------------------------------------- modules

    private JsonObject findModule(long mbid) {
        for (JsonElement e : seed.getAsJsonArray("modulbeschreibungen")) {
            if (e.getAsJsonObject().get("mbid").getAsLong() == mbid) {
                return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** ModulportalBean: the user's study programmes and the descriptions of their modules. */
    synchronized JsonObject modulportal(String user) {
        JsonArray programmes = new JsonArray();
        JsonObject map = new JsonObject();
        for (JsonElement e : seed.getAsJsonArray("studiengaenge")) {
            JsonObject programme = e.getAsJsonObject().deepCopy();
            boolean own = false;
            for (JsonElement u : programme.remove("users").getAsJsonArray()) {
                own |= u.getAsString().equals(user);
            }
            if (own) {
                programmes.add(programme);
                for (JsonElement id : programme.getAsJsonArray("modulbeschreibunglist")) {
                    map.add(id.getAsString(), findModule(id.getAsLong()));
                }
            }
        }
        JsonObject portal = new JsonObject();
        portal.add("studienganglist", programmes);
        portal.add("modulbeschreibungmap", map);
        return portal;
    }

    synchronized JsonObject module(String idText) {
        Long id = parseId(idText);
        return id == null ? null : findModule(id);
    }

    private static Answer orNotFound(JsonObject json) {
        return json == null ? Answer.status(404) : Answer.json(json);
    }

    // ---------------------------------------------------------------- literature

    /** WsLiteratureRest: whether the user accepted the literature terms, and the links. */
    synchronized JsonObject literature(String user) {
        JsonObject rest = new JsonObject();
        rest.addProperty("agb", agbAccepted.contains(user));
        rest.add("items", seed.getAsJsonObject("literature").getAsJsonArray("items").deepCopy());
        return rest;
    }

    /** WsLiteratureFavouritesRest: the user's books and the places they stand at. */
    synchronized JsonObject literatureFavourites(String user) {
        JsonArray books = seed.getAsJsonObject("literature").getAsJsonObject("favourites").has(user)
                ? seed.getAsJsonObject("literature").getAsJsonObject("favourites").getAsJsonArray(user).deepCopy() : new JsonArray();
        Set<String> places = new LinkedHashSet<>();
        books.forEach(b -> places.add(b.getAsJsonObject().get("standort").getAsString()));
        JsonArray standorte = new JsonArray();
        places.forEach(standorte::add);
        JsonObject rest = new JsonObject();
        rest.add("books", books);
        rest.add("standorte", standorte);
        return rest;
    }

    /** POST literatur/agb with WsBoolean {value}: true accepts, false withdraws; 204, or 400 without value. */
    synchronized Answer acceptAgb(String user, String body) {
        JsonElement json = JsonParser.parseString(body == null || body.isBlank() ? "null" : body);
        if (!json.isJsonObject() || !json.getAsJsonObject().has("value")) {
            return Answer.status(400);
        }
        if (json.getAsJsonObject().get("value").getAsBoolean()) {
            agbAccepted.add(user);
        } else {
            agbAccepted.remove(user);
        }
        return Answer.status(204);
    }
}
