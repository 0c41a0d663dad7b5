/*
 * Robolectric tests for QR check-in: opening the scanner from the main menu, the camera permission
 * and camera dialog, sending a scanned code, showing the answer page, and checking out from the
 * main menu. Each test starts Host first, then logs in through the real login screen before
 * opening the screens under test. The await helper advances background services and the main
 * looper until the screen reaches the expected state. Results are checked on screen, in shared
 * preferences and in the requests and check-in state that Host.server() records.
 */
package campus.android.bildungscentrum.de.ocmobil.side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.Host;
import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.LoginActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.MainActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.qrcodescanner.CheckInWebViewActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.qrcodescanner.QRCodeCheckInActivity;
import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubState;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

/** QR check-in, FAQ, contact, support. */
@RunWith(RobolectricTestRunner.class)
public class SideTest {

    /**
     * Typed into the login form and used as the key when asking the server state which code this
     * user is checked in with.
     */
    static final String USER = "anna.student";

    @Before
    public void setUp() {
        Host.start();
    }

    /** Logs in as the login screen does (terms accepted, credentials not saved) and opens the main screen. */
    static ActivityController<MainActivity> loggedInMain() {
        login();
        // Not settled: the main screen's own syncs run along with those of the screen under test.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Logs in as the login screen does (terms accepted, credentials kept in memory only). */
    static void login() {
        // The isAGB flag marks the terms as accepted; commit writes synchronously, so the flag is
        // stored before the login screen below is created.
        Host.app().getSharedPreferences("col_settings", Context.MODE_PRIVATE).edit().putBoolean("isAGB", true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editLoginUsername)).setText(USER);
        ((EditText) login.findViewById(R.id.editLoginPassword)).setText("geheim1");
        ((SwitchCompat) login.findViewById(R.id.switch_save_login)).setChecked(false);
        // The login finishes the screen once it succeeds, so isFinishing serves as the completion
        // signal for the asynchronous login.
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        // Consumes the intent the login screen started, so a later getNextStartedActivity (as in
        // the scanner test) returns the activity that test caused rather than this one.
        shadowOf(Host.app()).getNextStartedActivity();
    }

