/*
 * Builds the widgets of one evaluation question into the container it is given, and keeps the
 * answer in a preference store that depends on the user's role. Each instance is bound to one
 * question parameter. addAnswer reads any stored answer, reports at once whether the question
 * counts as answered, and fills the widget with it. After that, each change to the widget goes
 * through storeAnswer, which writes or removes the key and tells the listener. The place selector
 * writes to a separate store. The static methods read the stores back, to send them to the server
 * or to check a single question.
 */
package campus.android.bildungscentrum.de.ocmobil.component.eval;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.LabelValueBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval.EvaluierungQuestionType;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval.IdLabelTypeRest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one page of an evaluation (titles, question text and the answer widget for the question
 * type) into a given container. Answers are stored as strings under the question parameter in
 * "col_eval_stud_answers" (students) or "col_eval_lec_answers" (lecturers); the study centres
 * chosen by a lecturer are stored in "col_eval_lec_places" (value to label).
 */
public class EvalView {

    /**
     * Three separate preference files, so student answers, lecturer answers and chosen places
     * never share keys.
     */
    private static final String PREFS_STUDENT_ANSWERS = "col_eval_stud_answers";
    private static final String PREFS_LECTURER_ANSWERS = "col_eval_lec_answers";
    private static final String PREFS_PLACES = "col_eval_lec_places";

    /**
     * Told when the answer of the shown question changes; onCheckboxJump only for BLOCKCHECKBOX.
     */
    public interface OnAnswerListener {
        void onCheckboxJump(boolean checked);

        void onAnswered(boolean answered);
    }

    private final Context context;
    /**
     * Key under which this question's answer is stored and read.
     */
    private final String parameter;
    private final LinearLayout container;
    /**
     * Chosen once in the constructor by role; every read and write of this instance uses it.
     */
    private final SharedPreferences answers;

    public EvalView(LayoutInflater inflater, Context context, String currentQuestionId, LinearLayout container, boolean isStudent) {
        this.context = context;
        this.parameter = currentQuestionId;
        this.container = container;
        this.answers = getAnswerPreferences(context, isStudent);
    }

    /**
     * Shared by the instance and the static readers, so both always look at the same file for a
     * role.
     */
    private static SharedPreferences getAnswerPreferences(Context context, boolean isStudent) {
        return context.getSharedPreferences(isStudent ? PREFS_STUDENT_ANSWERS : PREFS_LECTURER_ANSWERS, Context.MODE_PRIVATE);
    }

