/*
 * Robolectric tests drive the evaluation questionnaire for students and lecturers. Each test logs
 * in through Host, opens EvalQuestionsActivity with the student or lecturer extra, and answers the
 * pages through the real widgets and navigation buttons. It then checks what the ExamsArea stub
 * received and what is left in SharedPreferences. The view helpers search only the questionnaire
 * container, so navigation buttons are reached by id. setUp resets the stub and drops the cached
 * EvalTask sync results, so every test loads and sends against a fresh stub.
 */
package campus.android.bildungscentrum.de.ocmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.activity.evaluation.EvalQuestionsActivity;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsUserGroup;
import campus.android.bildungscentrum.de.ocmobil.stub.ExamsArea;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResultStorage;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.EvalTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Student and lecturer evaluation. */
@RunWith(RobolectricTestRunner.class)
public class EvalTest {

    /**
     * Stub area shared by setUp and the tests; tests read the submitted answers from it and close
     * evaluations on it.
     */
    private ExamsArea area;

    @Before
    public void setUp() {
        area = Host.start().area(ExamsArea.class);
        // Clears what earlier tests sent, so getStudentAnswers and getLecturerAnswers reflect only
        // this test.
        area.reset();
        // a new process: no sync results kept in memory from an earlier test
        for (String key : new String[]{"getEvalS", "getEvalSLocal", "getEvalL", "getEvalLLocal", "sendEvalStudent", "sendEvalLecturer"}) {
            // Each entry is stored under GROUP_IDENT followed by the call name, for example
            // GROUP_IDENT + "sendEvalStudent"; a call missing from this list would keep its result
            // between tests.
            SyncResultStorage.remove(EvalTask.GROUP_IDENT + key);
        }
    }

    /** Opens the evaluation as the course list banner does. */
    private static EvalQuestionsActivity open(String key) {
        // The boolean extra under KEY_STUDENT or KEY_LECTURER picks the questionnaire; setup()
        // takes the activity through create, start and resume before settle runs.
        EvalQuestionsActivity eval = Robolectric.buildActivity(EvalQuestionsActivity.class,
                new Intent(Host.app(), EvalQuestionsActivity.class).putExtra(key, true)).setup().get();
        Host.settle();
        return eval;
    }

