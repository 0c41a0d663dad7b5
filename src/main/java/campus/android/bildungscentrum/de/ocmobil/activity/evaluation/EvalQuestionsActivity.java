/*
 * Loads one evaluation questionnaire, either the student or the lecturer kind as chosen by the
 * intent extras, through named sync calls, and shows its questions one at a time in a container
 * with first, previous, next and last buttons. The shown position lives in currentQuestionCounter;
 * updateIndex writes every change to the "col_eval" preferences, and onResume reads it back.
 * Answers are kept in a separate preference file per kind. skipCourses holds the course ids whose
 * questions are passed over while navigating and dropped when sending. onSyncResult either shows
 * the lecturer's place selection or the question at the stored index, and after a successful send
 * it clears all stored state and finishes. onSyncFinished refreshes the buttons and closes the
 * progress dialog.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.evaluation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.eval.EvalView;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.helper.ErrorNotifier;
import campus.android.bildungscentrum.de.ocmobil.helper.NotificationLayerManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.LabelValueBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLayerType;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval.EvalQuestion;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval.EvaluierungQuestionType;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval.IdLabelTypeRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval.PersonEvalInfoBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval.WsStudentEvalBogenRest;
import campus.android.bildungscentrum.de.ocmobil.storage.WipeManager;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableActivity;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.QuickAndDirtyLecturerEvalSendHelper;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.CourseAndEventsTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.EvalTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows questions to the selected evaluation type.
 * Navigation in array of questions to answer is possible.
 */
public class EvalQuestionsActivity extends SyncableActivity<EvalTask>  {

    /**
     * Intent extra keys. A true boolean under KEY_STUDENT selects the student questionnaire;
     * otherwise a true KEY_LECTURER selects the lecturer one. Extras that carry neither key finish
     * the activity.
     */
    public static final String KEY_STUDENT = "key_student";
    public static final String KEY_LECTURER = "key_lecturer";
    /**
     * Minimum gap in milliseconds between two required-field toasts, measured against lastToast.
     */
    private static final long THRESHOLD_TOAST = 1500;

    private Button btnSend;
    private Button btnStart;
    private ProgressDialog progressDialog;
    private ImageButton btnNext;
    private ImageButton btnPrevious;
    private ImageButton btnGotoLast;
    private ImageButton btnGotoFirst;
    private TextView txtCurrent;
    private TextView txtMax;
    /**
     * Time of the last required-field toast in milliseconds. It starts at 0, so the first toast
     * always shows.
     */
    private long lastToast;

    /**
     * Zero-based index into evaluation.getQlist() of the shown question. Navigation changes it
     * only through updateIndex so that it is persisted, and onResume reloads it from preferences.
     */
    private int currentQuestionCounter;

    /**
     * Questionnaire delivered by onSyncResult. It stays null until the first result arrives, so
     * every handler checks it before use.
     */
    private WsStudentEvalBogenRest evaluation;
    private boolean isStudentEval;
    /**
     * Becomes true once a sync delivers new data. It is saved in the instance state so a recreated
     * activity uses the local sync variant instead of fetching from the web again.
     */
    private boolean webLoaded;
    /**
     * True after the lecturer confirmed a place selection. It is restored from the instance state
     * so onCreate can request the questions for the stored selection directly.
     */
    boolean savedPlaces;
    /**
     * Course ids whose non-checkbox questions are skipped by next/previous and removed from the
     * answers before sending. It is filled by the block checkbox callback and by the goto-last
     * scan.
     */
    private HashSet<Long> skipCourses;
    /**
     * Place keys used for the last lecturer request. The start button compares a new selection
     * against them to detect a change.
     */
    private Set<String> places;

    private NavigationDrawer drawer;
    private LinearLayout container;
    private ThemeManager themeManager;
    /**
     * Set by the answer listener of the shown question and reset to false by initQuestion. The
     * next and goto-last handlers use it to refuse leaving a required question that has no answer.
     */
    private boolean questionAnswered;
    /**
     * Parameter of the shown question. It is handed to EvalView and kept in the instance state.
     */
    private String currentQuestionId;
    /**
     * Kept in a field so onPause can dismiss an open error or place-selection dialog.
     */
    private AlertDialog errorDialog;

    // --------------------------------------------------- Activity Methods --------------------------------------------------------//

    public EvalQuestionsActivity() {
        // Hands a new EvalTask to SyncableActivity, which runs the named syncs requested in this
        // class.
        super(new EvalTask());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eval_questions);

