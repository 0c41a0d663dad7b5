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

import androidx.appcompat.widget.SwitchCompat;

import campus.android.bildungscentrum.de.ocmobil.activity.LoginActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.MainActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.SettingsActivity;
import campus.android.bildungscentrum.de.ocmobil.stub.CampusStubState;
import campus.android.bildungscentrum.de.ocmobil.sync.push.service.OCFirebaseMassagingService;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Push registration, incoming pushes and their redirect, the wipe of posted pushes, auto-silence (shell jobs J9-J11). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String NO_TOKEN = "Fehler beim Registrieren für Push-Nachrichten. Kein Token.";

    @Before
    public void setUp() {
        Host.start();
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
        Robolectric.buildService(OCFirebaseMassagingService.class).create().get().onNewToken(token);
        Host.settle();
    }

    private static LoginActivity loginForm() {
        Intent intent = new Intent(Host.app(), LoginActivity.class).putExtra(LoginActivity.FORCE_START, true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void newTokenIsRegisteredReplacedAndSentWithTheNextLogin() {
        StartAndLoginTest.login(loginForm(), "anna.student", "geheim1", true);
        MainActivity main = Host.launchNextStarted();
        Host.runUntil(() -> NO_TOKEN.equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals(NO_TOKEN, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        newToken("tok-1");
        assertTrue(state().getPushTokens("anna.student").contains("tok-1"));
        assertEquals("tok-1", fcm().getString("FCMregistrationToken", null));
        newToken("tok-2");
        assertTrue(state().getPushTokens("anna.student").contains("tok-2"));
        assertFalse(state().getPushTokens("anna.student").contains("tok-1"));
        List<CampusStubState.Request> posts = state().getRequests("POST", "/nfcampus/ws/oc/push/registrations");
        assertTrue(posts.get(posts.size() - 1).body().contains("\"replacedToken\":\"tok-1\""));
        assertTrue(posts.get(posts.size() - 1).body().contains("\"os\":\"ANDROID\""));

        StartAndLoginTest.login(loginForm(), "anna.student", "geheim1", true);
        List<CampusStubState.Request> rights = state().getRequests("GET", "/nfcampus/ws/oc/rights");
        assertEquals("tok-2", rights.get(rights.size() - 1).query().get("regid"));
        assertEquals("android", rights.get(rights.size() - 1).query().get("os"));
    }
}
