/*
 * These tests drive the app's start path under Robolectric. While the "isAGB" flag in the
 * "col_settings" preferences is unset, LoginActivity finishes at once and the terms screen is
 * started instead. On the terms screen the accept button becomes usable only after a page finishes
 * loading without error. The login form either shows a wrong-password alert and stays open, or
 * finishes and starts MainActivity. Tests that need the form set the flag directly through
 * acceptTerms, and started activities are taken from the shadow application one at a time, so
 * earlier starts must be consumed before a later one can be checked.
 */
package campus.android.bildungscentrum.de.ocmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import campus.android.bildungscentrum.de.ocmobil.activity.AGBActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.LoginActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.MainActivity;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start routing, terms and login. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Before
    public void setUp() {
        // Runs before every test; the assertions below read the application and the test server
        // through Host.app() and Host.server().
        Host.start();
    }

    private static LoginActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so a finish
        // decided during startup already shows in isFinishing().
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void acceptTerms() {
        // commit() writes synchronously, so a LoginActivity launched right after reads the terms
        // as accepted and stays on the form.
        Host.app().getSharedPreferences("col_settings", Context.MODE_PRIVATE).edit().putBoolean("isAGB", true).commit();
    }

    /**
     * Fills both fields and the save switch, taps login, then waits on isFinishing with the bound
     * 15000. In these tests only a successful login finishes the form, so callers pass credentials
     * the server accepts.
     */
    static void login(LoginActivity login, String user, String password, boolean save) {
        ((EditText) login.findViewById(R.id.editLoginUsername)).setText(user);
        ((EditText) login.findViewById(R.id.editLoginPassword)).setText(password);
        ((SwitchCompat) login.findViewById(R.id.switch_save_login)).setChecked(save);
        login.findViewById(R.id.btn_login).performClick();
        Host.runUntil(login::isFinishing, 15000);
    }

    @Test
    public void firstStartShowsTermsAndAcceptingOpensLogin() {
        LoginActivity start = launch();
        // Without the flag, the login screen finishes during setup and hands over to the terms
        // screen.
        assertTrue(start.isFinishing());
        AGBActivity terms = Host.launchNextStarted();
        assertNotNull(terms);
        WebView page = terms.findViewById(R.id.webView_content);
        // The expected address is the test server's base URL plus the terms page path.
        assertEquals(Host.server().getBaseUrl() + "/nfcampus/apps/agb.jsp", shadowOf(page).getLastLoadedUrl());
        View accept = terms.findViewById(R.id.btn_accept);
        // Before any page has finished loading, the accept button must not be both visible and
        // enabled.
        assertFalse(accept.getVisibility() == View.VISIBLE && accept.isEnabled());

        // The shadow WebView loads nothing, so the page-finished callback is invoked by hand to
        // stand for a completed load.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();

        // Default false means a missing key fails the check, so accepting must have stored true.
        assertTrue(Host.app().getSharedPreferences("col_settings", Context.MODE_PRIVATE).getBoolean("isAGB", false));
        LoginActivity form = Host.launchNextStarted();
        assertFalse(form.isFinishing());
        assertNotNull(form.findViewById(R.id.btn_login));
    }

    /** Coming back to the terms after a failed load loads them again and offers accept and decline once they are shown. */
    @Test
    public void termsReloadedAfterAFailedLoadOfferAcceptAndDecline() {
        ActivityController<AGBActivity> terms = Robolectric.buildActivity(AGBActivity.class).setup();
        WebView page = terms.get().findViewById(R.id.webView_content);
        String url = shadowOf(page).getLastLoadedUrl();
        // The error arrives before onPageFinished, so this finish belongs to a failed load and
        // must keep accept hidden.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "Host nicht gefunden", url);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertFalse(terms.get().findViewById(R.id.btn_accept).getVisibility() == View.VISIBLE);

        terms.pause().resume();
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, terms.get().findViewById(R.id.btn_accept).getVisibility());
        assertEquals(View.VISIBLE, terms.get().findViewById(R.id.btn_decline).getVisibility());
    }

    /**
     * Native graphics mode is needed so that draw() produces real pixels for the colour
     * comparisons.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void themedButtonIsDrawnInTheButtonColourWithWhiteTextAndAPressedState() {
        acceptTerms();
        Button button = launch().findViewById(R.id.btn_login);
        Bitmap normal = draw(button);
        // Samples one pixel near the top-left corner, which must carry the theme's normal button
        // colour.
        assertEquals(ThemeManager.getInstance().getTheme().getColorButtonNormal(), normal.getPixel(4, 4));
        assertEquals(Color.WHITE, button.getCurrentTextColor());

        button.setPressed(true);
        // The pressed state must draw at least one pixel differently from the normal state.
        assertFalse(draw(button).sameAs(normal));
    }

    private static Bitmap draw(View view) {
        // Uses the laid-out size; a width or height of zero would make createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void decliningTheTermsClosesTheApp() {
        launch();
        AGBActivity terms = Host.launchNextStarted();
        terms.findViewById(R.id.btn_decline).performClick();
        assertTrue(terms.isFinishing());
        // With default true, only an explicitly stored false passes, so declining must write the
        // flag rather than leave it unset.
        assertFalse(Host.app().getSharedPreferences("col_settings", Context.MODE_PRIVATE).getBoolean("isAGB", true));
        // After declining, no further activity is started.
        assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void loginWithoutSavingOpensTheMainScreenAndStaysThere() {
        acceptTerms();
        login(launch(), "anna.student", "geheim1", false);
        assertTrue(LoginManager.getInstance().hasLoginData());
        MainActivity main = Host.launchNextStarted();
        Host.settle();
        assertFalse(main.isFinishing());
        // After settling, the main screen must have fetched the rights from the test server at
        // least once.
        assertFalse(Host.server().getState().getRequests("GET", "/nfcampus/ws/oc/rights").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheLoginError() {
        acceptTerms();
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.editLoginUsername)).setText("anna.student");
        ((EditText) login.findViewById(R.id.editLoginPassword)).setText("falsch");
        login.findViewById(R.id.btn_login).performClick();
        String expected = "Ihre Logindaten sind nicht korrekt. Bitte überprüfen Sie Ihre Angaben.";
        // The alert appears asynchronously, so the wait runs until the latest dialog shows the
        // login-error text; startsWith allows more text after it.
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(expected), 15000);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(expected));
        assertFalse(login.isFinishing());
        // A rejected login must leave no login data behind.
        assertFalse(LoginManager.getInstance().hasLoginData());
    }

    @Test
    public void storedValidatedLoginGoesStraightToTheMainScreen() {
        acceptTerms();
        login(launch(), "anna.student", "geheim1", true);
        // With the in-memory name and password set to null, the second launch can only skip the
        // form on the strength of what the first login saved with the switch on.
        LoginManager.getInstance().setUsername(null);
        LoginManager.getInstance().setPassword(null);
        LoginActivity again = launch();
        assertTrue(again.isFinishing());
        Host.launchNextStarted(); // the main screen after the first login
        // The start that follows the consumed first MainActivity must again be MainActivity, this
        // time started by the second launch.
        assertEquals(MainActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
