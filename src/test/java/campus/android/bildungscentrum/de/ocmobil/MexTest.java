/*
 * Robolectric tests that drive the mEx project flow, both through the examination screens and by
 * calling MexTask and LfkManagerImpl directly to set up state and then read back the stored
 * projects. Each test logs in first and then follows one order: fetch the project list, download a
 * project, answer it, upload it. Before each test the stub server's mEx area is reset. Tests then
 * check its request log and recorded uploads against what the app stored locally under the files
 * directory. The helpers pass activity results between screens and read list rows, dialogs and
 * toasts.
 */
package campus.android.bildungscentrum.de.ocmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import campus.android.bildungscentrum.de.ocmobil.activity.examination.ExaminationDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.examination.ExaminationMasterActivity;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsUserGroup;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkProject;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestion;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestionStatus;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkStatus;
import campus.android.bildungscentrum.de.ocmobil.storage.file.mex.LfkManagerImpl;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubState;
import campus.android.bildungscentrum.de.ocmobil.stub.MexArea;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.MexTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** mEx projects: list, download and upload, answering. */
@RunWith(RobolectricTestRunner.class)
public class MexTest {

    /**
     * Stub-side mEx state shared by every test; tests read its recorded uploads and may reset it
     * mid-test to simulate a server list that has not caught up.
     */
    private MexArea area;

    @Before
    public void setUp() {
        area = Host.start().area(MexArea.class);
        // Clears uploads left by earlier tests, so that counts such as the two uploads expected
        // later in the failing-upload test start from zero.
        area.reset();
    }