    /**
     * Collects root and then its descendants depth first, in child order, keeping every view of
     * the given type; TextView also matches EditText, CheckBox and RadioButton, which is why
     * texts() sees checkbox labels and typed answers.
     */
    private static <V extends View> List<V> all(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        // A Spinner is an AdapterView whose child is the view of its selected entry; skipping it
        // keeps that entry's text out of texts() and first().
        if (root instanceof ViewGroup && !(root instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static <V extends View> V first(EvalQuestionsActivity eval, Class<V> type) {
        List<V> views = all(eval.findViewById(R.id.container_layout), type);
        // On failure the message lists the texts of the current page, which shows where the
        // questionnaire actually stopped.
        assertFalse("no " + type.getSimpleName() + " in " + texts(eval), views.isEmpty());
        return views.get(0);
    }

    private static List<String> texts(EvalQuestionsActivity eval) {
        List<String> texts = new ArrayList<>();
        for (TextView t : all(eval.findViewById(R.id.container_layout), TextView.class)) {
            texts.add(t.getText().toString());
        }
        return texts;
    }

    private static void click(EvalQuestionsActivity eval, int button) {
        eval.findViewById(button).performClick();
        // Running the main looper lets any work the click posted finish before the next assertion
        // reads the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseRadio(EvalQuestionsActivity eval, int index) {
        // The index is the child position inside the page's first RadioGroup, so 0 is the first
        // option; no looper run follows here, the next click does that.
        RadioGroup group = first(eval, RadioGroup.class);
        ((RadioButton) group.getChildAt(index)).performClick();
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is a showing AlertDialog, so a dismissed dialog
        // from an earlier step is not taken as the current message.
        return dialog instanceof AlertDialog && dialog.isShowing() ? shadowOf((AlertDialog) dialog).getMessage().toString() : null;
    }

    private static Map<String, ?> prefs(String name) {
        // An empty map means the preference file holds no entries at all.
        return Host.app().getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }

    /** Answers the student questions up to the last one, through each type's widget. */
    private static void answerStudentQuestions(EvalQuestionsActivity eval) {
        // After the page with semester and section heading come, in order: a required radio
        // question (an empty next only toasts), a select, the not-attended checkbox that skips the
        // course question, an hours field limited to 1 to 40, and a free text; they are answered
        // as s1, s2, s3, s5 and s6.
        assertTrue(texts(eval).toString(), texts(eval).containsAll(List.of("Wintersemester 2026/27", "Zu Ihrem Studium")));
        click(eval, R.id.btn_next);
        assertTrue(texts(eval).contains("Wie zufrieden sind Sie insgesamt?"));
        click(eval, R.id.btn_next);
        assertEquals("Pflichtfeld, bitte ausfüllen", ShadowToast.getTextOfLatestToast());
        assertEquals(4, first(eval, RadioGroup.class).getChildCount()); // three values and "k.A."
        chooseRadio(eval, 0);
        click(eval, R.id.btn_next);

        // The second spinner entry is what the sending test later expects as s2 = "1".
        Spinner select = first(eval, Spinner.class);
        select.setSelection(1);
        // Runs the looper so the selection reaches the spinner's listener before next is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        click(eval, R.id.btn_next);

        assertTrue(texts(eval).contains("Ich habe diesen Kurs nicht besucht"));
        first(eval, CheckBox.class).performClick();
        click(eval, R.id.btn_next); // the course's required question is skipped

        assertTrue(texts(eval).toString(), texts(eval).contains("Stunden"));
        first(eval, EditText.class).setText("50");
        click(eval, R.id.btn_next);
        // 50 lies outside 1 to 40, so the page stays and the same field is filled again with 12.
        assertEquals("Bitte eine Zahl von 1 bis 40 eingeben.", ShadowToast.getTextOfLatestToast());
        first(eval, EditText.class).setText("12");
        click(eval, R.id.btn_next);

        // Typed without a following next; send is already visible on this last page, and the
        // sending test expects the text as s6.
        first(eval, EditText.class).setText("Mehr Praxis");
        assertEquals(View.VISIBLE, eval.findViewById(R.id.btn_send).getVisibility());
    }

    @Test
    public void studentAnswersEveryQuestionTypeAndSends() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        EvalQuestionsActivity eval = open(EvalQuestionsActivity.KEY_STUDENT);
        answerStudentQuestions(eval);
        click(eval, R.id.btn_send);
        Host.settle();

        Map<String, String> expected = new HashMap<>();
        expected.put("s1", "1");
        expected.put("s2", "1");
        expected.put("s3", "true");
        // s4 is missing because the course was marked not attended.
        expected.put("s5", "12");
        expected.put("s6", "Mehr Praxis");
        assertEquals(expected, area.getStudentAnswers("anna.student"));
        // After a successful send the screen finishes and the stored answers are emptied.
        assertTrue(eval.isFinishing());
        assertEquals(Collections.emptyMap(), prefs("col_eval_stud_answers"));

        // A second opening finds the evaluation already sent, toasts and finishes at once.
        EvalQuestionsActivity again = open(EvalQuestionsActivity.KEY_STUDENT);
        assertEquals("Umfrage bereits abgeschickt", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }

    @Test
    public void answersOfACourseMarkedNotAttendedAreNotSent() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        EvalQuestionsActivity eval = open(EvalQuestionsActivity.KEY_STUDENT);
        // Walks past the intro, answers the radio question, leaves the select as it is and leaves
        // the checkbox unticked, which leads to the course question.
        click(eval, R.id.btn_next);
        chooseRadio(eval, 0);
        click(eval, R.id.btn_next);
        click(eval, R.id.btn_next);
        click(eval, R.id.btn_next);
        assertTrue(texts(eval).contains("Wie verständlich war der Kurs?"));
        chooseRadio(eval, 0);
        // Going back to the checkbox page and ticking it must discard the course answer just
        // given.
        click(eval, R.id.btn_previous);
        first(eval, CheckBox.class).performClick(); // not attended after all
        // The first jump stops at the empty hours question; after 12 is typed, the second jump
        // reaches the last page.
        click(eval, R.id.btn_goto_last);
        first(eval, EditText.class).setText("12");
        click(eval, R.id.btn_goto_last);
        click(eval, R.id.btn_send);
        Host.settle();
        assertEquals("true", area.getStudentAnswers("anna.student").get("s3"));
        // s4 was answered before the tick, yet it is not sent.
        assertFalse(area.getStudentAnswers("anna.student").containsKey("s4"));
    }

    @Test
    public void anEvaluationWithASingleQuestionCanBeSent() {
        Host.loginAs("carl.student", "geheim3", WsUserGroup.STUDENT);
        EvalQuestionsActivity eval = open(EvalQuestionsActivity.KEY_STUDENT);
        // With one question the first page is also the last, so send shows at once; the answer
        // goes out under its own key k1.
        assertEquals(View.VISIBLE, eval.findViewById(R.id.btn_send).getVisibility());
        chooseRadio(eval, 0);
        click(eval, R.id.btn_send);
        Host.settle();
        assertEquals(Map.of("k1", "1"), area.getStudentAnswers("carl.student"));
    }

    @Test
    public void studentWithoutEvaluationSeesNothingToShow() {
        // This account has no student evaluation on the stub, so opening only shows the message
        // dialog.
        Host.loginAs("ben.dozent", "geheim2", WsUserGroup.STUDENT);
        open(EvalQuestionsActivity.KEY_STUDENT);
        assertEquals("Keine Umfragen verfügbar", message());
    }

    @Test
    public void studentSendAfterThePeriodEndedIsNotAllowed() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        EvalQuestionsActivity eval = open(EvalQuestionsActivity.KEY_STUDENT);
        answerStudentQuestions(eval);
        // The evaluation is closed on the stub after the answers are given but before send, so the
        // server refuses the upload.
        area.closeEvaluation("anna.student");
        click(eval, R.id.btn_send);
        Host.settle();
        assertEquals("Sie sind nicht berechtigt diese Umfrage abzusenden", message());
        // A refused send keeps the screen open, and the stub stores nothing for the user.
        assertFalse(eval.isFinishing());
        assertEquals(null, area.getStudentAnswers("anna.student"));
    }

    @Test
    public void aNewSemesterForgetsTheAnswersOfTheOldOne() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        // Seeds a cached questionnaire of an older semester and one stored answer; the semester
        // loaded on opening differs, so the answers are dropped and the cache holds the new
        // questionnaire.
        Host.app().getSharedPreferences("col_eval", Context.MODE_PRIVATE).edit().putString("jsonEvalStud",
                "{\"peib\":{\"semester\":{\"name\":\"Sommersemester 2026\",\"middle\":\"2026-06-01\"}},\"qlist\":[{\"question\":\"Alt\",\"type\":\"TEXTAREA\",\"parameter\":\"s1\"}]}").commit();
        Host.app().getSharedPreferences("col_eval_stud_answers", Context.MODE_PRIVATE).edit().putString("s1", "3").commit();
        EvalQuestionsActivity eval = open(EvalQuestionsActivity.KEY_STUDENT);
        assertEquals(Collections.emptyMap(), prefs("col_eval_stud_answers"));
        assertTrue(texts(eval).contains("Wintersemester 2026/27"));
        assertTrue(String.valueOf(prefs("col_eval").get("jsonEvalStud")).contains("2026-12-01"));
    }

