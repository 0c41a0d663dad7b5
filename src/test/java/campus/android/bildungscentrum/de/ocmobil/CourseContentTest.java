package campus.android.bildungscentrum.de.ocmobil;

import static campus.android.bildungscentrum.de.ocmobil.CoursesTest.area;
import static campus.android.bildungscentrum.de.ocmobil.CoursesTest.click;
import static campus.android.bildungscentrum.de.ocmobil.CoursesTest.indexOf;
import static campus.android.bildungscentrum.de.ocmobil.CoursesTest.list;
import static campus.android.bildungscentrum.de.ocmobil.CoursesTest.openContents;
import static campus.android.bildungscentrum.de.ocmobil.CoursesTest.openCourse;
import static campus.android.bildungscentrum.de.ocmobil.CoursesTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import campus.android.bildungscentrum.de.ocmobil.activity.courses.AudioActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.CoursesDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.FullscreenActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.WebViewActivity;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.CourseContentDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.CourseContentFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.comment.CommentEditFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.comment.CommentFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.comment.CommentsFragment;
import campus.android.bildungscentrum.de.ocmobil.stub.CoursesArea;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncRequest;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Course contents: the detail pager with each kind, like, comments, fullscreen and playback tracking. */
@RunWith(RobolectricTestRunner.class)
public class CourseContentTest {

    @Before
    public void setUp() {
        Host.start();
        GlobalFragmentStateManager.clearAll();
        CourseContentFragment.dirty = false;
    }

    /** Opens a content item of a course from its list: the detail pager shows. */
    private static CoursesDetailActivity open(String user, String course, String item) {
        CoursesDetailActivity host = openCourse(user, course);
        CourseContentFragment contents = openContents(host);
        click(list(contents), indexOf(list(contents), R.id.txt_title, item));
        assertTrue(shown(host) instanceof CourseContentDetailFragment);
        Host.runUntil(() -> true, 3000);
        return host;
    }

    private static String text(CoursesDetailActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** The HTML of the last page shown in the content area. */
    private static String page(CoursesDetailActivity host) {
        WebView web = webView(host);
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static WebView webView(CoursesDetailActivity host) {
        ViewGroup container = host.findViewById(R.id.layout_container);
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof WebView) {
                return (WebView) container.getChildAt(i);
            }
        }
        return null;
    }

