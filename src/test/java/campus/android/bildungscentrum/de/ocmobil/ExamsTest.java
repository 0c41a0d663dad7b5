/*
 * Robolectric tests cover the examination area against the ExamsArea stub.
 * ExaminationDetailActivity starts ExaminationMasterActivity as a tile menu; openTile clicks a
 * tile there and hands the master's result back, after which the detail activity shows results,
 * dates, the certificate request or lecturer exams in fragment_container. Tests check rows through
 * Host.rows, the intents started for links, mails, calendars and web views, the requests the stub
 * server recorded under the web service path, and the programme kept as selectedPO in col_user.
 * setUp resets the stub and removes cached ExamTask and ExamCertTask sync results, so each test
 * loads from the stub again.
 */
package campus.android.bildungscentrum.de.ocmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.activity.courses.WebViewActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.examination.ExaminationDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.examination.ExaminationMasterActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.message.MessageDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonEntry;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityExamEventsDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityExamEventsFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityExamLecturerDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityExamResultsDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsUserGroup;
import campus.android.bildungscentrum.de.ocmobil.stub.ExamsArea;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResultStorage;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ExamCertTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ExamTask;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Examination area: tiles, study programme, results, detail, dates, certificate, lecturer exams. */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest {

    /**
     * Path prefix of the web service calls, used to look up recorded requests, e.g. WS +
     * "/exams/regulations".
     */
    private static final String WS = "/nfcampus/ws/oc";

    @Before
    public void setUp() {
        Host.start().area(ExamsArea.class).reset();
        // a new process: no sync results kept in memory from an earlier test
        for (String key : new String[]{"getExResults", "getExLecturer", "getExEventsloadWebRegulation", "getRegulationloadWebRegulation"}) {
            // Keys are the task's GROUP_IDENT followed by the call name; a call left off these
            // lists keeps its cached result between tests.
            SyncResultStorage.remove(ExamTask.GROUP_IDENT + key);
        }
        for (String key : new String[]{"getloadWeb", "postsendWeb"}) {
            SyncResultStorage.remove(ExamCertTask.GROUP_IDENT + key);
        }
    }


    /** Opens the area as the main screen does; the detail screen starts the tile menu, which is returned with the tile. */
    private static ExaminationDetailActivity openTile(int tileId) {
        // Launched without a view key, the detail activity starts the master activity.
        ExaminationDetailActivity detail = launch(new Intent(Host.app(), ExaminationDetailActivity.class));
        // peek leaves the intent queued for Host.launchNextStarted; it is kept to match the result
        // later.
        Intent masterIntent = shadowOf(Host.app()).peekNextStartedActivity();
        assertEquals(ExaminationMasterActivity.class.getName(), masterIntent.getComponent().getClassName());
        ExaminationMasterActivity master = Host.launchNextStarted();
        Host.settle();
        View tile = master.findViewById(tileId);
        // A tile hidden for the logged-in groups fails here rather than being clicked without
        // effect.
        assertEquals(View.VISIBLE, tile.getVisibility());
        tile.performClick();
        // Clicking the tile ends the master activity with a result.
        assertTrue(master.isFinishing());
        // Robolectric does not pass results between activities, so the master's code and intent
        // are delivered by hand; receiveResult finds the request code through the original intent.
        shadowOf(detail).receiveResult(masterIntent, shadowOf(master).getResultCode(), shadowOf(master).getResultIntent());
        Host.settle();
        return detail;
    }

    /** Runs until the services the main looper started are run too and no sync works. */
    private static ExaminationDetailActivity launch(Intent intent) {
        // Clearing the queue makes the next started activity the one this launch starts, not one
        // left by an earlier launch.
        shadowOf(Host.app()).clearNextStartedActivities();
        return Robolectric.buildActivity(ExaminationDetailActivity.class, intent).setup().get();
    }

    private static Fragment shown(ExaminationDetailActivity detail) {
        return detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static ListView list(ExaminationDetailActivity detail, int id) {
        return shown(detail).getView().findViewById(id);
    }

    private static int rowOf(ListView list, int textId, String text) {
        // indexOf takes the first row with this text; when it is missing, the assertion message
        // lists all rows.
        int row = Host.rows(list, textId).indexOf(text);
        assertTrue(text + " in " + Host.rows(list, textId), row >= 0);
        return row;
    }

    private static void click(ListView list, int row) {
        shadowOf(list).performItemClick(row);
        // Settles after each click so the screen the click opens has loaded before the next
        // assertion.
        Host.settle();
    }

    private static String dialogMessage() {
        // Returns the message of the latest AlertDialog whether or not it is still showing, and
        // null for any other dialog type.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            return shadowOf((android.app.AlertDialog) dialog).getMessage().toString();
        }
        return null;
    }

    /** A browser and a mail app, so that IntentManager finds someone to open links and mails. */
    private static void installApps() {
        // The browser handles VIEW for http and https, the mail app SENDTO for mailto; both
        // filters carry CATEGORY_DEFAULT, which implicit starts need.
        ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web);
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        pm.addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        pm.addIntentFilterForActivity(mail, mailto);
    }

    // ---------------------------------------------------------------- tiles

    @Test
    public void tilesFollowTheUserGroupsAndLoadTheStudyProgrammes() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        launch(new Intent(Host.app(), ExaminationDetailActivity.class));
        ExaminationMasterActivity master = Host.launchNextStarted();
        Host.settle();
        // A student sees the results, dates and certificate tiles; the lecturer tiles examination
        // and mex stay hidden.
        assertEquals(View.VISIBLE, master.findViewById(R.id.layout_examination_results).getVisibility());
        assertEquals(View.VISIBLE, master.findViewById(R.id.layout_examination_dates).getVisibility());
        assertEquals(View.VISIBLE, master.findViewById(R.id.layout_certificate).getVisibility());
        assertEquals(View.GONE, master.findViewById(R.id.layout_examination).getVisibility());
        assertEquals(View.GONE, master.findViewById(R.id.layout_mex).getVisibility());
        // Loading the tiles fetches the regulations exactly once and stores programme id 11 as
        // selectedPO.
        assertEquals(1, Host.server().getState().getRequests("GET", WS + "/exams/regulations").size());
        assertEquals(11L, Host.app().getSharedPreferences("col_user", Context.MODE_PRIVATE).getLong("selectedPO", -1));

        // Logging in again with the lecturer and MEX groups swaps which tiles are visible.
        Host.loginAs("ben.dozent", "geheim2", WsUserGroup.LECTURER, WsUserGroup.MEX);
        launch(new Intent(Host.app(), ExaminationDetailActivity.class));
        ExaminationMasterActivity lecturer = Host.launchNextStarted();
        assertEquals(View.VISIBLE, lecturer.findViewById(R.id.layout_examination).getVisibility());
        assertEquals(View.VISIBLE, lecturer.findViewById(R.id.layout_mex).getVisibility());
        assertEquals(View.GONE, lecturer.findViewById(R.id.layout_examination_results).getVisibility());
    }

    // ---------------------------------------------------------------- results and study programme

    @Test
    public void resultsOfTheSelectedProgrammeAreShownSortedAndCached() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        ExaminationDetailActivity detail = openTile(R.id.layout_examination_results);
        ListView list = list(detail, R.id.list_exam_results);
        // Before any sort, Rechnungswesen (5,0) comes before Analysis (1,7); the loaded JSON is
        // also cached under resultsExamsJSON.
        assertEquals(Arrays.asList("Rechnungswesen", "Analysis"), Host.rows(list, R.id.txt_title));
        assertEquals(Arrays.asList("5,0", "1,7"), Host.rows(list, R.id.txt_grade));
        assertEquals("Prof. Dr. Anja Muster, Dr. Bernd Beispiel", Host.rows(list, R.id.txt_person).get(1));
        assertTrue(Host.app().getSharedPreferences("col_json_cache", Context.MODE_PRIVATE)
                .getString("resultsExamsJSON", "").contains("Rechnungswesen"));

        // Sorting by grade puts 1,7 before 5,0, which reverses the two rows.
        shadowOf(detail).clickMenuItem(R.id.action_sort_by_grade);
        assertEquals(Arrays.asList("Analysis", "Rechnungswesen"), Host.rows(list, R.id.txt_title));
    }

    @Test
    public void changingTheStudyProgrammeFiltersResultsAndDates() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        ExaminationDetailActivity detail = openTile(R.id.layout_examination_results);
        shadowOf(detail).clickMenuItem(R.id.action_change_studiengang);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The programme list sits somewhere inside the dialog's decor view, so findList searches
        // for it.
        ListView programmes = findList(dialog.getWindow().getDecorView());
        assertEquals(Arrays.asList("B.A. BWL - Berlin", "M.A. Management - Hamburg"), Host.rows(programmes, android.R.id.text1));
        // Picking the second programme closes the dialog, keeps only its result Leadership and
        // stores its id 12.
        shadowOf(programmes).performItemClick(1);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Leadership"), Host.rows(list(detail, R.id.list_exam_results), R.id.txt_title));
        assertEquals(12L, Host.app().getSharedPreferences("col_user", Context.MODE_PRIVATE).getLong("selectedPO", -1));

        // A dates screen opened afterwards already shows only that programme's date, so the choice
        // outlives the results screen.
        ExaminationDetailActivity dates = launch(new Intent(Host.app(), ExaminationDetailActivity.class)
                .putExtra(ExaminationDetailActivity.DETAILVIEW_KEY, ExaminationDetailActivity.DETAILVIEW_KEY_EXAM_DATES));
        Host.settle();
        assertEquals(Arrays.asList("Führung II"), Host.rows(list(dates, R.id.list_exam_results), R.id.txt_title));
    }

    @Test
    public void theTileMenuOffersTheRegulationsAndTheResultsFollowTheChoice() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        ExaminationDetailActivity detail = launch(new Intent(Host.app(), ExaminationDetailActivity.class));
        Intent masterIntent = shadowOf(Host.app()).peekNextStartedActivity();
        ExaminationMasterActivity master = Host.launchNextStarted();
        Host.settle();
        // The programme can also be chosen in the master's own menu before any tile is clicked.
        shadowOf(master).clickMenuItem(R.id.action_change_studiengang);
        ListView programmes = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(Arrays.asList("B.A. BWL - Berlin", "M.A. Management - Hamburg"), Host.rows(programmes, android.R.id.text1));
        shadowOf(programmes).performItemClick(1);
        assertEquals(12L, Host.app().getSharedPreferences("col_user", Context.MODE_PRIVATE).getLong("selectedPO", -1));

        // The results tile then leads to programme 12's results, delivered back as in openTile.
        master.findViewById(R.id.layout_examination_results).performClick();
        shadowOf(detail).receiveResult(masterIntent, shadowOf(master).getResultCode(), shadowOf(master).getResultIntent());
        Host.settle();
        assertEquals(Arrays.asList("Leadership"), Host.rows(list(detail, R.id.list_exam_results), R.id.txt_title));
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theProgrammeMenuBeforeAnyDataDoesNothing() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        // The results screen is opened directly and the menu is used before any settle, so no data
        // has loaded yet; no dialog appears and the screen stays.
        ExaminationDetailActivity detail = launch(new Intent(Host.app(), ExaminationDetailActivity.class)
                .putExtra(ExaminationDetailActivity.DETAILVIEW_KEY, ExaminationDetailActivity.DETAILVIEW_KEY_EXAM_RESULTS));
        shadowOf(detail).clickMenuItem(R.id.action_change_studiengang);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(detail.isFinishing());
    }

    // ---------------------------------------------------------------- result detail

    @Test
    public void resultDetailShowsReasoningGradeDistributionAndContact() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        ExaminationDetailActivity detail = openTile(R.id.layout_examination_results);
        ListView results = list(detail, R.id.list_exam_results);
        // The row is found by title rather than by position.
        click(results, rowOf(results, R.id.txt_title, "Analysis"));
        assertTrue(shown(detail) instanceof ExaminationActivityExamResultsDetailFragment);
        assertEquals("Mathematik I", ((TextView) shown(detail).getView().findViewById(R.id.txt_title)).getText().toString());
        ListView rows = list(detail, R.id.list_exam_result_details);
        List<String> titles = Host.rows(rows, R.id.txt_title);
        // containsAll checks that each row is present, not their order.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Prof. Dr. Anja Muster", "Dr. Bernd Beispiel",
                "Raum 1", "Klausur", "Note", "Bestanden", "Punktzahl", "Erreichbare Punkte", "Begründung", "Notenspiegel")));

        // Clearing the queue ties each started activity below to its own click.
        shadowOf(Host.app()).clearNextStartedActivities();
        click(rows, titles.indexOf("Begründung"));
        Intent reasoning = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reasoning.getComponent().getClassName());
        // The reasoning goes to WebViewActivity as inline HTML in the content extra, with
        // loadviatask set to false.
        assertEquals("<p>Saubere Herleitung, kleine Rechenfehler.</p>", reasoning.getStringExtra("content"));
        assertFalse(reasoning.getBooleanExtra("loadviatask", true));

        click(rows, titles.indexOf("Prof. Dr. Anja Muster"));
        Intent contact = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), contact.getComponent().getClassName());
        // The examiner row opens MessageDetailActivity with view key 2 and the person as a
        // serialized PersonEntry.
        assertEquals(2, contact.getIntExtra(ExaminationDetailActivity.DETAILVIEW_KEY, -1));
        assertNotNull((PersonEntry) contact.getSerializableExtra(ExaminationDetailActivity.DETAIL_DATA_KEY));

        click(rows, titles.indexOf("Notenspiegel"));
        // The grade distribution is launched as a real activity so that it requests /notenspiegel
        // from the stub; the test waits up to 15000 ms for that request.
        WebViewActivity distribution = Host.launchNextStarted();
        Host.runUntil(() -> !Host.server().getState().getRequests("GET", WS + "/notenspiegel").isEmpty(), 15000);
        Host.settle();
        // The request carries the exam's peid 1001 as query parameter.
        assertEquals("1001", Host.server().getState().getRequests("GET", WS + "/notenspiegel").get(0).query().get("peid"));
        WebView web = distribution.findViewById(R.id.webView_content);
        // getLastLoadDataWithBaseURL returns the HTML the activity handed to the WebView.
        String shownHtml = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(shownHtml, shownHtml.contains("Notenspiegel Mathematik I"));
    }

    @Test
    public void aFailedHomeworkShowsNoPointsReasoningOrDistribution() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        ExaminationDetailActivity detail = openTile(R.id.layout_examination_results);
        ListView results = list(detail, R.id.list_exam_results);
        click(results, rowOf(results, R.id.txt_title, "Rechnungswesen"));
        ListView rows = list(detail, R.id.list_exam_result_details);
        List<String> titles = Host.rows(rows, R.id.txt_title);
        // For this failed homework the examiner comes first with "(Prüfer)" on the second line,
        // and Bestanden reads "nein".
        assertEquals("Dr. Bernd Beispiel", titles.get(0));
        assertEquals("(Prüfer)", Host.rows(rows, R.id.txt_second_line).get(0));
        assertEquals("nein", Host.rows(rows, R.id.txt_subtitle).get(titles.indexOf("Bestanden")));
        // Points, reasoning, distribution and the other examiner are all left out for this result.
        for (String absent : Arrays.asList("Punktzahl", "Begründung", "Notenspiegel", "Prof. Dr. Anja Muster")) {
            assertFalse(titles.toString(), titles.contains(absent));
        }
    }

    // ---------------------------------------------------------------- dates

    @Test
    public void examDatesOpenRegistrationsAndDeregistrationLinks() {
        // Handlers are installed first, so the registration links resolve to a browser.
        installApps();
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        ExaminationDetailActivity detail = openTile(R.id.layout_examination_dates);
        assertTrue(shown(detail) instanceof ExaminationActivityExamEventsFragment);
        ListView events = list(detail, R.id.list_exam_results);
        assertEquals(Arrays.asList("Statistik", "Mathematik II"), Host.rows(events, R.id.txt_title));

        shadowOf(Host.app()).clearNextStartedActivities();
        // Row 1 is clicked before row 0 because clicking row 0 replaces the list with the detail
        // fragment; the second event opens its deregistration link directly.
        click(events, 1);
        Intent deregister = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, deregister.getAction());
        assertEquals("https://portal.academy.example/nfcampus/abmeldung?pruefungsid=22", deregister.getDataString());

        click(events, 0);
        assertTrue(shown(detail) instanceof ExaminationActivityExamEventsDetailFragment);
        ListView registrations = list(detail, R.id.list_exam_event_details);
        // The first event's detail lists its places Berlin and Hamburg with the examiners and a
        // deadline line.
        assertEquals(Arrays.asList("Berlin", "Hamburg"), Host.rows(registrations, R.id.txt_title));
        assertEquals("Prof. Dr. Anja Muster, Dr. Bernd Beispiel", Host.rows(registrations, R.id.txt_person).get(0));
        assertTrue(Host.rows(registrations, R.id.txt_second_info).get(0).startsWith("Anmelden bis "));
        // The register button opens the registration link of exam 21.
        shown(detail).getView().findViewById(R.id.btn_register).performClick();
        assertEquals("https://portal.academy.example/nfcampus/anmeldung?pruefungsid=21",
                shadowOf(Host.app()).getNextStartedActivity().getDataString());
    }

    /** A change of study programme on the dates list redraws its rows without the places of the former programme's event. */
    @Test
    public void changingTheProgrammeOnTheDatesListLeavesNoPlacesOfTheFormerProgramme() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        ExaminationDetailActivity detail = openTile(R.id.layout_examination_dates);
        ListView events = list(detail, R.id.list_exam_results);
        // The first row's info line lists the places of the former programme's event.
        TextView info = events.getChildAt(0).findViewById(R.id.txt_info);
        assertEquals("Berlin, Hamburg", info.getText().toString());

        shadowOf(detail).clickMenuItem(R.id.action_change_studiengang);
        shadowOf(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(1);
        // Runs the main looper so the list redraws after the programme change.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The same ListView is read again; its single row must have the info line hidden, so any
        // text left from the former row would show up here.
        assertEquals(1, events.getChildCount());
        View row = events.getChildAt(0);
        assertEquals("Führung II", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.txt_info).getVisibility());
    }

    // ---------------------------------------------------------------- certificate

    @Test
    public void certificateIsRequestedForTheProgrammeWithGrades() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        ExaminationDetailActivity detail = openTile(R.id.layout_certificate);
        View page = shown(detail).getView();
        Spinner mail = page.findViewById(R.id.spinner_email);
        Spinner programme = page.findViewById(R.id.spinner_studiengang);
        // The mail spinner starts on the user's address, and the programme spinner offers just one
        // programme.
        assertEquals("anna@student.example", mail.getSelectedItem());
        assertEquals(1, programme.getAdapter().getCount());
        assertEquals("B.A. BWL - Berlin", programme.getSelectedItem());
        // No progress dialog may still be showing once the options are loaded.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        // Selecting the first mail entry makes the request stop with a message, and no POST is
        // made.
        mail.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page.findViewById(R.id.btn_request_certificate).performClick();
        assertEquals("Bitte wählen Sie eine E-Mail-Adresse aus", dialogMessage());
        assertTrue(Host.server().getState().getRequests("POST", WS + "/exams/confirmations").isEmpty());

        // With the address selected, one certificate request reaches the stub with user, address
        // and the number 5, followed by a success message.
        mail.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page.findViewById(R.id.btn_request_certificate).performClick();
        Host.settle();
        assertEquals(Arrays.asList(new ExamsArea.CertificateRequest("anna.student", "anna@student.example", 5)),
                Host.server().area(ExamsArea.class).getCertificateRequests());
        assertEquals("Leistungsnachweis erfolgreich angefordert", dialogMessage());
    }

    @Test
    public void certificateProgressClosesWhenTheOptionsFail() {
        // For this account the options request fails; exactly one request is made, and the screen
        // stays open.
        Host.loginAs("ben.dozent", "geheim2", WsUserGroup.STUDENT);
        ExaminationDetailActivity detail = launch(new Intent(Host.app(), ExaminationDetailActivity.class)
                .putExtra(ExaminationDetailActivity.DETAILVIEW_KEY, ExaminationDetailActivity.DETAILVIEW_KEY_CERTIFICATE));
        Host.settle();
        assertEquals(1, Host.server().getState().getRequests("GET", WS + "/exams/confirmations/options").size());
        // Every dialog shown so far is checked, not only the latest.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertFalse(detail.isFinishing());
    }

    // ---------------------------------------------------------------- lecturer exams

    @Test
    public void lecturerExamsListDetailCalendarAndSupportMail() {
        // The mail handler lets the support contact intent resolve.
        installApps();
        Host.loginAs("ben.dozent", "geheim2", WsUserGroup.LECTURER);
        ExaminationDetailActivity detail = openTile(R.id.layout_examination);
        ListView exams = list(detail, R.id.list_exam_results);
        List<String> names = Host.rows(exams, R.id.txt_title);
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Mathematik I", "Analysis")));
        assertTrue(Host.rows(exams, R.id.txt_todo).contains("Noten eintragen"));

        click(exams, names.indexOf("Mathematik I"));
        assertTrue(shown(detail) instanceof ExaminationActivityExamLecturerDetailFragment);
        List<String> details = Host.rows(list(detail, R.id.list_exam_details), R.id.txt_title);
        // The detail rows hold the exam name and its exam id 4711.
        assertTrue(details.toString(), details.contains("Mathematik I") && details.contains("4711"));

        shadowOf(Host.app()).clearNextStartedActivities();
        shadowOf(detail).clickMenuItem(R.id.action_export);
        Intent calendar = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("ToDo: Noten eintragen", calendar.getStringExtra(CalendarContract.Events.TITLE));

        shadowOf(detail).clickMenuItem(R.id.action_contact);
        // The support mail goes to the support address, and its subject ends with the exam id.
        Intent mail = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("mailto:support@college.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(PrüfungsID 4711)"));
    }
}
