/*
 * Shows the user's courses for one semester at a time, plus an optional hint banner and two survey
 * banners whose visibility comes from shared preferences. Data arrives through the inherited
 * sync("load") call and onSyncResult, which feeds setEntries; setEntries rebuilds semesterList and
 * then calls setEntriesForSemester, which refills the adapter's backing list for the chosen index.
 * On every pause, allEntries, semesterList and selectedSemester are stored in
 * GlobalFragmentStateManager, and onCreateView reads them back so the list can be shown without a
 * new sync. Course clicks go to the host activity, which onAttach requires to implement
 * OnItemSelectedListener.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.courses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.evaluation.EvalQuestionsActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.plp.CourseBeanListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.plp.CourseBeanEntry;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.helper.NotificationLayerManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.CourseAndEvents;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.CourseBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.CourseSemester;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.CourseAndEventsTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CoursesActivityFragment extends SyncableFragment<CourseAndEventsTask> {

    /**
     * Last full sync result. It is null until data arrives or is restored, and
     * setEntriesForSemester changes nothing while it is null.
     */
    private CourseAndEvents allEntries;
    /**
     * The list object the adapter was built with. It is only cleared and refilled in place, never
     * reassigned after creation, so the adapter keeps showing the current contents.
     */
    private List<CourseBeanEntry> entries;
    /**
     * Semester names in picker order: the current semester first when present, then the archive
     * semesters in archive order.
     */
    private ArrayList<String> semesterList;
    /**
     * Index into semesterList. It defaults to 0, which is the current semester whenever one
     * exists.
     */
    private int selectedSemester;
    private CourseBeanListAdapter adapter;
    private OnItemSelectedListener listener;
    private TextView txtTitle;
    /**
     * Kept as a field so the item click handler inside the dialog can dismiss it.
     */
    private Dialog selectionDialog;

    /**
     * Hint banner, shown only when the sync result carries a course block text.
     */
    private View hintRoot;
    private TextView hintText;
    private View hintDivider;

    /**
     * Survey banners, toggled by checkDisplayEvalStudent and checkDisplayEvalLecturer.
     */
    private View evalStudentRoot;
    private View evalStudentDivider;
    private View evalLecturerRoot;
    private View evalLecturerDivider;

    /**
     * The task is handed to SyncableFragment; fetchData's sync("load") runs it later.
     */
    public CoursesActivityFragment() {
        super(new CourseAndEventsTask());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courses, container, false);
        Out.i(getClass().getSimpleName(), "onCreateView");
        ThemeManager.getInstance();
        ListView listViewResults = (ListView) view.findViewById(R.id.list_courses);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);

        hintRoot = view.findViewById(R.id.layout_hint);
        hintText = (TextView) view.findViewById(R.id.txt_hint);
        hintDivider = view.findViewById(R.id.divider_hint);

        evalStudentRoot = view.findViewById(R.id.layout_eval_student);
        evalStudentDivider = view.findViewById(R.id.divider_eval_student);
        evalLecturerRoot = view.findViewById(R.id.layout_eval_lecturer);
        evalLecturerDivider = view.findViewById(R.id.divider_eval_lecturer);

        checkDisplayEvalStudent();
        checkDisplayEvalLecturer();


        // Both lists are created only once per fragment instance, so a rebuilt view of the same
        // instance starts from the previous lists.
        if (entries == null) {
            entries = new ArrayList<>();
        }
        if (semesterList == null) {
            semesterList = new ArrayList<>();
        }
        // The adapter wraps entries directly, so changes reach the screen only through
        // notifyDataSetChanged in setEntriesForSemester.
        listViewResults.setAdapter(adapter = new CourseBeanListAdapter(getActivity(), R.layout.list_item_plp_course, entries));
        Out.d(getClass().getSimpleName(), "Loading savedInstanceState for " + getClass().getName());
        // State comes from GlobalFragmentStateManager, filled in onPause, so a fragment rebuilt
        // within the same process shows its last list and semester without a new sync; only when
        // no course data is stored is data fetched.
        final Bundle savedState = GlobalFragmentStateManager.getSavedState(getClass().getName());
        if (savedState != null) {
            Out.d(getClass().getSimpleName(), "Restoring state");
            allEntries = (CourseAndEvents) savedState.getSerializable("allEntries");
            semesterList = (ArrayList<String>) savedState.getSerializable("semesterList");
            selectedSemester = savedState.getInt("selectedSemester", 0);
            // Stored state may lack course data, for example when a pause came before the first
            // sync finished; a normal, non-forced fetch then runs.
            if (allEntries != null) {
                // forceRefresh is false, so restored data does not push the layer list to
                // NotificationLayerManager again.
                setEntries(allEntries, false);
            } else {
                fetchData(false);
            }
        } else {
            Out.d(getClass().getSimpleName(), "savedInstanceState is null, loading new");
            fetchData(false);
        }
        // Pull-to-refresh forces a sync, and through setEntries it also updates the notification
        // layers.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData(true);
            }
        });
        listViewResults.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> listView, final View view, final int position, final long id) {
                // Clicks are ignored while no listener is attached.
                if (listener != null) {
                    Out.i(getClass().getSimpleName(), "CLICKED MBID: " + adapter.getItem(position).getMbid());
                    final CourseBean courseBean = (CourseBean) (adapter.getItem(position));
                    if (courseBean != null) {
                        // The display name is the course name followed by getStandortkuerzel() in
                        // parentheses, e.g. "Analysis" and "B" give "Analysis (B)".
                        listener.onCoursesItemSelected(courseBean.getOwnermoduleid(), courseBean.getName() + " (" + courseBean.getStandortkuerzel() + ")",
                                courseBean.getMbid(), courseBean.getInstitut(), courseBean.getEvents(), courseBean.getWebinarlink());
                        Out.d("WEBINARRRR", "WEBINAR: " + courseBean.getWebinarlink());
                    }
                }
            }
        });
        // The title is set only when the host activity has a support action bar.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_belegbogen));
        }
        // Required so that onCreateOptionsMenu runs and the archive action appears.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Reads "jsonLayerEvalLecturer" from the "col_layer" preferences; the banner stays hidden when
     * the flag is missing or the fragment is detached. It is called from onCreateView, onResume
     * and setEntries, so the banner follows flag changes made while the fragment exists. A click
     * opens EvalQuestionsActivity with "key_lecturer" set to true.
     */
    private void checkDisplayEvalLecturer() {
        boolean show = false;
        if (getActivity() != null) {
            final SharedPreferences prefs = getActivity().getSharedPreferences("col_layer", Context.MODE_PRIVATE);
            show = prefs.getBoolean("jsonLayerEvalLecturer", false);
        }
        if (show) {
            ThemeManager theme = ThemeManager.getInstance();
            evalLecturerRoot.setVisibility(View.VISIBLE);
            evalLecturerDivider.setVisibility(View.VISIBLE);
            evalLecturerRoot.setBackgroundColor(theme.getTheme().getColorAccent());
            ImageView icon = (ImageView) evalLecturerRoot.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.ic_megaphone);
            // SRC_ATOP paints the icon's opaque pixels in the full accent colour and keeps its
            // shape.
            icon.setColorFilter(new PorterDuffColorFilter(theme.getTheme().getColorAccent(), PorterDuff.Mode.SRC_ATOP));
            ((TextView) evalLecturerRoot.findViewById(R.id.txt_title)).setText("Lehrendenbefragung");
            ((TextView) evalLecturerRoot.findViewById(R.id.txt_subtitle)).setText("Jetzt durchführen");
            evalLecturerRoot.findViewById(R.id.txt_person).setVisibility(View.GONE);
            evalLecturerRoot.findViewById(R.id.txt_place).setVisibility(View.GONE);
            // Alpha 24 of 255 is about 9 percent opacity, so the accent colour shows only as a
            // light tint behind the text.
            evalLecturerRoot.getBackground().setAlpha(24);
            evalLecturerRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), EvalQuestionsActivity.class);
                        intent.putExtra("key_lecturer", true);
                        startActivity(intent);
                    }
                }
            });
        } else {
            evalLecturerRoot.setVisibility(View.GONE);
            evalLecturerDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors checkDisplayEvalLecturer for the "jsonLayerEvalStudent" flag and launches
     * EvalQuestionsActivity with "key_student" set to true.
     */
    private void checkDisplayEvalStudent() {
        boolean show = false;
        if (getActivity() != null) {
            final SharedPreferences prefs = getActivity().getSharedPreferences("col_layer", Context.MODE_PRIVATE);
            show = prefs.getBoolean("jsonLayerEvalStudent", false);
        }
        if (show) {
            ThemeManager theme = ThemeManager.getInstance();
            evalStudentRoot.setVisibility(View.VISIBLE);
            evalStudentDivider.setVisibility(View.VISIBLE);
            evalStudentRoot.setBackgroundColor(theme.getTheme().getColorAccent());
            ImageView icon = (ImageView) evalStudentRoot.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.ic_megaphone);
            icon.setColorFilter(new PorterDuffColorFilter(theme.getTheme().getColorAccent(), PorterDuff.Mode.SRC_ATOP));
            ((TextView) evalStudentRoot.findViewById(R.id.txt_title)).setText("Studierendenbefragung");
            ((TextView) evalStudentRoot.findViewById(R.id.txt_subtitle)).setText("Jetzt durchführen");
            evalStudentRoot.findViewById(R.id.txt_person).setVisibility(View.GONE);
            evalStudentRoot.findViewById(R.id.txt_place).setVisibility(View.GONE);
            evalStudentRoot.getBackground().setAlpha(24);
            evalStudentRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), EvalQuestionsActivity.class);
                        intent.putExtra("key_student", true);
                        startActivity(intent);
                    }
                }
            });
        } else {
            evalStudentRoot.setVisibility(View.GONE);
            evalStudentDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_courses, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The archive action opens the semester picker; every item, handled or not, is still
        // passed to super.
        if (item.getItemId() == R.id.action_archive) {
            showSelectionDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops the stored state of CourseContentFragment, so the next course opened from this
        // list starts without the previous course's state.
        GlobalFragmentStateManager.clearAll(CourseContentFragment.class.getName());
        // The flags may have changed while the fragment was paused, so both banners are checked
        // again.
        checkDisplayEvalStudent();
        checkDisplayEvalLecturer();
    }

    @Override
    public void onPause() {
        // The new Bundle exists only to be handed to the state manager through
        // onSaveInstanceState.
        super.onPause();
        // Keep the current state in the global state manager
        onSaveInstanceState(new Bundle());
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        Out.i(getClass().getSimpleName(), "Saving state for " + getClass().getName());
        // The system bundle receives the values too, but onCreateView reads only the copy stored
        // in the manager under this class name.
        outState.putInt("selectedSemester", selectedSemester);
        outState.putSerializable("allEntries", allEntries);
        outState.putSerializable("semesterList", semesterList);
        Out.i(getClass().getSimpleName(), "Saving selectedSemester " + selectedSemester);
        GlobalFragmentStateManager.setSavedState(getClass().getName(), outState);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Fails at attach time instead of later, at the first course click.
        if (!(activity instanceof OnItemSelectedListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
        }

        listener = (OnItemSelectedListener) activity;
    }

    /**
     * "load" is the id passed back to onSyncResult; forceRefresh is true only for pull-to-refresh.
     */
    private void fetchData(final boolean forceRefresh) {
        sync("load", forceRefresh);
    }

    @Override
    protected void onSyncResult(final String id, final Serializable result, final boolean forceRefresh) {
        // Any result that is not a CourseAndEvents, including null, is ignored, and the id is not
        // checked.
        if (result instanceof CourseAndEvents) {
            setEntries((CourseAndEvents) result, forceRefresh);
        }
    }

    /**
     * Takes a new data set, rebuilds the semester names and the hint banner, and then shows the
     * previously selected semester index.
     */
    private void setEntries(final CourseAndEvents courseAndEvents, final boolean forceRefresh) {
        if (courseAndEvents == null) {
            return;
        }
        if (forceRefresh) {
            // Layers are pushed only on a forced refresh, not on the first load or on a restore.
            NotificationLayerManager.getInstance().updateAll(getActivity(), courseAndEvents.getLayerlist());
        }
        // Read again here so the banners match the flags as they are when the data arrives.
        checkDisplayEvalStudent();
        checkDisplayEvalLecturer();
        // Rebuilt from scratch. For example, current semester A with archive B and C gives [A, B,
        // C], and index 0 shows A.
        semesterList.clear();
        allEntries = courseAndEvents;
        if (allEntries.getCurrent() != null) {
            semesterList.add(allEntries.getCurrent().getSemester());
        }
        if (allEntries.getArchive() != null) {
            for (CourseSemester semester : allEntries.getArchive()) {
                semesterList.add(semester.getSemester());
            }
        }
        // A null course block hides the banner and its divider.
        if (allEntries.getCourseBlock() != null) {
            hintRoot.setVisibility(View.VISIBLE);
            hintDivider.setVisibility(View.VISIBLE);
            hintText.setText(allEntries.getCourseBlock());
            ThemeManager theme = ThemeManager.getInstance();
            hintRoot.setBackgroundColor(theme.getTheme().getColorAccent());
            hintRoot.getBackground().setAlpha(24);
        } else {
            hintRoot.setVisibility(View.GONE);
            hintDivider.setVisibility(View.GONE);
        }
        // The selected index survives a refresh. An index past the end of the new list leaves the
        // title and the entries unchanged.
        setEntriesForSemester(selectedSemester);
    }

    /**
     * The index only picks a semester name. The entries come from the current semester when its
     * name matches, otherwise from every archive semester with that name. Each CourseBean becomes
     * a CourseBeanEntry with exactly one person, looked up in getPersonmap() by its personfid.
     * Docent entries come before student entries.
     */
    private void setEntriesForSemester(Integer semesterIndex) {
        // Callers pass plain ints, so null is handled only because the parameter is boxed.
        if (semesterIndex == null) {
            semesterIndex = 0;
        }
        // An out-of-range index or missing data changes nothing on screen.
        if (semesterIndex < semesterList.size() && allEntries != null) {
            txtTitle.setText(semesterList.get(semesterIndex));
            entries.clear();
            Out.i(getClass().getSimpleName(), "Setting Semester: " + semesterList.get(semesterIndex));
            // When the current semester and an archive semester share a name, only the current one
            // is used.
            if (allEntries.getCurrent() != null && allEntries.getCurrent().getSemester().equals(semesterList.get(semesterIndex))) {
                for (final CourseBean courseBean : allEntries.getCurrent().getDocentlist()) {
                    final CourseBeanEntry courseBeanEntry = new CourseBeanEntry(courseBean);
                    final List<WsPerson> persons = new ArrayList<>();
                    // The person is wrapped from whatever the map lookup returns for this entry's
                    // personfid.
                    persons.add(new WsPerson(allEntries.getPersonmap().get(courseBeanEntry.getPersonfid())));
                    courseBeanEntry.setPersons(persons);
                    entries.add(courseBeanEntry);
                }
                for (final CourseBean courseBean : allEntries.getCurrent().getStudentlist()) {
                    final CourseBeanEntry courseBeanEntry = new CourseBeanEntry(courseBean);
                    final List<WsPerson> persons = new ArrayList<>();
                    persons.add(new WsPerson(allEntries.getPersonmap().get(courseBeanEntry.getPersonfid())));
                    courseBeanEntry.setPersons(persons);
                    entries.add(courseBeanEntry);
                }
            } else {
                // Every archive semester whose name matches adds its courses, in archive order.
                for (CourseSemester semester : allEntries.getArchive()) {
                    if (semester != null && semester.getSemester().equals(semesterList.get(semesterIndex))) {
                        for (final CourseBean courseBean : semester.getDocentlist()) {
                            final CourseBeanEntry courseBeanEntry = new CourseBeanEntry(courseBean);
                            final List<WsPerson> persons = new ArrayList<>();
                            persons.add(new WsPerson(allEntries.getPersonmap().get(courseBeanEntry.getPersonfid())));
                            courseBeanEntry.setPersons(persons);
                            entries.add(courseBeanEntry);
                        }
                        for (final CourseBean courseBean : semester.getStudentlist()) {
                            final CourseBeanEntry courseBeanEntry = new CourseBeanEntry(courseBean);
                            final List<WsPerson> persons = new ArrayList<>();
                            persons.add(new WsPerson(allEntries.getPersonmap().get(courseBeanEntry.getPersonfid())));
                            courseBeanEntry.setPersons(persons);
                            entries.add(courseBeanEntry);
                        }
                    }
                }
            }
            // Required because entries was changed in place behind the adapter.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Lists the semester names in semesterList order. Picking one loads that semester, stores its
     * index and closes the dialog. Nothing is shown while the fragment is detached.
     */
    private void showSelectionDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(R.string.select_semester);
            final ListView list = new ListView(getActivity());
            String[] itemsCharsequence = new String[semesterList.size()];
            for (int i = 0; i < semesterList.size(); i++) {
                itemsCharsequence[i] = semesterList.get(i);
            }
            list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, itemsCharsequence));
            list.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list position equals the semesterList index because the array was filled
                    // in the same order.
                    setEntriesForSemester(position);
                    // Storing the index makes the next pause save it and lets a later refresh keep
                    // this semester.
                    selectedSemester = position;
                    selectionDialog.dismiss();
                }
            });
            dialogBuilder.setView(list);
            selectionDialog = dialogBuilder.create();
            selectionDialog.show();
        }
    }

    /**
     * A listener that has to be implemented by the container activity.
     */
    public interface OnItemSelectedListener {

        /**
         * Is called if a course was selected in the list.
         */
        void onCoursesItemSelected(Long ownerModuleId, String name, Long courseId, String institut, List<Long> eventFids, String webinarLink);

    }
}
