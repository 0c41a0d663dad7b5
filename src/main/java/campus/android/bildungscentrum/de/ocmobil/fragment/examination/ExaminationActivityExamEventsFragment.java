/*
 * Lists the exam events of one selected study program and lets the user sort them, switch program
 * and open an event. Every resume runs the "getExEvents" sync, and onSyncResult passes a
 * WsExamEventRest to setEntries. setEntries applies the program id stored under "selectedPO",
 * filters the events for that program into entries in place and re-sorts them with the comparator
 * picked by comparatorSelection. The entries list, the sort choice and manualRefresh are saved to
 * GlobalFragmentStateManager and restored in onCreateView. Tapping a registration event is handed
 * to the attached activity's listener, and any other event opens its link.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.examination;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.ExamEventsListAdapter;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamEvent;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamEventRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamEventType;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ExamTask;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ExaminationActivityExamEventsFragment extends SyncableFragment<ExamTask> {

    /**
     * Backs the list adapter. Sorting and setEntries change this list in place and then notify the
     * adapter built from it.
     */
    private ArrayList<WsExamEvent> entries;
    /**
     * Set in onAttach, which throws unless the activity implements the interface, so item clicks
     * can call it without a null check.
     */
    private OnItemSelectedListener listener;
    private boolean manualRefresh;

    private ExamEventsListAdapter adapter;

    /**
     * Set to SECONDARY strength in onCreateView, so module, type and lecturer names compare
     * without regard to case but still tell accents apart. For example, "modul" and "Modul" sort
     * as equal.
     */
    private Collator collator = Collator.getInstance(Locale.GERMAN);
    private Comparator<WsExamEvent> entryComparatorDate;
    private Comparator<WsExamEvent> entryComparatorType;
    private Comparator<WsExamEvent> entryComparatorModul;
    private Comparator<WsExamEvent> entryComparatorStatus;
    private Comparator<WsExamEvent> entryComparatorLecturer;

    // 0 = Status, 1 = Type, 2 = Modul, 3 = Date, 4 = Lecturer
    private int comparatorSelection;

    /**
     * Last result received. It is kept so the study-program dialog can be opened from the menu
     * between syncs.
     */
    private WsExamEventRest resultRest;

    /**
     * Kept in a field so the list click handler inside the dialog can dismiss it.
     */
    private Dialog selectionDialog;

    public ExaminationActivityExamEventsFragment() {
        super(new ExamTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_examination_results, container, false);

        collator.setStrength(Collator.SECONDARY);

        // Restores manualRefresh, the sort choice and entries saved in onSaveInstanceState.
        // Without saved state the sort choice stays 0, which means status.
        Bundle savedState = GlobalFragmentStateManager.getSavedState(getClass().getName());
        manualRefresh = savedState != null && savedState.getBoolean("manualRefresh", false);
        if (savedState != null) {
            comparatorSelection = savedState.getInt("comparatorSelection");
        }

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // A pull to refresh marks the refresh as manual and runs the same sync as onResume.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                manualRefresh = true;
                fetchData(true);
            }
        });

        // Orders by the event type's own compareTo, with an event whose type is null ranked first.
        entryComparatorStatus = new Comparator<WsExamEvent>() {
            @Override
            public int compare(WsExamEvent lhs, WsExamEvent rhs) {
                if (lhs.getType() == null) {
                    return rhs.getType() == null ? 0 : -1;
                }

                if (rhs.getType() == null) {
                    return 1;
                }

                return lhs.getType().compareTo(rhs.getType());
            }
        };

        // Unlike the other comparators, this one ranks events without an exam date last instead of
        // first.
        entryComparatorDate = new Comparator<WsExamEvent>() {
            @Override
            public int compare(WsExamEvent lhs, WsExamEvent rhs) {
                if (lhs.getPruefungsdatum() == null) {
                    return rhs.getPruefungsdatum() == null ? 0 : 1;
                }

                if (rhs.getPruefungsdatum() == null) {
                    return -1;
                }

                return lhs.getPruefungsdatum().compareTo(rhs.getPruefungsdatum());
            }
        };

        // Module names compared with the German collator; a null module ranks first.
        entryComparatorModul = new Comparator<WsExamEvent>() {
            @Override
            public int compare(WsExamEvent lhs, WsExamEvent rhs) {
                if (lhs.getModul() == null) {
                    return rhs.getModul() == null ? 0 : -1;
                }

                if (rhs.getModul() == null) {
                    return 1;
                }
                return collator.compare(lhs.getModul(), rhs.getModul());
            }
        };

        // Exam type names compared with the German collator; a null type ranks first.
        entryComparatorType = new Comparator<WsExamEvent>() {
            @Override
            public int compare(WsExamEvent lhs, WsExamEvent rhs) {
                if (lhs.getPruefungsTyp() == null) {
                    return rhs.getPruefungsTyp() == null ? 0 : -1;
                }

                if (rhs.getPruefungsTyp() == null) {
                    return 1;
                }

                return collator.compare(lhs.getPruefungsTyp(), rhs.getPruefungsTyp());
            }
        };

        // Compares only the first lecturer's full name. A missing list, an empty list, a null
        // first entry or a null name all rank first.
        entryComparatorLecturer = new Comparator<WsExamEvent>() {
            @Override
            public int compare(WsExamEvent lhs, WsExamEvent rhs) {
                if (lhs.getDozenten() == null || lhs.getDozenten().size() <= 0 || lhs.getDozenten().get(0) == null || lhs.getDozenten().get(0).getFullname() == null) {
                    return (rhs.getDozenten() == null || rhs.getDozenten().size() <= 0 || rhs.getDozenten().get(0) == null || rhs.getDozenten().get(0).getFullname() == null) ? 0 : -1;
                }

                if (rhs.getDozenten() == null || rhs.getDozenten().size() <= 0 || rhs.getDozenten().get(0) == null || rhs.getDozenten().get(0).getFullname() == null) {
                    return 1;
                }

                return collator.compare(lhs.getDozenten().get(0).getFullname(), rhs.getDozenten().get(0).getFullname());
            }
        };

        entries = new ArrayList<>();

        // Falls back to an empty list when the saved state has no entries, so the adapter never
        // receives null.
        if (savedState != null) {
            entries = (ArrayList<WsExamEvent>) savedState.getSerializable("entries");
            if (entries == null) {
                entries = new ArrayList<>();
            }
        }

        final ListView listViewExamResults = (ListView) rootView.findViewById(R.id.list_exam_results);
        adapter = new ExamEventsListAdapter(getActivity(), R.layout.list_item_exam_event, entries);
        listViewExamResults.setAdapter(adapter);
        listViewExamResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The event type is read from the adapter item. Registrations go to the activity
                // listener, and every other type opens the event's link.
                WsExamEvent wsExamEvent = adapter.getItem(position);
                if (wsExamEvent != null) {
                    if (WsExamEventType.REGISTRATION.equals(wsExamEvent.getType())) {
                        listener.onExamEventsItemSelected(entries.get(position));
                    } else {
                        IntentManager.startURL(getActivity(), wsExamEvent.getLink());
                    }
                }
            }
        });

        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_examination_events));
        }
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_exam_event, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each sort action sorts entries in place and records its index, so setEntries reapplies
        // the same order after the next sync. It then redraws the list.
        switch (item.getItemId()) {
            case R.id.action_sort_by_status:
                Collections.sort(entries, entryComparatorStatus);
                comparatorSelection = 0;
                adapter.notifyDataSetChanged();
                break;
            case R.id.action_sort_by_type:
                Collections.sort(entries, entryComparatorType);
                comparatorSelection = 1;
                adapter.notifyDataSetChanged();
                break;
            case R.id.action_sort_by_modul:
                Collections.sort(entries, entryComparatorModul);
                comparatorSelection = 2;
                adapter.notifyDataSetChanged();
                break;
            case R.id.action_sort_by_date:
                Collections.sort(entries, entryComparatorDate);
                comparatorSelection = 3;
                adapter.notifyDataSetChanged();
                break;
            case R.id.action_sort_by_lecturer:
                Collections.sort(entries, entryComparatorLecturer);
                comparatorSelection = 4;
                adapter.notifyDataSetChanged();
                break;
            // Does nothing until a first sync result has been stored in resultRest.
            case R.id.action_change_studiengang:
                if (resultRest != null) {
                    showSelectionDialog(resultRest);
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("manualRefresh", manualRefresh);
        outState.putInt("comparatorSelection", comparatorSelection);
        outState.putSerializable("entries", entries);
        // onCreateView reads the state back only from GlobalFragmentStateManager, not from the
        // Bundle it receives.
        GlobalFragmentStateManager.setSavedState(getClass().getName(), outState);
    }

    @Override
    public void onResume() {
        // Reloads on every resume, passed as a manual refresh.
        super.onResume();
        // trigger refresh
        fetchData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that does not implement OnItemSelectedListener fails
        // immediately instead of at the first item click.
        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
        }
    }

    public void fetchData(final boolean manualRefresh) {
        sync("getExEvents",manualRefresh);
    }

    @Override
    protected void onSyncResult(String action, Serializable result, boolean manualRefresh) {
        if (result != null) {
            if (result instanceof WsExamEventRest) {
                setEntries((WsExamEventRest) result);
            }
        }
    }

    public void setEntries(WsExamEventRest rest) {
        if (rest == null) {
            return;
        }
        // A study program stored earlier under "selectedPO" overrides the selection in the server
        // result; -1 means none has been stored yet.
        if (getActivity() != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences("col_user", Context.MODE_PRIVATE);
            long poid = prefs.getLong("selectedPO", -1);
            if (poid != -1) {
                rest.setSelectedStudiengangID(poid);
            }
        }

        resultRest = rest;

        // Logs every module received, including those that the filter below drops.
        for (WsExamEvent e : rest.getExamEvents()) {
            Out.i(getClass().getSimpleName(), "Showing: " + e.getModul());
        }
        entries.clear();
        // Keeps only events of the selected program. If either id is null, the event is dropped,
        // so with no selected program the list ends up empty. Example: selected id 7 keeps just
        // the events whose StudiengangTnId equals 7.
        for (WsExamEvent e : rest.getExamEvents()) {
            if (e.getStudiengangTnId() != null && rest.getSelectedStudiengangID() != null && e.getStudiengangTnId().equals(rest.getSelectedStudiengangID())) {
                entries.add(e);
            }
        }

        // The last chosen sort is reapplied to the new data. A value outside 0 to 4 keeps the
        // server order.
        switch (comparatorSelection) {
            case 0:
                Collections.sort(entries, entryComparatorStatus);
                break;
            case 1:
                Collections.sort(entries, entryComparatorType);
                break;
            case 2:
                Collections.sort(entries, entryComparatorModul);
                break;
            case 3:
                Collections.sort(entries, entryComparatorDate);
                break;
            case 4:
                Collections.sort(entries, entryComparatorLecturer);
                break;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the study-program labels in server order, so a clicked position indexes
     * getStudiengaenge directly.
     */
    private void showSelectionDialog(final WsExamEventRest result) {
        if (getActivity() == null || result == null || result.getStudiengaenge() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Studiengang auswählen:");
        ListView listView = new ListView(getActivity());
        String[] items = new String[result.getStudiengaenge().size()];
        for (int i = 0; i < result.getStudiengaenge().size(); i++) {
            items[i] = result.getStudiengaenge().get(i).getLabel();
        }
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, items);
        listView.setAdapter(itemsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences prefs = getActivity().getSharedPreferences("col_user", Context.MODE_PRIVATE);
                // The chosen objectid is persisted so that setEntries, which reads the preference
                // again on every sync, keeps applying it after later resumes.
                prefs.edit().putLong("selectedPO", result.getStudiengaenge().get(position).getObjectid()).apply();
                result.setSelectedStudiengangID(result.getStudiengaenge().get(position).getObjectid());
                resultRest = result;
                // Refilters and re-sorts the current events right away without a new sync, then
                // closes the dialog.
                setEntries(result);
                selectionDialog.dismiss();
            }
        });
        builder.setView(listView);

        selectionDialog = builder.create();
        selectionDialog.show();
    }

    /**
     * Implemented by the host activity to receive registration events tapped in the list.
     */
    public interface OnItemSelectedListener {
        void onExamEventsItemSelected(final WsExamEvent wsExamResult);
    }

}