    static <A extends Activity> A launch(Class<A> type, Intent intent) {
        // setup drives the activity through create, start and resume, so its views are ready when
        // it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The options menu the main screen created (AppCompat keeps it away from the framework's shadow). */
    static android.view.Menu optionsMenu(MainActivity main) {
        try {
            // Reads the private field named menu by reflection; if it is missing or inaccessible,
            // the IllegalStateException fails the test right away.
            java.lang.reflect.Field menu = MainActivity.class.getDeclaredField("menu");
            menu.setAccessible(true);
            return (android.view.Menu) menu.get(main);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs started services and the main looper until the condition holds (syncs of other screens may still run). */
    static void await(BooleanSupplier condition) {
        // The deadline is 15 seconds. On timeout the loop just stops without failing, and the
        // caller's own assertions report what is wrong.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Host.runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets work on other threads advance between passes, so the loop
                // does not spin.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up waiting; the caller's assertions then
                // decide the result.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // A final idle runs anything posted while the condition was turning true, even when it
        // already held on entry.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastBody(String method, String path) {
        List<CampusStubState.Request> requests = Host.server().getState().getRequests(method, path);
        // Returns null when no matching request was recorded; otherwise the latest one, so after
        // two check-ins the second body is returned.
        return requests.isEmpty() ? null : requests.get(requests.size() - 1).body();
    }

    // ---------------------------------------------------------------- QR check-in

    @Test
    public void checkInMenuOpensScannerWhichAsksForTheCamera() {
        MainActivity main = loggedInMain().get();
        // Clicking the menu item only records a start intent; the scanner is then launched from
        // that same intent so it gets the same extras.
        shadowOf(main).clickMenuItem(R.id.action_qr_code);
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(QRCodeCheckInActivity.class.getName(), started.getComponent().getClassName());

        QRCodeCheckInActivity scanner = launch(QRCodeCheckInActivity.class, started);
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // Feeds a denied result back with the request code the scanner itself used; the scanner is
        // expected to close in response.
        scanner.onRequestPermissionsResult(shadowOf(scanner).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void scannerWithoutBackCameraSaysSo() {
        // With the permission already granted, the scanner starts without asking for it. The test
        // then expects a dialog whose message mentions the camera while the screen stays open.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeCheckInActivity scanner = launch(QRCodeCheckInActivity.class, new Intent(Host.app(), QRCodeCheckInActivity.class));
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(String.valueOf(message.getText()), String.valueOf(message.getText()).contains("Kamera"));
        assertTrue(!scanner.isFinishing());
    }

    @Test
    public void scannedCodeChecksInShowsTheAnswerAndTheMainMenuOffersCheckOut() {
        ActivityController<MainActivity> main = loggedInMain();
        Intent scanned = new Intent(Host.app(), CheckInWebViewActivity.class).putExtra(QRCodeCheckInActivity.EXTRA_DATA, "CHECKIN-HS1");
        CheckInWebViewActivity checkIn = launch(CheckInWebViewActivity.class, scanned);
        // A hidden progress indicator means the check-in request has finished and the answer has
        // been handled.
        await(() -> checkIn.findViewById(R.id.progress_circular).getVisibility() != View.VISIBLE);

        // The scanned text is sent unchanged, wrapped as the data field of a JSON object.
        assertEquals("{\"data\":\"CHECKIN-HS1\"}", lastBody("POST", "/nfcampus/ws/oc/profile/checkin"));
        assertEquals("CHECKIN-HS1", Host.server().getState().getCheckedInCode(USER));
        WebView page = checkIn.findViewById(R.id.webView_content);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Sie sind in Hörsaal 1 eingecheckt"));
        // The empty default makes the contains check fail, with the stored value as its message,
        // if nothing was saved.
        String stored = Host.app().getSharedPreferences("col_qr_checkin", Context.MODE_PRIVATE).getString("jsonData", "");
        assertTrue(stored, stored.contains("\"command\":\"checkout\""));

        // Pausing and resuming gives the main screen a chance to refresh its menu; the title is
        // expected to offer Check-out afterwards.
        main.pause().resume();
        assertEquals("Check-out", String.valueOf(optionsMenu(main.get()).findItem(R.id.action_qr_code).getTitle()));
    }

    /** A recreated check-in screen (e.g. after a rotation) shows the answer in one page, not a page inside a page. */
    @Test
    public void recreatedCheckInScreenShowsTheAnswerInOnePage() {
        login();
        ActivityController<CheckInWebViewActivity> checkIn = Robolectric.buildActivity(CheckInWebViewActivity.class,
                new Intent(Host.app(), CheckInWebViewActivity.class).putExtra(QRCodeCheckInActivity.EXTRA_DATA, "CHECKIN-HS1")).setup();
        await(() -> checkIn.get().findViewById(R.id.progress_circular).getVisibility() != View.VISIBLE);

        checkIn.recreate();
        WebView page = checkIn.get().findViewById(R.id.webView_content);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Sie sind in Hörsaal 1 eingecheckt"));
        // Splitting with limit -1 keeps trailing empty parts, so the count of parts minus one is
        // the number of html tags. One page gives 2 parts, so 1; a page inside a page gives 3
        // parts, so 2.
        assertEquals(html, 1, html.split("<html>", -1).length - 1);
    }

    @Test
    public void unknownCodeShowsTheErrorAndTheNextScanStillReachesTheServer() {
        login();
        CheckInWebViewActivity failed = launch(CheckInWebViewActivity.class,
                new Intent(Host.app(), CheckInWebViewActivity.class).putExtra(QRCodeCheckInActivity.EXTRA_DATA, "KEIN-RAUM"));
        TextView text = failed.findViewById(R.id.txt_view);
        // The test waits for the error text rather than the progress indicator, because the
        // failure path is judged by the message that appears.
        await(() -> String.valueOf(text.getText()).startsWith("Der Check-in"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Der Check-in hat leider nicht funktioniert, bitte versuchen Sie es erneut.", String.valueOf(text.getText()));
        // Either way of hiding the progress indicator is accepted, since only its not being
        // visible matters.
        assertEquals(View.GONE == failed.findViewById(R.id.progress_circular).getVisibility()
                || View.INVISIBLE == failed.findViewById(R.id.progress_circular).getVisibility(), true);

        // A second screen launched after the failure must still send its code, so the rejected
        // scan must not block the next one.
        CheckInWebViewActivity again = launch(CheckInWebViewActivity.class,
                new Intent(Host.app(), CheckInWebViewActivity.class).putExtra(QRCodeCheckInActivity.EXTRA_DATA, "CHECKIN-SR204"));
        await(() -> again.findViewById(R.id.progress_circular).getVisibility() != View.VISIBLE);
        assertEquals("{\"data\":\"CHECKIN-SR204\"}", lastBody("POST", "/nfcampus/ws/oc/profile/checkin"));
        assertEquals("CHECKIN-SR204", Host.server().getState().getCheckedInCode(USER));
    }

    @Test
    public void checkOutFromTheMainMenuEndsTheCheckIn() {
        ActivityController<MainActivity> main = loggedInMain();
        CheckInWebViewActivity checkIn = launch(CheckInWebViewActivity.class,
                new Intent(Host.app(), CheckInWebViewActivity.class).putExtra(QRCodeCheckInActivity.EXTRA_DATA, "CHECKIN-HS1"));
        await(() -> checkIn.findViewById(R.id.progress_circular).getVisibility() != View.VISIBLE);
        // Lets the main screen pick up the new check-in, so the menu click below leads to
        // check-out rather than to the scanner.
        main.pause().resume();

        shadowOf(main.get()).clickMenuItem(R.id.action_qr_code);
        // While checked in, the menu item shows a confirmation naming the room instead of starting
        // the scanner.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Möchten Sie Ihre Anwesenheit in Hörsaal 1 austragen?",
                String.valueOf(((TextView) confirm.findViewById(android.R.id.message)).getText()));
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The title returning to Check-in shows the check-out response was processed; the server
        // state must then hold no code for the user.
        await(() -> "Check-in".equals(String.valueOf(optionsMenu(main.get()).findItem(R.id.action_qr_code).getTitle())));

        assertEquals("Check-in", String.valueOf(optionsMenu(main.get()).findItem(R.id.action_qr_code).getTitle()));
        assertEquals(null, Host.server().getState().getCheckedInCode(USER));
    }
}
