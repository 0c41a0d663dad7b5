/*
 * Shows the user's favourites list ("Merkliste") loaded through a sync task, with a location
 * spinner that narrows the list. onCreateView builds the views and calls fetchData(false). The
 * result arrives in onSyncResult, which refills allEntries, rebuilds the location list and selects
 * the previous location again. filterEntries then copies the matching books into entries, the list
 * the adapter shows. The four data fields are written to a Bundle on save and on pause and read
 * back in onCreate, and a tapped book goes to the host activity, which onAttach requires to
 * implement OnItemSelectedListener.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.literature.favorites;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.LiteratureBookListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.SpinnerAdapter;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLiteratureBook;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLiteratureFavouritesRest;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.LiteratureTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The type argument ties this fragment to LiteratureTask, the task the constructor hands to
 * SyncableFragment.
 */
public class LiteratureFavActivityFragment extends SyncableFragment<LiteratureTask> {
    /** Save bundle identifier */
    private static final String LIST_INSTANCE_STATE = "listState";

    /** UI */
    private ListView list;
    private Spinner spinnerPlace;

    /** Adapter */
    private LiteratureBookListAdapter adapter;
    private SpinnerAdapter adapterPlace;

    /** Data */
    private ArrayList<WsLiteratureBook> entries;
    /**
     * Holds the full unfiltered sync result, while entries holds only the filtered subset shown by
     * the adapter.
     */
    private ArrayList<WsLiteratureBook> allEntries;
    /**
     * Position 0 is always the "-- alle --" entry, which filterEntries treats as no filter; the
     * locations from the sync result follow it.
     */
    private ArrayList<String> itemsPlace;
    /**
     * Spinner position read from the saved Bundle; it is only applied once, in onCreateView.
     */
    private int selection;

    /** Interaction */
    private OnItemSelectedListener listener;

    public LiteratureFavActivityFragment() {
        super(new LiteratureTask());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Bundle is null on first creation, so the fields stay null and onCreateView creates
        // empty defaults.
        if (savedInstanceState != null) {
            entries = (ArrayList<WsLiteratureBook>) savedInstanceState.getSerializable("entries");
            allEntries = (ArrayList<WsLiteratureBook>) savedInstanceState.getSerializable("allEntries");
            itemsPlace = (ArrayList<String>) savedInstanceState.getSerializable("itemsPlace");
            selection = savedInstanceState.getInt("selection");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_literature_fav, container, false);
        list = (ListView) v.findViewById(R.id.list_literature);
        // Defaults are created only when nothing was restored, so restored lists keep their
        // content.
        if (itemsPlace == null) {
            itemsPlace = new ArrayList<>();
            itemsPlace.add("-- alle --");
        }
        if (entries == null) {
            entries = new ArrayList<>();
        }
        if (allEntries == null) {
            allEntries = new ArrayList<>();
        }

        spinnerPlace = (Spinner) v.findViewById(R.id.spinner_place);
        // The adapter is built on itemsPlace itself, so onSyncResult can clear and refill that
        // list and just notify the adapter.
        adapterPlace = new SpinnerAdapter(getActivity().getApplicationContext(), R.layout.simple_spinner_item, itemsPlace);
        spinnerPlace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a location refilters at once, using the location name at the chosen
                // position.
                filterEntries(adapterPlace.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerPlace.setAdapter(adapterPlace);
        // Restores the saved position. If the sync result later changes itemsPlace, onSyncResult
        // selects the same location by name again, or "-- alle --" if it is gone.
        spinnerPlace.setSelection(selection);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swiping forces a reload, while the first load in onCreateView passes false.
                fetchData(true);
            }
        });

        // The adapter holds the entries list itself, so filterEntries and setEntries change it in
        // place; assigning a new list to entries would leave the adapter showing the old one.
        adapter = new LiteratureBookListAdapter(getActivity(), R.layout.list_item_literature_book, entries);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position indexes the filtered entries list, not allEntries.
                    listener.onItemSelected(entries.get(position));
                }
            }
        });
        // Runs on every view creation, including after a restore.
        fetchData(false);

        if (getActivity() != null) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Merkliste");
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds entries from allEntries. With allEntries located at A, B, A and place "A", entries
     * ends with the two A books; null or "-- alle --" copies every book.
     */
    private void filterEntries(String place) {
        entries.clear();
        if (place != null && !place.equals("-- alle --")) {
            for (WsLiteratureBook entry : allEntries) {
                if (entry.getStandort().equals(place)) {
                    entries.add(entry);
                }
            }
        } else {
            entries.addAll(allEntries);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes the state into a new Bundle on every pause, so it also reaches
        // GlobalFragmentStateManager when the system saves no state.
        this.onSaveInstanceState(new Bundle());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Before onCreateView the views are null, and then nothing is saved, not even through the
        // super call.
        if (list != null && spinnerPlace != null) {
            // Save list view state
            outState.putParcelable(LIST_INSTANCE_STATE, list.onSaveInstanceState());

            // Save data and spinner selection
            outState.putSerializable("entries", entries);
            outState.putSerializable("allEntries", allEntries);
            outState.putSerializable("itemsPlace", itemsPlace);
            // Stores the position, not the name; onSyncResult later selects the location by name
            // again.
            outState.putInt("selection", spinnerPlace.getSelectedItemPosition());

            // Stored under the class name, so all instances of this fragment share one slot.
            GlobalFragmentStateManager.setSavedState(this.getClass().getName(), outState);

            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onSyncResult(String cmd, Serializable data, boolean success) {
        // Only a favourites payload is handled, and the success flag is not read.
        if (data instanceof WsLiteratureFavouritesRest) {
            WsLiteratureFavouritesRest res = (WsLiteratureFavouritesRest)data;
            // The selected name is read before itemsPlace is rebuilt, because positions can shift.
            String place = (String)spinnerPlace.getSelectedItem();
            // setEntries filters by the old selection first, and the filter below replaces that
            // result.
            setEntries(res.getBooks());
            itemsPlace.clear(); itemsPlace.add("-- alle --"); itemsPlace.addAll(res.getStandorte());
            adapterPlace.notifyDataSetChanged();
            // indexOf gives -1 for a location that is gone. With old "B" and new items [-- alle
            // --, A, C], max(-1, 0) gives 0, which is "-- alle --".
            int index = Math.max(itemsPlace.indexOf(place), 0);
            spinnerPlace.setSelection(index);
            // Filters with the chosen name directly rather than waiting for the spinner's
            // selection callback.
            filterEntries(itemsPlace.get(index));
        }
    }

    public void fetchData(boolean force) {
        // The "loadFavs" command runs the LiteratureTask, and its result comes back through
        // onSyncResult.
        sync("loadFavs", force);
    }

    /**
     * Fills both lists with the same books, so entries briefly holds all of them until
     * filterEntries narrows it.
     */
    private void setEntries(List<WsLiteratureBook> data) {
        entries.clear(); entries.addAll(data);
        allEntries.clear(); allEntries.addAll(data);
        adapter.notifyDataSetChanged();
        // A null selection, as with an empty spinner, shows every book.
        filterEntries((String)spinnerPlace.getSelectedItem());
    }

    /*##############################################################################################
    # Interaction
    ##############################################################################################*/

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the callback interface fails here, as soon as it
        // attaches.
        if (activity instanceof OnItemSelectedListener) {
            this.listener = (OnItemSelectedListener)activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
        }
    }

    /**
     * Callback through which the host activity receives the tapped book.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(WsLiteratureBook entry);
    }
}