        // Created before the instance state is read, because a restored showing flag re-shows it
        // at once. It is not cancelable, so the user waits until onSyncFinished dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        themeManager = ThemeManager.getInstance();
        themeManager.applyThemeToActionBar(this);

        savedPlaces = false;

        //--------------------- INSTANCE STATE ---------------------//
        if (savedInstanceState != null) {
            //skip courses
            Serializable serial = savedInstanceState.getSerializable("skipCourses");
            // The instanceof check guards the unchecked cast from the bundle's Serializable value.
            if (serial instanceof HashSet) {
                skipCourses = (HashSet<Long>) serial;
            }
            //current question
            currentQuestionId = savedInstanceState.getString("currentQuestionId");
            //web loaded flag
            webLoaded = savedInstanceState.getBoolean("webLoaded");
            //places flag
            savedPlaces = savedInstanceState.getBoolean("places");
            //progress AlertDialog flag
            boolean progressFlag = savedInstanceState.getBoolean("progressDialog");
            // Re-shows the progress dialog if it was visible when the state was saved, so a
            // pending sync still shows its wait indicator until onSyncFinished.
            if (progressFlag) {
                progressDialog.show();
            }
        } else {
            //instantiate empty set
            skipCourses = new HashSet<>();
        }

        //init navigation drawer, set selected item and instantiate layouts
        drawer = new NavigationDrawer(this);
        // Marks the courses entry as selected in the drawer while the questionnaire is open.
        drawer.setSelectedItem(NavigationDrawer.Screen.COURSES.getSelection());
        container = (LinearLayout) findViewById(R.id.container_layout);

        btnPrevious = (ImageButton) findViewById(R.id.btn_previous);
        btnNext = (ImageButton) findViewById(R.id.btn_next);
        btnGotoFirst = (ImageButton) findViewById(R.id.btn_goto_first);
        btnGotoLast = (ImageButton) findViewById(R.id.btn_goto_last);
        txtCurrent = (TextView) findViewById(R.id.txt_current);
        txtMax = (TextView) findViewById(R.id.txt_max);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnStart = (Button) findViewById(R.id.btn_start);

        // The maximum reads 0 until onSyncResult sets the real question count.
        txtMax.setText("0");

