/*
 * These tests cover the side screens reached from the main screen: FAQ with document links,
 * contact, support requests with attachments, social links, privacy, notification layers and the
 * download container. Each test starts Host and takes the SideArea of the test server, which
 * supplies the stubbed data, records what the app sends, and has its layers reset after every
 * test. Screens are mostly reached by a click on MainActivity; the resulting intent is checked
 * with started() and launched with SideTest.launch. Starts that leave the app are checked as
 * intents, aimed at fake handlers registered so the app finds a target. Results from the download
 * service are read from broadcasts carrying a "result" extra.
 */
package campus.android.bildungscentrum.de.ocmobil.side;

import static campus.android.bildungscentrum.de.ocmobil.side.SideTest.USER;
import static campus.android.bildungscentrum.de.ocmobil.side.SideTest.await;
import static campus.android.bildungscentrum.de.ocmobil.side.SideTest.launch;
import static campus.android.bildungscentrum.de.ocmobil.side.SideTest.loggedInMain;
import static campus.android.bildungscentrum.de.ocmobil.side.SideTest.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import campus.android.bildungscentrum.de.ocmobil.Host;
import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.DownloadContainerActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.LayerDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.MainActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.PrivacyActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.SocialMediaActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.SupportContactActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.contact.ContactWebActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.evaluation.EvalQuestionsActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.faq.CategoryActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.faq.CategoryDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.faq.QuestionDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.manager.download.DownloadResult;
import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.stub.SideArea;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** FAQ, contact, support, social networks, privacy, notification layers, download container. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {

    /**
     * Stub area of the test server, used for documents, recorded support requests, uploaded
     * attachments and notification layers.
     */
    private SideArea side;

    @Before
    public void setUp() {
        Host.start();
        side = Host.server().area(SideArea.class);
    }

    @After
    public void tearDown() {
        // Calling setLayers with no layers keeps the layers set by one test from reaching the
        // next.
        side.setLayers();
    }

    /** The activity the app started last, after checking its class. */
    private static Intent started(Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // in turn.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Another app that handles the intent filter, so IntentManager finds something to start. */
    private static void otherAppHandles(String action, String scheme) {
        // A made-up component in a foreign package; registering it lets implicit intents resolve
        // to something outside the app.
        ComponentName other = new ComponentName("org.example.other", "org.example.other.Handler");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(action);
        // Implicit starts only resolve to filters that declare CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Without a data scheme or type, the filter matches only intents that carry neither data
        // nor a type.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    private static void storageReady() {
        // Grants both storage permissions and marks external storage as mounted, so download code
        // sees usable storage.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // On a device the public folders lie inside the external storage (the FileProvider's root).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * Measures and lays the list out at 480 by 800 so the RecyclerView binds its rows. Without a
     * layout, findViewHolderForAdapterPosition returns null, and only rows that fit on screen get
     * a holder.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String loaded(WebView page) {
        // Returns the HTML passed in the last loadDataWithBaseURL call; content loaded by URL does
        // not appear here.
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses, and
            // setAccessible opens private fields.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // The unchecked cast takes the caller's target type; a mismatch throws
            // ClassCastException at the call site.
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Any lookup or access failure is rethrown unchecked so that tests need no throws
            // clause for it.
            throw new IllegalStateException(e);
        }
    }

    private static List<Intent> downloadResults() {
        List<Intent> results = new ArrayList<>();
        // The shadow keeps every broadcast sent since start, so the filtered list only grows and
        // index 0 is the earliest result.
        for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
            // Broadcasts on the receiver action that carry no "result" extra are skipped.
            if ("campus.android.bildungscentrum.de.ocmobil.download.service.receiver".equals(intent.getAction()) && intent.hasExtra("result")) {
                results.add(intent);
            }
        }
        return results;
    }

    // ---------------------------------------------------------------- FAQ

    @Test
    public void faqCategoriesQuestionsAndALinkedDocumentThatDownloadsAndOpens() throws IOException {
        MainActivity main = loggedInMain().get();
        shadowOf(main).clickMenuItem(R.id.action_faq);
        CategoryActivity categories = launch(CategoryActivity.class, started(CategoryActivity.class));
        RecyclerView list = categories.findViewById(R.id.recycler_view_category);
        // Categories load asynchronously, so the test waits until both have arrived before
        // tapping.
        await(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).performClick();

        CategoryDetailActivity category = launch(CategoryDetailActivity.class, started(CategoryDetailActivity.class));
        RecyclerView questions = category.findViewById(R.id.recycler_view_category_detail);
        // Questions come with the category and are present without waiting.
        assertEquals(2, questions.getAdapter().getItemCount());
        assertEquals("Wo finde ich die Prüfungsordnung?", String.valueOf(((TextView) row(questions, 0).findViewById(android.R.id.text1)).getText()));
        row(questions, 0).performClick();

        QuestionDetailActivity question = launch(QuestionDetailActivity.class, started(QuestionDetailActivity.class));
        WebView page = question.findViewById(R.id.webView_content);
        assertTrue(loaded(page).contains("Die Prüfungsordnung steht als"));

        storageReady();
        // Storage and a chooser handler must be in place before the link is tapped, or the
        // download and the open have no target.
        otherAppHandles(Intent.ACTION_CHOOSER, null);
        // Robolectric hands a receiver the base context, a device the activity it was registered on:
        // the result is delivered here as the device would.
        android.content.BroadcastReceiver receiver = field(question, "receiver");
        // Unregistering stops the base-context delivery; the result is then handed to the receiver
        // by hand, with the activity as context.
        question.unregisterReceiver(receiver);
        // Intercepting a link under /nfcampus/dc/7/ starts the download of document 7.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://portal.example/nfcampus/dc/7/Pruefungsordnung.pdf");
        // The expected file is named after the document number 7 with the link's .pdf ending, in
        // the temp folder under public Downloads.
        File temp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "oc_mobil/download_container/temp/7.pdf");
        await(() -> !downloadResults().isEmpty());
        // The earliest result broadcast is handed to the activity's own receiver, which shows the
        // toast and opens the file.
        receiver.onReceive(question, downloadResults().get(0));
        assertEquals("Download abgeschlossen", ShadowToast.getTextOfLatestToast());
        // The stored file must equal, byte for byte, what the stub serves for document "7".
        assertArrayEquals(side.getDocument("7"), Files.readAllBytes(temp.toPath()));
        // Opening goes through a chooser whose EXTRA_INTENT holds the actual ACTION_VIEW intent.
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        // The file is shared as a content URI whose authority is the package name plus
        // ".files.provider".
        assertEquals(Host.app().getPackageName() + ".files.provider", view.getData().getAuthority());
        // The path is passed as the failure message so a mismatch shows the actual value.
        assertTrue(view.getData().getPath(), view.getData().getPath().endsWith("/oc_mobil/download_container/temp/7.pdf"));
    }

    @Test
    public void aDocumentLinkWithoutStoragePermissionAsksForItAndDownloadsNothing() {
        login();
        // The "url" extra here carries HTML markup with a relative document link.
        QuestionDetailActivity question = launch(QuestionDetailActivity.class,
                new Intent(Host.app(), QuestionDetailActivity.class).putExtra("url", "<p><a href=\"/nfcampus/dc/7/P.pdf\">PDF</a></p>"));
        WebView page = question.findViewById(R.id.webView_content);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://portal.example/nfcampus/dc/7/P.pdf");
        // Idles the main looper so that work posted by the click runs before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // peekNextStartedService does not consume the queue; null means no download service was
        // started.
        assertEquals(null, shadowOf(Host.app()).peekNextStartedService());
        // Either a dialog or a permission request counts as asking for storage access.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                || shadowOf(question).getLastRequestedPermission() != null);
    }

    /** A document link that ends right after the document number is taken without a crash and downloads nothing. */
    @Test
    public void aDocumentLinkEndingAfterItsNumberDownloadsNothing() {
        login();
        storageReady();
        QuestionDetailActivity question = launch(QuestionDetailActivity.class,
                new Intent(Host.app(), QuestionDetailActivity.class).putExtra("url", "<p><a href=\"/nfcampus/dc/7\">PDF</a></p>"));
        WebView page = question.findViewById(R.id.webView_content);
        // true means the app handles the link itself, so the WebView does not navigate to it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://portal.example/nfcampus/dc/7"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // A link with no path after the number must start no service and leave the screen open.
        assertEquals(null, shadowOf(Host.app()).peekNextStartedService());
        assertFalse(question.isFinishing());
    }

    @Test
    public void aDownloadAfterAFailedOneReportsItsOwnResult() {
        login();
        storageReady();
        QuestionDetailActivity question = launch(QuestionDetailActivity.class,
                new Intent(Host.app(), QuestionDetailActivity.class).putExtra("url", "<p>Dokumente</p>"));
        question.unregisterReceiver(field(question, "receiver")); // results are read from the broadcasts
        WebView page = question.findViewById(R.id.webView_content);
        // Document 99 is expected to fail with HTTP_ERROR; the link after it asks for document 7.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://portal.example/nfcampus/dc/99/Fehlt.pdf");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://portal.example/nfcampus/dc/7/Pruefungsordnung.pdf");
        // Both results are awaited; their order in the list follows the order the broadcasts were
        // sent.
        await(() -> downloadResults().size() == 2);

        DownloadResult failed = (DownloadResult) downloadResults().get(0).getSerializableExtra("result");
        DownloadResult second = (DownloadResult) downloadResults().get(1).getSerializableExtra("result");
        assertEquals(TaskError.HTTP_ERROR, failed.taskError);
        assertEquals(FileManager.Result.SUCCESS, second.fileResult);
        // The second result must not carry over the error of the first.
        assertNull(second.taskError);
    }

    // ---------------------------------------------------------------- contact

    @Test
    public void contactScreenDialsAndMailsWhatItShows() {
        MainActivity main = loggedInMain().get();
        main.findViewById(R.id.btn_main_contact).performClick();
        ContactWebActivity contact = launch(ContactWebActivity.class, started(ContactWebActivity.class));
        // Handlers are registered after launch but before the taps, since intents resolve only
        // when started.
        otherAppHandles(Intent.ACTION_DIAL, "tel");
        otherAppHandles(Intent.ACTION_SENDTO, "mailto");
        otherAppHandles(Intent.ACTION_SEND, null);

        // The number is read from the screen, so the check follows whatever the screen displays.
        String tel = String.valueOf(((TextView) contact.findViewById(R.id.txt_tel)).getText());
        contact.findViewById(R.id.layout_tel).performClick();
        Intent dial = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's data is the displayed number behind the tel: scheme.
        assertEquals("tel:" + tel, dial.getData().toString());

        String mail = String.valueOf(((TextView) contact.findViewById(R.id.txt_mail)).getText());
        contact.findViewById(R.id.layout_mail).performClick();
        Intent mailIntent = shadowOf(Host.app()).getNextStartedActivity();
        assertNotNull(mailIntent);
        // The address may sit in the intent URI, raw or with @ encoded as %40, or in the extras;
        // any of the three passes. The URI and the extras form the failure message.
        assertTrue(mailIntent.toUri(Intent.URI_INTENT_SCHEME) + " / " + mailIntent.getExtras(),
                mailIntent.toUri(Intent.URI_INTENT_SCHEME).contains(mail.replace("@", "%40"))
                        || mailIntent.toUri(Intent.URI_INTENT_SCHEME).contains(mail)
                        || String.valueOf(mailIntent.getExtras()).contains(mail));
    }

    // ---------------------------------------------------------------- support

    @Test
    public void supportShowsContactsAndSendsARequestWithItsAttachment() throws IOException {
        MainActivity main = loggedInMain().get();
        shadowOf(main).clickMenuItem(R.id.action_support);
        SupportContactActivity support = launch(SupportContactActivity.class, started(SupportContactActivity.class));
        TextView contacts = support.findViewById(R.id.txt_contacts);
        // Contacts load asynchronously; the wait ends once the text view is non-empty.
        await(() -> contacts.getText().length() > 0);
        // Each contact shows its name, phone and mail on separate lines joined by newlines.
        assertTrue(String.valueOf(contacts.getText()), String.valueOf(contacts.getText()).contains("IT-Service\n+49 30 1234560\nsupport@academy.example"));

        File file = new File(Host.app().getCacheDir(), "bericht.txt");
        // UTF-8 bytes with umlauts, compared later against what the server stored.
        byte[] bytes = "Die App stürzt beim Öffnen ab.".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        support.findViewById(R.id.btn_add_file).performClick();
        Intent pick = shadowOf(support).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returns the file URI to the screen as the result of the picker request it started.
        shadowOf(support).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        ((EditText) support.findViewById(R.id.edit_title)).setText("Absturz");
        ((EditText) support.findViewById(R.id.edit_text)).setText("Beim Öffnen eines Kurses.");
        ((SwitchCompat) support.findViewById(R.id.switch_assl)).setChecked(true);
        support.findViewById(R.id.btn_send).performClick();
        // The screen finishes only after the request has been sent.
        await(support::isFinishing);

        assertEquals("Anfrage wurde gesendet", ShadowToast.getTextOfLatestToast());
        List<JsonObject> sent = side.getSentRequests(USER);
        // The last request recorded for USER is the one this test sent.
        JsonObject request = sent.get(sent.size() - 1);
        assertEquals("Absturz", request.get("subject").getAsString());
        assertEquals("Beim Öffnen eines Kurses.", request.get("message").getAsString());
        assertTrue(request.get("assl").getAsBoolean());
        JsonObject attachment = request.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("bericht.txt", attachment.get("filename").getAsString());
        // The objectid in the request's attachment entry leads to the uploaded bytes, which must
        // equal the original file.
        assertArrayEquals(bytes, side.getAttachmentData(attachment.get("objectid").getAsLong()));
        // the request sent carries the attachment the upload answered with
        assertEquals(attachment, request.getAsJsonArray("postedAttachments").get(0));
    }

    @Test
    public void anAttachmentThatCannotBeReadStopsTheRequestBeforeSending() {
        login();
        SupportContactActivity support = launch(SupportContactActivity.class, new Intent(Host.app(), SupportContactActivity.class));
        support.findViewById(R.id.btn_add_file).performClick();
        Intent pick = shadowOf(support).getNextStartedActivityForResult().intent;
        shadowOf(support).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(Host.app().getCacheDir(), "fehlt.txt"))));
        // Counts are taken before sending so that only the requests caused by this tap are
        // compared.
        int sends = Host.server().getState().getRequests("POST", "/nfcampus/ws/oc/assl/send").size();
        int adds = Host.server().getState().getRequests("GET", "/nfcampus/ws/oc/assl/add").size();
        ((EditText) support.findViewById(R.id.edit_title)).setText("Anhang fehlt");
        support.findViewById(R.id.btn_send).performClick();
        // ProgressDialog is itself an AlertDialog, so it is excluded to wait for the error alert
        // rather than the progress display.
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));

        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertFalse(support.isFinishing());
        // Exactly one add request was made for the attachment, and no send followed it.
        assertEquals(adds + 1, Host.server().getState().getRequests("GET", "/nfcampus/ws/oc/assl/add").size());
        assertEquals(sends, Host.server().getState().getRequests("POST", "/nfcampus/ws/oc/assl/send").size());
    }

    // ---------------------------------------------------------------- social networks

    @Test
    public void socialNetworksAreListedAndATapOpensTheLink() {
        MainActivity main = loggedInMain().get();
        shadowOf(main).clickMenuItem(R.id.action_social_networks);
        SocialMediaActivity social = launch(SocialMediaActivity.class, started(SocialMediaActivity.class));
        ListView list = social.findViewById(R.id.list_social);
        // The list loads asynchronously; the wait ends once three entries are present.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("Instagram", list.getAdapter().getItem(1));

        otherAppHandles(Intent.ACTION_VIEW, "https");
        // Clicks position 1, the second entry, with id 1 and no row view.
        list.performItemClick(null, 1, 1);
        Intent browser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.instagram.com/academy.example", browser.getData().toString());
    }

    // ---------------------------------------------------------------- privacy

    @Test
    public void privacyShowsTheStatementTheServerServes() throws IOException {
        MainActivity main = loggedInMain().get();
        shadowOf(main).clickMenuItem(R.id.action_privacy);
        PrivacyActivity privacy = launch(PrivacyActivity.class, started(PrivacyActivity.class));
        String url = shadowOf((WebView) privacy.findViewById(R.id.webView_content)).getLastLoadedUrl();
        assertEquals(Host.server().getBaseUrl() + "/nfcampus/apps/datenschutz.jsp", url);

        // The shadow WebView loads nothing, so the page is fetched directly from the test server
        // to check what it serves.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Datenschutzerklärung</h1>"));
        }
    }

    // ---------------------------------------------------------------- notification layers

    private static JsonObject layer(String title, String type) {
        // Builds one layer as the stub serves it; a null type is stored by Gson as JsonNull.
        JsonObject layer = new JsonObject();
        layer.addProperty("title", title);
        // The content repeats the title inside a paragraph, so each page can be told apart in the
        // loaded HTML.
        layer.addProperty("appcontent", "<p>" + title + " – Inhalt</p>");
        layer.addProperty("yes", "Ja");
        layer.addProperty("no", "Nein");
        layer.addProperty("type", type);
        return layer;
    }

    @Test
    public void bannerOpensTheLayersPagingAndTheEvaluationLayerOpensTheEvaluation() {
        // One plain layer and one of type EVAL_STUDENT, in that order.
        side.setLayers(layer("Raumänderung", null), layer("Evaluation Grundlagen der Informatik", "EVAL_STUDENT"));
        MainActivity main = loggedInMain().get();
        TextView banner = main.findViewById(R.id.txt_notification);
        // The banner appears once the layers have been fetched, so the test waits for its
        // visibility.
        await(() -> main.findViewById(R.id.layout_notification).getVisibility() == View.VISIBLE);
        // With more than one layer, the banner shows the combined "several messages" text.
        assertEquals("Mehrere wichtige Meldungen! Tippen zum Öffnen", String.valueOf(banner.getText()));
        main.findViewById(R.id.layout_notification).performClick();

        LayerDetailActivity layers = launch(LayerDetailActivity.class, started(LayerDetailActivity.class));
        WebView page = layers.findViewById(R.id.webView_content);
        assertTrue(loaded(page).contains("<h1>Raumänderung</h1>"));
        layers.findViewById(R.id.btn_next).performClick();
        assertTrue(loaded(page).contains("<h1>Evaluation Grundlagen der Informatik</h1>"));
        // On the last page, previous is visible and next is not.
        assertEquals(View.VISIBLE, layers.findViewById(R.id.btn_previous).getVisibility());
        assertTrue(layers.findViewById(R.id.btn_next).getVisibility() != View.VISIBLE);

        // The yes link on the EVAL_STUDENT layer must start the evaluation with key_student set to
        // true.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "oc-app:BUTTON_LINK_YES");
        Intent eval = started(EvalQuestionsActivity.class);
        assertTrue(eval.getBooleanExtra("key_student", false));
    }

    // ---------------------------------------------------------------- download container

    private static File containerFile(String moduleId, String moduleName, String fileName, String title) throws IOException {
        // Builds the same layout the container reads: the file under
        // Downloads/oc_mobil/download_container/<moduleId>, the module name in one preferences
        // file, and the title in another.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "oc_mobil/download_container/" + moduleId);
        // Passes whether the folder already exists or has just been created.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = new File(dir, fileName);
        Files.write(file.toPath(), ("Inhalt von " + title).getBytes(StandardCharsets.UTF_8));
        Host.app().getSharedPreferences("col_download_container", Context.MODE_PRIVATE).edit().putString(moduleId, moduleName).commit();
        Host.app().getSharedPreferences("col_download_container_files", Context.MODE_PRIVATE).edit()
                .putString(moduleId + "\\" + fileName, title).commit();
        return file;
    }

    /** Taps "delete" in the container's selection action bar (its callback, as the action bar would). */
    private static void deleteSelected(DownloadContainerActivity container) {
        try {
            // Takes the first fragment of the container and reads its private action-mode callback
            // and mode by reflection.
            Object fragment = container.getSupportFragmentManager().getFragments().get(0);
            java.lang.reflect.Field callback = fragment.getClass().getDeclaredField("mActionModeCallback");
            java.lang.reflect.Field mode = fragment.getClass().getDeclaredField("mActionMode");
            callback.setAccessible(true);
            mode.setAccessible(true);
            ((android.view.ActionMode.Callback) callback.get(fragment)).onActionItemClicked((android.view.ActionMode) mode.get(fragment),
                    new org.robolectric.fakes.RoboMenuItem(R.id.action_mark_as_deleted));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Idles the main looper so that the deletion work runs before the caller's checks.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A download whose connection breaks off midway leaves nothing in the download container. */
    @Test
    public void aDownloadThatBreaksOffIsNotListedInTheContainer() {
        storageReady();
        login();
        InputStream breaksOff = new InputStream() { // the connection drops after 1 KB of the 2 KB announced
            private int sent;

            @Override
            public int read() throws IOException {
                // Reads 0 through 1023 return 'x'; on the next read, sent is 1024 and the stream
                // throws, after 1024 of the 2048 bytes announced.
                if (sent++ == 1024) {
                    throw new IOException("Connection reset");
                }
                return 'x';
            }
        };
        // The broken stream must make the write report IO_FAILED rather than success.
        assertEquals(FileManager.Result.IO_FAILED, FileManager.getInstance().writeDownloadData(Host.app(), breaksOff, 2048L,
                "101", "Grundlagen der Informatik", "55_skript.pdf", "Skript Woche 1", null));

        DownloadContainerActivity container = launch(DownloadContainerActivity.class, new Intent(Host.app(), DownloadContainerActivity.class));
        // After the failed write, the container lists neither a module header nor a file.
        assertEquals(0, ((ListView) container.findViewById(R.id.list_download_container)).getAdapter().getCount());
    }

    @Test
    public void containerListsByModuleOpensAFileAndDeletesOnlyFilesNotHeaders() throws IOException {
        storageReady();
        File script = containerFile("101", "Grundlagen der Informatik", "55_skript.pdf", "Skript Woche 1");
        MainActivity main = loggedInMain().get();
        shadowOf(main).clickMenuItem(R.id.action_download_container);
        DownloadContainerActivity container = launch(DownloadContainerActivity.class, started(DownloadContainerActivity.class));
        ListView list = container.findViewById(R.id.list_download_container);
        // One module gives two rows: its header at position 0 and the file at position 1.
        assertEquals(2, list.getAdapter().getCount());

        otherAppHandles(Intent.ACTION_CHOOSER, null);
        // Tapping the file row opens it through a chooser wrapping a content-URI view intent.
        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());

        // a long press on the module header, then delete: nothing is deleted and nothing crashes
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Selecting only the header and deleting must leave the file in place.
        deleteSelected(container);
        assertTrue(script.exists());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        deleteSelected(container);
        // Deleting the file row removes it from storage.
        assertFalse(script.exists());
        // With its only file gone, the module header disappears as well, leaving no rows.
        assertEquals(0, list.getAdapter().getCount());
    }
}
