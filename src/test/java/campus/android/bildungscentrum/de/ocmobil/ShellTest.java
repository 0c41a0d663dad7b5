/*
 * Robolectric tests for the app shell: switching the logged-in user, the main screen with its
 * tiles, badges, options menu, notification banner and QR check-out, the navigation drawer, the
 * settings screen and the exam-screen app lock. Every test starts after Host.start(), seeds state
 * by writing SharedPreferences directly or by logging in through LoginActivity, then drives
 * activities with Robolectric controllers and shadows. Results are read back from started intents,
 * dialogs, toasts, preferences and the request log and check-in state kept by
 * Host.server().getState(). nextStarted removes the intent it returns, so tests clear the queue
 * first to make each assertion see only the intents of the step under test. Tests that leave a
 * check-in on the server post a check-out at the end so later tests begin with no check-in.
 */
package campus.android.bildungscentrum.de.ocmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import campus.android.bildungscentrum.de.ocmobil.activity.DownloadContainerActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.LayerDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.LoginActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.MainActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.PrivacyActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.SettingsActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.SocialMediaActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.SupportContactActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.blackboard.BlackboardActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.contact.ContactWebActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.CoursesDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.events.EventsDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.examination.ExaminationDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.faq.CategoryActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.literature.LiteratureDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.message.MessageDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.modules.ModulesDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.profile.ProfileDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.qrcodescanner.QRCodeCheckInActivity;
import campus.android.bildungscentrum.de.ocmobil.helper.ApplicationLock;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.NotificationLayerManager;
import campus.android.bildungscentrum.de.ocmobil.helper.SharedPreferencesConnectorQRCodeCheckin;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLayer;
import campus.android.bildungscentrum.de.ocmobil.storage.TrackingHelper;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.storage.security.ObscuredSharedPreferences;
import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubState;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Switch user, main screen, drawer, settings and app lock. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one begins from whatever Host.start() sets up and not
        // from the previous test's activities or preferences.
        Host.start();
    }

    /**
     * Every preference file the app uses is opened by name in private mode on the Host
     * application, so tests read and write the same files the app code does.
     */
    private static SharedPreferences prefs(String name) {
        return Host.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A stored, validated login as LoginActivity leaves it (save login on, terms accepted). */
    private static void storedLogin(String user) {
        // Marks the terms as accepted so the login is not held back by the terms prompt.
        prefs("col_settings").edit().putBoolean("isAGB", true).commit();
        // User name and password go through ObscuredSharedPreferences into col_user, the same
        // wrapped store the app reads; the password comes from the server state, so it always
        // matches what the server accepts for that user.
        new ObscuredSharedPreferences(Host.app(), prefs("col_user")).edit()
                .putString("user", user).putString("pass", Host.server().getState().getPassword(user)).commit();
        // The validated flag is set before loading, and the assertion stops the test at once if
        // LoginManager refuses the stored login.
        LoginManager.getInstance().setValidated(Host.app(), true);
        assertTrue(LoginManager.getInstance().loadLoginFromStorage(Host.app()));
    }

    private static void runUntil(BooleanSupplier condition) {
        // Waits at most 15000 ms for the condition; every wait in this class goes through this one
        // limit.
        Host.runUntil(condition, 15000);
    }

    private static String nextStarted() {
        // Pops the most recently started intent from the application shadow, so a second call
        // returns the next older one; null means nothing was started since the queue was last
        // emptied.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    // ------------------------------------------------------------------ switch user

    /** The login screen opened again from the menu, with ben.dozent's credentials entered and login tapped. */
    private static LoginActivity loginAsBen() {
        // The FORCE_START extra is the same one the options menu's login entry puts on its intent,
        // so this reproduces opening the login form from the menu while a login is already stored.
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Host.app(), LoginActivity.class).putExtra(LoginActivity.FORCE_START, true)).setup().get();
        ((EditText) form.findViewById(R.id.editLoginUsername)).setText("ben.dozent");
        ((EditText) form.findViewById(R.id.editLoginPassword)).setText("geheim2");
        // The click only starts the login; the caller decides how to answer the user-switch dialog
        // it is expected to raise.
        form.findViewById(R.id.btn_login).performClick();
        return form;
    }

    @Test
    public void loggingInAsAnotherUserAsksWipesTheOldDataAndLogsIn() {
        prefs("col_settings").edit().putBoolean("isAGB", true).commit();
        // anna.student logs in first, so the later login as ben.dozent counts as a switch to a
        // different user.
        StartAndLoginTest.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "anna.student", "geheim1", true);
        // A message badge and cached course data stand for the old user's data; their absence
        // after the switch is what the test checks.
        prefs("col_sync").edit().putInt("syncBadgeMessage", 4).commit();
        prefs("col_courses_data").edit().putString("coursesJSON", "{}").commit();
        // Drops the intents from anna's login, so the check at the end sees only what the switch
        // started.
        shadowOf(Host.app()).clearNextStartedActivities();

        LoginActivity form = loginAsBen();
        // The user-switch question is the newest dialog, expected with this exact German title.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Neuen Benutzer anmelden", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The form finishes only once the new login has gone through, so this waits on that.
        runUntil(form::isFinishing);

        assertTrue(form.isFinishing());
        // -1 is the default passed to getInt, so it means the badge key was removed, not reset to
        // zero.
        assertEquals(-1, prefs("col_sync").getInt("syncBadgeMessage", -1));
        assertNull(prefs("col_courses_data").getString("coursesJSON", null));
        // The accepted-terms flag survives the wipe, so the new user is not asked again.
        assertTrue(prefs("col_settings").getBoolean("isAGB", false));
        assertEquals("ben.dozent", LoginManager.getInstance().getUsername());
        assertTrue(LoginManager.getInstance().hasLoginData());
        List<CampusStubState.Request> rights = Host.server().getState().getRequests("GET", "/nfcampus/ws/oc/rights");
        // The newest rights request must come from ben.dozent, showing that rights were loaded
        // again for the new user.
        assertEquals("ben.dozent", rights.get(rights.size() - 1).user());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void cancellingTheSwitchKeepsTheOldUserAndItsData() {
        prefs("col_settings").edit().putBoolean("isAGB", true).commit();
        StartAndLoginTest.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "anna.student", "geheim1", true);
        prefs("col_sync").edit().putInt("syncBadgeMessage", 4).commit();
        // The number of requests is recorded before the switch, so the last assertion can prove
        // that cancelling sent nothing to the server.
        int requests = Host.server().getState().getRequests().size();

        LoginActivity form = loginAsBen();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The condition is already true; the call only gives Host.runUntil the chance to process
        // pending work before the assertions run.
        runUntil(() -> true);

        assertFalse(form.isFinishing());
        // The badge value 4 set for anna is still there, so cancelling wiped nothing.
        assertEquals(4, prefs("col_sync").getInt("syncBadgeMessage", -1));
        assertEquals("anna.student", LoginManager.getInstance().getUsername());
        assertEquals(requests, Host.server().getState().getRequests().size());
    }

    @Test
    public void theNextUserGetsNoneOfTheLastUsersCheckInAndTracking() throws IOException {
        prefs("col_settings").edit().putBoolean("isAGB", true).commit();
        StartAndLoginTest.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "anna.student", "geheim1", true);
        // anna holds a server check-in and a stored check-in answer before the switch.
        checkIn("anna.student", "CHECKIN-HS1");
        TrackingHelper.consumeNextPrev(Host.app(), 1202L); // anna paged to a learning content
        shadowOf(Host.app()).clearNextStartedActivities();

        LoginActivity form = loginAsBen();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(form::isFinishing);
        // Opens the MainActivity that the finished login started, now for ben.dozent.
        MainActivity main = Host.launchNextStarted();
        runUntil(() -> true);
        post("/nfcampus/ws/oc/profile/checkout", "anna.student", ""); // leaves the stand-in as found

        shadowOf(Host.app()).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.action_qr_code); // Check-in: the scanner, no check-out question
        // The scanner opens directly and no check-out question appears, because anna's stored
        // check-in was cleared together with the rest of her data.
        assertEquals(QRCodeCheckInActivity.class.getName(), nextStarted());
        // No request from ben.dozent carries a consume query parameter, so the page view recorded
        // for anna with id 1202 was not sent under the new user.
        assertTrue(Host.server().getState().getRequests().stream()
                .noneMatch(r -> "ben.dozent".equals(r.user()) && r.query().containsKey("consume")));
    }

    // ------------------------------------------------------------------ main screen

    private static String text(Activity activity, int id) {
        // Reads a TextView's current text by id; the casts assume the id belongs to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsTheNextEventAndBadgesAndItsTilesOpenTheirScreens() {
        storedLogin("anna.student");
        // A blackboard count of 120 checks the badge's cap, while the message count of 3 should
        // show as it is.
        prefs("col_sync").edit().putInt("syncBadgeMessage", 3).putInt("syncBadgeBlackboard", 120).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Event data arrives asynchronously; an empty title means it has not been shown yet.
        runUntil(() -> !text(main, R.id.shortnews_title).isEmpty());

        // seed event 5002: 120 minutes after the current full hour, 90 minutes long, Hörsaal 1
        long now = System.currentTimeMillis();
        // Rounds the current time down to a full hour of the epoch clock and adds 120 minutes,
        // matching the seeded event; for example at 10:37:12 the remainder is 37:12, giving 10:00
        // and then a start of 12:00 and an end at 13:30.
        java.util.Date von = new java.util.Date(now - now % 3600000L + 120 * 60000L);
        java.util.Date bis = new java.util.Date(von.getTime() + 90 * 60000L);
        assertEquals("Grundlagen der Informatik", text(main, R.id.shortnews_title));
        assertEquals(GlobalSettings.DATE_FORMAT.DATE_ONLY.format(von), text(main, R.id.shortnews_date));
        // The time line is start, a spaced dash, end, then " Uhr", each time in the app's
        // TIME_ONLY format.
        assertEquals(GlobalSettings.DATE_FORMAT.TIME_ONLY.format(von) + " - " + GlobalSettings.DATE_FORMAT.TIME_ONLY.format(bis) + " Uhr",
                text(main, R.id.shortnews_time));
        assertEquals("Hörsaal 1 | Musterstraße 1, 10115 Berlin", text(main, R.id.shortnews_place));

        assertEquals("3", text(main, R.id.badge_main_messages));
        assertEquals(View.VISIBLE, main.findViewById(R.id.badge_main_messages).getVisibility());
        // A count of 120 is expected to appear as 99+, not as the number itself.
        assertEquals("99+", text(main, R.id.badge_main_blackboard));
        // Events and profile have no badge count set, so their badges are hidden entirely, not
        // shown as zero.
        assertEquals(View.GONE, main.findViewById(R.id.badge_main_events).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.badge_main_profile).getVisibility());

        // LinkedHashMap keeps the insertion order, so tiles are clicked in the listed order; the
        // quick-news tile and the events tile both open EventsDetailActivity.
        Map<Integer, Class<?>> tiles = new LinkedHashMap<>();
        tiles.put(R.id.btn_quick_news, EventsDetailActivity.class);
        tiles.put(R.id.btn_main_profile, ProfileDetailActivity.class);
        tiles.put(R.id.btn_main_blackboard, BlackboardActivity.class);
        tiles.put(R.id.btn_main_messages, MessageDetailActivity.class);
        tiles.put(R.id.btn_main_veranstaltungen, CoursesDetailActivity.class);
        tiles.put(R.id.btn_main_events, EventsDetailActivity.class);
        tiles.put(R.id.btn_main_examination, ExaminationDetailActivity.class);
        tiles.put(R.id.btn_main_contact, ContactWebActivity.class);
        tiles.put(R.id.btn_main_modules, ModulesDetailActivity.class);
        tiles.put(R.id.btn_main_literature_review, LiteratureDetailActivity.class);
        shadowOf(Host.app()).clearNextStartedActivities();
        // Each tile's intent is popped right after its click, so every assertion sees only that
        // tile's intent.
        for (Map.Entry<Integer, Class<?>> tile : tiles.entrySet()) {
            main.findViewById(tile.getKey()).performClick();
            assertEquals(tile.getValue().getName(), nextStarted());
        }
    }

    @Test
    public void mainScreenWithoutALoginFinishesWithoutSyncing() {
        // No stored login exists here, so the main screen is expected to finish during setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        // Host.runStartedServices returning false is taken to mean that no service, and so no
        // sync, was started.
        assertFalse(Host.runStartedServices());
    }

    @Test
    public void optionsMenuEntriesOpenTheirScreens() {
        storedLogin("anna.student");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> true);
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.id.action_settings, SettingsActivity.class);
        entries.put(R.id.action_support, SupportContactActivity.class);
        entries.put(R.id.action_social_networks, SocialMediaActivity.class);
        entries.put(R.id.action_download_container, DownloadContainerActivity.class);
        entries.put(R.id.action_faq, CategoryActivity.class);
        entries.put(R.id.action_privacy, PrivacyActivity.class);
        entries.put(R.id.action_qr_code, QRCodeCheckInActivity.class);
        shadowOf(Host.app()).clearNextStartedActivities();
        // Menu entries are clicked in map order, and each started intent is popped before the next
        // click.
        for (Map.Entry<Integer, Class<?>> entry : entries.entrySet()) {
            shadowOf(main).clickMenuItem(entry.getKey());
            assertEquals(entry.getValue().getName(), nextStarted());
        }
        // The login entry is checked on its own because its intent must also carry FORCE_START set
        // to true.
        shadowOf(main).clickMenuItem(R.id.action_login);
        Intent login = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(LoginActivity.FORCE_START, false));
    }

    @Test
    public void storedLayersShowTheBannerUntilTheServerSendsNone() {
        storedLogin("anna.student");
        // Two layers are parsed with the app's own Gson setup and stored through
        // NotificationLayerManager before the main screen exists, so the banner is built from
        // stored layers.
        List<WsLayer> layers = CustomGsonBuilder.create().fromJson(
                "[{\"title\":\"Rückmeldung offen\"},{\"title\":\"Wartung am Samstag\"}]", new TypeToken<List<WsLayer>>() { }.getType());
        NotificationLayerManager.getInstance().updateAll(Host.app(), layers);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_notification).getVisibility());
        // With more than one stored layer the banner shows a general text and no title.
        assertEquals("Mehrere wichtige Meldungen! Tippen zum Öffnen", text(main, R.id.txt_notification));
        main.findViewById(R.id.layout_notification).performClick();
        assertEquals(LayerDetailActivity.class.getName(), nextStarted());

        // Keeps only the second layer; handleNotifications is then called directly, so the banner
        // is redrawn without a new lifecycle pass.
        NotificationLayerManager.getInstance().updateAll(Host.app(), layers.subList(1, 2));
        main.handleNotifications();
        // With exactly one layer the banner shows that layer's title.
        assertEquals("Wartung am Samstag", text(main, R.id.txt_notification));

        // Waits for the server's answer, which holds no layers; the banner then hides and the
        // stored list is cleared.
        runUntil(() -> main.findViewById(R.id.layout_notification).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.layout_notification).getVisibility());
        assertTrue(NotificationLayerManager.getInstance().getCurrentNotifications(Host.app()).isEmpty());
    }

    /** A POST to the stand-in with the user's credentials, as the app sends it; returns the answer. */
    private static String post(String path, String user, String body) throws IOException {
        // Builds a raw request against the test server, bypassing the app's network code.
        HttpURLConnection http = (HttpURLConnection) new URL(Host.server().getBaseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // Basic authentication: user and password joined by a colon, UTF-8 encoded and Base64
        // encoded, with the password taken from the server state.
        http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + Host.server().getState().getPassword(user)).getBytes(StandardCharsets.UTF_8)));
        // The output stream is closed before the response is read, so the full body is sent first.
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, http.getResponseCode());
        // readAllBytes needs Java 9 or later; the answer is returned as UTF-8 text.
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Checks in at the stand-in as the scanner screen does, and stores the answer where that screen stores it. */
    private static void checkIn(String user, String code) throws IOException {
        // The body is JSON whose data field holds the scanned code.
        String answer = post("/nfcampus/ws/oc/profile/checkin", user, "{\"data\":\"" + code + "\"}");
        // Saving the raw answer is what later lets the main screen know that a check-in is open.
        SharedPreferencesConnectorQRCodeCheckin.getInstance(Host.app()).saveJsonData(answer);
    }

    private static void confirmCheckOut(MainActivity main) {
        // With a stored check-in the menu entry asks about checking out instead of opening the
        // scanner.
        shadowOf(main).clickMenuItem(R.id.action_qr_code);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The room name Hörsaal 1 in the question comes from the stored check-in answer.
        assertEquals("Möchten Sie Ihre Anwesenheit in Hörsaal 1 austragen?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirmed once the server no longer has a check-in code for anna.student.
        runUntil(() -> Host.server().getState().getCheckedInCode("anna.student") == null);
    }

    @Test
    public void confirmedCheckOutEndsTheCheckInAtTheServerAndASecondOneWorksToo() throws IOException {
        storedLogin("anna.student");
        checkIn("anna.student", "CHECKIN-HS1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> true);

        confirmCheckOut(main);
        assertNull(Host.server().getState().getCheckedInCode("anna.student"));
        // After check-out the stored answer still contains the checkin command, yet the menu opens
        // the scanner again later, so the app must decide this from something other than that
        // text.
        assertTrue(SharedPreferencesConnectorQRCodeCheckin.getInstance(Host.app()).getJsonData().contains("\"command\":\"checkin\""));
        assertEquals(1, Host.server().getState().getRequests("POST", "/nfcampus/ws/oc/profile/checkout").size());

        // A second check-in and check-out must work the same way; the count of check-out posts
        // grows to exactly 2.
        checkIn("anna.student", "CHECKIN-HS1");
        confirmCheckOut(main);
        assertNull(Host.server().getState().getCheckedInCode("anna.student"));
        assertEquals(2, Host.server().getState().getRequests("POST", "/nfcampus/ws/oc/profile/checkout").size());

        // After the second check-out the menu entry opens the scanner again, with no question.
        shadowOf(Host.app()).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.action_qr_code);
        assertEquals(QRCodeCheckInActivity.class.getName(), nextStarted());
    }

    @Test
    public void declinedCheckOutSendsNothing() throws IOException {
        storedLogin("anna.student");
        checkIn("anna.student", "CHECKIN-HS1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> true);
        // Counts earlier check-out posts, so the check after declining compares against this
        // number and not against zero.
        int posts = Host.server().getState().getRequests("POST", "/nfcampus/ws/oc/profile/checkout").size();
        shadowOf(main).clickMenuItem(R.id.action_qr_code);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runUntil(() -> true);
        // The server still holds the check-in code after declining.
        assertEquals("CHECKIN-HS1", Host.server().getState().getCheckedInCode("anna.student"));
        assertEquals(posts, Host.server().getState().getRequests("POST", "/nfcampus/ws/oc/profile/checkout").size());
        post("/nfcampus/ws/oc/profile/checkout", "anna.student", ""); // leaves the stand-in as found
    }

    // ------------------------------------------------------------------ navigation drawer

    @Test
    public void eachDrawerEntryOpensItsScreenOverTheMainScreen() {
        storedLogin("anna.student");
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        // Keys are adapter positions in the drawer list; positions 9 and 11 are left out and
        // tested separately as rows that start nothing.
        entries.put(0, ProfileDetailActivity.class);
        entries.put(1, BlackboardActivity.class);
        entries.put(2, MessageDetailActivity.class);
        entries.put(3, CoursesDetailActivity.class);
        entries.put(4, EventsDetailActivity.class);
        entries.put(5, ExaminationDetailActivity.class);
        entries.put(6, ContactWebActivity.class);
        entries.put(7, ModulesDetailActivity.class);
        entries.put(8, LiteratureDetailActivity.class);
        entries.put(10, LoginActivity.class);
        entries.put(12, DownloadContainerActivity.class);
        entries.put(13, SocialMediaActivity.class);
        entries.put(14, CategoryActivity.class);
        for (Map.Entry<Integer, Class<?>> entry : entries.entrySet()) {
            // A fresh settings screen is built for every entry, because choosing an entry finishes
            // the screen.
            SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            shadowOf(Host.app()).clearNextStartedActivities();
            chooseInDrawer(screen, entry.getKey());
            Intent target = shadowOf(Host.app()).getNextStartedActivity(); // the latest first
            // The main screen was started before the target, so it comes out second;
            // FLAG_ACTIVITY_CLEAR_TOP means it returns above the stack instead of adding a new
            // copy.
            Intent main = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertEquals(entry.getValue().getName(), target.getComponent().getClassName());
            // Only position 10, the login entry, must carry FORCE_START.
            assertEquals(entry.getKey() == 10, target.getBooleanExtra(LoginActivity.FORCE_START, false));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void choosingTheCurrentScreenOrTheDividerOnlyClosesTheDrawer() {
        storedLogin("anna.student");
        // Positions 11 and 9 are expected to start nothing and to keep the settings screen open.
        for (int position : new int[]{11, 9}) {
            SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            shadowOf(Host.app()).clearNextStartedActivities();
            chooseInDrawer(screen, position);
            assertNull(nextStarted());
            assertFalse(screen.isFinishing());
        }
    }

    /** Opens the drawer, taps a row and lets the drawer close. */
    private static void chooseInDrawer(Activity screen, int position) {
        androidx.drawerlayout.widget.DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Opening without animation leaves the drawer fully open at once, so the item click
        // reaches the list.
        drawer.openDrawer(Gravity.START, false);
        ListView list = screen.findViewById(R.id.left_drawer);
        // No row view is passed; the position also serves as the row id.
        list.performItemClick(null, position, position);
        // The drawer's close animation does not run under Robolectric: the host ends it at once.
        drawer.closeDrawer(Gravity.START, false);
        // Runs the work the tap and the close posted to the main looper, so callers see its
        // started activities and finishing state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ settings

    @Test
    public void settingsStoreTheSwitchesAndTheChosenThemeApplies() {
        // The steps live in a helper so the theme and switch checks form one flow that begins with
        // a real login.
        chooseThemeAndSwitches();
    }

    private static void chooseThemeAndSwitches() {
        prefs("col_settings").edit().putBoolean("isAGB", true).commit();
        // ben.dozent logs in through the form with save login on, as a stored login would not be
        // enough here.
        StartAndLoginTest.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "ben.dozent", "geheim2", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs work posted during setup, so the spinner and switches are filled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Spinner themes = settings.findViewById(R.id.spinner_theme);
        assertEquals("Campus Nord", themes.getItemAtPosition(0));
        assertEquals("Academy", themes.getItemAtPosition(1));
        // Stores the minimal color of the Campus Nord theme, so the later check proves the color
        // really changed.
        int campusNord = ThemeManager.getInstance().getTheme().getColorMinimal();
        themes.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Academy", ThemeManager.getInstance().getCurrentThemeName(Host.app()));
        int academy = ThemeManager.getInstance().getTheme().getColorMinimal();
        assertTrue(academy != campusNord);
        assertEquals(academy, ((ColorDrawable) settings.findViewById(R.id.drawer_logo_background).getBackground()).getColor());
        // After the change the chosen theme Academy is listed first in the spinner.
        assertEquals("Academy", themes.getItemAtPosition(0));

        SwitchCompat secure = settings.findViewById(R.id.switch_secure_exam);
        SwitchCompat wifi = settings.findViewById(R.id.switch_download_wifi);
        SwitchCompat led = settings.findViewById(R.id.switch_push_led);
        // Starting values: secure exam off, Wi-Fi-only downloads on, push LED on.
        assertFalse(secure.isChecked());
        assertTrue(wifi.isChecked());
        assertTrue(led.isChecked());
        secure.performClick();
        wifi.performClick();
        led.performClick();
        // Each click is written to its preference key at once; the LED setting goes to the
        // fcm_collection file, the other two to col_settings.
        assertTrue(prefs("col_settings").getBoolean("secureExam", false));
        assertFalse(prefs("col_settings").getBoolean("downloadWifiOnly", true));
        assertFalse(prefs("fcm_collection").getBoolean("FCMsettingsLED", true));

        // A new settings screen must read the stored values back and show them.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_secure_exam)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_download_wifi)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_push_led)).isChecked());
    }

    @Test
    public void pushSwitchOffIsStoredAndDisablesTheLedSwitch() {
        storedLogin("anna.student");
        // A stored registration token goes with a push switch that starts checked.
        prefs("fcm_collection").edit().putString("FCMregistrationToken", "token-shell-1").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat push = settings.findViewById(R.id.switch_push_allow);
        SwitchCompat led = settings.findViewById(R.id.switch_push_led);
        assertTrue(push.isChecked());
        push.performClick();
        // Gives any work started by the switch a chance to finish before the preference is
        // checked.
        runUntil(() -> true);
        assertFalse(prefs("fcm_collection").getBoolean("FCMallowPush", true));
        assertFalse(push.isChecked());
        // Switching push off also disables the LED switch.
        assertFalse(led.isEnabled());
    }

    // ------------------------------------------------------------------ app lock

    /** An exam screen, opened unlocked with secure-exam on, then left for longer than the lock time. */
    private static ActivityController<ExaminationDetailActivity> examScreenLeftAndReopened(long awayMillis) {
        storedLogin("anna.student");
        // Secure exam on and the lock cleared, so the exam screen first opens without asking for a
        // password.
        prefs("col_settings").edit().putBoolean("secureExam", true).commit();
        ApplicationLock.setLock(false);
        ActivityController<ExaminationDetailActivity> exam = Robolectric.buildActivity(ExaminationDetailActivity.class).setup();
        // Reading the queue here empties it, so later calls to lockAsked see only what happens
        // after the return.
        assertNull(lockAsked(exam.get()));
        exam.pause().stop();
        // Moves the main looper's clock forward by awayMillis, which time-based lock checks read
        // as time spent outside the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(awayMillis));
        // Bringing the screen back to the front is the point where the lock is expected to be
        // checked.
        exam.restart().start().resume();
        return exam;
    }

    /** The password screen the exam screen started for its result since the last call, or null. */
    private static ShadowActivity.IntentForResult lockAsked(Activity exam) {
        ShadowActivity.IntentForResult started;
        // Drains the screen's started-for-result queue and returns the first LoginActivity entry;
        // any other entries are thrown away, and null means no password request since the last
        // drain.
        while ((started = shadowOf(exam).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void examScreenAsksForThePasswordAfterLeavingTheAppAndOnlyTheRightOneUnlocks() {
        ActivityController<ExaminationDetailActivity> exam = examScreenLeftAndReopened(1500);
        ShadowActivity.IntentForResult asked = lockAsked(exam.get());
        // The exam screen asks with request code 9672 and a lock extra set to true.
        assertEquals(9672, asked.requestCode);
        assertTrue(asked.intent.getBooleanExtra("lock", false));

        LoginActivity lock = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        // In lock mode the save-login switch is invisible and the user name field starts empty.
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.switch_save_login).getVisibility());
        assertEquals("", ((EditText) lock.findViewById(R.id.editLoginUsername)).getText().toString());
        ((EditText) lock.findViewById(R.id.editLoginUsername)).setText("anna.student");
        ((EditText) lock.findViewById(R.id.editLoginPassword)).setText("falsch");
        int requests = Host.server().getState().getRequests().size();
        lock.findViewById(R.id.btn_login).performClick();
        // A wrong password shows this toast and keeps the lock screen open.
        assertEquals("Ihre Logindaten sind nicht korrekt. Bitte überprüfen Sie Ihre Angaben.", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());

        ((EditText) lock.findViewById(R.id.editLoginPassword)).setText("geheim1");
        lock.findViewById(R.id.btn_login).performClick();
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // The request count is unchanged, so the password was checked against the stored login
        // without contacting the server.
        assertEquals(requests, Host.server().getState().getRequests().size());

        // Hands the lock screen's result to the exam screen, as the platform would when the lock
        // screen finishes.
        shadowOf(exam.get()).receiveResult(asked.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertFalse(exam.get().isFinishing());
        // A further pause and resume after unlocking must not ask again.
        exam.pause().resume();
        assertNull(lockAsked(exam.get()));
    }

    @Test
    public void backOnTheLockClosesTheExamScreen() {
        ActivityController<ExaminationDetailActivity> exam = examScreenLeftAndReopened(1500);
        ShadowActivity.IntentForResult asked = lockAsked(exam.get());
        // A cancelled result, as from pressing back on the lock screen, makes the exam screen
        // finish.
        shadowOf(exam.get()).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(exam.get().isFinishing());
    }

    @Test
    public void aShortSwitchWithinTheAppDoesNotLock() {
        // 300 ms away does not lock while 1500 ms does, so these tests place the lock time between
        // the two.
        ActivityController<ExaminationDetailActivity> exam = examScreenLeftAndReopened(300);
        assertNull(lockAsked(exam.get()));
        assertFalse(exam.get().isFinishing());
    }
}
