/*
 * Lists the exam results of one selected course of study and lets the user sort them or switch
 * course. Data arrives through the SyncableFragment/ExamTask sync: onResume and swipe-to-refresh
 * call fetchData, and onSyncResult forwards a WsExamResultRest to setEntries. setEntries applies
 * the course choice stored under "selectedPO" in the "col_user" preferences and keeps only
 * matching results. It joins lecturer names and reapplies the sort chosen by
 * `comparatorSelection`. The menu re-sorts or opens a course dialog that stores the new choice and
 * rebuilds the list. Taps pass the result and its lecturers to the host.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.examination;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.ExamResultsListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.ExamResultEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamLecturerResult;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamResult;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamResultRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ExamTask;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A fragment showing the list of exam results for the selected course of study.
 */
public class ExaminationActivityExamResultsFragment
        extends SyncableFragment<ExamTask>
{

    /**
     * The four comparators are built in onCreateView because they capture `collator`; menu items
     * and setEntries select them through `comparatorSelection`.
     */
    private Comparator<WsExamResult> entryComparatorDate;

    private Comparator<WsExamResult> entryComparatorModul;

    private Comparator<WsExamResult> entryComparatorType;

    private Comparator<WsExamResult> entryComparatorGrade;

    /**
     * Set on swipe and carried across recreation through the saved state.
     */
    private boolean manualRefresh;

    /**
     * The adapter for this lists entries.
     */
    private ExamResultsListAdapter adapter;

    /**
     * The data represented by this fragment.
     */
    private List<ExamResultEntry> entries;

    /**
     * Last response from the sync; the click handler and the course dialog read persons and
     * courses from it.
     */
    private WsExamResultRest resultRest;

    private OnItemSelectedListener listener;

    /**
     * German collation; onCreateView sets SECONDARY strength, so "abc" and "ABC" compare equal
     * while "a" and "ä" still differ.
     */
    private Collator collator = Collator.getInstance(Locale.GERMAN);

    /**
     * Sort index: 0 date, 1 type, 2 grade, 3 module; it starts at 0, so the first load sorts by
     * date.
     */
    private int comparatorSelection;

    /**
     * Kept as a field so the dialog's item click can dismiss it.
     */
    private Dialog selectionDialog;

    public interface OnItemSelectedListener
    {
        void onExamResultsItemSelected(WsExamResult entry, List<WsPerson> persons);
        void onPOclickedSub();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment.
     */
    public ExaminationActivityExamResultsFragment()
    {
        // Passes the task that SyncableFragment runs when sync is called.
        super(new ExamTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_examination_results, container, false);

        collator.setStrength(Collator.SECONDARY);

        // Restores the refresh flag and the sort choice so a recreated fragment sorts the next
        // sync result the same way.
        if (savedInstanceState != null)
        {
            manualRefresh = savedInstanceState.getBoolean("manualRefresh", false);
            comparatorSelection = savedInstanceState.getInt("comparatorSelection");
        }

        // Assigns the refresh layout field inherited from SyncableFragment.
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                manualRefresh = true;
                fetchData(true);
            }
        });
        // A result without a date sorts before dated ones; otherwise dates compare in natural
        // order.
        entryComparatorDate = new Comparator<WsExamResult>()
        {
            @Override
            public int compare(WsExamResult lhs, WsExamResult rhs)
            {
                // Nulls first.
                if (lhs.getDatum() == null)
                {
                    return rhs.getDatum() == null ? 0 : -1;
                }
                if (rhs.getDatum() == null)
                {
                    return 1;
                }
                return lhs.getDatum().compareTo(rhs.getDatum());
            }
        };
        entryComparatorModul = new Comparator<WsExamResult>()
        {
            @Override
            public int compare(WsExamResult lhs, WsExamResult rhs)
            {
                // Nulls first.
                if (lhs.getModul() == null)
                {
                    return rhs.getModul() == null ? 0 : -1;
                }
                if (rhs.getModul() == null)
                {
                    return 1;
                }
                return collator.compare(lhs.getModul(), rhs.getModul());
            }
        };
        entryComparatorType = new Comparator<WsExamResult>()
        {
            @Override
            public int compare(WsExamResult lhs, WsExamResult rhs)
            {
                // Nulls first.
                if (lhs.getPruefung() == null)
                {
                    return rhs.getPruefung() == null ? 0 : -1;
                }
                if (rhs.getPruefung() == null)
                {
                    return 1;
                }
                return collator.compare(lhs.getPruefung(), rhs.getPruefung());
            }
        };
        // Compares by grade string when both grades exist and differ. Two equal grades fall back
        // to date when both dates exist and differ. Anything else falls back to module name,
        // missing modules first. Example: two "2,0" grades dated differently put the earlier exam
        // first.
        entryComparatorGrade = new Comparator<WsExamResult>()
        {
            @Override
            public int compare(WsExamResult lhs, WsExamResult rhs)
            {
                // By grade, then date, then module.
                if (lhs.getNoteKurz() != null && rhs.getNoteKurz() != null && collator.compare(lhs.getNoteKurz(), rhs.getNoteKurz()) != 0)
                {
                    return collator.compare(lhs.getNoteKurz(), rhs.getNoteKurz());
                }
                else if (lhs.getNoteKurz() != null && rhs.getNoteKurz() != null && lhs.getDatum() != null && rhs.getDatum() != null && lhs.getDatum().compareTo(rhs.getDatum()) != 0)
                {
                    return lhs.getDatum().compareTo(rhs.getDatum());
                }
                if (lhs.getModul() == null)
                {
                    return rhs.getModul() == null ? 0 : -1;
                }
                if (rhs.getModul() == null)
                {
                    return 1;
                }
                return collator.compare(lhs.getModul(), rhs.getModul());
            }
        };
        entries = new ArrayList<>();
        ListView list = (ListView) rootView.findViewById(R.id.list_exam_results);
        // The adapter shares `entries`, so sorting or refilling the list in place followed by
        // notifyDataSetChanged updates the view.
        list.setAdapter(this.adapter = new ExamResultsListAdapter(getActivity(), R.layout.list_item_exam_result, entries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Collects every person whose object id matches one of the tapped result's
                // lecturer ids; a person matched by two lecturer results is added twice.
                List<WsPerson> persons = new ArrayList<>();
                for(WsPerson p : resultRest.getPersons()){
                    for(WsExamLecturerResult res : entries.get(position).getLecturerResults()){
                        if(res.getLecturerid().equals(p.getObjectid())){
                            persons.add(p);
                        }
                    }
                }
                // ExamResultEntry must be a WsExamResult, as the WsExamResult comparators sorting
                // this list already require, so the entry itself is passed on.
                listener.onExamResultsItemSelected(entries.get(position), persons);
            }
        });

        if(getActivity() != null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.title_examination_results));
        //Allow the fragment to add entries to the action bar.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.action_bar_exam_result, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Notifies the host first, then opens the course picker for the current response.
            case R.id.action_change_studiengang:
                if(listener != null)
                    listener.onPOclickedSub();
                showSelectionDialog(resultRest);
                break;
            case R.id.action_sort_by_date:
                // Each sort stores its index so setEntries reapplies it when new data arrives.
                Collections.sort(entries, entryComparatorDate);
                this.comparatorSelection = 0;
                adapter.notifyDataSetChanged();
                break;
            case R.id.action_sort_by_type:
                Collections.sort(entries, entryComparatorType);
                this.comparatorSelection = 1;
                adapter.notifyDataSetChanged();
                break;
            case R.id.action_sort_by_grade:
                Collections.sort(entries, entryComparatorGrade);
                this.comparatorSelection = 2;
                adapter.notifyDataSetChanged();
                break;
            case R.id.action_sort_by_modul:
                Collections.sort(entries, entryComparatorModul);
                this.comparatorSelection = 3;
                adapter.notifyDataSetChanged();
                break;
        }

        // Handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean("manualRefresh", manualRefresh);
        outState.putInt("comparatorSelection", comparatorSelection);
    }

    @Override
    public void onResume()
    {
        // Every resume starts a non-manual fetch with the shared request key.
        super.onResume();

        // Fetch data.
        fetchData(false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Fails fast at attach time so the click handler can call the listener directly.
        if (!(activity instanceof OnItemSelectedListener))
        {
            throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
        }
        listener = (OnItemSelectedListener) activity;
    }

    public void fetchData(boolean manualRefresh)
    {
        // The manual flag is handed to sync; its effect is defined in SyncableFragment.
        sync("getExResults", manualRefresh);
    }

    @Override
    protected void onSyncResult(String key, Serializable result, boolean success)
    {
        // Any WsExamResultRest is shown whatever the success flag; a null or other result type
        // leaves the current list in place.
        if (result != null && result instanceof WsExamResultRest)
        {
            setEntries((WsExamResultRest) result);
        }
    }

    /**
     * Shows the exam results of the selected course of study.
     *
     * @param resultRest The results to be displayed.
     */
    public void setEntries(WsExamResultRest resultRest)
    {
        if (resultRest == null)
        {
            return;
        }
        if(getActivity() != null){
            // -1 means no stored choice; a stored id overrides the selected course id that came
            // with the response.
            long selectedPO = getActivity().getSharedPreferences("col_user", Context.MODE_PRIVATE).getLong("selectedPO", -1);
            if(selectedPO != -1){
                resultRest.setSelectedStudiengangID(selectedPO);
            }
        }

        this.resultRest = resultRest;

        // A response without a results list keeps the previous entries on screen.
        if (resultRest.getResults() != null)
        {
            for(WsExamResult res : resultRest.getResults()){
                Out.i(getClass().getSimpleName(), "Showing: "+ res.getFach());
            }

            //Clear the current entries.
            entries.clear();
            for (WsExamResult result : resultRest.getResults())
            {
                // Results without a course id are skipped, and so is everything when no course is
                // selected, which leaves the list empty.
                if(result.getStudiengangTnId() == null || resultRest.getSelectedStudiengangID() == null || !result.getStudiengangTnId().equals(resultRest.getSelectedStudiengangID()))
                    continue;
                ExamResultEntry entry = new ExamResultEntry(result);

                Out.i(getClass().getSimpleName(), "SIZE RESULT: " + result.getLecturerResults().size());
                // For each lecturer result, the first person with that id is appended, giving "A,
                // B, "; the trailing ", " is then cut to "A, B".
                String name = "";
                for(WsExamLecturerResult res : result.getLecturerResults()){
                    Out.i(getClass().getSimpleName(), "FOR RESULT: " + res.getLecturerid());
                    for(WsPerson p : resultRest.getPersons()){
                        if(res.getLecturerid().equals(p.getObjectid())){
                            name += (p.getFullname() + ", ");
                            Out.i(getClass().getSimpleName(), "ADDING PERSON: " + p.getFullname());
                            break;
                        }
                    }
                }
                if(name.endsWith(", ")){
                    name = name.substring(0 ,name.length() -2);
                }
                entry.setLecturerNames(name);
                entries.add(entry);
            }

            // Reapplies the chosen sort; any other index leaves the order of the response.
            switch (comparatorSelection)
            {
                case 0: Collections.sort(entries, entryComparatorDate);
                    break;
                case 1: Collections.sort(entries, entryComparatorType);
                    break;
                case 2: Collections.sort(entries, entryComparatorGrade);
                    break;
                case 3: Collections.sort(entries, entryComparatorModul);
                    break;
            }

            adapter.notifyDataSetChanged();


        }

    }

    /**
     * The dialog lists course labels in the order of getStudiengaenge, so a tapped position maps
     * straight back to the same course.
     */
    private void showSelectionDialog(final WsExamResultRest result){
        if(getActivity() != null && result != null && result.getStudiengaenge() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Studiengang auswählen:");

            ListView list = new ListView(getActivity());

            String[] array = new String[result.getStudiengaenge().size()];

            for(int i = 0; i < result.getStudiengaenge().size(); i ++){
                array[i] = result.getStudiengaenge().get(i).getLabel();
            }

            list.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, array));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The choice is stored before the list is rebuilt, so later sync results apply
                    // it too in setEntries.
                    getActivity().getSharedPreferences("col_user", Context.MODE_PRIVATE).edit().putLong("selectedPO", result.getStudiengaenge().get(position).getObjectid()).apply();
                    result.setSelectedStudiengangID(result.getStudiengaenge().get(position).getObjectid());
                    resultRest = result;
                    setEntries(result);
                    // Closes the dialog only after the list has been rebuilt for the new course.
                    selectionDialog.dismiss();
                }
            });
            builder.setView(list);
            selectionDialog = builder.create();
            selectionDialog.show();
        }
    }
}
