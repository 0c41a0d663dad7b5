/*
 * Robolectric tests cover the events screens: the upcoming list in EventsDetailActivity with its
 * menu actions, and the change badge computed against an edited cached load. They also cover the
 * detail fragment, whose rows start person, map, support and course screens, a course's events
 * inside CoursesDetailActivity, and recording and uploading a voice note. setUp resets the
 * NewsArea stub and logs in through NewsTest.login, and open waits until the list adapter has
 * rows. Implicit intents resolve only once installApp has registered a matching handler, so tests
 * call it before clicking map and mail rows.
 */
package campus.android.bildungscentrum.de.ocmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import campus.android.bildungscentrum.de.ocmobil.activity.SupportContactActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.CoursesDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.events.EventsDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.message.MessageDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.fragment.events.EventActivityDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.stub.CoursesArea;
import campus.android.bildungscentrum.de.ocmobil.stub.NewsArea;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Events: list, detail and voice note. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Before
    public void setUp() {
        // Reset comes before the login, so each test starts from the stub's initial data.
        Host.start().area(NewsArea.class).reset();
        NewsTest.login();
    }

    private static ListView events(FragmentActivity activity) {
        // Returns null while no view with this id is in the hierarchy, which the course tests
        // check for.
        return activity.findViewById(R.id.list_events);
    }

    private static EventsDetailActivity open() {
        EventsDetailActivity activity = Robolectric.buildActivity(EventsDetailActivity.class).setup().get();
        // Polls for up to 15000 ms until the adapter holds at least one row.
        Host.runUntil(() -> events(activity).getAdapter().getCount() > 0, 15000);
        return activity;
    }

    private static Fragment shown(FragmentActivity activity) {
        // The fragment in fragment_container; opening an event replaces the list fragment there
        // with the detail fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static ListView details(FragmentActivity activity) {
        return shown(activity).getView().findViewById(R.id.list_event_details);
    }

    @Test
    public void listShowsUpcomingEventsAndCopiesTheWebcalLink() {
        EventsDetailActivity activity = open();
        Host.settle();
        // Only upcoming events are listed by default, three of them in this order.
        assertEquals(List.of("Suchbäume", "Lineare Algebra", "Klausur"), Host.rows(events(activity), R.id.txt_subtitle));

        shadowOf(activity).clickMenuItem(R.id.action_show_old);
        // The menu action adds past events, giving four rows.
        assertEquals(4, events(activity).getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.action_export_all_webcal);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The calendar link is placed on the clipboard as the first item of its primary clip.
        assertEquals("webcal://portal.academy.example/nfcampus/calendar/1001.ics",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("WebCal-Link in Zwischenablage kopiert", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEventChangedSinceTheLastLoadIsCountedOnTheBadge() {
        // what an earlier load cached: event 7003 had another time stamp then
        open();
        // The first open stores the loaded courses JSON under coursesJSON in col_courses_data.
        Host.settle();
        android.content.SharedPreferences cache = Host.app().getSharedPreferences("col_courses_data", Context.MODE_PRIVATE);
        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(cache.getString("coursesJSON", null)).getAsJsonObject();
        // The eventmap entry keyed "5003" gets an older tstamp, so the cached copy no longer
        // matches the fresh load.
        json.getAsJsonObject("eventmap").getAsJsonObject("5003").addProperty("tstamp", "2020-01-01T00:00:00.000+0000");
        cache.edit().putString("coursesJSON", json.toString()).commit();
        // Clearing col_sfp_cache and the list fragment's saved state keeps the second open from
        // reusing what the first open kept.
        Host.app().getSharedPreferences("col_sfp_cache", Context.MODE_PRIVATE).edit().clear().commit();
        campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager.clearAll(
                campus.android.bildungscentrum.de.ocmobil.fragment.events.EventsActivityFragment.class.getName());

        open();
        Host.settle();
        android.content.SharedPreferences sync = Host.app().getSharedPreferences("col_sync", Context.MODE_PRIVATE);
        // Exactly one change is expected, and its ids are stored as "[7003]".
        assertEquals(1, sync.getInt("syncBadgeEvents", -1));
        assertEquals("[7003]", sync.getString("syncEventsChanged", null));
    }

    /** An event without a start time is still listed with the others. */
    @Test
    public void anEventWithoutAStartIsListed() {
        open();
        Host.settle();
        // what an earlier load cached: event 5003 without its start; the last load is recent, so the list shows it
        android.content.SharedPreferences cache = Host.app().getSharedPreferences("col_courses_data", Context.MODE_PRIVATE);
        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(cache.getString("coursesJSON", null)).getAsJsonObject();
        // Removing "von" drops the start of the entry keyed "5003".
        json.getAsJsonObject("eventmap").getAsJsonObject("5003").remove("von");
        cache.edit().putString("coursesJSON", json.toString()).commit();
        // Only the fragment state is cleared here; col_sfp_cache stays, unlike in the badge test.
        campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager.clearAll(
                campus.android.bildungscentrum.de.ocmobil.fragment.events.EventsActivityFragment.class.getName());

        EventsDetailActivity activity = open();
        Host.settle();
        // The order differs from the first test's, and all three titles remain, so the entry
        // without a start is listed rather than dropped.
        assertEquals(List.of("Suchbäume", "Klausur", "Lineare Algebra"), Host.rows(events(activity), R.id.txt_subtitle));
    }

    @Test
    public void detailShowsTheEventAndItsRowsOpenPersonMapsSupportAndCourse() {
        EventsDetailActivity activity = open();
        Host.settle();
        // Clicking the first row replaces the list with EventActivityDetailFragment.
        shadowOf(events(activity)).performItemClick(0);
        Host.settle();
        assertTrue(shown(activity) instanceof EventActivityDetailFragment);
        TextView date = shown(activity).getView().findViewById(R.id.txt_date);
        assertTrue(date.getText().length() > 0);
        ListView rows = details(activity);
        // Detail rows are course (0), person (1), place (2) and room (3); each click below starts
        // one activity, which getNextStartedActivity reads and removes from the queue.
        assertEquals("Prof. Dr. Ben Dozent", Host.rows(rows, R.id.txt_title).get(1));
        assertEquals("Raum Hörsaal 1", Host.rows(rows, R.id.txt_title).get(3));

        shadowOf(rows).performItemClick(1);
        Intent person = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), person.getComponent().getClassName());
        // The person row opens the contacts view of MessageDetailActivity.
        assertEquals(MessageDetailActivity.DETAILVIEW_KEY_CONTACTS, person.getIntExtra(MessageDetailActivity.DETAILVIEW_KEY, -1));

        // Without a geo handler the map intent would find no activity; the URI carries coordinates
        // and the address as query.
        installApp(Intent.ACTION_VIEW, "geo");
        shadowOf(rows).performItemClick(2);
        assertEquals("geo:52.531,13.384?q=Musterstraße 1, 10115 Berlin",
                shadowOf(Host.app()).getNextStartedActivity().getData().toString());

        shadowOf(rows).performItemClick(3);
        assertEquals(SupportContactActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

        shadowOf(rows).performItemClick(0);
        Intent course = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(CoursesDetailActivity.class.getName(), course.getComponent().getClassName());
        // The course row passes the course id 101.
        assertEquals(101L, course.getLongExtra(CoursesDetailActivity.DETAIL_DATA_OMID, -1));

        shadowOf(activity).clickMenuItem(R.id.action_export);
        // The calendar export is started for a result, so it is read from the for-result queue.
        Intent calendar = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Grundlagen der Informatik", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Musterstraße 1, 10115 Berlin", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }

    /** A course's events (CoursesDetailActivity) with the contact dialog of the course view. */
    @Test
    public void courseEventsOfferTheContactDialog() {
        CoursesDetailActivity activity = Robolectric.buildActivity(CoursesDetailActivity.class,
                new Intent(Host.app(), CoursesDetailActivity.class).putExtra(CoursesDetailActivity.DETAIL_DATA_OMID, 101L)).setup().get();
        Host.settle();
        // Calls the overview callback directly with two event ids; the list then shows the one
        // course title.
        activity.onCourseOverviewEventsSelected(101L, "Grundlagen der Informatik", new ArrayList<>(List.of(7001L, 7002L)), null);
        // events() may still return null until the events fragment is in place, hence the null
        // check.
        Host.runUntil(() -> events(activity) != null && events(activity).getAdapter().getCount() > 0, 15000);
        assertEquals(List.of("Grundlagen der Informatik"), Host.rows(events(activity), R.id.txt_title));

        shadowOf(activity).clickMenuItem(R.id.action_contact);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kontakt", shadowOf(dialog).getTitle().toString());
        ListView options = (ListView) shadowOf(dialog).getView();
        // The mail handler is installed before the second option is chosen, so its mailto intent
        // resolves.
        installApp(Intent.ACTION_SENDTO, "mailto");
        shadowOf(options).performItemClick(1);
        Intent mail = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("mailto:beratung@hochschule.example", mail.getData().toString());
    }

    @Test
    public void voiceNoteIsRecordedAfterThePermissionAndUploaded() throws Exception {
        CoursesDetailActivity activity = Robolectric.buildActivity(CoursesDetailActivity.class,
                new Intent(Host.app(), CoursesDetailActivity.class).putExtra(CoursesDetailActivity.DETAIL_DATA_OMID, 101L)).setup().get();
        Host.settle();
        // the course content's event entry 555 lists the events 7001 and 7002
        activity.onCourseContentEventItemSelected(555L, new ArrayList<>(List.of(7001L, 7002L)), 555L, null);
        Host.runUntil(() -> events(activity) != null && events(activity).getAdapter().getCount() > 0, 15000);
        shadowOf(events(activity)).performItemClick(0);
        Host.settle();
        View fab = shown(activity).getView().findViewById(R.id.btn_fab);
        assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.audioLayout).getVisibility());

        press(fab, MotionEvent.ACTION_DOWN);
        // The first press without the permission only requests RECORD_AUDIO.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        press(fab, MotionEvent.ACTION_UP);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric records the request without answering it, so the test grants the permission
        // and delivers the result itself with request code 6183.
        activity.onRequestPermissionsResult(6183, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});

        press(fab, MotionEvent.ACTION_DOWN);
        // These bytes are compared with the uploaded bytes at the end, so the upload must carry
        // the file unchanged.
        byte[] audio = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};
        Files.write(new File(activity.getCacheDir(), "recorded.m4a").toPath(), audio); // what the microphone recorded
        // Advances the main looper clock by three seconds between press and release, so the hold
        // has a duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        press(fab, MotionEvent.ACTION_UP);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Möchten Sie die Audioaufnahme jetzt hochladen?", shadowOf(ask).getMessage().toString());
        CoursesArea courses = Host.server().area(CoursesArea.class);
        // Counting uploads first lets the new one be picked by index even if the stub already
        // holds others.
        int before = courses.getUploads().size();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> courses.getUploads().size() > before, 15000);
        Host.settle();

        // eventid is the content entry 555 passed to the callback, not event 7001 or 7002;
        // courseid is the opened course.
        CoursesArea.Upload upload = courses.getUploads().get(before);
        assertEquals("anna.student", upload.user());
        assertEquals("audio/mp4", upload.contentType());
        assertEquals("Sprachnotiz", upload.appfile().get("title").getAsString());
        assertEquals(555, upload.appfile().get("eventid").getAsInt());
        assertEquals(101, upload.appfile().get("courseid").getAsInt());
        assertEquals("m4a", upload.appfile().get("format").getAsString());
        assertTrue(java.util.Arrays.equals(audio, upload.bytes()));
        assertEquals("Sprachnotiz wird konvertiert", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Installs an app that handles the action for the scheme, as a device has one. */
    static void installApp(String action, String scheme) {
        // With a null scheme the handler is named "chooser" and its filter matches only intents
        // without data; otherwise it accepts that scheme alone.
        String name = scheme == null ? "chooser" : scheme;
        ComponentName app = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // CATEGORY_DEFAULT is needed for an implicit startActivity to resolve to this handler.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private static void press(View view, int action) {
        // Down time and event time are the same instant; the touch is at x 1, y 1 with no meta
        // keys.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
}
