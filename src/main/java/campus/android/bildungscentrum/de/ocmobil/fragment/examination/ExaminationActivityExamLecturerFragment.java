/*
 * Lists the exams of the signed-in lecturer, loaded through the inherited sync mechanism with an
 * ExamTask under the call name "getExLecturer". Each resume, or a pull-to-refresh, calls
 * fetchData, which calls sync. The result arrives in onSyncResult and is turned into ExamEntry
 * rows by setEntries. The entries list is shared with the adapter, so the menu sort actions and
 * refills change it in place and then notify the adapter. Tapping a row hands that entry to the
 * host activity, which onAttach requires to implement OnItemSelectedListener.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.examination;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.ExamListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.ExamEntry;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExam;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamRest;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ExamTask;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ExaminationActivityExamLecturerFragment extends SyncableFragment<ExamTask> {

    /**
     * Implemented by the host activity to receive the tapped exam.
     */
    public interface OnItemSelectedListener {
        public void onExamItemSelected(ExamEntry result);
    }
	
	private OnItemSelectedListener listener;
    private ExamListAdapter adapter;
    /**
     * This is the same list instance the adapter displays, so it is only ever cleared, refilled or
     * sorted and is never reassigned; each change must be followed by notifyDataSetChanged.
     */
    private List<ExamEntry> entries;
    
    /**
     * German-locale collator used by the text comparators; onCreateView sets it to PRIMARY
     * strength, so case and accents do not affect the order.
     */
    private Collator collator;
    
    private Comparator<ExamEntry> entryComparatorDate;
    private Comparator<ExamEntry> entryComparatorModul;
    private Comparator<ExamEntry> entryComparatorPlace;
    private Comparator<ExamEntry> entryComparatorType;
	/**
	 * Set by a swipe refresh and carried across recreation in the saved state under
	 * "manualRefresh".
	 */
	private boolean manualRefresh;

	public ExaminationActivityExamLecturerFragment() {
        // The ExamTask is handed to SyncableFragment, which runs it when sync is called.
        super(new ExamTask());
        collator = Collator.getInstance(Locale.GERMAN);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_examination_results,
				container, false);
        collator.setStrength(Collator.PRIMARY);

        if (savedInstanceState != null) {
            manualRefresh = savedInstanceState.getBoolean("manualRefresh", false);
        }

        // swipeRefreshLayout is not declared here, so it is a field inherited from
        // SyncableFragment; a swipe forces a refresh through fetchData(true).
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                manualRefresh = true;
                fetchData(true);
            }
        });
		
		// All four comparators follow one pattern: entries whose key is null sort first and equal
		// to each other, and otherwise the keys are compared, by date order here and by the collator
		// in the others.
		entryComparatorDate = new Comparator<ExamEntry>() {

            @Override
            public int compare(ExamEntry o1, ExamEntry o2) {
                if(o1.getPruefungsdatum() == null)
                    return o2.getPruefungsdatum() == null ? 0 : -1;
                if(o2.getPruefungsdatum() == null)
                    return 1;
                return o1.getPruefungsdatum().compareTo(o2.getPruefungsdatum());
            }
        };
	    
	    entryComparatorModul = new Comparator<ExamEntry>() {

            @Override
            public int compare(ExamEntry o1, ExamEntry o2) {
                if(o1.getName() == null)
                    return o2.getName() == null ? 0 : -1;
                if(o2.getName() == null)
                    return 1;
                return collator.compare(o1.getName(),o2.getName());
            }
        };
	    
	    entryComparatorType = new Comparator<ExamEntry>() {

            @Override
            public int compare(ExamEntry o1, ExamEntry o2) {
                if(o1.getPruefungsTyp() == null)
                    return o2.getPruefungsTyp() == null ? 0 : -1;
                if(o2.getPruefungsTyp() == null)
                    return 1;
                return collator.compare(o1.getPruefungsTyp(),o2.getPruefungsTyp());
            }
        };
	    
	    entryComparatorPlace = new Comparator<ExamEntry>() {

            @Override
            public int compare(ExamEntry o1, ExamEntry o2) {
                if(o1.getOrt() == null)
                    return o2.getOrt() == null ? 0 : -1;
                if(o2.getOrt() == null)
                    return 1;
                return collator.compare(o1.getOrt(),o2.getOrt());
            }
        };
		
		// A new list and adapter are created on every onCreateView, so rows from an earlier view
		// are not kept.
		entries = new ArrayList<ExamEntry>();
		
        ListView listView = (ListView) rootView.findViewById(R.id.list_exam_results);
		listView.setAdapter(adapter = new ExamListAdapter(getActivity(),R.layout.list_item_exam_lecturer,entries));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// listener is set in onAttach, which throws if the host lacks the interface, so it
				// is present once the view exists.
				listener.onExamItemSelected(adapter.getItem(position));
			}
		});

        if(getActivity() != null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.title_examination));
        }
        setHasOptionsMenu(true);

        return rootView;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_bar_exam_lecturer, menu);
        super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// Each sort reorders entries in place and redraws; other item ids fall through to the
		// superclass unchanged.
		switch(item.getItemId()) {
		case R.id.action_sort_by_date:
			Collections.sort(entries, entryComparatorDate);
            adapter.notifyDataSetChanged();
			break;
		case R.id.action_sort_by_modul:
			Collections.sort(entries, entryComparatorModul);
            adapter.notifyDataSetChanged();
			break;
			
		case R.id.action_sort_by_place:
			Collections.sort(entries, entryComparatorPlace);
            adapter.notifyDataSetChanged();
			break;
			
		case R.id.action_sort_by_type:
			Collections.sort(entries, entryComparatorType);
            adapter.notifyDataSetChanged();
			break;
		}
		

        return super.onOptionsItemSelected(item);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("manualRefresh", manualRefresh);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a non-forced sync; fetchData(true) is used only by the swipe
        // gesture.
        fetchData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to a host that does not implement OnItemSelectedListener fails immediately
        // with a ClassCastException.
        if(activity instanceof OnItemSelectedListener)
            listener = (OnItemSelectedListener) activity;
        else {
            throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
        }
    }


    public void fetchData(boolean refresh) {
        sync("getExLecturer", refresh);
    }

    @Override
    protected void onSyncResult(String callName, Serializable result, boolean refresh) {
        // Anything other than a WsExamRest, including null, is ignored and the current list stays
        // shown.
        if(result != null && result instanceof WsExamRest) {
            setEntries((WsExamRest) result);
        }
    }

    /**
     * A null response or null exam list keeps the current entries. Otherwise they are replaced in
     * server order, which discards any sort the user chose.
     */
    public void setEntries(WsExamRest restExams) {
        if(restExams == null)
            return;

        if(restExams.getExams() != null) {
            entries.clear();
            for (WsExam exam : restExams.getExams()) {

                ExamEntry entry = new ExamEntry(exam);
                entries.add(entry);
			}
            adapter.notifyDataSetChanged();
        }
    }
}
