/*
 * Runs the own-profile screens against the stub's messages area, which holds each user's profile
 * JSON and is reset before each test; the login and request marking come from MessagesTest
 * helpers. openProfile starts ProfileDetailActivity, which goes on to ProfileMasterActivity, whose
 * ProfileFragment lists PersonDetailEntry rows in a ListView. position finds a row by type and
 * title part, and openEditor clicks it to reach ProfileEditActivity. Saves and deletes go through
 * the editor's button or menu and a confirmation, and are checked in toasts, in the stub's stored
 * profile read with values, and in a reopened profile. One check switches login to see a saved
 * entry from another user's contact card.
 */
package campus.android.bildungscentrum.de.ocmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.activity.BadgeDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.message.MessageDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.activity.profile.ProfileDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.profile.ProfileEditActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.profile.ProfileMasterActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonDetailEntry;
import campus.android.bildungscentrum.de.ocmobil.fragment.profile.ProfileFragment;
import campus.android.bildungscentrum.de.ocmobil.stub.MessagesArea;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Own profile: view, certificate, addresses, communication entries, badges. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Stub area holding the profiles. Tests read the stored JSON through profileOf to see what the
     * server kept.
     */
    private MessagesArea area;

    @Before
    public void setUp() {
        area = Host.start().area(MessagesArea.class);
        // Reset, login and marking run in this order, so each test starts from the stub's initial
        // profile.
        area.reset();
        MessagesTest.loginAs("anna.student");
        MessagesTest.markRequests();
    }

    /** Opens the profile the way drawer and main screen do; on single pane the master shows the ProfileFragment. */
    private static ProfileFragment openProfile() {
        // Only setup is needed on the detail screen. What the test works with is the master it
        // starts next.
        Robolectric.buildActivity(ProfileDetailActivity.class, new Intent(Host.app(), ProfileDetailActivity.class)).setup();
        ProfileMasterActivity master = Host.launchNextStarted();
        assertNotNull(master);
        // Settling lets the profile request finish and the fragment fill its list before it is
        // returned.
        Host.settle();
        return (ProfileFragment) master.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static ListView details(Fragment fragment) {
        return fragment.getView().findViewById(R.id.list_person_details);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a PersonDetailEntry. The list of titles serves both content
            // checks and failure messages.
            titles.add(((PersonDetailEntry) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static int position(ListView list, PersonDetailEntry.Type type, String titlePart) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PersonDetailEntry entry = (PersonDetailEntry) list.getAdapter().getItem(i);
            // A null titlePart matches any title of the given type. String.valueOf turns a null
            // title into "null" instead of failing, and the first match wins.
            if (entry.getType() == type && (titlePart == null || String.valueOf(entry.getTitle()).contains(titlePart))) {
                return i;
            }
        }
        // Also serves as an assertion: a missing row fails the test and lists every title that was
        // present.
        throw new AssertionError(type + " " + titlePart + " in " + titles(list));
    }

    private static <A extends Activity> A openEditor(ListView list, PersonDetailEntry.Type type, String titlePart) {
        shadowOf(list).performItemClick(position(list, type, titlePart));
        A editor = Host.launchNextStarted();
        // The result is assigned to the caller's A, so this check makes any screen other than the
        // editor fail here rather than at the caller.
        assertTrue(editor instanceof ProfileEditActivity);
        Host.settle();
        return editor;
    }

    private static void select(Activity editor, int spinner, String value) {
        Spinner s = editor.findViewById(spinner);
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            // Compares each item's toString with the shown label, selects the first match and
            // stops. An unknown label fails with that label.
            if (value.equals(s.getAdapter().getItem(i).toString())) {
                s.setSelection(i);
                return;
            }
        }
        throw new AssertionError(value);
    }

    private static List<String> values(JsonObject profile, String list, String key) {
        List<String> values = new ArrayList<>();
        for (JsonElement e : profile.getAsJsonArray(list)) {
            // Adds null when the key is absent, so each list keeps one slot per array element. An
            // index found in one key's list can then be used in another's, for example value and
            // type of the same entry.
            values.add(e.getAsJsonObject().has(key) ? e.getAsJsonObject().get(key).getAsString() : null);
        }
        return values;
    }

    @Test
    public void profileShowsNameAddressesCommunicationAndCertificates() {
        ProfileFragment profile = openProfile();
        assertNotNull(profile);
        // Exactly one profile GET was made for opening the screen.
        assertEquals(1, MessagesTest.requests("GET", "/ws/oc/profile").size());
        assertTrue(((android.widget.TextView) profile.getView().findViewById(R.id.txt_name)).getText().toString().contains("Anna Student"));
        ListView list = details(profile);
        // Each position call passes only if a row of that type, with a title containing the given
        // text, exists.
        position(list, PersonDetailEntry.Type.ADDRESS, null);
        position(list, PersonDetailEntry.Type.COMMUNICATION, "anna.student@example.org");
        position(list, PersonDetailEntry.Type.IMMA_DOWNLOAD, "Immatrikulation.pdf");
        // One child in the badge layout, which matches the single badge image fetched in the badge
        // test.
        assertEquals(1, ((android.view.ViewGroup) profile.getView().findViewById(R.id.layout_badges)).getChildCount());
    }

    @Test
    public void certificateDownloadFetchesTheFile() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a device with mounted storage whose public Download folder lies below the storage root
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ListView list = details(openProfile());
        shadowOf(list).performItemClick(position(list, PersonDetailEntry.Type.IMMA_DOWNLOAD, null));
        // Takes the download id from the first certificate in the stub's stored profile, which
        // identifies the request the app must make.
        long id = area.profileOf("anna.student").getAsJsonArray("immatrikulationCerts").get(0).getAsJsonObject().get("downloadId").getAsLong();
        Host.runUntil(() -> !MessagesTest.requests("GET", "/ws/oc/profile/imma/" + id).isEmpty(), 10000);
        // Exactly one request for this certificate.
        assertEquals(1, MessagesTest.requests("GET", "/ws/oc/profile/imma/" + id).size());
        Host.runUntil(() -> ShadowToast.shownToastCount() > 0, 5000);
        assertTrue(ShadowToast.showedToast("Download abgeschlossen"));
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        // After the download either a chooser starts, or the no-app toast appears when nothing can
        // open the file. Both outcomes pass, and the latest toast is the failure message.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction())
                || Host.app().getString(R.string.no_app_found).equals(ShadowToast.getTextOfLatestToast()));

    }

    @Test
    public void newAddressIsPostedAndShownInTheProfile() {
        ListView list = details(openProfile());
        ProfileEditActivity editor = openEditor(list, PersonDetailEntry.Type.ADDRESS_NEW, null);
        select(editor, R.id.spinner_type, "Dienstlich");
        select(editor, R.id.spinner_country, "Deutschland");
        ((EditText) editor.findViewById(R.id.editStreet)).setText("Campusweg");
        ((EditText) editor.findViewById(R.id.editStreetnumber)).setText("5");
        ((EditText) editor.findViewById(R.id.editPostalcode)).setText("80331");
        ((EditText) editor.findViewById(R.id.editPlace)).setText("München");
        editor.findViewById(R.id.btn_fab).performClick();
        Host.settle();

        assertEquals("Erfolgreich gespeichert", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        String posted = MessagesTest.requests("POST", "/ws/oc/profile/addresses").get(0).body();
        // The additional street field was left empty, and the posted body carries no key for it.
        assertFalse(posted, posted.contains("strassezusatz"));
        // The stub stored the new street, and a freshly opened profile shows it in a row title.
        assertTrue(values(area.profileOf("anna.student"), "addresses", "strasse").contains("Campusweg"));
        assertTrue(titles(details(openProfile())).toString().contains("Campusweg"));
    }

    @Test
    public void addressIsUpdatedAndDeleted() {
        ListView list = details(openProfile());
        ProfileEditActivity editor = openEditor(list, PersonDetailEntry.Type.ADDRESS, null);
        // The editor opens filled with the stored street of the profile's single address.
        assertEquals("Hauptstraße", ((EditText) editor.findViewById(R.id.editStreet)).getText().toString());
        ((EditText) editor.findViewById(R.id.editStreet)).setText("Nebenstraße");
        editor.findViewById(R.id.btn_fab).performClick();
        Host.settle();
        // Exactly one address remains, now with the new street, so the save updated it instead of
        // adding another.
        assertEquals(List.of("Nebenstraße"), values(area.profileOf("anna.student"), "addresses", "strasse"));

        editor = openEditor(details(openProfile()), PersonDetailEntry.Type.ADDRESS, null);
        // Deletion runs from the menu and only after its confirmation. The stored address list is
        // then empty.
        shadowOf(editor).clickMenuItem(R.id.action_mark_as_deleted);
        Host.settle();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("Erfolgreich gelöscht", ShadowToast.getTextOfLatestToast());
        assertTrue(area.profileOf("anna.student").getAsJsonArray("addresses").isEmpty());
    }

    /** An edit made after the editor was paused and resumed still asks before it is discarded on leaving. */
    @Test
    public void editAfterPauseAndResumeStillAsksBeforeLeaving() {
        ListView list = details(openProfile());
        shadowOf(list).performItemClick(position(list, PersonDetailEntry.Type.ADDRESS, null));
        // Built through a controller from the started intent, so the editor can be paused and
        // resumed like a real lifecycle.
        org.robolectric.android.controller.ActivityController<ProfileEditActivity> editor = Robolectric.buildActivity(
                ProfileEditActivity.class, shadowOf(Host.app()).getNextStartedActivity()).setup();
        Host.settle();
        editor.pause().resume();
        // Lets any delayed work queued on resume run, so the edit below counts as coming after the
        // resume.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ((EditText) editor.get().findViewById(R.id.editStreet)).setText("Nebenstraße");
        editor.get().onBackPressed();
        android.app.AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The discard prompt must be showing on back, so the edit made after resuming was noticed.
        assertTrue(prompt.isShowing());
        assertEquals("Ihre Änderungen werden verworfen. Möchten Sie diese Ansicht verlassen?", shadowOf(prompt).getMessage().toString());
    }

    @Test
    public void communicationEntryTypeChosenInTheFormIsWhatTheContactScreenReads() {
        ListView list = details(openProfile());
        ProfileEditActivity editor = openEditor(list, PersonDetailEntry.Type.COMMUNICATION_NEW, null);
        select(editor, R.id.spinner_type, "Mobil");
        ((EditText) editor.findViewById(R.id.editEntry)).setText("+49 170 5555");
        editor.findViewById(R.id.btn_fab).performClick();
        Host.settle();
        assertEquals("Erfolgreich gespeichert", ShadowToast.getTextOfLatestToast());
        JsonObject profile = area.profileOf("anna.student");
        int index = values(profile, "communicationEntries", "value").indexOf("+49 170 5555");
        // The form's label and the stored type differ: the chosen "Mobil" is stored as "Mobile".
        // The aligned lists from values pair the value with its type.
        assertEquals("Mobile", values(profile, "communicationEntries", "type").get(index));
        assertContactScreenDials("+49 170 5555");
        // The contact check switched to another login, so the student logs in again before
        // deleting the own entry.
        MessagesTest.loginAs("anna.student");

        editor = openEditor(details(openProfile()), PersonDetailEntry.Type.COMMUNICATION, "+49 170 5555");
        shadowOf(editor).clickMenuItem(R.id.action_mark_as_deleted);
        Host.settle();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // After the confirmed delete, the stored entries no longer hold the value.
        assertFalse(values(area.profileOf("anna.student"), "communicationEntries", "value").contains("+49 170 5555"));
    }

    /** Ben opens Anna's card (as the exam screens do) and taps the entry: a phone type dials, others would be copied. */
    private static void assertContactScreenDials(String value) {
        MessagesTest.loginAs("ben.dozent");
        // subKey 2 and a PersonEntry built from the student's person data are the extras the
        // contact screen reads.
        Intent intent = new Intent(Host.app(), MessageDetailActivity.class).putExtra("subKey", 2)
                .putExtra("detailData", new PersonEntry(CustomGsonBuilder.create().fromJson(
                        "{\"objectid\":1001,\"lastname\":\"Student\",\"firstname\":\"Anna\",\"fullname\":\"Anna Student\"}", WsPerson.class)));
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        Host.settle();
        Fragment card = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Settles again after looking up the fragment so that its list has loaded before it is
        // read.
        Host.settle();
        ListView list = card.getView().findViewById(R.id.list_person_details);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PersonDetailEntry entry = (PersonDetailEntry) list.getAdapter().getItem(i);
            // Keeps the last row whose entry carries the value, since the loop does not stop at
            // the first match.
            if (entry.getCommunicationEntry() != null && value.equals(entry.getCommunicationEntry().getValue())) {
                row = i;
            }
        }
        assertTrue(titles(list).toString(), row >= 0);
        shadowOf(list).performItemClick(row);
        Intent dial = shadowOf(Host.app()).getNextStartedActivity();
        // A phone type must start ACTION_DIAL, or show the no-app toast when nothing can dial.
        // Both are accepted.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), dial != null && Intent.ACTION_DIAL.equals(dial.getAction())
                || Host.app().getString(R.string.no_app_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappingTheBadgesOpensTheBadgeDetail() {
        ProfileFragment profile = openProfile();
        // Opening the profile fetched the badge image exactly once.
        assertEquals(1, MessagesTest.requests("GET", "/images/badges/android/silber.png").size());
        profile.getView().findViewById(R.id.layout_badges).performClick();
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(BadgeDetailActivity.class.getName(), started.getComponent().getClassName());
        BadgeDetailActivity badges = Robolectric.buildActivity(BadgeDetailActivity.class, started).setup().get();
        // The badge screen, built from the started intent, stays open.
        assertFalse(badges.isFinishing());
    }
}
