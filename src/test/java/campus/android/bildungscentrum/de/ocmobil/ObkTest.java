/*
 * Runs the open-book exam screens under Robolectric against a stubbed campus server whose exam
 * area is reset before each test, with a login holding the student and exam groups. The helpers
 * follow the user's own path: the examination master's open-book tile starts the list, a bound
 * row's click starts the detail screen, and a scan result is injected through onActivityResult in
 * place of a real scanner. Each test then clicks the detail screen's buttons and checks both the
 * views and what the stub recorded, such as requests and stored uploads. The dialog helpers read
 * the most recently shown dialog, so each check must follow the click that opened it.
 */
package campus.android.bildungscentrum.de.ocmobil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsUserGroup;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.WebViewActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.examination.ExaminationMasterActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.obk.OBKDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.obk.OBKListActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.OBKAdapter;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.obk.OBKExam;
import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubState;
import campus.android.bildungscentrum.de.ocmobil.stub.MexArea;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Open-book exams: list and detail with scan, view, discard, upload, refresh and hint. */
@RunWith(RobolectricTestRunner.class)
public class ObkTest {

    /**
     * Stub area for exams. Its recorded uploads are the server-side result that the upload tests
     * inspect.
     */
    private MexArea area;

    @Before
    public void setUp() {
        area = Host.start().area(MexArea.class);
        // The reset must run before the login so that the upload checks below, get(0) and isEmpty,
        // see only this test's uploads.
        area.reset();
        // Both groups are given. The open-book tile that openList asserts visible depends on this
        // login.
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT, WsUserGroup.MEX);
    }

    /** Taps the open-book tile of the examination area and waits for the list. */
    private static RecyclerView openList() {
        ExaminationMasterActivity master = Robolectric.buildActivity(ExaminationMasterActivity.class).setup().get();
        View tile = master.findViewById(R.id.layout_open_book);
        // Fails here if the tile is hidden, rather than later with a click that starts nothing.
        assertEquals(View.VISIBLE, tile.getVisibility());
        tile.performClick();
        OBKListActivity list = Host.launchNextStarted();
        RecyclerView exams = list.findViewById(R.id.recycler_view);
        // The exams load asynchronously, so this waits until the adapter exists and holds both
        // rows. Tests open rows 0 and 1 by position.
        Host.runUntil(() -> exams.getAdapter() != null && exams.getAdapter().getItemCount() == 2, 15000);
        return exams;
    }

    /**
     * Creates and binds a fresh holder through the adapter instead of searching for a laid-out
     * child, so any position can be read whatever is on screen.
     */
    private static OBKAdapter.ViewHolder row(RecyclerView exams, int position) {
        OBKAdapter adapter = (OBKAdapter) exams.getAdapter();
        OBKAdapter.ViewHolder holder = adapter.createViewHolder(exams, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** Opens an exam from the list, as the user taps it. */
    private static OBKDetailActivity openExam(int position) {
        // Each call builds a new master and list, so a test that opens an exam twice goes through
        // the full path again.
        row(openList(), position).root.performClick();
        return Host.launchNextStarted();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when nothing has been shown and when the latest dialog is not an
        // AlertDialog. This is why the waits below test for null first.
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** A PDF in app storage, delivered as the licensed scanning SDK returns its result (request code 42). */
    private static File deliverScan(OBKDetailActivity detail) throws Exception {
        File pdf = new File(Host.app().getFilesDir(), "scans/Klausur.pdf");
        pdf.getParentFile().mkdirs();
        // ISO-8859-1 turns each character into exactly one byte, so the bytes on disk are fixed.
        // The upload test compares these bytes and their hash.
        Files.write(pdf.toPath(), "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        // Request code 42 and the "pdfFile" extra are what the detail screen reads as a finished
        // scan. The file stays in app storage for the test to inspect or delete.
        shadowOf(detail).callOnActivityResult(42, Activity.RESULT_OK, new Intent().putExtra("pdfFile", pdf));
        return pdf;
    }

    // ---------------------------------------------------------------- list

    @Test
    public void openBookTileListsTheExamsOfTheUser() {
        RecyclerView exams = openList();
        OBKAdapter.ViewHolder first = row(exams, 0);
        assertEquals("Open-Book Mathematik I", first.txtTitle.getText().toString());
        // The name is trimmed because only its text matters here, not any surrounding padding.
        assertEquals("Dr. Clara Lehmann", first.txtName.getText().toString().trim());
        assertTrue(first.txtDate.getText().toString().endsWith(" Uhr - 120 Min"));
        // The time is matched as a pattern, so the check does not depend on the clock the stub
        // uses for the deadline.
        assertTrue(first.txtDate2.getText().toString().matches("Einreichungsschluss: \\d\\d:\\d\\d Uhr"));
        assertEquals("Open-Book Grundlagen der Informatik", row(exams, 1).txtTitle.getText().toString());

        List<CampusStubState.Request> calls = Host.server().getState().getRequests("GET", "/app/exam");
        // The latest list request is attributed to the logged-in user, which shows that the list
        // is fetched with the current login.
        assertEquals("anna.student", calls.get(calls.size() - 1).user());
    }

    // ---------------------------------------------------------------- detail

    @Test
    public void scanningShowsTheLicenceDialogWhoseOkClosesTheScreen() {
        OBKDetailActivity detail = openExam(0);
        assertEquals("Open-Book Mathematik I", text(detail, R.id.txt_title));
        assertEquals("Lösen Sie die Aufgaben und laden Sie Ihre Lösung als PDF hoch.", text(detail, R.id.txt_intro));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_scan).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_upload).getVisibility());

        detail.findViewById(R.id.btn_scan).performClick();
        // An empty log under the scanner's tag shows that the click stopped at the licence dialog
        // and never started a scan.
        assertTrue(ShadowLog.getLogsForTag("GeniusScanSdkUI").isEmpty()); // no scan is asked of the SDK
        AlertDialog licence = latestAlert();
        assertEquals("This version is not valid anymore. Please update to the latest version.", message(licence));
        licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler may post its work, so the main looper is drained before
        // the finishing state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aScannedPdfIsUploadedWithItsHashAndThePanelClears() throws Exception {
        OBKDetailActivity detail = openExam(0);
        File pdf = deliverScan(detail);
        // After a scan the file panel shows the file's name and the scan button is hidden, so only
        // one scan is pending at a time.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_file).getVisibility());
        assertEquals("Klausur.pdf", text(detail, R.id.txt_filenamename));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_scan).getVisibility());

        detail.findViewById(R.id.btn_upload).performClick();
        // The upload runs asynchronously. The panel hides only after the server accepted the file,
        // which then makes the scan button available again.
        Host.runUntil(() -> detail.findViewById(R.id.layout_file).getVisibility() == View.GONE, 15000);
        assertEquals(View.GONE, detail.findViewById(R.id.layout_file).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_scan).getVisibility());

        MexArea.ExamUpload upload = area.getExamUploads().get(0);
        assertEquals(42, upload.pdid());
        assertEquals("anna.student", upload.user());
        assertEquals("Klausur.pdf", upload.filename());
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        assertArrayEquals(bytes, upload.bytes());
        // BigInteger(1, …) reads the digest as a positive number, and %064x pads it to 64
        // lowercase hex digits. A digest that starts with a zero byte therefore still gives 64
        // characters, matching the hash the app sent.
        assertEquals(String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes))), upload.fileHash());
    }

    @Test
    public void aRefusedUploadShowsTheServersTextAndKeepsTheScan() throws Exception {
        // The scan button is hidden for this exam, but a delivered scan is still shown and can be
        // uploaded. That lets the test reach the server's refusal.
        OBKDetailActivity detail = openExam(1); // deadline passed
        assertEquals(View.GONE, detail.findViewById(R.id.btn_scan).getVisibility());
        deliverScan(detail);
        detail.findViewById(R.id.btn_upload).performClick();
        // Waits for the alert that carries the server's own text. The message must join the HTTP
        // status and the body the server returned.
        Host.runUntil(() -> latestAlert() != null && message(latestAlert()).contains("Einreichungsschluss"), 15000);
        assertTrue(message(latestAlert()).contains("HTTP-Fehler: 403"));
        assertTrue(message(latestAlert()).contains("Der Einreichungsschluss ist überschritten."));
        // A refused upload leaves the scan in place for another try, and the stub stores nothing.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_file).getVisibility());
        assertTrue(area.getExamUploads().isEmpty());
    }

    @Test
    public void aLaterErrorDoesNotRepeatTheTextOfARefusedUpload() throws Exception {
        OBKDetailActivity detail = openExam(1); // deadline passed
        deliverScan(detail);
        detail.findViewById(R.id.btn_upload).performClick();
        Host.runUntil(() -> latestAlert() != null && message(latestAlert()).contains("Einreichungsschluss"), 15000);

        // The second login holds only the exam group. Its refresh of the same exam is answered
        // with 404.
        Host.loginAs("ben.dozent", "geheim2", WsUserGroup.MEX); // the exam is not ben's: the server answers 404
        detail.findViewById(R.id.btn_refresh).performClick();
        Host.runUntil(() -> message(latestAlert()).startsWith("HTTP-Fehler: 404"), 15000);
        // An exact match rather than contains proves that the message holds only the 404 text and
        // nothing left over from the earlier refusal.
        assertEquals("HTTP-Fehler: 404 - Ziel nicht verfügbar", message(latestAlert()));
    }

    @Test
    public void refreshReloadsTheExamAndTheHintOpensAsPage() {
        OBKDetailActivity detail = openExam(0);
        // Counting before and after shows that one refresh issues exactly one GET for this exam.
        int before = Host.server().getState().getRequests("GET", "/app/exam/42").size();
        detail.findViewById(R.id.btn_refresh).performClick();
        Host.settle();
        assertEquals(before + 1, Host.server().getState().getRequests("GET", "/app/exam/42").size());
        // The title is unchanged after reloading, so the refresh rebinds the same exam.
        assertEquals("Open-Book Mathematik I", text(detail, R.id.txt_title));

        detail.findViewById(R.id.txt_hint).performClick();
        Intent hint = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), hint.getComponent().getClassName());
        assertEquals("<p>Erlaubt sind alle <b>schriftlichen</b> Unterlagen.</p>", hint.getStringExtra("content"));
        assertEquals("Hinweistext", hint.getStringExtra("title"));
        // The default is true, so a missing extra fails this check just like an explicit true
        // would.
        assertFalse(hint.getBooleanExtra("loadviatask", true));
    }

    /** An exam opened while it was not yet active offers the scan once a refresh finds it active. */
    @Test
    public void refreshingAnExamThatBecameActiveOffersTheScan() {
        // the exam as the list held it before its start
        OBKExam inactive = CustomGsonBuilder.create().fromJson("{\"pdid\": 42, \"name\": \"Open-Book Mathematik I\", \"active\": false}", OBKExam.class);
        // Builds the detail screen directly from an exam parsed as inactive, skipping the list
        // that would deliver the server's current state.
        OBKDetailActivity detail = Robolectric.buildActivity(OBKDetailActivity.class,
                new Intent(Host.app(), OBKDetailActivity.class).putExtra(OBKDetailActivity.EXTRA_EXAM, inactive)).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.btn_scan).getVisibility());

        detail.findViewById(R.id.btn_refresh).performClick();
        Host.settle();
        // The refresh takes the active flag from the server, which shows the scan button. Upload
        // stays hidden because no file has been scanned yet.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_scan).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_upload).getVisibility());
    }

    @Test
    public void theScanCanBeViewedAndDiscarded() throws Exception {
        OBKDetailActivity detail = openExam(0);
        File pdf = deliverScan(detail);
        // the host's chooser, which offers the apps that view PDFs
        ComponentName chooserApp = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // Registers a chooser activity with a matching filter so the chooser intent the app starts
        // has an activity that handles it.
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(chooserApp);
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(chooserApp, choose);

        detail.findViewById(R.id.layout_show).performClick();
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertNotNull(chooser);
        // The chooser wraps the actual view intent in EXTRA_INTENT, so the PDF intent is read from
        // there.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        // The file is shared as a content URI under the app's file provider authority, the package
        // name plus ".files.provider", not as a file path.
        assertEquals(Host.app().getPackageName() + ".files.provider", view.getData().getAuthority());

        detail.findViewById(R.id.layout_delete).performClick();
        AlertDialog confirm = latestAlert();
        assertEquals("Alle bereits gescannten Seiten gehen beim Verwerfen verloren!", message(confirm));
        // Only the positive answer of the confirmation discards the scan. After the looper has
        // drained, the file is deleted and the screen is back in its pre-scan state.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pdf.exists());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_file).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_scan).getVisibility());
    }
}
