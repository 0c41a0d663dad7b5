/*
 * Runs push handling under Robolectric by calling the messaging service's token and message
 * callbacks directly. Registrations and the login's rights request are checked in the stub's
 * request log and token store, and posted notifications are read back from the shadow notification
 * manager. The "fcm_collection" preferences hold the stored token and the switches for all pushes
 * and per category, while loggedIn writes a validated login into "col_user" through
 * ObscuredSharedPreferences. A notification's tap intent is fed to MainActivity, and redirect
 * returns the screen MainActivity starts next, so the whole path from push to screen is checked.
 * The alarm tests cover the silence notification and its service.
 */
package campus.android.bildungscentrum.de.ocmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import android.content.DialogInterface;
import android.widget.EditText;

import android.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import campus.android.bildungscentrum.de.ocmobil.activity.LoginActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.MainActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.SettingsActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.blackboard.BlackboardActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.CoursesDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.events.EventsDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.examination.ExaminationDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.message.MessageDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.manager.autosilence.AlarmReceiver;
import campus.android.bildungscentrum.de.ocmobil.manager.autosilence.SilenceManager;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.push.PushType;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.storage.security.ObscuredSharedPreferences;
import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubState;
import campus.android.bildungscentrum.de.ocmobil.sync.push.service.OCFirebaseMassagingService;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Push registration, incoming pushes and their redirect, the wipe of posted pushes, auto-silence. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The toast shown when no push token is at hand. Tests expect it until newToken supplies one.
     */
    private static final String NO_TOKEN = "Fehler beim Registrieren für Push-Nachrichten. Kein Token.";

    @Before
    public void setUp() {
        Host.start();
        // commit writes synchronously, so the flag is stored before any screen reads it.
        Host.app().getSharedPreferences("col_settings", Context.MODE_PRIVATE).edit().putBoolean("isAGB", true).commit();
    }

    private static SharedPreferences fcm() {
        return Host.app().getSharedPreferences("fcm_collection", Context.MODE_PRIVATE);
    }

    private static CampusStubState state() {
        return Host.server().getState();
    }

    /** What the Firebase host does when it hands the app a new token. */
    private static void newToken(String token) {
        // A fresh service per call. Settling lets the registration request it triggers finish
        // before the test checks the stub.
        Robolectric.buildService(OCFirebaseMassagingService.class).create().get().onNewToken(token);
        Host.settle();
    }

    private static LoginActivity loginForm() {
        Intent intent = new Intent(Host.app(), LoginActivity.class).putExtra(LoginActivity.FORCE_START, true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** A validated stored login, as LoginActivity leaves it. */
    private static void loggedIn(String user, String password) {
        SharedPreferences prefs = Host.app().getSharedPreferences("col_user", Context.MODE_PRIVATE);
        // Written through the obscuring wrapper, so the app reads the values back through the same
        // wrapper.
        new ObscuredSharedPreferences(Host.app(), prefs).edit().putString("user", user).putString("pass", password).commit();
        LoginManager.getInstance().setValidated(Host.app(), true);
    }

    private static RemoteMessage push(String type, String objectid, String... more) {
        // Type, title and text are always set. objectid is added only when not null, so the
        // zero-id case can be tested.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("x").addData("type", type).addData("title", "Titel").addData("text", "Text");
        if (objectid != null) {
            builder.addData("objectid", objectid);
        }
        // The extra arguments are read as key and value pairs. For example, "ownermoduleid", "42"
        // adds ownermoduleid=42, and an odd count fails on more[i + 1].
        for (int i = 0; i < more.length; i += 2) {
            builder.addData(more[i], more[i + 1]);
        }
        return builder.build();
    }

    private static void receive(RemoteMessage message) {
        // Delivered directly to a new service instance. Whether anything is posted depends only on
        // the stored login and switches.
        Robolectric.buildService(OCFirebaseMassagingService.class).create().get().onMessageReceived(message);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Notification posted(PushType type, int objectid) {
        // Looks a notification up by the app-name tag and by objectid plus the type's id, so the
        // same objectid under two types maps to different ids.
        return notifications().getNotification(Host.app().getString(R.string.app_name), objectid + type.getId());
    }

    /** A course push, posted under "<ownermoduleid>|<fid>" and its type's id, as the course content list cancels it. */
    private static Notification postedForCourse(PushType type, long ownermoduleid) {
        // The pushes built here carry no fid, so the tag ends in the text "null".
        return notifications().getNotification(ownermoduleid + "|null", type.getId());
    }

    /** The intent the tap on a posted notification starts. */
    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** MainActivity started by a tap forwards to the screen named in the intent; returns what it starts next. */
    private static Intent redirect(Intent tapped) {
        // Only create is run. The forwarding happens there, and the result is null when
        // MainActivity starts nothing.
        Robolectric.buildActivity(MainActivity.class, tapped).create();
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void newTokenIsRegisteredReplacedAndSentWithTheNextLogin() {
        StartAndLoginTest.login(loginForm(), "anna.student", "geheim1", true);
        MainActivity main = Host.launchNextStarted();
        // No token exists yet, so the login ends with the no-token toast while the main screen
        // stays open.
        Host.runUntil(() -> NO_TOKEN.equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals(NO_TOKEN, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        newToken("tok-1");
        assertTrue(state().getPushTokens("anna.student").contains("tok-1"));
        assertEquals("tok-1", fcm().getString("FCMregistrationToken", null));
        newToken("tok-2");
        assertTrue(state().getPushTokens("anna.student").contains("tok-2"));
        // A second token replaces the first both in the stub and in the request, which names the
        // token it replaces.
        assertFalse(state().getPushTokens("anna.student").contains("tok-1"));
        List<CampusStubState.Request> posts = state().getRequests("POST", "/nfcampus/ws/oc/push/registrations");
        assertTrue(posts.get(posts.size() - 1).body().contains("\"replacedToken\":\"tok-1\""));
        assertTrue(posts.get(posts.size() - 1).body().contains("\"os\":\"ANDROID\""));

        StartAndLoginTest.login(loginForm(), "anna.student", "geheim1", true);
        List<CampusStubState.Request> rights = state().getRequests("GET", "/nfcampus/ws/oc/rights");
        // The next login sends the stored token as regid, together with the os, in the rights
        // query.
        assertEquals("tok-2", rights.get(rights.size() - 1).query().get("regid"));
        assertEquals("android", rights.get(rights.size() - 1).query().get("os"));
    }

    @Test
    public void settingsSwitchOffDeregistersAndOnAsksFirebaseForAToken() {
        loggedIn("anna.student", "geheim1");
        newToken("tok-s");
        assertTrue(state().getPushTokens("anna.student").contains("tok-s"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat allow = settings.findViewById(R.id.switch_push_allow);
        assertTrue(allow.isChecked());

        allow.performClick();
        Host.settle();
        // Switching off deregisters the current token, removes it from storage and stores the
        // switch as off.
        assertFalse(state().getPushTokens("anna.student").contains("tok-s"));
        List<CampusStubState.Request> posts = state().getRequests("POST", "/nfcampus/ws/oc/push/deregistrations");
        assertTrue(posts.get(posts.size() - 1).body().contains("\"token\":\"tok-s\""));
        assertNull(fcm().getString("FCMregistrationToken", null));
        assertFalse(fcm().getBoolean("FCMallowPush", true));
        assertFalse(allow.isChecked());

        allow.performClick();
        // Switching on asks for a token, gets none, and ends with the toast. The switch and the
        // stored flag stay off, and no second deregistration is sent.
        Host.runUntil(() -> NO_TOKEN.equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals(NO_TOKEN, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(fcm().getBoolean("FCMallowPush", true));
        assertFalse(allow.isChecked());
        assertEquals(1, state().getRequests("POST", "/nfcampus/ws/oc/push/deregistrations").size());
    }

    @Test
    public void tokenIsStoredOnlyWhenTheServerTookItAndSentOnlyWhenNew() {
        newToken("tok-x");
        // Without a login the token is not stored, because only a token the server accepted is
        // kept.
        assertNull(fcm().getString("FCMregistrationToken", null));
        loggedIn("anna.student", "geheim1");
        int before = state().getRequests("POST", "/nfcampus/ws/oc/push/registrations").size();
        newToken("tok-y");
        newToken("tok-y");
        // The same token twice causes a single registration POST.
        assertEquals(before + 1, state().getRequests("POST", "/nfcampus/ws/oc/push/registrations").size());
        assertEquals("tok-y", fcm().getString("FCMregistrationToken", null));
    }

    /** A replacement the server refuses keeps the stored token, which the server still holds. */
    @Test
    public void refusedReplacementKeepsTheStoredToken() {
        loggedIn("anna.student", "geheim1");
        newToken("tok-a");
        // The wrong password makes the stub refuse the replacement. The old token stays in storage
        // and in the stub.
        loggedIn("anna.student", "falsch");
        newToken("tok-b");
        assertEquals("tok-a", fcm().getString("FCMregistrationToken", null));
        assertTrue(state().getPushTokens("anna.student").contains("tok-a"));
    }

    @Test
    public void inboxPushPostsANotificationWhoseTapOpensTheInbox() {
        loggedIn("anna.student", "geheim1");
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        receive(push("MESSAGE_INBOX", "7"));

        Notification notification = posted(PushType.MESSAGE_INBOX, 7);
        assertNotNull(notification);
        // The channel id is the push type's name.
        assertEquals("MESSAGE_INBOX", notification.getChannelId());
        assertEquals("Titel", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = redirect(tap(notification));
        assertEquals(MessageDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The tap lands on the message screen with subKey 0.
        assertEquals(0, opened.getIntExtra("subKey", -1));
    }

    @Test
    public void eachPushTypeOpensItsScreen() {
        loggedIn("anna.student", "geheim1");
        receive(push("EVENT", "1"));
        receive(push("EXAM_RESULT", "2"));
        receive(push("BLACKBOARD", "3"));
        receive(push("COURSE_CONTENT", "4", "ownermoduleid", "42"));
        receive(push("COURSE_SURVEY", "5", "ownermoduleid", "43"));

        assertEquals(EventsDetailActivity.class.getName(), redirect(tap(posted(PushType.EVENT, 1))).getComponent().getClassName());
        Intent exams = redirect(tap(posted(PushType.EXAM_RESULT, 2)));
        assertEquals(ExaminationDetailActivity.class.getName(), exams.getComponent().getClassName());
        assertEquals(0, exams.getIntExtra("subKey", -1));
        assertEquals(BlackboardActivity.class.getName(), redirect(tap(posted(PushType.BLACKBOARD, 3))).getComponent().getClassName());
        // Course pushes are keyed by their ownermoduleid, which also arrives as detailDataOMID on
        // the course screen.
        Intent course = redirect(tap(postedForCourse(PushType.COURSE_CONTENT, 42)));
        assertEquals(CoursesDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(42L, course.getLongExtra("detailDataOMID", 0));
        assertEquals(43L, redirect(tap(postedForCourse(PushType.COURSE_SURVEY, 43))).getLongExtra("detailDataOMID", 0));
        // Receiving pushes also broadcasts ACTION_NOTIFY_ACTIVITY.
        assertTrue(shadowOf(Host.app()).getBroadcastIntents().stream()
                .anyMatch(i -> OCFirebaseMassagingService.ACTION_NOTIFY_ACTIVITY.equals(i.getAction())));
    }

    @Test
    public void webinarWithUrlOpensTheBrowserAndWithoutUrlTheMainScreen() {
        loggedIn("anna.student", "geheim1");
        receive(push("WEBINAR", "1", "url", "https://webinar.example/raum"));
        receive(push("WEBINAR", "2"));

        // A webinar with a link opens it directly with ACTION_VIEW. Without a link it opens
        // MainActivity, which forwards nothing.
        Intent browser = tap(posted(PushType.WEBINAR, 1));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://webinar.example/raum", browser.getDataString());
        Intent plain = tap(posted(PushType.WEBINAR, 2));
        assertEquals(MainActivity.class.getName(), plain.getComponent().getClassName());
        assertNull(redirect(plain));
    }

    @Test
    public void pushesPostNothingWhenSwitchedOffLoggedOutOrUnknown() {
        // Each push here is blocked for a different reason: no login, an unknown type, the exam
        // category switched off, or all pushes switched off.
        receive(push("EVENT", "1"));
        loggedIn("anna.student", "geheim1");
        receive(push("UNBEKANNT", "2"));
        fcm().edit().putBoolean("FCMcatExams", false).commit();
        receive(push("EXAM_RESULT", "3"));
        fcm().edit().putBoolean("FCMallowPush", false).commit();
        receive(push("MESSAGE_INBOX", "4"));
        assertEquals(0, notifications().size());

        fcm().edit().putBoolean("FCMallowPush", true).commit();
        // A push without objectid is still posted, with id 0 plus the type's id.
        receive(push("EVENT", null));
        assertNotNull(posted(PushType.EVENT, 0));
    }

    /** A push without a type is dropped, and a webinar push with or without a link follows the switch for events. */
    @Test
    public void pushWithoutTypeIsDroppedAndWebinarsFollowTheEventsSwitch() {
        loggedIn("anna.student", "geheim1");
        receive(new RemoteMessage.Builder("x").addData("title", "Titel").addData("text", "Text").addData("objectid", "1").build());
        fcm().edit().putBoolean("FCMcatEvents", false).commit();
        receive(push("WEBINAR", "2"));
        receive(push("WEBINAR", "3", "url", "https://webinar.example/raum"));
        // A push without a type is dropped. The events switch stops webinars with or without a
        // link.
        assertEquals(0, notifications().size());
    }

    @Test
    public void userSwitchWipesThePostedPushNotifications() {
        loggedIn("anna.student", "geheim1");
        receive(push("MESSAGE_INBOX", "7"));
        receive(push("EXAM_RESULT", "8"));
        assertEquals(2, notifications().size());

        LoginActivity login = loginForm();
        ((EditText) login.findViewById(R.id.editLoginUsername)).setText("ben.dozent");
        ((EditText) login.findViewById(R.id.editLoginPassword)).setText("geheim2");
        login.findViewById(R.id.btn_login).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(login::isFinishing, 15000);
        assertTrue(login.isFinishing());
        // Logging in as another user removed every posted push notification.
        assertEquals(0, notifications().size());
    }

    @Test
    public void alarmShowsTheSilenceNotificationAndItsActionLiftsIt() throws Exception {
        // Broadcasting to the alarm receiver, then draining the looper and settling, lets the
        // silence service post its notification.
        Host.app().sendBroadcast(new Intent(Host.app(), AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Host.settle();
        Notification silence = notifications().getNotification(SilenceManager.NOTIFICATION_ID);
        assertNotNull(silence);
        assertEquals("Lautlos geschaltet", silence.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((silence.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Aufheben", silence.actions[0].title.toString());

        // Firing the notification's single action lifts the silence and removes the notification.
        silence.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Host.settle();
        assertNull(notifications().getNotification(SilenceManager.NOTIFICATION_ID));
    }

    /** A silence service the host restarts without an intent keeps running and shows no notification. */
    @Test
    public void silenceServiceRestartedWithoutAnIntentShowsNothing() {
        SilenceManager service = Robolectric.buildService(SilenceManager.class).create().get();
        // A restart with a null intent returns START_STICKY and posts no notification.
        assertEquals(android.app.Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertNull(notifications().getNotification(SilenceManager.NOTIFICATION_ID));
    }
}