    /**
     * All title helpers come down to this method and differ only in size (sp) and boldness; the
     * padding of 8 is in pixels.
     */
    private void addText(String text, int sizeSp, boolean bold) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(sizeSp);
        if (bold) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        textView.setPadding(0, 8, 0, 8);
        container.addView(textView);
    }

    public void setGlobalTitleView(String title) {
        addText(title, 20, true);
    }

    public void addTitle(String title, boolean bold) {
        addText(title, 18, bold);
    }

    public void addSubtitle(String subtitle, boolean bold) {
        addText(subtitle, 14, bold);
    }

    public void addQuestion(String question, boolean bold) {
        addText(question, 16, bold);
    }

    /**
     * One checkbox per study centre; the choice is stored at once.
     */
    public void addPlaceSelector(List<LabelValueBean> places) {
        // The place value is the key and the label is the stored value; whether the key exists is
        // all that decides if the box is checked.
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_PLACES, Context.MODE_PRIVATE);
        for (final LabelValueBean place : places) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(place.getLabel());
            checkBox.setChecked(prefs.contains(place.getValue()));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        prefs.edit().putString(place.getValue(), place.getLabel()).apply();
                    } else {
                        prefs.edit().remove(place.getValue()).apply();
                    }
                }
            });
            container.addView(checkBox);
        }
    }

    /**
     * An empty or null value removes the key, so "unanswered" always means "key absent", which
     * matches the null checks in addAnswer and getAnswer.
     */
    private void storeAnswer(String value, OnAnswerListener listener) {
        if (value == null || value.isEmpty()) {
            answers.edit().remove(parameter).apply();
            listener.onAnswered(false);
        } else {
            answers.edit().putString(parameter, value).apply();
            listener.onAnswered(true);
        }
    }

    /**
     * Adds the input for the question type, filled with a stored answer.
     *
     * @throws IllegalArgumentException for a missing type or a choice type without choices
     */
    public void addAnswer(EvaluierungQuestionType type, final List<IdLabelTypeRest> choices, String einheit, final OnAnswerListener listener) {
        if (type == null) {
            throw new IllegalArgumentException("Fragetyp fehlt");
        }
        // The listener hears the restored state before any widget exists, so the caller can enable
        // or disable its navigation straight away.
        final String stored = answers.getString(parameter, null);
        listener.onAnswered(stored != null);

        switch (type) {
            case TEXTAREA:
            case GANZZAHL:
                EditText edit = new EditText(context);
                if (type == EvaluierungQuestionType.TEXTAREA) {
                    edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    edit.setMinLines(3);
                } else {
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Keeps the value within Integer range for the caller's parseInt.
                    edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                }
                // The text is restored before the watcher is attached, so restoring does not write
                // the answer again; clearing the field later removes the answer.
                edit.setText(stored);
                edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        storeAnswer(s.toString(), listener);
                    }
                });
                container.addView(edit);
                if (einheit != null) {
                    // The unit shows as plain 14sp text below the input.
                    addText(einheit, 14, false);
                }
                break;
            case SELECT:
                // A null list throws, while an empty list gives a spinner holding only the blank
                // entry.
                if (choices == null) {
                    throw new IllegalArgumentException("Keine Auswahlwerte");
                }
                // The first, empty entry stands for "no answer".
                List<String> labels = new ArrayList<>();
                labels.add("");
                int selected = 0;
                for (int i = 0; i < choices.size(); i++) {
                    labels.add(choices.get(i).getLabel());
                    // Index plus one because of the blank entry: with stored "B" and choice ids
                    // [A, B], selected becomes 2.
                    if (stored != null && stored.equals(choices.get(i).getId())) {
                        selected = i + 1;
                    }
                }
                Spinner spinner = new Spinner(context);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // The selection is set before the listener is attached; if the spinner later
                // reports its first position, that only writes the same id again or removes a key
                // that is already absent.
                spinner.setSelection(selected);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position minus one maps back to the choice list past the blank entry;
                        // position 0 clears the answer.
                        storeAnswer(position == 0 ? null : choices.get(position - 1).getId(), listener);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                container.addView(spinner);
                break;
            case RADIO:
                if (choices == null) {
                    throw new IllegalArgumentException("Keine Auswahlwerte");
                }
                RadioGroup group = new RadioGroup(context);
                for (final IdLabelTypeRest choice : choices) {
                    RadioButton button = new RadioButton(context);
                    // A RadioGroup needs distinct ids to keep its buttons mutually exclusive.
                    button.setId(View.generateViewId());
                    button.setText(choice.getLabel());
                    group.addView(button);
                    if (stored != null && stored.equals(choice.getId())) {
                        // The button is checked after it is added to the group, so the group keeps
                        // track of it, and before its listener exists, so restoring does not store
                        // anything.
                        button.setChecked(true);
                    }
                    button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Only the newly checked button stores; the button that loses its
                            // check does not clear the answer.
                            if (isChecked) {
                                storeAnswer(choice.getId(), listener);
                            }
                        }
                    });
                }
                container.addView(group);
                break;
            case BLOCKCHECKBOX:
                CheckBox checkBox = new CheckBox(context);
                // The stored value is the string "true" or "false"; any other value, or none,
                // leaves the box unchecked.
                checkBox.setChecked("true".equals(stored));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking stores "false" rather than removing the key, so the question
                        // counts as answered either way; the jump is reported after the value is
                        // stored.
                        storeAnswer(String.valueOf(isChecked), listener);
                        listener.onCheckboxJump(isChecked);
                    }
                });
                container.addView(checkBox);
                break;
            // For these types the listener gets two calls, first whether a stored answer exists
            // and then true.
            default:
                // Headlines take no input and need no answer.
                listener.onAnswered(true);
                break;
        }
    }

    /**
     * All stored answers of the evaluation, parameter to value, as sent to the server. The
     * answers are wiped when the semester changes, so they all belong to this semester.
     */
    public static HashMap<String, String> generateAnswerMap(Context context, String semesterMiddle, boolean isStudent) {
        // Builds a new map, and String.valueOf turns any non-string stored value into text; an
        // empty store gives an empty map.
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : getAnswerPreferences(context, isStudent).getAll().entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }

    /**
     * The chosen study centres, value (sent to the server) to label.
     */
    public static Map<String, String> getSelectedPlaces(Context context) {
        // Reads the place store the same way, keyed by place value.
        Map<String, String> places = new HashMap<>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(PREFS_PLACES, Context.MODE_PRIVATE).getAll().entrySet()) {
            places.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return places;
    }

    /**
     * The stored answer of a question, or null if it is unanswered.
     */
    public static String getAnswer(Context context, boolean isStudent, String parameter) {
        // Answers written by this class are never empty, so a non-null result always holds text.
        return getAnswerPreferences(context, isStudent).getString(parameter, null);
    }
}