    /** Opens the examination area and taps the mEx tile, as the user does; returns the screen with the mEx list. */
    private static ExaminationDetailActivity openMexTile() {
        ExaminationDetailActivity detail = Robolectric.buildActivity(ExaminationDetailActivity.class).setup().get();
        // Setting up the detail screen starts the master screen for a result; the test checks that
        // before building the master from that same intent so it gets the same extras.
        ShadowActivity.IntentForResult forMaster = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ExaminationMasterActivity.class.getName(), forMaster.intent.getComponent().getClassName());
        ExaminationMasterActivity master = Robolectric.buildActivity(ExaminationMasterActivity.class, forMaster.intent).setup().get();
        View tile = master.findViewById(R.id.layout_mex);
        assertEquals(View.VISIBLE, tile.getVisibility());
        tile.performClick();
        assertTrue(master.isFinishing());
        // Robolectric does not route results between separately built activities, so the master's
        // result code and intent are fed back to the detail screen by hand.
        shadowOf(detail).receiveResult(forMaster.intent, shadowOf(master).getResultCode(), shadowOf(master).getResultIntent());
        Host.settle();
        return detail;
    }

    private static ListView list(ExaminationDetailActivity detail, int id) {
        return detail.findViewById(id);
    }

    /**
     * Passing a null convertView makes the adapter inflate a fresh row, so the text read reflects
     * the adapter's current data rather than a recycled view.
     */
    private static String row(ListView list, int position, int textId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The instanceof check is also false for null, so this yields null both when no dialog was
        // shown and when the latest one is not an AlertDialog.
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
    }

    /** Downloads the project list through the load dialog the empty list shows. */
    private static ListView fetchList(ExaminationDetailActivity detail) {
        // An empty list shows this load prompt first; pressing the positive button starts the
        // download, and the caller waits until both stub projects appear.
        AlertDialog load = latestAlert();
        assertEquals(Host.app().getString(R.string.lfk_load_project_list), message(load));
        click(load, DialogInterface.BUTTON_POSITIVE);
        ListView projects = list(detail, R.id.list_mex_list);
        Host.runUntil(() -> projects.getAdapter().getCount() == 2, 15000);
        return projects;
    }

    static String md5(String text) throws Exception {
        // Signum 1 treats the digest bytes as unsigned, and %032x pads back leading zeros that
        // BigInteger drops, e.g. a digest starting with 0x0a still yields 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    private static JsonObject userQuery(CampusStubState.Request request) {
        // mEx requests carry the credentials as a JSON object in the "user" query parameter rather
        // than as a header.
        return JsonParser.parseString(request.query().get("user")).getAsJsonObject();
    }

    // ---------------------------------------------------------------- project list

    @Test
    public void mexTileLoadsTheProjectListWithCredentialsInTheQuery() throws Exception {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT, WsUserGroup.MEX);
        // The request log may already hold earlier calls, so the check below counts relative to
        // this baseline and reads the request at index before.
        int before = Host.server().getState().getRequests("GET", "/nfcampus/mex2/data.all").size();
        ExaminationDetailActivity detail = openMexTile();
        ListView projects = fetchList(detail);

        assertEquals("LFK Academy Grundlagen der Informatik", row(projects, 0, R.id.txt_title));
        assertTrue(row(projects, 0, R.id.txt_subtitle).contains("Semester: 2024 WiSe"));
        assertTrue(row(projects, 0, R.id.txt_subtitle).contains("1. Upload: offen"));
        assertEquals("SE Academy Mathematik I", row(projects, 1, R.id.txt_title));
        assertEquals(Host.app().getString(R.string.lfk_data_sync_hint), message(latestAlert()));

        List<CampusStubState.Request> calls = Host.server().getState().getRequests("GET", "/nfcampus/mex2/data.all");
        assertEquals(before + 1, calls.size());
        JsonObject user = userQuery(calls.get(before));
        assertEquals("anna.student", user.get("kennung").getAsString());
        // The password travels as the lowercase MD5 hex of its UTF-8 bytes, computed here the same
        // way for comparison.
        assertEquals(md5("geheim1"), user.get("md5").getAsString());
        assertEquals("1.11", user.get("version").getAsString());
        assertNull(calls.get(before).user()); // no Basic credentials on mEx calls
    }

    @Test
    public void aRejectedLoginShowsTheServersMessageAndKeepsTheListEmpty() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT, WsUserGroup.MEX);
        ExaminationDetailActivity detail = openMexTile();
        // The stored password is changed after the tile opens but before the load button is
        // pressed, so the list request carries the hash of the wrong password.
        LoginManager.getInstance().setPassword("falsch");
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        // The waiting condition guards against a null latest alert, because the old load prompt
        // may still be the latest dialog until the server answer arrives.
        Host.runUntil(() -> latestAlert() != null && message(latestAlert()).contains("Kennung oder Passwort ist falsch."), 15000);
        assertTrue(message(latestAlert()).contains("Kennung oder Passwort ist falsch."));
        assertEquals(0, list(detail, R.id.list_mex_list).getAdapter().getCount());
    }

    @Test
    public void deleteRemovesTheListAndTheDownloadedProjects() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT, WsUserGroup.MEX);
        ExaminationDetailActivity detail = openMexTile();
        fetchList(detail);
        // Downloading directly through MexTask writes mex_data/7001.mexdata without going through
        // the UI, giving the delete action a local file to remove.
        new MexTask().loadWebProject(Host.app(), 7001L); // a downloaded project
        File folder = new File(Host.app().getFilesDir(), "mex_data");
        assertTrue(new File(folder, "7001.mexdata").exists());

        shadowOf(detail).clickMenuItem(R.id.action_delete);
        // Delete works asynchronously here, so the test waits until the local project list is
        // empty before checking that the file is gone.
        Host.runUntil(() -> new LfkManagerImpl(Host.app()).getLocalProjectList().isEmpty(), 15000);
        assertFalse(new File(folder, "7001.mexdata").exists());
        assertTrue(new LfkManagerImpl(Host.app()).getLocalProjectList().isEmpty());
    }

    @Test
    public void supportOpensAMailToTheMexSupport() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT, WsUserGroup.MEX);
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // Registering a fake mail activity with a mailto SENDTO filter in the shadow package
        // manager gives the support intent a resolvable target.
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        ExaminationDetailActivity detail = openMexTile();

        shadowOf(detail).clickMenuItem(R.id.action_support);
        Intent mail = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The intent must be a mailto URI for the support address with the fixed subject below.
        assertEquals("mailto:support@university.example", mail.getDataString());
        assertEquals("LFK-Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** A list refresh keeps the local entry of a downloaded project (mex_data/<id>.mexdata). */
    @Test
    public void aListRefreshKeepsLocalDataOfDownloadedProjectsOnly() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT, WsUserGroup.MEX);
        MexTask task = new MexTask();
        task.loadWebList(Host.app());
        task.loadWebProject(Host.app(), 7001L);
        LfkManagerImpl manager = new LfkManagerImpl(Host.app());
        LfkProject project = manager.loadProjectById(7001L);
        // Every real question gets its first answer checked; the upload result is a BooleanWrapper
        // whose value is true when the upload went through.
        for (LfkQuestion q : project.getRealQuestions()) {
            q.getAnswers().get(0).setChecked(true);
        }
        assertTrue(((BooleanWrapper)
                task.upload(Host.app(), project).result).value);
        area.reset(); // the server's list does not show the upload yet

        task.loadWebList(Host.app());
        List<LfkProject> local = manager.getLocalProjectList();
        // Both projects come back from the refresh, but only the downloaded one (index 0) keeps
        // its first-upload result of 50 percent and passed status, while the other has none.
        assertEquals(2, local.size());
        assertNotNull(local.get(0).getFirstUpload());
        assertEquals(50.0, local.get(0).getFirstUpload().getProzent(), 0.01);
        assertEquals(LfkStatus.BESTANDEN, local.get(0).getStatus());
        assertNull(local.get(1).getFirstUpload());
    }

    // ---------------------------------------------------------------- download, upload and answering

    @Test
    public void downloadAnswerAndUploadAProject() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT, WsUserGroup.MEX);
        ExaminationDetailActivity detail = openMexTile();
        ListView projects = fetchList(detail);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE); // sync hint read

        // Position 0 is the first project from the list; tapping it shows its detail with a
        // Download action that turns into Upload once the download finishes.
        shadowOf(projects).performItemClick(0);
        Host.settle();
        TextView header = detail.findViewById(R.id.txt_title);
        assertEquals("Grundlagen der Informatik", header.getText().toString());
        TextView action = detail.findViewById(R.id.btn_mex_action);
        assertEquals("Download", action.getText().toString());
        action.performClick();
        ListView questions = list(detail, R.id.list_mex_questions);
        // The question list holds three rows although navigation later counts two questions; the
        // first numbered question sits at position 1, so position 0 is the description row.
        Host.runUntil(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 3, 15000);
        assertEquals("Upload", action.getText().toString());
        assertTrue(new File(Host.app().getFilesDir(), "mex_data/7001.mexdata").exists());
        assertEquals("1. Sortierverfahren", row(questions, 1, R.id.txt_title));

        action.performClick(); // questions still open
        assertEquals(Host.app().getString(R.string.lfk_upload_some_questions_open), ShadowToast.getTextOfLatestToast());

        // answer: first question Mergesort + Heapsort, second O(log n)
        shadowOf(questions).performItemClick(1);
        Host.settle();
        ListView answers = list(detail, R.id.list_mex_answers);
        // Opening position 1 lands on question 1 of 2; going back reaches the description page,
        // where the previous button is disabled.
        assertEquals("Frage 1 von 2:", ((TextView) detail.findViewById(R.id.txt_subtitle)).getText().toString());
        detail.findViewById(R.id.btn_previous).performClick();
        assertEquals("Beschreibung:", ((TextView) detail.findViewById(R.id.txt_subtitle)).getText().toString());
        assertFalse(detail.findViewById(R.id.btn_previous).isEnabled());
        detail.findViewById(R.id.btn_next).performClick();
        shadowOf(answers).performItemClick(2); // Quicksort, then changed the mind
        shadowOf(answers).performItemClick(2);
        // The test relies on the second tap at position 2 undoing the first, so the net selection
        // for question 1 is positions 1 and 3.
        shadowOf(answers).performItemClick(1);
        shadowOf(answers).performItemClick(3);
        detail.findViewById(R.id.btn_next).performClick();
        assertEquals("Frage 2 von 2:", ((TextView) detail.findViewById(R.id.txt_subtitle)).getText().toString());
        // On the last question the next button is disabled.
        assertFalse(detail.findViewById(R.id.btn_next).isEnabled());
        shadowOf(answers).performItemClick(1);
        detail.findViewById(R.id.btn_questions).performClick();
        Host.settle();

        ListView back = list(detail, R.id.list_mex_questions);
        // Both questions are ANSWERED in storage by the time the question list is shown again, so
        // answers were saved on the way back.
        LfkProject saved = new LfkManagerImpl(Host.app()).loadProjectById(7001L);
        assertEquals(LfkQuestionStatus.ANSWERED, saved.getRealQuestions().get(0).getStatus());
        assertEquals(LfkQuestionStatus.ANSWERED, saved.getRealQuestions().get(1).getStatus());
        assertEquals(3, back.getAdapter().getCount());

        detail.findViewById(R.id.btn_mex_action).performClick();
        AlertDialog confirm = latestAlert();
        // The first upload asks for confirmation; after the positive button the test waits for a
        // different dialog whose text contains "erreicht".
        assertEquals(Host.app().getString(R.string.lfk_first_upload_message), message(confirm));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        Host.runUntil(() -> latestAlert() != confirm && message(latestAlert()).contains("erreicht"), 15000);
        // The percentage is formatted with the default locale's percent format, so the expected
        // text matches however the locale spaces or signs the number.
        assertTrue(message(latestAlert()).contains(java.text.NumberFormat.getPercentInstance().format(1.0)));
        assertTrue(message(latestAlert()).contains("Sie haben teilgenommen."));

        MexArea.MexUpload upload = Host.server().area(MexArea.class).getMexUploads().get(0);
        // This is the exact payload the stub recorded, built from the answers chosen above;
        // changing any tap changes this string.
        assertEquals("p101#1p102#2a1021#1a1023#1p103#1a1031#1", upload.data());
        LfkProject uploaded = new LfkManagerImpl(Host.app()).loadProjectById(7001L);
        assertEquals(LfkStatus.BESTANDEN, uploaded.getStatus());
        // After the upload the stored project is passed and its first question is SOLVED.
        assertEquals(LfkQuestionStatus.SOLVED, uploaded.getRealQuestions().get(0).getStatus());

        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        detail.findViewById(R.id.btn_mex_action).performClick(); // nothing changed since the first upload
        // A second press without any answer change after the first upload only shows this toast.
        assertEquals(Host.app().getString(R.string.lfk_upload_no_change_after_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReadonlyProjectCanBeDownloadedButNotUploaded() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT, WsUserGroup.MEX);
        ExaminationDetailActivity detail = openMexTile();
        ListView projects = fetchList(detail);
        // Position 1 is the read-only project: its single question downloads, but the action
        // button is then hidden, so no upload can start.
        shadowOf(projects).performItemClick(1);
        Host.settle();
        detail.findViewById(R.id.btn_mex_action).performClick();
        ListView questions = list(detail, R.id.list_mex_questions);
        Host.runUntil(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 1, 15000);
        assertEquals("1. Ableitung", row(questions, 0, R.id.txt_title));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_mex_action).getVisibility());
    }

    @Test
    public void aFirstUploadBelowHalfOffersASecondUploadInTheList() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT, WsUserGroup.MEX);
        MexTask task = new MexTask();
        task.loadWebList(Host.app());
        task.loadWebProject(Host.app(), 7001L);
        LfkProject project = new LfkManagerImpl(Host.app()).loadProjectById(7001L);
        // Only the second answer of the first question is checked, which the list later shows as a
        // first upload of 0 percent.
        project.getRealQuestions().get(0).getAnswers().get(1).setChecked(true);
        task.upload(Host.app(), project);

        ExaminationDetailActivity detail = openMexTile();
        String row = row(list(detail, R.id.list_mex_list), 0, R.id.txt_subtitle);
        assertTrue(row, row.contains(java.text.NumberFormat.getPercentInstance().format(0.0)));
        // (?s) lets the dot match line breaks because the subtitle spans several lines, and \s+
        // accepts any spacing before "offen".
        assertTrue(row, row.matches("(?s).*n\\. Upload:\\s+offen.*"));
    }

    @Test
    public void questionAndAnswerImagesAreDecodedAndAnswersSurviveReopening() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT, WsUserGroup.MEX);
        new MexTask().loadWebList(Host.app());
        new MexTask().loadWebProject(Host.app(), 7001L);
        LfkProject project = new LfkManagerImpl(Host.app()).loadProjectById(7001L);
        LfkQuestion question = project.getRealQuestions().get(0);
        // The stub data gives the first real question an image and its third answer an image,
        // while its first answer has none.
        assertNotNull(question.getImage());
        assertNotNull(question.getAnswers().get(2).getImage());
        assertNull(question.getAnswers().get(0).getImage());
        assertEquals((byte) 0x89, question.getImage()[0]); // PNG signature
        // The full question list and the real-question list are indexed differently; entry 0 of
        // the full list is checked for WITHOUT status.
        assertEquals(LfkQuestionStatus.WITHOUT, project.getQuestions().get(0).getStatus());

        question.getAnswers().get(1).setChecked(true);
        question.setStatus(LfkQuestionStatus.ANSWERED);
        // Separate LfkManagerImpl instances save and reload the project, so the checked answer,
        // the status and the image length below come back from storage.
        new LfkManagerImpl(Host.app()).saveProject(project);
        LfkQuestion again = new LfkManagerImpl(Host.app()).loadProjectById(7001L).getRealQuestions().get(0);
        assertTrue(again.getAnswers().get(1).getChecked());
        assertEquals(LfkQuestionStatus.ANSWERED, again.getStatus());
        assertEquals(question.getImage().length, again.getImage().length);
    }

    @Test
    public void aWrongAnswerFailsTheQuestionAndASecondUploadNeedsAChange() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT, WsUserGroup.MEX);
        MexTask task = new MexTask();
        task.loadWebList(Host.app());
        task.loadWebProject(Host.app(), 7001L);
        LfkManagerImpl manager = new LfkManagerImpl(Host.app());
        LfkProject project = manager.loadProjectById(7001L);
        project.getRealQuestions().get(0).getAnswers().get(1).setChecked(true); // Quicksort: wrong
        // The first answer of the second question is correct, so after this upload question 2 is
        // SOLVED and question 1 is ERROR.
        project.getRealQuestions().get(1).getAnswers().get(0).setChecked(true);
        task.upload(Host.app(), project);

        LfkProject first = manager.loadProjectById(7001L);
        assertEquals(LfkQuestionStatus.ERROR, first.getRealQuestions().get(0).getStatus());
        assertEquals(LfkQuestionStatus.SOLVED, first.getRealQuestions().get(1).getStatus());
        assertEquals(50.0, first.getFirstUpload().getProzent(), 0.01);
        // One of two questions solved gives 50 percent, which still counts as passed.
        assertTrue(first.getFirstUpload().getBestanden());

        // a second upload that fails (below the pass mark) marks the project failed
        first.getRealQuestions().get(1).getAnswers().get(1).setChecked(true);
        // Answer 1 is added to answer 0 on question 2, and with the wrong answer on question 1
        // still checked the second upload scores 0 percent.
        task.upload(Host.app(), first);
        LfkProject second = manager.loadProjectById(7001L);
        assertNotNull(second.getSecondUpload());
        assertEquals(0.0, second.getSecondUpload().getProzent(), 0.01);
        assertEquals(LfkStatus.DURCHGEFALLEN, second.getStatus());
        assertEquals(2, area.getMexUploads().size());

        // a third upload is refused by the server and changes nothing
        task.upload(Host.app(), second);
        // The upload count stays at two and the stored status stays failed, so the third attempt
        // left no trace on either side.
        assertEquals(2, area.getMexUploads().size());
        assertEquals(LfkStatus.DURCHGEFALLEN, manager.loadProjectById(7001L).getStatus());
    }
}