    @Test
    public void lecturerWithoutEvaluationIsToldAndTheScreenCloses() {
        Host.loginAs("anna.student", "geheim1", WsUserGroup.STUDENT);
        EvalQuestionsActivity eval = open(EvalQuestionsActivity.KEY_LECTURER);
        assertEquals("Keine Umfragen verfügbar", message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(eval.isFinishing());
    }

    /** Chooses Berlin as study centre and starts, as a lecturer teaching at several centres does. */
    private static EvalQuestionsActivity openLecturerForBerlin() {
        // Returns the activity on the first lecturer question after choosing Berlin; a start with
        // no centre ticked only shows a message.
        EvalQuestionsActivity eval = open(EvalQuestionsActivity.KEY_LECTURER);
        assertEquals(View.VISIBLE, eval.findViewById(R.id.btn_start).getVisibility());
        List<CheckBox> places = all(eval.findViewById(R.id.container_layout), CheckBox.class);
        assertEquals("Berlin", places.get(0).getText().toString());
        assertEquals("Hamburg", places.get(1).getText().toString());
        click(eval, R.id.btn_start);
        assertEquals("Sie müssen mindestens ein Studienzentrum auswählen.", message());
        // Dismissing the warning keeps message() from returning it later in the test.
        ShadowDialog.getLatestDialog().dismiss();
        places.get(0).performClick();
        click(eval, R.id.btn_start);
        Host.settle();
        assertTrue(texts(eval).contains("Wie gut war die Raumplanung?"));
        return eval;
    }

    /** Answers both required questions, goes back to the first and jumps to the last. */
    private static void answerLecturerQuestions(EvalQuestionsActivity eval) {
        // Answers l1 with the first option, leaves the next question empty, answers l3 with the
        // second option and leaves the last text empty, so only l1 and l3 are sent.
        chooseRadio(eval, 0);
        click(eval, R.id.btn_next);
        click(eval, R.id.btn_next);
        assertTrue(texts(eval).contains("Wie gut war die Technik im Raum?"));
        chooseRadio(eval, 1);
        // Jumping to the first page and back to the last must keep both answers and show send on
        // the final page.
        click(eval, R.id.btn_goto_first);
        click(eval, R.id.btn_goto_last);
        assertTrue(texts(eval).toString(), texts(eval).contains("Was sollten wir verbessern?"));
        assertEquals(View.VISIBLE, eval.findViewById(R.id.btn_send).getVisibility());
    }

    @Test
    public void lecturerChoosesStudyCentreAnswersAndSendsOnce() {
        Host.loginAs("ben.dozent", "geheim2", WsUserGroup.LECTURER);
        EvalQuestionsActivity eval = openLecturerForBerlin();
        answerLecturerQuestions(eval);
        click(eval, R.id.btn_send);
        Host.settle();
        Map<String, String> expected = new HashMap<>();
        expected.put("l1", "1");
        expected.put("l3", "2");
        assertEquals(expected, area.getLecturerAnswers("ben.dozent"));
        // Only the ticked centre goes out, under id 12.
        assertEquals(java.util.Set.of("12"), area.getLecturerPlaces("ben.dozent"));
        assertTrue(eval.isFinishing());
        assertEquals(Collections.emptyMap(), prefs("col_eval_lec_answers"));

        // Repeating the whole flow for the same user makes the stub refuse it as already sent, and
        // the screen stays open.
        EvalQuestionsActivity again = openLecturerForBerlin();
        answerLecturerQuestions(again);
        click(again, R.id.btn_send);
        Host.settle();
        assertEquals("Umfrage wurde bereits gesendet", message());
        assertFalse(again.isFinishing());
    }

    @Test
    public void clearingEvaluationDataForgetsLecturerAnswersAndCentres() {
        Host.loginAs("ben.dozent", "geheim2", WsUserGroup.LECTURER);
        EvalQuestionsActivity eval = openLecturerForBerlin();
        chooseRadio(eval, 0);
        // Choosing an option stores it in col_eval_lec_answers at once, without a page change.
        assertNotNull(prefs("col_eval_lec_answers").get("l1"));
        // A long click on next clears both the answers and the chosen centres.
        eval.findViewById(R.id.btn_next).performLongClick();
        assertEquals(Collections.emptyMap(), prefs("col_eval_lec_answers"));
        assertEquals(Collections.emptyMap(), prefs("col_eval_lec_places"));
    }
}