        //--------------------- CLEAR CACHE ---------------------//
        btnNext.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on next wipes the stored evaluation data through WipeManager.
                // Returning false leaves the event unconsumed, so the regular click listener may
                // still fire when the finger is released.
                WipeManager.getInstance().clearEvalData(EvalQuestionsActivity.this);
                return false;
            }
        });

        //--------------------- GOTO LAST ---------------------//
        btnGotoLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                // The required check comes first here: a required question without an answer stops
                // the jump with a throttled toast, before validateInput runs.
                if (evaluation != null && evaluation.getQlist() != null && currentQuestionCounter < evaluation.getQlist().size()) {
                    //check required
                    if (Boolean.TRUE.equals(evaluation.getQlist().get(currentQuestionCounter).getPflicht())
                            && !questionAnswered) {
                        // Throttles the toast: it shows only when more than THRESHOLD_TOAST ms
                        // have passed. For example, taps at 0 ms and 900 ms give one toast, and a
                        // third tap at 1600 ms gives a second one.
                        if (System.currentTimeMillis() - lastToast > THRESHOLD_TOAST) {
                            Toast.makeText(EvalQuestionsActivity.this, "Pflichtfeld, bitte ausf\u00fcllen", Toast.LENGTH_SHORT).show();
                            lastToast = System.currentTimeMillis();
                        }
                        return;
                    }
                }
                //validate input
                if (!validateInput()) {
                    // validateInput has already shown its own toast for a bad integer answer.
                    return;
                }
                if (evaluation != null && evaluation.getQlist() != null && currentQuestionCounter < evaluation.getQlist().size()) {

                    //jump forward to the first required question without an answer, or to the last question
                    int nextIndex = currentQuestionCounter;
                    // Scans forward from the question after the current one. Because the loop
                    // stops at size - 1, nextIndex ends on the last question unless a stop is
                    // found earlier. Example: with 10 questions, current index 2, questions 3 to 5
                    // answered and 6 required without an answer, nextIndex ends at 6.
                    while (nextIndex < evaluation.getQlist().size() - 1) {
                        nextIndex++;
                        //question
                        EvalQuestion currentQ = evaluation.getQlist().get(nextIndex);
                        // Null entries in the list are passed over.
                        if(currentQ == null) {
                            continue;
                        }
                        //questions that already have an answer are passed
                        SharedPreferences answerPrefs = getSharedPreferences(isStudentEval ? "col_eval_stud_answers" : "col_eval_lec_answers", Context.MODE_PRIVATE);
                        if (answerPrefs.contains(currentQ.getParameter())) {
                            // A stored block checkbox answer of "true", in any letter case, adds
                            // its course to skipCourses. Later questions of that course then no
                            // longer count as blocking during this scan.
                            if (EvaluierungQuestionType.BLOCKCHECKBOX.equals(currentQ.getType()) && currentQ.getCourseid() != null) {
                                String answer = answerPrefs.getString(currentQ.getParameter(), null);
                                if (answer != null && answer.toLowerCase().equals("true")) {
                                    skipCourses.add(currentQ.getCourseid());
                                }
                            }
                            continue;
                        }
                        //if question has no answer (yet) and needs to be answered
                        if (Boolean.TRUE.equals(currentQ.getPflicht()) && !skipCourses.contains(currentQ.getCourseid())) {
                           break;
                        }
                    }
                    //question depending on next index
                    EvalQuestion question = evaluation.getQlist().get(nextIndex);
                    //save /advance through question list
                    updateIndex(nextIndex);
                    currentQuestionId = question.getParameter();
                    //init question
                    initQuestion(question);

                    // If nextIndex is the last question, checkButtons switches to the send state.
                    checkButtons();
                }
            }
        });

        //--------------------- NEXT ---------------------//
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();

                //validate and save input
                if(validateInput()) {
                    //check if this is last question
                    if (evaluation != null && evaluation.getQlist() != null && currentQuestionCounter < evaluation.getQlist().size()) {
                        //--------------------- GET NEXT QUESTION ---------------------//

                        //check required
                        if (Boolean.TRUE.equals(evaluation.getQlist().get(currentQuestionCounter).getPflicht()) && !questionAnswered) {
                            // Uses the same toast throttle as goto last, with the shared lastToast
                            // timestamp.
                            if (System.currentTimeMillis() - lastToast > THRESHOLD_TOAST) {
                                Toast.makeText(EvalQuestionsActivity.this, "Pflichtfeld, bitte ausf\u00fcllen", Toast.LENGTH_SHORT).show();
                                lastToast = System.currentTimeMillis();
                            }
                            return;
                        }

                        // lastReached marks that no further question exists. If the current
                        // question is already the last one, question stays null and the view is
                        // not reloaded.
                        boolean lastReached = false;
                        EvalQuestion question = null;

                        //advance while the question is blocked through a checkbox of its course
                        do {
                            // Advances one step at a time while the new question is not a block
                            // checkbox and its course is in skipCourses. Example: at index 4 with
                            // skipCourses {7}, where questions 5 and 6 belong to course 7 and
                            // question 7 to course 8, the loop ends at 7. If the list ends inside
                            // a skipped course, the last skipped question stays selected and is
                            // shown.
                            if (currentQuestionCounter + 1 < evaluation.getQlist().size()) {
                                //goto next question
                                updateIndex(currentQuestionCounter + 1);

                                question = evaluation.getQlist().get(currentQuestionCounter);
                            } else {
                                lastReached = true;
                            }
                        } while (!lastReached && question != null && currentQuestionCounter < evaluation.getQlist().size()
                                && !EvaluierungQuestionType.BLOCKCHECKBOX.equals(question.getType())
                                && skipCourses.contains(question.getCourseid()));

                        //into which question we're going to load
                        if (question != null) {
                            currentQuestionId = question.getParameter();
                            initQuestion(question);
                        }

                        checkButtons();
                    }
                }
            }
        });

        //--------------------- GOTO FIRST ---------------------//
        btnGotoFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                //--------------------- GET FIRST QUESTION ---------------------//
                if (evaluation != null && evaluation.getQlist() != null && evaluation.getQlist().size() > 0) {
                    // Going back to the start needs no required or validation check. It only needs
                    // at least one question.
                    EvalQuestion question = evaluation.getQlist().get(0);
                    if (question != null) {
                        //goto first question
                        updateIndex(0);

                        currentQuestionId = question.getParameter();
                        initQuestion(question);
                    }

                    checkButtons();
                }
            }
        });

        //--------------------- PREVIOUS ---------------------//
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();

                //analyse progress
                if (evaluation != null && evaluation.getQlist() != null) {
                    //--------------------- GET PREV QUESTION ---------------------//

                    boolean firstReached = false;
                    // Mirrors the next loop backwards, also without a required or validation
                    // check. Block checkboxes always stop it, so a skipped course's checkbox can
                    // be reached again and unchecked.
                    EvalQuestion question = null;

                    //while the question is blocked through a checkbox of its course we try the previous question
                    do {
                        if (currentQuestionCounter - 1 >= 0) {
                            //decrement question counter
                            updateIndex(currentQuestionCounter - 1);

                            //question
                            question = evaluation.getQlist().get(currentQuestionCounter);
                        } else {
                            // At index 0 the loop ends. If the counter was already 0, question
                            // stays null and the view is left as it is.
                            firstReached = true;
                        }
                    } while (!firstReached && question != null && currentQuestionCounter >= 0
                            && !question.getType().equals(EvaluierungQuestionType.BLOCKCHECKBOX)
                            && skipCourses.contains(question.getCourseid()));

                    //--------------------- PREP. QUESTION ---------------------//
                    if (question != null) {
                        currentQuestionId = question.getParameter();
                        initQuestion(question);
                    }

                    checkButtons();
                }
            }
        });

        //--------------------- SEND ---------------------//
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays visible until onSyncFinished dismisses it.
                progressDialog.show();
                // The answer map leaves out the answers of skipped courses, except their checkboxes.
                HashMap<String, String> answerMap
                        = EvalView.generateAnswerMap(EvalQuestionsActivity.this, evaluation.getPeib().getSemester() != null ? evaluation.getPeib().getSemester().getMiddle() : null, isStudentEval);
                // Each non-checkbox question whose course is in skipCourses has its parameter
                // removed from the map. The checkbox answers themselves stay and are sent.
                for(EvalQuestion eq : evaluation.getQlist()) {
                    if(eq == null) {
                        continue;
                    }
                    Long cId = eq.getCourseid();
                    if(cId != null && skipCourses.contains(cId)  && !EvaluierungQuestionType.BLOCKCHECKBOX.equals(eq.getType())) {
                        answerMap.remove(eq.getParameter());
                    }
                }
                // Student answers are sent as the plain map. Lecturer answers are wrapped together
                // with the keys of the selected places. An ApiResponse result is handled in
                // onSyncResult, which clears the stored state.
                if (isStudentEval) {
                    //call student eval send task with collected answers
                    sync("sendEvalStudent", true, answerMap);
                } else {
                    QuickAndDirtyLecturerEvalSendHelper helper = new QuickAndDirtyLecturerEvalSendHelper();
                    helper.answerMap = answerMap;
                    helper.urlParameters = EvalView.getSelectedPlaces(EvalQuestionsActivity.this).keySet();
                    sync("sendEvalLecturer", true, helper);
                }
            }
        });

        //--------------------- BUNDLE ARGUMENTS ---------------------//
        Bundle bundle = getIntent().getExtras();
        // Without any extras nothing is requested. Extras with neither key finish the activity
        // below.
        if (bundle != null) {
            if (bundle.getBoolean(KEY_STUDENT, false)) {
                this.isStudentEval = true;
                setTitle("Studierendenbefragung");
                // After a recreation in which web data was already fetched, the local variant runs
                // without a progress dialog. Otherwise the web sync runs and shows the dialog.
                if (webLoaded) {
                    sync("getEvalSLocal");
                } else {
                    progressDialog.show();
                    sync("getEvalS", true);
                }
            } else if (bundle.getBoolean(KEY_LECTURER, false)) {

                this.isStudentEval = false;
                setTitle("Lehrendenbefragung");

                Out.d(getClass().getSimpleName(), "PLACES: "+savedPlaces);
                // A restored savedPlaces means a place selection was confirmed before recreation,
                // so the selection is read again and the questions are requested for it directly.
                if(savedPlaces) {
                    places = EvalView.getSelectedPlaces(this).keySet();
                }

                // Without places the lecturer flow loads like the student one. If that result has
                // no questions but a place list, onSyncResult shows the place selection.
                if(places != null && !places.isEmpty()) {
                    progressDialog.show();
                    sync("getEvalL", places);
                } else {
                    if (webLoaded) {
                        sync("getEvalLLocal");
                    } else {
                        progressDialog.show();
                        sync("getEvalL", true);
                    }
                }
            } else {
                //unknown arguments
                finish();
            }
        }

        //--------------------- THEME ---------------------//
        themeManager.applyThemeToListView(drawer.getDrawerList());
        themeManager.applyThemeToButton(btnSend, null, false);
        themeManager.applyThemeToButton(btnStart, null, false);
    }

    // --------------------------------------------------- Private Methods ---------------------------------------------------------//

    private boolean validateInput() {
        //INPUT
        // IF YOU WANT TO MAKE VALIDATION FOR OTHER QUESTION TYPES, THEN ADD YOUR CODE TO THIS 'IF'
        if(evaluation != null && evaluation.getQlist() != null && currentQuestionCounter < evaluation.getQlist().size()) {
            // Only GANZZAHL questions are checked. Every other type, a missing list or an index
            // past the end passes.
            EvalQuestion question = evaluation.getQlist().get(currentQuestionCounter);
            if(question != null && EvaluierungQuestionType.GANZZAHL.equals(question.getType())) {
                String answer = EvalView.getAnswer(this, isStudentEval, question.getParameter());
                //-------------------- VALIDATE NUMBER FIELD ------------------------//
                if(answer != null && !answer.trim().isEmpty()) {
                    Integer ganzzahlValue;
                    try {
                        // The answer is parsed after trimming, so " 12 " becomes 12. Text such as
                        // "1.5", or a number outside the int range, throws and is rejected.
                        ganzzahlValue = Integer.parseInt(answer.trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, "Bitte eine ganze Zahl eingeben.", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // Both bounds are inclusive. With von 1 and bis 10, 0 and 11 are rejected with
                    // both bounds in the message, while 1 and 10 pass. The later branches cover
                    // questions where only one bound is set.
                    if(question.getBis() != null && question.getVon() != null
                            && (question.getVon() > ganzzahlValue || question.getBis() < ganzzahlValue)) {
                        Toast.makeText(this, "Bitte eine Zahl von " + question.getVon() + " bis " + question.getBis() + " eingeben.", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if(question.getVon() != null && question.getVon() > ganzzahlValue) {
                        Toast.makeText(this, "Bitte eine Zahl ab " + question.getVon() + " eingeben.", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if(question.getBis() != null && question.getBis() < ganzzahlValue) {
                        Toast.makeText(this, "Bitte eine Zahl bis " + question.getBis() + " eingeben.", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        // Every case not rejected above passes, including a question with no bounds.
        return true;
    }

    private void updateIndex(int index) {
        // The preference key depends on isStudentEval, which onCreate sets from the extras before
        // any navigation. apply() writes in the background.
        currentQuestionCounter = index;
        getSharedPreferences("col_eval", MODE_PRIVATE)
                .edit().putInt(isStudentEval ? "evalLastQStud"
                : "evalLastQLec", currentQuestionCounter)
                .apply();
    }

    /**
     * Hides the soft keyboard of the focused view before the view is rebuilt. If nothing has
     * focus, it does nothing.
     */
    private void closeKeyboard() {
        // Check if a view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // --------------------------------------------- Option menu, drawer & callbacks -----------------------------------------------//

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the info action, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.action_bar_info, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise a confirmation dialog appears, and "Ja" runs
        // the superclass back handling, bypassing this override. Nothing is cleared here.
        if (drawer.isOpen()) {
            drawer.closeDrawer();
        } else {
            // The message tells the user that the entries are kept.
            new AlertDialog.Builder(this)
                    .setMessage("M\u00f6chten Sie den Fragebogen verlassen?\nIhre Eingaben werden zwischengespeichert.")
                    .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EvalQuestionsActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("Nein", null)
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After the info dialog, the item is still offered to the drawer and then to the
        // superclass. The result is true if either handles it.
        if (item.getItemId() == R.id.action_info) {
            showInfoDialog();
        }
        return drawer.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Builds the text from the fields that are present, each as a heading line, the value and a
     * blank line. Nothing shows when evaluation or its info bean is null.
     */
    private void showInfoDialog() {
        if(evaluation != null) {
            PersonEvalInfoBean info = evaluation.getPeib();
            if(info != null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(isStudentEval ? "Studierendenbefragung" : "Lehrendenbefragung");
                String text = "";
                if(info.getSemester() != null && info.getSemester().getName() != null) {
                    text += "Semester:\n" + info.getSemester().getName() + "\n\n";
                }
                if (info.getStudienfach() != null) {
                    text += "Studienfach:\n" + info.getStudienfach() + "\n\n";
                }
                if (info.getAbschluss() != null) {
                    text += "Studienabschluss:\n" + info.getAbschluss() + "\n\n";
                }
                if (info.getStudienort() != null) {
                    text += "Studienzentrum:\n" + info.getStudienort() + "\n\n";
                }
                // For lecturers, the labels (the map values) of the selected places are appended,
                // one per line.
                if (!isStudentEval) {
                    Map<String, String> selectedPlaces = EvalView.getSelectedPlaces(this);
                    if (selectedPlaces != null && !selectedPlaces.isEmpty()) {
                        text += "Studienzentrum:\n";
                        for (String place : selectedPlaces.values()) {
                            text += place + "\n";
                        }
                        text += "\n";
                    }
                }
                dialog.setMessage(text);
                dialog.setPositiveButton("OK", null);
                dialog.create().show();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called from onPostCreate, after onCreate and the state restore have run.
        drawer.sync();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawer.onConfigurationChanged(newConfig);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // setTitle can be called before the drawer is created, hence the null check.
        if (drawer != null) {
            drawer.setTitle(title.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing the dialog here means its Ok action, and with it the finish after a load
        // error, does not run.
        if(errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so isStudentEval is already set and the matching key is read.
        // The default 0 starts at the first question, which is also what happens after a send
        // removes the key.
        currentQuestionCounter = getSharedPreferences("col_eval", MODE_PRIVATE)
                .getInt(isStudentEval ? "evalLastQStud" : "evalLastQLec", 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the state that onCreate restores.
        super.onSaveInstanceState(outState);
        //skip courses
        outState.putSerializable("skipCourses", skipCourses);
        //current question
        outState.putString("currentQuestionId", currentQuestionId);
        //web loaded flag
        outState.putBoolean("webLoaded", webLoaded);
        //progress AlertDialog flag
        outState.putBoolean("progressDialog", progressDialog.isShowing());
        //places flag
        outState.putBoolean("places", savedPlaces && places != null && !places.isEmpty());
    }

    // ------------------------------------------------------- UI Methods ----------------------------------------------------------//

    /**
     * Enable/disable UI elements depending on which question index is set.
     */
    private void checkButtons() {
        // Three states, shown for 5 questions: at index 0, previous and first are off; at indexes
        // 1 to 3, all four are on; at index 4, next and last are off, the counter is hidden and
        // send shows. A single question at index 0 skips the first branch and shows send at once.
        // An empty list turns all four buttons off and leaves send as it is.
        if (evaluation != null && evaluation.getQlist() != null && evaluation.getQlist().size() > 0) {
            // Index 0 shows the navigation state, unless it is also the last question: then the
            // send button shows.
            if(currentQuestionCounter <= 0 && evaluation.getQlist().size() > 1) {
                deactivateButton(btnPrevious);
                deactivateButton(btnGotoFirst);
                activateButton(btnNext);
                activateButton(btnGotoLast);
                findViewById(R.id.txt_divider).setVisibility(View.VISIBLE);
                txtMax.setVisibility(View.VISIBLE);
                txtCurrent.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.GONE);
            }else if(currentQuestionCounter >= evaluation.getQlist().size() - 1) {
                activateButton(btnPrevious);
                activateButton(btnGotoFirst);
                deactivateButton(btnNext);
                deactivateButton(btnGotoLast);
                findViewById(R.id.txt_divider).setVisibility(View.GONE);
                txtMax.setVisibility(View.GONE);
                txtCurrent.setVisibility(View.GONE);
                btnSend.setVisibility(View.VISIBLE);
            } else {
                activateButton(btnPrevious);
                activateButton(btnGotoFirst);
                activateButton(btnNext);
                activateButton(btnGotoLast);
                findViewById(R.id.txt_divider).setVisibility(View.VISIBLE);
                txtMax.setVisibility(View.VISIBLE);
                txtCurrent.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.GONE);
            }
        } else {
            deactivateButton(btnNext);
            deactivateButton(btnGotoLast);
            deactivateButton(btnPrevious);
            deactivateButton(btnGotoFirst);
        }
    }

    /**
     * Set deactivated ImageButton image.
     *
     * @param btn - ImageButton to be deactivated (grayed out)
     */
    private void deactivateButton(ImageButton btn) {
        // Tints the icon light gray and clears the activated state. setActivated does not disable
        // clicks, so the click handlers still check the index themselves.
        btn.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP));
        btn.setActivated(false);
    }

    /**
     * Set activated ImageButton image.
     *
     * @param btn - ImageButton to be activated
     */
    private void activateButton(ImageButton btn) {
        // Tints the icon black and sets the activated state again.
        btn.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
        btn.setActivated(true);
    }

    // ------------------------------------------------------- SYNC Methods --------------------------------------------------------//

    @Override
    protected void onSyncError(String syncName, Context context, boolean forwardedException, TaskError errorData) {
        // Any sync name containing "getEvalL", including the local lecturer variant, clears the
        // view and hides the bottom bar and the start button. It then shows the error message, and
        // its Ok finishes the activity. All other errors go to the superclass.
        if(syncName != null && syncName.contains("getEvalL")) {
            container.removeAllViews();
            findViewById(R.id.layout_bottom).setVisibility(View.GONE);
            btnStart.setVisibility(View.GONE);
            errorDialog = new AlertDialog.Builder(context)
                    .setMessage(ErrorNotifier.getMessage(errorData))
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            EvalQuestionsActivity.this.finish();
                        }
                    })
                    .show();
        } else {
            super.onSyncError(syncName, context, forwardedException, errorData);
        }
    }

    @Override
    protected void onSyncResult(Serializable value, boolean newData) {
        // A questionnaire result either ends the activity, shows the place selection or shows the
        // question at the stored index.
        if (value instanceof WsStudentEvalBogenRest) {

            Out.d("EVAL", "NewDATA? " + newData);

            evaluation = (WsStudentEvalBogenRest) value;

            PersonEvalInfoBean peib = evaluation.getPeib();

            if(peib != null) {
                // A set submission marker means the questionnaire was already sent: the local
                // evaluation data is wiped and the activity finishes.
                if(peib.getAbgeschickt() != null) {
                    Toast.makeText(this, "Umfrage bereits abgeschickt", Toast.LENGTH_LONG).show();
                    // clear cache
                    WipeManager.getInstance().clearEvalData(this);
                    // finish
                    finish();
                    return;
                } else {
                    setTitle(isStudentEval ? "Studierendenbefragung" : "Lehrendenbefragung");
                }
            }

            // Only a true value is copied, so a later local result never resets webLoaded.
            if (newData) {
                //web data loaded, so forward web loaded flag
                webLoaded = newData;
            }

            // no questions yet, so the studienzentren have to be selected first
            if((evaluation.getQlist()==null || evaluation.getQlist().isEmpty())
                    && peib != null && peib.getStudienzentren() != null) {

                for(LabelValueBean lvb : peib.getStudienzentren()) {
                    Out.d(getClass().getSimpleName(), "Studienzentrum "+lvb.getLabel());
                }

                //jump to selection view
                showPlaceSelection(peib.getStudienzentren());
                findViewById(R.id.layout_bottom).setVisibility(View.GONE);
                btnStart.setVisibility(View.VISIBLE);
            } else { //show questions like normal

                btnStart.setVisibility(View.GONE);
                findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);

                // Shows the question at the counter restored in onResume. If that index lies past
                // the end of the list, no question is loaded.
                EvalQuestion question = evaluation.getQlist() != null && currentQuestionCounter < evaluation.getQlist().size()
                        ? evaluation.getQlist().get(currentQuestionCounter) : null;
                if (question != null) {
                    currentQuestionId = question.getParameter();
                    initQuestion(question);
                }

                // Total number of questions shown next to the current position.
                txtMax.setText("" + (evaluation.getQlist() != null ? evaluation.getQlist().size() : 0));

                checkButtons();
            }
        } else if(value instanceof ApiResponse) {
            // A successful send removes the notification layers of this kind, the stored index and
            // cached questionnaire, and all stored answers (for lecturers also the places). It
            // then clears the layer cache and finishes, so the next opening starts fresh.
            if(isStudentEval) {
                NotificationLayerManager.getInstance().removeAllOfType(this, WsLayerType.EVAL_STUDENT);
                getSharedPreferences("col_eval", MODE_PRIVATE).edit()
                        .remove("evalLastQStud").remove("jsonEvalStud")
                        .apply();
                getSharedPreferences("col_eval_stud_answers", MODE_PRIVATE).edit().clear().apply();
                CourseAndEventsTask.clearLayerFromCache(this);
            } else {
                NotificationLayerManager.getInstance().removeAllOfType(this, WsLayerType.EVAL_DOCENT);
                getSharedPreferences("col_eval", MODE_PRIVATE).edit()
                        .remove("evalLastQLec").remove("jsonEvalLec")
                        .apply();
                getSharedPreferences("col_eval_lec_answers", MODE_PRIVATE).edit().clear().apply();
                getSharedPreferences("col_eval_lec_places", MODE_PRIVATE).edit().clear().apply();
                CourseAndEventsTask.clearLayerFromCache(this);
            }
            finish();
        }
    }

    @Override
    protected void onSyncFinished() {
        // Runs after each sync to refresh the navigation state and close any open progress dialog.
        checkButtons();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // -------------------------------------------------- QUESTION View Methods ----------------------------------------------------//

    private void showPlaceSelection(List<LabelValueBean> placeList) {
        //create view
        container.removeAllViews();
        // Passes false where initQuestion passes isStudentEval. The static headline and text below
        // form the place-selection page.
        EvalView evalView = new EvalView(getLayoutInflater(), this, currentQuestionId, container, false);
        //title
        PersonEvalInfoBean peib = evaluation.getPeib();
        // The title prefers the semester name and falls back to the questionnaire title.
        if(peib != null) {
            if(peib.getSemester() != null) {
                evalView.setGlobalTitleView(peib.getSemester().getName());
            } else if(peib.getTitel() != null) {
                evalView.setGlobalTitleView(peib.getTitel());
            }
        }
        //static headline and text
        evalView.addSubtitle("Studienzentren", false);
        evalView.addQuestion("Sie sind als Dozent an mehr als einem Studienzentrum im Einsatz.\n" +
                "Bitte teilen Sie uns mit, f\u00fcr welche Studienzentren die von Ihnen einzutragenden Angaben auszuwerten sind.", true);
        //selector
        evalView.addPlaceSelector(placeList);

        // Keeps the selection as it was before the user edits it, so the start handler can detect
        // a change.
        this.places = EvalView.getSelectedPlaces(this).keySet();
        //sync
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Set<String> nuPlaces = EvalView.getSelectedPlaces(EvalQuestionsActivity.this).keySet();

                //if new selection is different, then we should restart from beginning
                if(!nuPlaces.equals(places)) {
                    updateIndex(0);
                }

                places = nuPlaces;

                // An empty selection only shows a hint. Otherwise savedPlaces is set and the
                // questions are requested for the chosen places.
                if(places == null || places.isEmpty()) {
                    //tell the user to select one place at least
                    errorDialog = new AlertDialog.Builder(EvalQuestionsActivity.this)
                            .setMessage("Sie m\u00fcssen mindestens ein Studienzentrum ausw\u00e4hlen.")
                            .setPositiveButton("Ok", null)
                            .show();
                } else {
                    savedPlaces = true;
                    //call sync to GET QUESTIONS
                    progressDialog.show();
                    sync("getEvalL", places);
                }
            }
        });
    }

    /**
     * Initializes question view.
     *
     * @param question - question we use to get values from
     */
    private void initQuestion(EvalQuestion question) {
        // Clears the previous view and resets questionAnswered, so a required question has to be
        // answered again in the new view.
        container.removeAllViews();
        questionAnswered = false;
        try {
            if (evaluation != null) {
                EvalView evalView = new EvalView(getLayoutInflater(), this, currentQuestionId, container, isStudentEval);
                //title
                PersonEvalInfoBean peib = evaluation.getPeib();
                if(peib != null) {
                    // The title prefers the semester name and falls back to the questionnaire
                    // title.
                    if(peib.getSemester() != null) {
                        evalView.setGlobalTitleView(peib.getSemester().getName());
                    } else if(peib.getTitel() != null) {
                        evalView.setGlobalTitleView(peib.getTitel());
                    }
                }

                evalView.addTitle(question.getHeadline(), true);
                if (question.getDozent() != null) {
                    evalView.addSubtitle(question.getDozent(), false);
                }

                if (question.getModule() != null) {
                    evalView.addSubtitle(question.getModule(), false);
                }

                evalView.addQuestion((question.getQuestion()), true);

                // choices stays null when the question has no values. Otherwise it holds a copy of
                // the values plus, if given, a not-rated entry whose id and label are both the
                // nichtbewertet text.
                List<IdLabelTypeRest> choices = null;
                if (question.getValues() != null) {
                    choices = new ArrayList<>();
                    choices.addAll(question.getValues());
                    if (question.getNichtbewertet() != null) {
                        IdLabelTypeRest labelBean = new IdLabelTypeRest();
                        labelBean.setId(question.getNichtbewertet());
                        labelBean.setLabel(question.getNichtbewertet());
                        choices.add(labelBean);
                    }
                }
                evalView.addAnswer(question.getType(), choices, question.getEinheit(), new EvalView.OnAnswerListener() {
                    @Override
                    public void onCheckboxJump(boolean checked) {
                        // Uses the course of the question at the current counter. Checking adds
                        // that course to skipCourses and unchecking removes it, which changes both
                        // navigation and which answers are sent.
                        long cId = evaluation.getQlist().get(currentQuestionCounter).getCourseid();
                        if (checked) {
                            skipCourses.add(cId);
                        } else {
                            skipCourses.remove(cId);
                        }
                    }

                    @Override
                    public void onAnswered(boolean answered) {
                        // Read by the next and goto-last handlers to enforce required questions.
                        questionAnswered = answered;
                    }
                });
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException while building the view is only logged, and the counter
            // text below is still updated.
            Out.e("Eval", e.getMessage());
        }
        // Shown one-based: index 0 displays "1".
        txtCurrent.setText("" + (currentQuestionCounter + 1));
    }
}
