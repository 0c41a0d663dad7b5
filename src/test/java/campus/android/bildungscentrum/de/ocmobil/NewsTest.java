/*
 * Robolectric tests for the news (blackboard) screens, the module descriptions and the literature
 * screens, each run against the campus stub server started through Host. Every test logs in first,
 * opens an activity, and waits for its list to fill through the Host helpers. It then checks what
 * shows on screen together with three other records: the stub's recorded requests and per-user
 * state, the "col_sync" preferences that hold badge counts and pending read ids, and the local
 * blackboard database. setUp resets the news area and notes how many requests were logged before
 * the test, so sent() sees only requests made by the current test.
 */
package campus.android.bildungscentrum.de.ocmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import campus.android.bildungscentrum.de.ocmobil.activity.LoginActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.CoursesDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.literature.LiteratureDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.modules.ModulesDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.blackboard.BlackboardActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.BlackboardEntry;
import campus.android.bildungscentrum.de.ocmobil.fragment.blackboard.BlackboardActivityDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.storage.database.datasource.BlackboardDataSource;
import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubServer;
import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubState;
import campus.android.bildungscentrum.de.ocmobil.stub.NewsArea;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** News (blackboard): list, read states, favourites; modules and literature. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Base path of the stub's web service, put in front of every path that is checked with sent().
     */
    static final String WS = CampusStubServer.WS;
    private NewsArea news;
    /**
     * Static because the static helper sent() reads it. It holds the size of the request log when
     * the test starts: if seven requests were logged earlier, sent() scans from index 7.
     */
    private static int before;

    @Before
    public void setUp() {
        // The news area is reset before each test so favourites, read ids, limits and edits from
        // an earlier test cannot leak into the next one.
        news = Host.start().area(NewsArea.class);
        news.reset();
        // Taken after the reset, so anything the reset or earlier tests logged falls before this
        // index and is skipped.
        before = Host.server().getState().getRequests().size();
    }

    /** The requests for one path the server received during this test. */
    static List<CampusStubState.Request> sent(String method, String path) {
        // The server's whole request log for the run; only the part after the index saved in setUp
        // is used.
        List<CampusStubState.Request> all = Host.server().getState().getRequests();
        List<CampusStubState.Request> result = new ArrayList<>();
        for (CampusStubState.Request r : all.subList(before, all.size())) {
            // Method and path must both match exactly; the query string is not part of the path
            // and is read separately through query().
            if (r.method().equals(method) && r.path().equals(path)) {
                result.add(r);
            }
        }
        // Empty when nothing matched, so callers that call get(0) fail with an index error rather
        // than a false pass.
        return result;
    }

    /** Logs anna.student in as the login screen does (without saving), leaving no started screen behind. */
    static void login() {
        // commit() writes synchronously, so the isAGB flag is already stored when the login screen
        // is built on the next line.
        Host.app().getSharedPreferences("col_settings", Context.MODE_PRIVATE).edit().putBoolean("isAGB", true).commit();
        StartAndLoginTest.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "anna.student", "geheim1", false);
        Host.settle();
        // Later tests read getNextStartedActivity() and expect the intents they trigger
        // themselves, so whatever the login started must be dropped here.
        shadowOf(Host.app()).clearNextStartedActivities();
    }

    /**
     * Preferences that hold the blackboard badge count, the failed-send flag and the pending read
     * ids of news and messages.
     */
    private static SharedPreferences sync() {
        return Host.app().getSharedPreferences("col_sync", Context.MODE_PRIVATE);
    }

    private static BlackboardActivity open(Intent intent) {
        // setup() drives the activity through create, start and resume, which starts the list
        // load.
        BlackboardActivity activity = Robolectric.buildActivity(BlackboardActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_blackboard);
        // Loading runs in the background, so this waits up to 15000 ms for at least one row before
        // the test reads the list.
        Host.runUntil(() -> list.getAdapter().getCount() > 0, 15000);
        return activity;
    }

    private static BlackboardActivity open() {
        return open(new Intent(Host.app(), BlackboardActivity.class));
    }

    private static List<String> titles(BlackboardActivity activity) {
        ListView list = activity.findViewById(R.id.list_blackboard);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView inflates a fresh row for each position, so every title is
            // read from its own view.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        }
        return titles;
    }

    private static void tap(BlackboardActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_blackboard);
        shadowOf(list).performItemClick(position);
        // Settling lets the detail fragment load and lets the read state reach the server before
        // the test goes on.
        Host.settle();
    }

    private static BlackboardActivityDetailFragment detail(BlackboardActivity activity) {
        // After a tap the detail fragment is the one held in fragment_container.
        return (BlackboardActivityDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The shown view whose text or description is the given text. */
    static View find(View view, String text) {
        // Searches depth first and returns the first match in child order. contentEquals compares
        // any CharSequence, and String.valueOf turns a missing description into the text "null".
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when neither this view nor any descendant matches; callers check with assertNotNull
        // or call performClick straight away.
        return null;
    }

    @Test
    public void listShowsRecentNewsStickyUnreadFirstAndCountsTheUnread() {
        login();
        BlackboardActivity activity = open();
        Host.settle();

        // The list shows four titles while the cache below holds five entries, so one stored item
        // is not listed. The three unread ones among the four set the badge to 3.
        assertEquals(List.of("Willkommen im Wintersemester", "Bibliothek am Freitag geschlossen", "Neue Prüfungsordnung",
                "Mensa-Umbau"), titles(activity));
        // The default of -1 makes the assertion fail if the badge key was never written.
        assertEquals(3, sync().getInt("syncBadgeBlackboard", -1));
        // Reads the local database directly; it must be opened before getAllEntries and closed
        // afterwards.
        BlackboardDataSource cache = new BlackboardDataSource(Host.app());
        cache.open();
        assertEquals(5, cache.getAllEntries().size());
        cache.close();
    }

    @Test
    public void openingAnUnreadItemShowsItAndMarksItReadOnTheServer() {
        login();
        BlackboardActivity activity = open();
        Host.settle();
        // Position 1 is the second row, "Bibliothek am Freitag geschlossen", whose id is 11.
        // Opening it sends the JSON array [11] and lowers the badge from 3 to 2.
        tap(activity, 1);

        TextView title = detail(activity).getView().findViewById(R.id.txt_title);
        assertEquals("Bibliothek am Freitag geschlossen", title.getText().toString());
        assertEquals("[11]", sent("PUT", WS + "/news/states/read").get(0).body());
        assertTrue(news.getReadIds("anna.student").contains(11L));
        // The default is true, so this passes only if the screen really stored false after a
        // successful send.
        assertFalse(sync().getBoolean("syncNewsReadFailed", true));
        assertEquals(2, sync().getInt("syncBadgeBlackboard", -1));
    }

    @Test
    public void selectionModeMarksSeveralAsRead() {
        login();
        BlackboardActivity activity = open();
        Host.settle();
        ListView list = activity.findViewById(R.id.list_blackboard);
        // A long click on position 1 starts selection mode with that row selected. The item click
        // on position 2 then adds the third row, so ids 11 and 12 are marked and the badge goes
        // from 3 to 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        shadowOf(list).performItemClick(2);
        // Idling the main looper runs the posted work that builds the selection mode's action bar,
        // which find() then searches.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the user taps "Als gelesen markieren" in the action bar of the selection mode
        View markRead = find(activity.getWindow().getDecorView(), "Als gelesen markieren");
        // Checked before the click, so a missing action fails with a clear assertion rather than a
        // null pointer.
        assertNotNull(markRead);
        markRead.performClick();
        Host.settle();

        assertTrue(news.getReadIds("anna.student").containsAll(Set.of(11L, 12L)));
        assertEquals(1, sync().getInt("syncBadgeBlackboard", -1));
    }

    /** "Alle markieren" selects every news item, also the one already selected, so all can be marked read. */
    @Test
    public void markAllSelectsEveryItemAndAllAreMarkedRead() {
        login();
        BlackboardActivity activity = open();
        Host.settle();
        ListView list = activity.findViewById(R.id.list_blackboard);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // Mark-all works inside the selection mode that was just started. All four listed ids, 11
        // to 14, end up read, so the badge drops to 0.
        shadowOf(activity).clickMenuItem(R.id.action_mark_all);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        find(activity.getWindow().getDecorView(), "Als gelesen markieren").performClick();
        Host.settle();

        // Exact set equality, so no id beyond the four listed items may be marked.
        assertEquals(Set.of(11L, 12L, 13L, 14L), news.getReadIds("anna.student"));
        assertEquals(0, sync().getInt("syncBadgeBlackboard", -1));
    }

    @Test
    public void linksInANewsItemOpenMailOrDownloadTheCampusFile() {
        login();
        BlackboardActivity activity = open();
        Host.settle();
        // Position 2 is "Neue Prüfungsordnung"; its HTML goes into the detail's WebView with a
        // base URL.
        tap(activity, 2);
        WebView content = detail(activity).getView().findViewById(R.id.webView_content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Prüfungsordnung"));

        // Registers a handler for mailto so the app's intent resolves and an activity is recorded
        // as started.
        EventsTest.installApp(Intent.ACTION_SENDTO, "mailto");
        // Calls the WebView client's link override directly, just as a tap on a link in the page
        // would.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "mailto:pruefungsamt@academy.example");
        assertEquals("mailto:pruefungsamt@academy.example", shadowOf(Host.app()).getNextStartedActivity().getDataString());

        // Both storage permissions are granted before the campus file link, so the download path
        // can start its service.
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://portal.academy.example/nfcampus/dc/42/po.pdf");
        // The link starts a service rather than an activity. The file name is made from the id
        // after /dc/ plus the extension of the last segment, so 42 and "po.pdf" give "42.pdf". The
        // web service path then becomes /nfcampus/ws/oc/dc/42.
        Intent download = shadowOf(Host.app()).getNextStartedService();
        assertEquals(campus.android.bildungscentrum.de.ocmobil.manager.download.DownloadManager.class.getName(),
                download.getComponent().getClassName());
        assertEquals("42.pdf", download.getStringExtra("filename"));
        assertTrue(download.getStringExtra("urlpath").endsWith("/nfcampus/ws/oc/dc/42"));
    }

    /** A campus file link with a query string downloads under its id and extension; one without a file name after the id is taken quietly. */
    @Test
    public void campusFileLinksWithAQueryOrWithoutAFileName() {
        login();
        BlackboardActivity activity = open();
        Host.settle();
        tap(activity, 2);
        WebView content = detail(activity).getView().findViewById(R.id.webView_content);
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the query "?x=1" the extension is still taken as "pdf", so the file name stays
        // "42.pdf".
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://portal.academy.example/nfcampus/dc/42/po.pdf?x=1");

        Intent download = shadowOf(Host.app()).getNextStartedService();
        assertEquals("42.pdf", download.getStringExtra("filename"));
        assertTrue(download.getStringExtra("urlpath").endsWith("/nfcampus/ws/oc/dc/42"));
        // A link that ends at the id has no file name to take an extension from. It still returns
        // true, so the WebView does not navigate to it itself.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://portal.academy.example/nfcampus/dc/42"));
    }

    @Test
    public void readStatesThatFailedEarlierAreResentOnResume() {
        login();
        // Simulates an earlier failed send: the flag is set and the pending ids are stored as a
        // JSON array string. Opening the list resends them, and with ids 12 and 13 read the badge
        // falls from 3 to 1.
        sync().edit().putBoolean("syncNewsReadFailed", true).putString("syncBlackboardReadID", "[12,13]").commit();
        open();
        Host.settle();

        assertTrue(news.getReadIds("anna.student").containsAll(Set.of(12L, 13L)));
        assertFalse(sync().getBoolean("syncNewsReadFailed", true));
        assertEquals(1, sync().getInt("syncBadgeBlackboard", -1));
    }

    /** News and messages keep their pending read ids apart (messages keep theirs under the key syncNewsReadID). */
    @Test
    public void sendingNewsReadStatesLeavesPendingMessageReadIdsAlone() {
        login();
        // A pending message id is stored under the message key before a news item is read; it has
        // to survive unchanged.
        sync().edit().putString("syncNewsReadID", "[4711]").commit();
        BlackboardActivity activity = open();
        Host.settle();
        tap(activity, 1);

        assertEquals("[4711]", sync().getString("syncNewsReadID", null));
        assertEquals("[11]", sent("PUT", WS + "/news/states/read").get(0).body());
    }

    @Test
    public void favouriteToggleAddsAndRemovesOnTheServer() {
        login();
        BlackboardActivity activity = open();
        Host.settle();
        tap(activity, 1);
        // Opening the detail asks the server once whether item 11 is a favourite, and the menu
        // state comes from that answer.
        assertEquals(1, sent("GET", WS + "/news/favourites/states/11").size());

        // Item 13 is already a favourite. The first click adds 11 with a POST, and the second
        // removes it with a DELETE on its id.
        shadowOf(activity).clickMenuItem(R.id.action_mark_fav);
        Host.settle();
        assertEquals(Set.of(13L, 11L), news.getFavourites("anna.student"));

        shadowOf(activity).clickMenuItem(R.id.action_mark_fav);
        Host.settle();
        assertEquals(Set.of(13L), news.getFavourites("anna.student"));
        assertEquals(1, sent("DELETE", WS + "/news/favourites/11").size());
    }

    @Test
    public void aFavouriteTheServerRefusedIsNotShownAsDone() {
        login();
        // A limit of 1 with item 13 already a favourite makes the server refuse to add 11.
        news.setFavouriteLimit(1);
        BlackboardActivity activity = open();
        Host.settle();
        tap(activity, 1);

        shadowOf(activity).clickMenuItem(R.id.action_mark_fav);
        Host.settle();
        shadowOf(activity).clickMenuItem(R.id.action_mark_fav);
        Host.settle();

        // still no favourite: the second tap tries to add again instead of removing
        assertEquals(2, sent("POST", WS + "/news/favourites").size());
        assertEquals(0, sent("DELETE", WS + "/news/favourites/11").size());
        assertEquals(Set.of(13L), news.getFavourites("anna.student"));
    }

    @Test
    public void newsEditedOnTheServerIsStoredWithItsNewTextByTheNextSync() throws Exception {
        login();
        BlackboardActivity activity = open();
        Host.settle();
        news.edit(14, "Mensa wieder offen", "<p>Die Mensa ist wieder offen.</p>"); // 14 is read
        // Pull-to-refresh on the list fragment starts a sync that fetches the edited text of item
        // 14.
        Host.pullToRefresh(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        Host.settle();

        // the device keeps the new text for the next time the list is read from it
        BlackboardDataSource cache = new BlackboardDataSource(Host.app());
        cache.open();
        List<String> texts = new ArrayList<>();
        for (BlackboardEntry entry : cache.getAllEntries()) {
            texts.add(entry.getText());
        }
        cache.close();
        assertTrue(texts.contains("<p>Die Mensa ist wieder offen.</p>"));
    }

    @Test
    public void aListAskedForAgainWhileItStillLoadsIsNotLoadedTwice() throws Exception {
        login();
        BlackboardActivity activity = open();
        Host.settle();
        // The favourites button starts a second BlackboardActivity; its intent is kept so the
        // favourites list can be opened several times.
        activity.findViewById(R.id.btn_switch_fav).performClick();
        Intent favourites = shadowOf(Host.app()).getNextStartedActivity();
        synchronized (news) { // the stand-in holds the favourites back until the end of this block
            Robolectric.buildActivity(BlackboardActivity.class, favourites).setup();
            // Runs the service that has been started, whose favourites request now blocks until
            // the synchronized block ends.
            Host.runStartedServices();
            // meanwhile the news list, opened again, loads from the device only (the last load is recent) and ends
            Robolectric.buildActivity(BlackboardActivity.class).setup();
            Host.runStartedServices();
            // Polls at most 500 times 20 ms, about ten seconds, until only one task is still
            // running: the blocked favourites load. The news list load has then finished.
            for (int i = 0; i < 500 && SyncManager.getRunningTasks().size() > 1; i++) {
                Thread.sleep(20);
            }
            // A second favourites screen is opened while the first load is still blocked; the
            // assertion below expects it to reuse that load instead of sending another GET.
            Robolectric.buildActivity(BlackboardActivity.class, favourites).setup();
            Host.runStartedServices();
        }
        Host.settle();
        // Once the block is left the held-back load completes, and exactly one favourites request
        // reached the server.
        assertEquals(1, sent("GET", WS + "/news/favourites").size());
    }

    @Test
    public void favouritesButtonOpensTheFavouritesList() {
        login();
        BlackboardActivity activity = open();
        Host.settle();
        activity.findViewById(R.id.btn_switch_fav).performClick();
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(BlackboardActivity.class.getName(), started.getComponent().getClassName());

        // Opens the started intent itself, so it carries the extras that switch the screen to
        // favourites.
        BlackboardActivity favourites = open(started);
        Host.settle();
        assertEquals(List.of("Willkommen im Wintersemester"), titles(favourites));
        // The favourites list hides its switch button, so it cannot open itself again.
        assertEquals(View.GONE, favourites.findViewById(R.id.btn_switch_fav).getVisibility());
        assertEquals(1, sent("GET", WS + "/news/favourites").size());
    }

    // ------------------------------------------------------------------ modules

    private static ListView modules(FragmentActivity activity) {
        // The module list lives in whichever fragment is currently in fragment_container, so this
        // is looked up again after every navigation step.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.list_modules);
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(id)).getText().toString();
    }

    @Test
    public void ownModulesByStudyProgrammeWithTheirSectionsAndTexts() {
        login();
        ModulesDetailActivity activity = Robolectric.buildActivity(ModulesDetailActivity.class).setup().get();
        // Opens the own modules. The first study programme's header reads "Academy", and its first
        // module shows its credit points as "CP: 6".
        activity.findViewById(R.id.layout_own_modules).performClick();
        Host.runUntil(() -> modules(activity) != null && modules(activity).getAdapter().getCount() > 0, 15000);
        assertEquals("Academy", text(activity, R.id.txt_title));
        assertEquals(List.of("Grundlagen der Informatik", "Mathematik I"), Host.rows(modules(activity), R.id.txt_title));
        assertEquals("CP: 6", Host.rows(modules(activity), R.id.txt_cp).get(0));

        // The change action opens a choice dialog. Picking position 1 switches to the second
        // programme, and the list and header change without waiting.
        shadowOf(activity).clickMenuItem(R.id.action_change_studiengang);
        android.app.AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf((ListView) shadowOf(choose).getView()).performItemClick(1);
        assertEquals(List.of("Betriebswirtschaftslehre"), Host.rows(modules(activity), R.id.txt_title));
        assertEquals("Campus Nord", text(activity, R.id.txt_title));

        // Each tap goes one level deeper: module to sections, then section to its HTML text in a
        // WebView whose header is the section title.
        shadowOf(modules(activity)).performItemClick(0);
        Host.settle();
        assertEquals(List.of("Inhalte"), Host.rows(modules(activity), R.id.txt_title));

        shadowOf(modules(activity)).performItemClick(0);
        Host.settle();
        WebView page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.webView_content);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>Grundlagen der BWL.</p>"));
        assertEquals("Inhalte", text(activity, R.id.txt_title));
    }

    @Test
    public void aModuleOutsideTheOwnProgrammesIsLoadedById() {
        login();
        // The course detail is opened with an omid extra of 90. Choosing module 304 loads it by
        // id, which the request shows as the query parameter "id".
        CoursesDetailActivity activity = Robolectric.buildActivity(CoursesDetailActivity.class,
                new Intent(Host.app(), CoursesDetailActivity.class).putExtra(CoursesDetailActivity.DETAIL_DATA_OMID, 90L)).setup().get();
        Host.settle();
        activity.onCourseOverviewModuleSelected(304L, "Wissenschaftliches Arbeiten", "Academy");
        Host.runUntil(() -> modules(activity) != null && modules(activity).getAdapter().getCount() > 0, 15000);

        assertEquals("304", sent("GET", WS + "/content/modulbeschreibung").get(0).query().get("id"));
        assertEquals(List.of("Inhalte"), Host.rows(modules(activity), R.id.txt_title));
    }

    // ------------------------------------------------------------------ literature

    private static ListView literature(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.list_literature);
    }

    private static LiteratureDetailActivity openLiterature() {
        LiteratureDetailActivity activity = Robolectric.buildActivity(LiteratureDetailActivity.class).setup().get();
        // Waits for the menu rows, then settles so the terms dialog has time to appear before the
        // test looks for it.
        Host.runUntil(() -> literature(activity).getAdapter().getCount() > 0, 15000);
        Host.settle();
        return activity;
    }

    @Test
    public void literatureTermsAreAskedForAndTheAcceptanceIsSent() {
        login();
        LiteratureDetailActivity activity = openLiterature();
        android.app.AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nutzungsbedingungen", shadowOf(terms).getTitle().toString());
        // Accepting posts {"value":true}. The stub records the acceptance for the user, and the
        // screen stays open.
        terms.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Host.settle();

        assertEquals("{\"value\":true}", sent("POST", WS + "/literatur/agb").get(0).body());
        assertTrue(news.hasAcceptedAgb("anna.student"));
        assertFalse(activity.isFinishing());

        openLiterature();
        // The second open shows no new dialog, so the latest dialog is still the same instance as
        // before.
        assertSame(terms, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void decliningTheLiteratureTermsLeavesTheScreen() {
        login();
        LiteratureDetailActivity activity = openLiterature();
        // Declining finishes the activity and posts nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, sent("POST", WS + "/literatur/agb").size());
    }

    @Test
    public void literatureLinksFurtherResearchFavouritesByPlaceAndBookDetail() {
        login();
        // With the acceptance already stored on the server, no dialog appears, and the screen
        // saves isAGBLiterature in col_settings.
        news.setAgbAccepted("anna.student", true);
        LiteratureDetailActivity activity = openLiterature();
        assertEquals(List.of("Bibliothekskatalog", "Literatur im Campus", "Weitere Recherchemöglichkeiten", "Merkliste"),
                Host.rows(literature(activity), R.id.txt_title));
        assertTrue(Host.app().getSharedPreferences("col_settings", Context.MODE_PRIVATE).getBoolean("isAGBLiterature", false));

        EventsTest.installApp(Intent.ACTION_VIEW, "https");
        // Row 0 opens the library catalogue through an https view intent, which the handler
        // installed above lets resolve.
        shadowOf(literature(activity)).performItemClick(0);
        assertEquals("https://katalog.bibliothek.example/", shadowOf(Host.app()).getNextStartedActivity().getDataString());

        shadowOf(literature(activity)).performItemClick(2);
        Host.settle();
        WebView further = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.webView_content);
        assertNotNull(further);
        // Row 2 shows a WebView page; popping the back stack returns to the four-row menu, which
        // the wait below confirms.
        activity.getSupportFragmentManager().popBackStackImmediate();
        Host.runUntil(() -> literature(activity).getAdapter().getCount() == 4, 15000);

        shadowOf(literature(activity)).performItemClick(3);
        // The menu rows are not books, so this waits until the first row is a WsLiteratureBook
        // before reading the titles.
        Host.runUntil(() -> literature(activity).getAdapter().getCount() > 0
                && literature(activity).getAdapter().getItem(0) instanceof campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLiteratureBook, 15000);
        assertEquals(List.of("Algorithmen", "Mathematik für Informatiker"), Host.rows(literature(activity), R.id.txt_title));
        android.widget.Spinner places = activity.findViewById(R.id.spinner_place);
        // Selecting place 2 filters the favourites to the one book kept there.
        places.setSelection(2);
        Host.runUntil(() -> literature(activity).getAdapter().getCount() == 1, 5000);
        assertEquals(List.of("Mathematik für Informatiker"), Host.rows(literature(activity), R.id.txt_title));

        shadowOf(literature(activity)).performItemClick(0);
        Host.settle();
        assertEquals("G. Teschl", text(activity, R.id.txt_author));
        EventsTest.installApp(Intent.ACTION_CHOOSER, null);
        // Tapping the ISBN shares it through a chooser; the wrapped intent carries the ISBN as
        // EXTRA_TEXT.
        activity.findViewById(R.id.layout_isbn).performClick();
        Intent share = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("978-3-642-37971-0", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

}
