/*
 * Robolectric tests drive the courses screens end to end against a server stub reached through
 * Host. Each test logs a user in, builds CoursesDetailActivity, and builds by hand the course list
 * that activity starts for a result, using the same intent. A picked course's result is then fed
 * back to the detail activity, which shows the overview fragment. Helpers build on one another in
 * that order: login, master, click, receiveResult, shown, openContents. Tests then check the UI
 * and the stub's recorded requests, confirmations, hidden flags and uploads, while setUp clears
 * the static fragment state so it does not carry over between tests.
 */
package campus.android.bildungscentrum.de.ocmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.activity.courses.CoursesDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.CoursesMasterActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.evaluation.EvalQuestionsActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.message.MessageDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.CourseContentFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.CourseExamsFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.CourseFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.events.EventsActivityFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.message.MessageActivityContactsDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.Content;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.sync.push.service.OCFirebaseMassagingService;
import campus.android.bildungscentrum.de.ocmobil.stub.CoursesArea;
import campus.android.bildungscentrum.de.ocmobil.stub.SideArea;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Courses: list by semester, overview, content list with sublevels, confirmation, lecturer start/stop, voice note, seminar papers. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    /**
     * Runs before every test; the two resets touch class-level state, the global fragment state
     * and the static dirty flag, which would otherwise carry over from one test into the next.
     */
    @Before
    public void setUp() {
        Host.start();
        GlobalFragmentStateManager.clearAll();
        CourseContentFragment.dirty = false;
    }

    /**
     * Gives typed access to the stub's courses area, whose recorded confirmations, hidden flags
     * and uploads the tests assert on.
     */
    static CoursesArea area() {
        return Host.server().area(CoursesArea.class);
    }

    /** Logged in as LoginActivity leaves it: credentials in memory, validated. */
    static void login(String user) {
        // The password is read from the stub's state for that user, so any user the stub knows can
        // be logged in without the test spelling out a password.
        LoginManager login = LoginManager.getInstance();
        login.setUsername(user);
        login.setPassword(Host.server().getState().getPassword(user));
        // Setting the validated flag directly skips the login screen; the activities built
        // afterwards see a logged-in user.
        login.setValidated(Host.app(), true);
    }

    /**
     * Returns the position of the first row whose textId view contains text as a substring; for
     * rows ["Grundlagen der Informatik", "Mathematik I"] and text "Mathe" the result is 1. When
     * nothing matches, the test fails with the full row list in the message, so the failure shows
     * what was there.
     */
    static int indexOf(ListView list, int textId, String text) {
        List<String> texts = Host.rows(list, textId);
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + texts);
    }

    /**
     * Clicks a row as the ListView's item listener expects it, with a freshly built view for that
     * position and the adapter's item id. It then calls Host.runUntil with an always-true
     * condition, used to let pending work advance rather than to wait for a particular state.
     */
    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Host.runUntil(() -> true, 5000);
    }

    /**
     * Returns whatever fragment sits in the detail activity's fragment container, cast to the
     * caller's type. The cast is unchecked, so a wrong type surfaces as a ClassCastException at
     * the caller's assignment or as a failed instanceof assert.
     */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F shown(CoursesDetailActivity host) {
        // The always-true runUntil comes before the lookup so pending fragment changes have a turn
        // before the container is read.
        Host.runUntil(() -> true, 3000);
        return (F) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The course list the detail screen starts on single pane (the master), loaded from the server. */
    static CoursesMasterActivity master(CoursesDetailActivity host) {
        // The detail activity starts CoursesMasterActivity for a result instead of showing the
        // list itself; its request intent is taken from the shadow so the master is built with
        // exactly that intent.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CoursesMasterActivity.class.getName(), request.getComponent().getClassName());
        // Robolectric does not launch started activities, so the master is built and set up here
        // by hand.
        CoursesMasterActivity master = Robolectric.buildActivity(CoursesMasterActivity.class, request).setup().get();
        ListView list = master.findViewById(R.id.list_courses);
        // Waits, with a limit of 15000, until the server load has put at least one course into the
        // adapter.
        Host.runUntil(() -> list.getAdapter().getCount() > 0, 15000);
        return master;
    }

    /** Opens the courses screen as the main screen does, picks a course in the list: the overview shows. */
    static CoursesDetailActivity openCourse(String user, String name) {
        login(user);
        CoursesDetailActivity host = Robolectric.buildActivity(CoursesDetailActivity.class).setup().get();
        CoursesMasterActivity master = master(host);
        ListView list = master.findViewById(R.id.list_courses);
        click(list, indexOf(list, R.id.txt_title, name));
        // Picking a course finishes the master; this is checked before its result is handed back.
        assertTrue(master.isFinishing());
        // The master's result code and intent are delivered to the detail activity by hand, since
        // the two activities were built separately; this delivery is what makes the detail screen
        // show CourseFragment.
        shadowOf(host).receiveResult(master.getIntent(), shadowOf(master).getResultCode(), shadowOf(master).getResultIntent());
        assertTrue(shown(host) instanceof CourseFragment);
        return host;
    }

    /** From the overview into the content list, loaded from the server. */
    static CourseContentFragment openContents(CoursesDetailActivity host) {
        // A click on the overview's content section replaces the fragment, and shown() picks up
        // the new CourseContentFragment.
        host.findViewById(R.id.layout_course_content).performClick();
        CourseContentFragment contents = shown(host);
        ListView list = contents.getView().findViewById(R.id.list_courses);
        Host.runUntil(() -> list.getAdapter().getCount() > 0, 15000);
        return contents;
    }

    /**
     * Content, sublevel and exam fragments all place their list under list_courses, so one lookup
     * serves every one of them.
     */
    static ListView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.list_courses);
    }

    // ------------------------------------------------------------------ course list

    @Test
    public void courseListShowsTheCurrentSemesterAndTheArchiveOnRequest() {
        login("anna.student");
        CoursesDetailActivity host = Robolectric.buildActivity(CoursesDetailActivity.class).setup().get();
        CoursesMasterActivity master = master(host);
        ListView list = master.findViewById(R.id.list_courses);
        assertEquals("Wintersemester", ((TextView) master.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(List.of("Grundlagen der Informatik", "Mathematik I"), Host.rows(list, R.id.txt_title));
        assertTrue(Host.rows(list, R.id.txt_person).get(0).contains("Ben Dozent"));
        assertEquals(View.GONE, master.findViewById(R.id.layout_eval_student).getVisibility());
        // The stub records each request with its user, so this proves the course list was
        // requested as anna.student.
        assertTrue(Host.server().getState().getRequests("GET", "/nfcampus/ws/oc/content/listcourses").stream()
                .anyMatch(r -> "anna.student".equals(r.user())));

        // The archive menu item opens a dialog whose view is a ListView of semesters; position 1
        // is Sommersemester.
        shadowOf(master).clickMenuItem(R.id.action_archive);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView semesters = (ListView) shadowOf(picker).getView();
        assertEquals("Sommersemester", semesters.getAdapter().getItem(1));
        // Clicking position 1 with a null view switches both the title and the list to that
        // semester, and the asserts follow with no wait in between.
        semesters.performItemClick(null, 1, 1);

        assertEquals("Sommersemester", ((TextView) master.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(List.of("Wissenschaftliches Arbeiten"), Host.rows(list, R.id.txt_title));
    }

    /** A course list left before its first load arrived is filled when it is shown again. */
    @Test
    public void courseListLeftBeforeItsFirstLoadIsFilledWhenShownAgain() {
        login("anna.student");
        // the user leaves the list at once: it pauses before the loaded courses arrive
        Robolectric.buildActivity(CoursesMasterActivity.class).setup().pause();
        // Host.settle is called after the pause so the first activity's load can complete while
        // that activity is paused.
        Host.settle();

        // A new master activity is built; the test passes only if it ends with both
        // current-semester courses listed.
        CoursesMasterActivity master = Robolectric.buildActivity(CoursesMasterActivity.class).setup().get();
        ListView list = master.findViewById(R.id.list_courses);
        Host.runUntil(() -> list.getAdapter().getCount() > 0, 15000);
        assertEquals(List.of("Grundlagen der Informatik", "Mathematik I"), Host.rows(list, R.id.txt_title));
    }

    @Test
    public void surveyBannerOfAStudentEvaluationLayerOpensTheEvaluation() {
        // The stub's side area gets one layer of type EVAL_STUDENT; the master should show the
        // student banner for it and keep the lecturer banner hidden.
        JsonObject layer = new JsonObject();
        layer.addProperty("title", "Evaluation Grundlagen der Informatik");
        layer.addProperty("type", "EVAL_STUDENT");
        SideArea side = Host.server().area(SideArea.class);
        side.setLayers(layer);
        // The finally block clears the layers with an empty setLayers call, so the layer set here
        // does not stay in the stub's side area after this test, even when an assert fails.
        try {
            login("anna.student");
            CoursesMasterActivity master = master(Robolectric.buildActivity(CoursesDetailActivity.class).setup().get());
            View banner = master.findViewById(R.id.layout_eval_student);
            // The banner becomes visible only after the layers are loaded, hence the wait before
            // the visibility asserts.
            Host.runUntil(() -> banner.getVisibility() == View.VISIBLE, 15000);
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals(View.GONE, master.findViewById(R.id.layout_eval_lecturer).getVisibility());
            banner.performClick();
            // The click starts EvalQuestionsActivity with key_student set; the false default in
            // getBooleanExtra makes a missing extra fail the assert.
            Intent survey = shadowOf(master).getNextStartedActivity();
            assertEquals(EvalQuestionsActivity.class.getName(), survey.getComponent().getClassName());
            assertTrue(survey.getBooleanExtra("key_student", false));
        } finally {
            side.setLayers();
        }
    }

    @Test
    public void leavingTheCourseListClosesTheCoursesScreen() {
        login("anna.student");
        CoursesDetailActivity host = Robolectric.buildActivity(CoursesDetailActivity.class).setup().get();
        CoursesMasterActivity master = master(host);
        // Backing out of the master without a pick still produces a result, and once it is
        // delivered the detail activity finishes itself.
        master.onBackPressed();
        shadowOf(host).receiveResult(master.getIntent(), shadowOf(master).getResultCode(), shadowOf(master).getResultIntent());
        assertTrue(host.isFinishing());
    }

    @Test
    public void pushRedirectOpensTheContentsOfItsCourse() {
        login("anna.student");
        // The detailDataOMID extra carries course id 101, as a push redirect would; with it the
        // detail activity goes straight to that course's contents.
        Intent push = new Intent(Host.app(), CoursesDetailActivity.class).putExtra("detailDataOMID", 101L);
        CoursesDetailActivity host = Robolectric.buildActivity(CoursesDetailActivity.class, push).setup().get();
        // getNextStartedActivityForResult gives null when nothing was started for a result, which
        // shows the course list was skipped.
        assertEquals(null, shadowOf(host).getNextStartedActivityForResult());
        CourseContentFragment contents = shown(host);
        Host.runUntil(() -> list(contents).getAdapter().getCount() > 0, 15000);
        assertTrue(Host.rows(list(contents), R.id.txt_title).contains("Skript"));
    }

    // ------------------------------------------------------------------ overview

    @Test
    public void overviewLeadsToContentsExamsAndEvents() {
        CoursesDetailActivity host = openCourse("anna.student", "Grundlagen der Informatik");
        assertEquals("Grundlagen der Informatik (B)", ((TextView) host.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.layout_course_module).getVisibility());

        // Each section click pushes a fragment; popBackStackImmediate returns to the overview at
        // once, so the next section's view is found on it.
        host.findViewById(R.id.layout_course_exam).performClick();
        assertTrue(shown(host) instanceof CourseExamsFragment);
        host.getSupportFragmentManager().popBackStackImmediate();

        host.findViewById(R.id.layout_course_events).performClick();
        Fragment events = shown(host);
        assertTrue(events instanceof EventsActivityFragment);
        // The events fragment receives the course's event ids as a serializable List argument,
        // here 7001 and 7002.
        assertEquals(List.of(7001L, 7002L), events.getArguments().getSerializable("eventIds"));
        host.getSupportFragmentManager().popBackStackImmediate();

        host.findViewById(R.id.layout_course_content).performClick();
        assertTrue(shown(host) instanceof CourseContentFragment);
    }

    @Test
    public void personsOfTheOverviewListTheParticipantsAndOpenOne() {
        CoursesDetailActivity host = openCourse("ben.dozent", "Grundlagen der Informatik");
        host.findViewById(R.id.layout_course_persons).performClick();
        // The persons section starts MessageDetailActivity; Host.launchNextStarted supplies that
        // started activity so its participant list can be read.
        MessageDetailActivity persons = Host.launchNextStarted();
        ListView list = persons.findViewById(R.id.list_group_participants);
        Host.runUntil(() -> list.getAdapter().getCount() > 0, 15000);
        // Participants appear as "Last, First" in the list, while the detail fragment shows "First
        // Last" in txt_name.
        assertEquals(List.of("Student, Anna"), Host.rows(list, R.id.txt_title));
        click(list, 0);
        // Clicking the row puts the contact detail fragment into the messages screen's own
        // container.
        Fragment person = persons.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(person instanceof MessageActivityContactsDetailFragment);
        assertTrue(((TextView) person.getView().findViewById(R.id.txt_name)).getText().toString().contains("Anna Student"));
    }

    @Test
    public void overviewOfACourseWithoutModuleDescriptionHidesThatSection() {
        CoursesDetailActivity host = openCourse("anna.student", "Mathematik I");
        assertEquals(View.GONE, host.findViewById(R.id.layout_course_module).getVisibility());
    }

    // ------------------------------------------------------------------ content list

    @Test
    public void contentListShowsTheCourseTreeAndOpensASublevel() {
        CoursesDetailActivity host = openCourse("anna.student", "Grundlagen der Informatik");
        CourseContentFragment contents = openContents(host);
        List<String> titles = Host.rows(list(contents), R.id.txt_title);
        // Only membership is checked, not order; on failure the message shows the actual titles.
        assertTrue(titles.toString(), titles.containsAll(List.of("Skript", "Einführung", "Umfrage zur Vorlesung", "Vertiefung")));
        // The stub must have seen the course contents fetched with id=101 in the query.
        assertTrue(Host.server().getState().getRequests("GET", "/nfcampus/ws/oc/content/course").stream()
                .anyMatch(r -> "101".equals(r.query().get("id"))));
        // the voice-note button of a course with the memo function
        assertEquals(View.VISIBLE, contents.getView().findViewById(R.id.audioLayout).getVisibility());

        // Clicking a sublevel row shows a new CourseContentFragment for that level, which loads
        // its own entries, here only Rekursion.
        click(list(contents), indexOf(list(contents), R.id.txt_title, "Vertiefung"));
        CourseContentFragment sublevel = shown(host);
        Host.runUntil(() -> list(sublevel).getAdapter().getCount() > 0, 10000);
        assertEquals(List.of("Rekursion"), Host.rows(list(sublevel), R.id.txt_title));
    }

    @Test
    public void eventMarkerOpensTheCourseEvents() {
        CoursesDetailActivity host = openCourse("anna.student", "Grundlagen der Informatik");
        CourseContentFragment contents = openContents(host);
        // Vorlesung Suchbäume is an event entry in the tree; clicking it switches to
        // EventsActivityFragment instead of opening a sublevel.
        click(list(contents), indexOf(list(contents), R.id.txt_title, "Vorlesung Suchbäume"));
        // an event marker opens the course's events
        assertTrue(shown(host) instanceof EventsActivityFragment);
    }

    @Test
    public void confirmingAndRevokingAnItemReachesTheServerAndTheRow() {
        CoursesDetailActivity host = openCourse("anna.student", "Mathematik I");
        CourseContentFragment contents = openContents(host);
        ListView list = list(contents);
        int row = indexOf(list, R.id.txt_title, "Formelsammlung");
        assertEquals(View.VISIBLE, list.getAdapter().getView(row, null, list).findViewById(R.id.btnCheck).getVisibility());

        // getView builds a fresh row view for the position, and its btnCheck is clicked directly,
        // without going through the ListView.
        list.getAdapter().getView(row, null, list).findViewById(R.id.btnCheck).performClick();
        // Waits until the adapter's Content item is marked confirmed, then checks that the stub
        // recorded item 3300 as confirmed and that the item's done percentage became 100.
        Host.runUntil(() -> Boolean.TRUE.equals(((Content) list.getAdapter().getItem(row)).getConfirmed()), 15000);
        assertTrue(area().isConfirmed("anna.student", 3300));
        assertEquals(Integer.valueOf(100), ((Content) list.getAdapter().getItem(row)).getDonepercentage());

        // A second click on a fresh row view revokes: the revoked flag is set, the stub no longer
        // counts item 3300 as confirmed, and the percentage drops to 0.
        list.getAdapter().getView(row, null, list).findViewById(R.id.btnCheck).performClick();
        Host.runUntil(() -> Boolean.TRUE.equals(((Content) list.getAdapter().getItem(row)).getRevoked()), 15000);
        assertFalse(area().isConfirmed("anna.student", 3300));
        assertEquals(Integer.valueOf(0), ((Content) list.getAdapter().getItem(row)).getDonepercentage());
    }

    @Test
    public void blendedLearningSublevelShowsItsProgressAndConfirmingRaisesIt() {
        CoursesDetailActivity host = openCourse("anna.student", "Mathematik I");
        CourseContentFragment contents = openContents(host);
        click(list(contents), indexOf(list(contents), R.id.txt_title, "Woche 1"));
        CourseContentFragment week = shown(host);
        Host.runUntil(() -> list(week).getAdapter().getCount() > 0, 10000);
        View header = week.getView();
        // The Woche 1 sublevel has a header with a progress section and the subtitle "Lerneinheit
        // 1: Woche 1".
        assertEquals(View.VISIBLE, header.findViewById(R.id.layoutProgress).getVisibility());
        assertEquals("Lerneinheit 1: Woche 1", ((TextView) header.findViewById(R.id.txt_subtitle)).getText().toString());
        // The progress text before the tick is kept so the wait below can tell when it changes.
        String before = ((TextView) header.findViewById(R.id.txt_progress)).getText().toString();

        ListView list = list(week);
        int row = indexOf(list, R.id.txt_title, "Vektoren");
        // Whether item 3100 is already confirmed is read first, because that state decides whether
        // the click confirms or revokes; the test works either way.
        boolean wasConfirmed = area().isConfirmed("anna.student", 3100);
        list.getAdapter().getView(row, null, list).findViewById(R.id.btnCheck).performClick();
        Host.runUntil(() -> area().isConfirmed("anna.student", 3100) != wasConfirmed, 15000);
        Host.runUntil(() -> !before.contentEquals(((TextView) week.getView().findViewById(R.id.txt_progress)).getText()), 15000);
        // The expected progress is 0% after a revoke and 50% after a confirm.
        assertEquals(wasConfirmed ? "0%" : "50%", ((TextView) week.getView().findViewById(R.id.txt_progress)).getText().toString());
    }

    /** Two items ticked one right after the other: the first tick still changes the first item. */
    @Test
    public void firstOfTwoQuickTicksChangesItsOwnItem() {
        CoursesDetailActivity host = openCourse("anna.student", "Mathematik I");
        CourseContentFragment contents = openContents(host);
        click(list(contents), indexOf(list(contents), R.id.txt_title, "Woche 1"));
        CourseContentFragment week = shown(host);
        Host.runUntil(() -> list(week).getAdapter().getCount() > 0, 10000);
        ListView list = list(week);
        boolean wasConfirmed = area().isConfirmed("anna.student", 3100);
        // Both buttons are clicked back to back with no wait between them, so the second request
        // goes out while the first may still be pending.
        for (String title : List.of("Vektoren", "Matrizen")) {
            list.getAdapter().getView(indexOf(list, R.id.txt_title, title), null, list).findViewById(R.id.btnCheck).performClick();
        }
        // Only item 3100, the first tick, is checked: it must end flipped from its earlier state,
        // showing that the second tick did not take over the first one's item.
        Host.runUntil(() -> area().isConfirmed("anna.student", 3100) != wasConfirmed, 15000);
        assertEquals(!wasConfirmed, area().isConfirmed("anna.student", 3100));
    }

    @Test
    public void lecturerStopsAndStartsAnItem() {
        CoursesDetailActivity host = openCourse("ben.dozent", "Grundlagen der Informatik");
        CourseContentFragment contents = openContents(host);
        ListView list = list(contents);
        int row = indexOf(list, R.id.txt_title, "Literatur");
        TextView button = list.getAdapter().getView(row, null, list).findViewById(R.id.btn_activate);
        // For the lecturer the row's btn_activate reads "Stopp" while the item is shown.
        assertEquals("Stopp", button.getText().toString());

        // Stopping marks the Content hidden and the stub records item 1600 as hidden; a fresh row
        // view then reads "Start", and clicking that shows the item again in both places.
        button.performClick();
        Host.runUntil(() -> ((Content) list.getAdapter().getItem(row)).isHidden(), 15000);
        assertTrue(area().isHidden(1600));
        TextView again = list.getAdapter().getView(row, null, list).findViewById(R.id.btn_activate);
        assertEquals("Start", again.getText().toString());

        again.performClick();
        Host.runUntil(() -> !((Content) list.getAdapter().getItem(row)).isHidden(), 15000);
        assertFalse(area().isHidden(1600));
    }

    @Test
    public void studentCannotStopAnItem() {
        CoursesDetailActivity host = openCourse("anna.student", "Grundlagen der Informatik");
        CourseContentFragment contents = openContents(host);
        ListView list = list(contents);
        int row = indexOf(list, R.id.txt_title, "Literatur");
        // For a student the same row's btn_activate is GONE.
        assertEquals(View.GONE, list.getAdapter().getView(row, null, list).findViewById(R.id.btn_activate).getVisibility());
    }

    @Test
    public void openingTheContentsOfACourseRemovesItsPushNotification() {
        login("anna.student");
        // The push service is created directly and given a COURSE_CONTENT message for
        // ownermoduleid 101, which posts exactly one notification.
        OCFirebaseMassagingService push = Robolectric.buildService(OCFirebaseMassagingService.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder("campus").addData("type", "COURSE_CONTENT")
                .addData("ownermoduleid", "101").addData("objectid", "77").addData("title", "Neues Skript").build());
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        CoursesDetailActivity host = openCourse("anna.student", "Grundlagen der Informatik");
        openContents(host);
        // Opening the contents of course 101 cancels that notification, so the count falls to 0.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    // ------------------------------------------------------------------ voice note

    @Test
    public void voiceNoteFromTheContentListIsUploadedAndShownAsConverting() throws IOException {
        // RECORD_AUDIO is granted up front so the press on the record button does not stop at a
        // permission request.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CoursesDetailActivity host = openCourse("anna.student", "Grundlagen der Informatik");
        CourseContentFragment contents = openContents(host);
        // The upload count before recording is kept; the new upload is then the entry at that
        // index.
        int before = area().getUploads().size();

        View fab = contents.getView().findViewById(R.id.btn_fab);
        long down = SystemClock.uptimeMillis();
        // A touch-down on the floating button begins the press, and the touch-up dispatched after
        // two seconds of looper time ends it.
        fab.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A fixed byte array is written to recorded.m4a in the cache dir, and the same array is
        // later compared with the uploaded bytes.
        byte[] audio = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};
        try (FileOutputStream out = new FileOutputStream(new File(host.getCacheDir(), "recorded.m4a"))) {
            out.write(audio); // MediaRecorder writes nothing under Robolectric
        }
        // idleFor advances the main looper clock by two seconds, so the press spans that much time
        // before the touch-up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        fab.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

        // Releasing the button asks for confirmation; the German message is checked word for word
        // before the positive button starts the upload.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Möchten Sie die Audioaufnahme jetzt hochladen?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends only when the stub has a new upload and a newer dialog has replaced the
        // question.
        Host.runUntil(() -> area().getUploads().size() > before
                && ShadowDialog.getLatestDialog() != ask, 15000);

        // The upload is checked for its user, the audio/mp4 content type, course id 101 and title
        // Sprachnotiz in its appfile JSON, and byte-for-byte equality with the written array.
        CoursesArea.Upload upload = area().getUploads().get(before);
        assertEquals("anna.student", upload.user());
        assertEquals("audio/mp4", upload.contentType());
        assertEquals(101, upload.appfile().get("courseid").getAsInt());
        assertEquals("Sprachnotiz", upload.appfile().get("title").getAsString());
        assertTrue(java.util.Arrays.equals(audio, upload.bytes()));
        // After the upload, an info dialog titled "Sprachnotiz wird konvertiert" is shown, and a
        // Sprachnotiz row then appears in the content list.
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Sprachnotiz wird konvertiert", shadowOf((AlertDialog) info).getTitle().toString());
        Host.runUntil(() -> Host.rows(list(contents), R.id.txt_title).contains("Sprachnotiz"), 15000);
        assertTrue(Host.rows(list(contents), R.id.txt_title).contains("Sprachnotiz"));
    }

    // ------------------------------------------------------------------ seminar papers

    @Test
    public void seminarPapersShowTheTopicsAndSwitchTheKindOfExam() {
        CoursesDetailActivity host = openCourse("anna.student", "Grundlagen der Informatik");
        host.findViewById(R.id.layout_course_exam).performClick();
        CourseExamsFragment exams = shown(host);
        ListView list = list(exams);
        // The exam list may have no adapter yet, so the wait checks for null before reading the
        // count.
        Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000);
        assertEquals(List.of("Sortierverfahren im Vergleich", "Balancierte Suchbäume"), Host.rows(list, R.id.txt_title));
        // Each row's date text begins with the written-submission label "Abgabe schriftlich: ".
        assertTrue(Host.rows(list, R.id.txt_date).get(0).startsWith("Abgabe schriftlich: "));

        // The info menu item shows a dialog asking the user to pick a topic.
        shadowOf(host).clickMenuItem(R.id.action_info);
        assertEquals("Bitte wählen Sie ein Thema.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // The change menu item offers kinds of exam in a list dialog; position 1 is Referat.
        shadowOf(host).clickMenuItem(R.id.action_change);
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView kinds = (ListView) shadowOf(change).getView();
        assertEquals("Referat", kinds.getAdapter().getItem(1));
        kinds.performItemClick(null, 1, 1);
        // After picking Referat, only this always-true runUntil passes before the rows are read,
        // and the list must then hold only Hashing.
        Host.runUntil(() -> true, 2000);
        assertEquals(List.of("Hashing"), Host.rows(list, R.id.txt_title));
    }
}