    private static <V extends View> V first(ViewGroup group, Class<V> type, int skip) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i)) && skip-- == 0) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ detail pager

    @Test
    public void textPagesPageThroughAndLikeReachesTheServer() {
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Einführung");
        assertEquals("Einführung", text(host, R.id.txt_name));
        assertTrue(page(host).contains("Willkommen zur Vorlesung."));
        assertEquals(View.INVISIBLE, host.findViewById(R.id.btn_previous).getVisibility());

        host.findViewById(R.id.btn_next).performClick();
        Host.runUntil(() -> page(host).contains("Organisatorisches."), 5000);
        assertTrue(page(host).contains("Organisatorisches."));
        assertEquals(View.INVISIBLE, host.findViewById(R.id.btn_next).getVisibility());

        int likes = area().getLikes(1200);
        shadowOf(host).clickMenuItem(R.id.action_like);
        Host.runUntil(() -> area().getLikes(1200) == likes + 1, 10000);
        assertEquals(likes + 1, area().getLikes(1200));
        // paging was tracked and the tracking rode along with the next call
        assertTrue(Host.server().getState().getRequests("POST", "/nfcampus/ws/oc/content/like").stream()
                .anyMatch(r -> r.query().getOrDefault("consume", "").contains("1202-")));
        shadowOf(host).clickMenuItem(R.id.action_like);
        Host.runUntil(() -> area().getLikes(1200) == likes, 10000);
        assertEquals(likes, area().getLikes(1200));
    }

    @Test
    public void fileIsDownloadedThroughTheDownloadServiceAndThenOpened() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.app().getSharedPreferences("col_settings", Context.MODE_PRIVATE).edit().putBoolean("downloadWifiOnly", false).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the stand-in environment puts the public folders elsewhere than the storage root: one root for both
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Skript");
        Button action = host.findViewById(R.id.btn_action);
        assertEquals("Download", action.getText().toString());
        Host.runUntil(() -> Host.server().getState().getRequests("GET", "/nfcampus/ws/oc/content/download").stream()
                .anyMatch(r -> "true".equals(r.query().get("thumb"))), 10000);

        action.performClick();
        Host.runUntil(() -> "Öffnen".contentEquals(action.getText()), 15000);
        assertTrue(Host.server().getState().getRequests("GET", "/nfcampus/ws/oc/content/download").stream()
                .anyMatch(r -> "9001".equals(r.query().get("id")) && r.query().get("thumb") == null));
        assertEquals("Öffnen", action.getText().toString());
        assertTrue(text(host, R.id.txt_name_addition).contains("heruntergeladen"));

        // a viewer app is installed
        android.content.pm.ResolveInfo viewer = new android.content.pm.ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "android";
        viewer.activityInfo.name = "ChooserActivity";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), viewer);
        action.performClick();
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(Host.app()).getNextStartedActivity();
        }
        assertNotNull(chooser);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(String.valueOf(view.getData()), String.valueOf(view.getData()).startsWith("content://"));
    }

    @Test
    public void videoGetsItsTokenAndPlaysFullscreenSendingTheViewingTime() {
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Vorlesungsvideo");
        Button action = host.findViewById(R.id.btn_action);
        Host.runUntil(() -> "Abspielen".contentEquals(action.getText()) && action.getVisibility() == View.VISIBLE, 10000);
        assertTrue(Host.server().getState().getRequests("GET", "/nfcampus/ws/oc/content/vzaar").stream()
                .anyMatch(r -> "9002".equals(r.query().get("id"))));

        action.performClick();
        Intent play = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1301L, play.getLongExtra("extra_id", 0));
        assertTrue(play.getStringExtra("extra_url").startsWith("http://view.vzaar.com/9002/video?uss_token=tok-anna.student-9002-"));

        int before = area().getConsumes().size();
        FullscreenActivity video = Robolectric.buildActivity(FullscreenActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Host.runUntil(() -> area().getConsumes().size() > before, 10000);
        CoursesArea.Consume consume = area().getConsumes().get(before);
        assertEquals(1301, consume.contentid());
        assertEquals("anna.student", consume.user());
        assertTrue(consume.seconds() >= 0 && !video.isFinishing());
    }

    @Test
    public void audioGetsItsTokenAndPlaysSendingTheViewingTime() {
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Podcast");
        Button action = host.findViewById(R.id.btn_action);
        Host.runUntil(() -> "Abspielen".contentEquals(action.getText()) && action.getVisibility() == View.VISIBLE, 10000);
        action.performClick();
        Intent play = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("path").startsWith("http://view.vzaar.com/9003/audio?uss_token=tok-anna.student-9003-"));

        // the stand-in player has to be told about the stream (a device plays it)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("path")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        int before = area().getConsumes().size();
        Robolectric.buildActivity(AudioActivity.class, play).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Host.runUntil(() -> area().getConsumes().size() > before, 10000);
        assertEquals(1401, area().getConsumes().get(before).contentid());
    }

    @Test
    public void surveyAnswersAreSentAndStored() {
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Umfrage zur Vorlesung");
        LinearLayout container = host.findViewById(R.id.layout_container);
        assertTrue(first(container, TextView.class, 0).getText().toString().contains("Was hat Ihnen gefallen?"));
        first(container, EditText.class, 0).setText("Die Beispiele");
        assertEquals(View.GONE, host.findViewById(R.id.btn_action).getVisibility());

        host.findViewById(R.id.btn_next).performClick();
        CheckBox good = first(container, CheckBox.class, 1);
        assertEquals("gut", good.getText().toString());
        good.setChecked(true);
        Button action = host.findViewById(R.id.btn_action);
        assertEquals("Umfrage abschicken", action.getText().toString());
        action.performClick();
        // after sending, the course is reloaded: the page tells that the survey was taken
        TextView preview = host.findViewById(R.id.txt_preview);
        Host.runUntil(() -> preview.getText().toString().startsWith("Sie haben am "), 15000);
        assertTrue(preview.getText().toString(), preview.getText().toString().endsWith(" teilgenommen."));
        assertEquals(View.GONE, host.findViewById(R.id.btn_action).getVisibility());
        assertEquals("[\"Die Beispiele\"]", area().getAnswers("anna.student", 71).toString());
        assertEquals("[\"722\"]", area().getAnswers("anna.student", 72).toString());
    }

    /** A survey answer typed on one page is still there after paging on and back. */
    @Test
    public void surveyAnswerSurvivesPagingOnAndBack() {
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Umfrage zur Vorlesung");
        LinearLayout container = host.findViewById(R.id.layout_container);
        first(container, EditText.class, 0).setText("Die Beispiele");

        host.findViewById(R.id.btn_next).performClick();
        Host.runUntil(() -> true, 2000);
        host.findViewById(R.id.btn_previous).performClick();
        Host.runUntil(() -> true, 2000);
        assertEquals("Die Beispiele", first(container, EditText.class, 0).getText().toString());
    }

    @Test
    public void questionAfterATextPageCanBeSubmitted() {
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Kurzumfrage");
        host.findViewById(R.id.btn_next).performClick();
        Host.runUntil(() -> true, 2000);
        assertEquals("Umfrage abschicken", text(host, R.id.btn_action));
        assertEquals(View.VISIBLE, host.findViewById(R.id.btn_action).getVisibility());
        // the text typed on this last page goes with the survey
        first(host.findViewById(R.id.layout_container), EditText.class, 0).setText("Mehr Beispiele");
        host.findViewById(R.id.btn_action).performClick();
        Host.runUntil(() -> area().getAnswers("anna.student", 91) != null, 15000);
        assertEquals("[\"Mehr Beispiele\"]", String.valueOf(area().getAnswers("anna.student", 91)));
    }

    @Test
    public void quizIsGradedAndTheResultShown() {
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Quiz");
        LinearLayout container = host.findViewById(R.id.layout_container);
        first(container, CheckBox.class, 0).setChecked(true);
        first(container, CheckBox.class, 2).setChecked(true);
        host.findViewById(R.id.btn_action).performClick();
        Host.runUntil(() -> page(host) != null && page(host).contains("Fragen richtig"), 15000);
        assertTrue(page(host), page(host).contains("1 von 1 Fragen richtig beantwortet."));
    }

    @Test
    public void gapTextPageCarriesTheScriptAndItsFormIsSubmitted() throws Exception {
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Lückentext");
        assertTrue(page(host).contains("var courseId = 27002701101;"));
        assertTrue(page(host).contains("onca"));
        assertTrue(page(host).contains("<form id=\"gaptextform\">Die Hauptstadt ist <input"));
        Button action = host.findViewById(R.id.btn_action);
        assertEquals("Abschicken", action.getText().toString());

        WebView form = webView(host);
        action.performClick();
        assertEquals("javascript:onca.getFormData(true,true)", shadowOf(form).getLastLoadedUrl());
        // what the page's script hands to the app (no JavaScript runs under Robolectric)
        Object bridge = shadowOf(form).getJavascriptInterface("AndroidApp");
        bridge.getClass().getMethod("receiveString", String.class).invoke(bridge, "{\"g1\":\"Berlin\",\"g2\":\"Elbe\"}");
        Host.runUntil(() -> page(host) != null && page(host).contains("Lücken richtig"), 15000);

        assertTrue(page(host), page(host).contains("1 von 2 Lücken richtig."));
        CoursesArea.Submission sent = area().getSubmissions().get(area().getSubmissions().size() - 1);
        assertEquals(2700, sent.contentid());
    }

    private static void layout(RecyclerView cards) {
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 1920);
    }

    private static int card(RecyclerView cards, String text) {
        layout(cards);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            TextView face = cards.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_cardtext);
            if (text.contentEquals(face.getText())) {
                return i;
            }
        }
        throw new AssertionError(text);
    }

    /** Turns a card over and closes the dialog with its text. */
    private static void turn(RecyclerView cards, int position) {
        layout(cards);
        cards.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_backside).performClick();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        layout(cards);
    }

    @Test
    public void memoryGameWonSendsTheTimeAndShowsTheResult() {
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Memory");
        RecyclerView cards = first(host.findViewById(R.id.layout_container), RecyclerView.class, 0);
        assertEquals(4, cards.getAdapter().getItemCount());
        int before = area().getSubmissions().size();
        for (String[] pair : new String[][]{{"Stack", "LIFO"}, {"Queue", "FIFO"}}) {
            turn(cards, card(cards, pair[0]));
            turn(cards, card(cards, pair[1]));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            layout(cards);
        }
        // the won game asks its sync service once to send the time
        assertEquals(1, shadowOf(Host.app()).getAllStartedServices().stream().filter(i -> i.getSerializableExtra(SyncManager.EXTRA_SYNCREQUEST)
                instanceof SyncRequest r && "postSurveyAnswers".equals(r.getSubTask())).count());
        Host.runUntil(() -> page(host) != null && page(host).contains("Sekunden gefunden"), 15000);
        assertTrue(page(host), page(host).contains("Alle Paare in "));
        assertEquals(2800, area().getSubmissions().get(before).contentid());
        assertTrue(area().getSubmissions().get(before).body().matches("\\d+"));
    }

    @Test
    public void memoryGameStateSurvivesSavingTheScreen() {
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Memory");
        LinearLayout container = host.findViewById(R.id.layout_container);
        assertTrue(container.getChildCount() > 0);
        Bundle state = new Bundle();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(host, state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        assertTrue(parcel.dataSize() > 0);
        parcel.recycle();
    }

    // ------------------------------------------------------------------ comments

    @Test
    public void commentsOfAnItemAreListedWithTheirAuthor() {
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Einführung");
        shadowOf(host).clickMenuItem(R.id.action_comment);
        CommentsFragment comments = shown(host);
        ListView list = comments.getView().findViewById(R.id.list_courses_comments);
        Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        assertTrue(Host.rows(list, R.id.txt_title).contains("Frage zu Teil 2"));
        assertEquals("Dozent, Ben", Host.rows(list, R.id.txt_name).get(indexOf(list, R.id.txt_title, "Frage zu Teil 2")));

        click(list, indexOf(list, R.id.txt_title, "Frage zu Teil 2"));
        assertTrue(shown(host) instanceof CommentFragment);
        assertEquals("Wann beginnt die Übung?", text(host, R.id.txt_text));
    }

    @Test
    public void commentIsWrittenAnsweredEditedAndDeleted() {
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Weblink");
        shadowOf(host).clickMenuItem(R.id.action_comment);
        CommentsFragment comments = shown(host);
        ListView list = comments.getView().findViewById(R.id.list_courses_comments);
        Host.runUntil(() -> true, 3000);

        // write
        shadowOf(host).clickMenuItem(R.id.action_create);
        assertTrue(shown(host) instanceof CommentEditFragment);
        ((EditText) host.findViewById(R.id.edit_title)).setText("Linkfrage");
        ((EditText) host.findViewById(R.id.edit_text)).setText("Ist der Link aktuell?");
        shadowOf(host).clickMenuItem(R.id.action_send);
        Host.runUntil(() -> shown(host) instanceof CommentsFragment, 15000);
        assertEquals("Ist der Link aktuell?", area().getComments("anna.student", 1500).get(0).getAsJsonObject().get("text").getAsString());
        ListView again = shown(host).getView().findViewById(R.id.list_courses_comments);
        Host.runUntil(() -> again.getAdapter().getCount() > 0, 10000);
        assertTrue(Host.rows(again, R.id.txt_title).contains("Linkfrage"));

        // answer
        click(again, indexOf(again, R.id.txt_title, "Linkfrage"));
        shadowOf(host).clickMenuItem(R.id.action_answer);
        assertTrue(shown(host) instanceof CommentEditFragment);
        ((EditText) host.findViewById(R.id.edit_title)).setText("Antwort");
        ((EditText) host.findViewById(R.id.edit_text)).setText("Ja.");
        shadowOf(host).clickMenuItem(R.id.action_send);
        Host.runUntil(() -> shown(host) instanceof CommentFragment, 15000);
        assertEquals("Ja.", area().getComments("anna.student", 1500).get(0).getAsJsonObject()
                .getAsJsonArray("comments").get(0).getAsJsonObject().get("text").getAsString());

        // edit
        shadowOf(host).clickMenuItem(R.id.action_edit);
        assertTrue(shown(host) instanceof CommentEditFragment);
        ((EditText) host.findViewById(R.id.edit_text)).setText("Ist der Link noch aktuell?");
        shadowOf(host).clickMenuItem(R.id.action_send);
        Host.runUntil(() -> shown(host) instanceof CommentFragment, 15000);
        assertEquals("Ist der Link noch aktuell?", text(host, R.id.txt_text));
        assertEquals("Ist der Link noch aktuell?", area().getComments("anna.student", 1500).get(0).getAsJsonObject().get("text").getAsString());

        // delete
        shadowOf(host).clickMenuItem(R.id.action_delete);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> shown(host) instanceof CommentsFragment, 15000);
        assertEquals(0, area().getComments("anna.student", 1500).size());
    }

    @Test
    public void someoneElsesCommentCannotBeEditedOrDeleted() {
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Einführung");
        shadowOf(host).clickMenuItem(R.id.action_comment);
        CommentsFragment comments = shown(host);
        ListView list = comments.getView().findViewById(R.id.list_courses_comments);
        Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        click(list, indexOf(list, R.id.txt_title, "Frage zu Teil 2"));
        assertTrue(shown(host) instanceof CommentFragment);
        android.view.Menu menu = new RoboMenu(host);
        host.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.action_answer).isVisible());
        assertTrue(!menu.findItem(R.id.action_edit).isVisible() && !menu.findItem(R.id.action_delete).isVisible());
    }

    // ------------------------------------------------------------------ fullscreen HTML

    @Test
    public void textOpensFullscreen() {
        CoursesDetailActivity host = open("anna.student", "Grundlagen der Informatik", "Literatur");
        shadowOf(host).clickMenuItem(R.id.action_fullscreen);
        Intent full = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), full.getComponent().getClassName());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, full).setup().get();
        WebView web = activity.findViewById(R.id.webView_content);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Muster, M.: Informatik."));
    }
}
