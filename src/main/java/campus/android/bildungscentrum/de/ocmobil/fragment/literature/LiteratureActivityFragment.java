package campus.android.bildungscentrum.de.ocmobil.fragment.literature;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.LiteratureListAdapter;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLiteratureItem;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLiteratureRest;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.LiteratureTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides a structure to the end user where he
 * can see a list of all available links referring to literature
 * sources.
 */

public class LiteratureActivityFragment extends SyncableFragment<LiteratureTask> {
    /**
     * Bundle key for the list view's own state, such as its scroll position, saved in
     * onSaveInstanceState.
     */
    private static final String LIST_INSTANCE_STATE = "listState";

    /**
     * The adapter holds this same list, so it must only be changed in place (see setEntries),
     * never replaced after the adapter is created.
     */
    private ArrayList<WsLiteratureItem> entries;

    private ListView list;
    private LiteratureListAdapter adapter;

    private OnItemSelectedListener listener;
    private boolean showingAGB;

    /**
     * The main constructor.
     */
    public LiteratureActivityFragment() {
        super(new LiteratureTask());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_literature, container, false);

        list = (ListView) view.findViewById(R.id.list_literature);

        // Gets the view to enable the pull-to-refresh easily
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        // Adds a refresh listener to the component and reacts on
        // pulling with an force call of an sync.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData(true);
            }
        });

        // Checks if there is an saved state, if there is a state,
        // the entries are restored from it.
        if (savedInstanceState != null) {
            // Entries saved in onSaveInstanceState are restored here, so the list shows data at
            // once while the sync below refreshes it.
            entries = (ArrayList<WsLiteratureItem>) savedInstanceState.getSerializable("entries");
        } else {
            entries = new ArrayList<>();
        }

        adapter = new LiteratureListAdapter(getActivity(), R.layout.list_item_literature, entries);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The adapter is asked instead of entries, so the index always matches what is on
                // screen.
                WsLiteratureItem item = adapter.getItem(index);

                if (getActivity() != null) {
                    switch (item.getType()) {
                        // APP items open a screen inside the app chosen by subtype; a subtype
                        // other than "OPTIONS" or "FAVOURITES" does nothing.
                        case APP:
                            if (listener != null) {
                                switch (item.getSubtype()) {
                                    case "OPTIONS":
                                        listener.onFurtherItemSelected();
                                        break;

                                    case "FAVOURITES":
                                        listener.onFavItemSelected();
                                        break;
                                }
                            }
                            break;
                        // Links to the platform and external links are handled the same way,
                        // through IntentManager.
                        case OC_LINK:
                            IntentManager.startURL(getActivity(), item.getLink());
                            break;
                        case EXTERNAL:
                            IntentManager.startURL(getActivity(), item.getLink());
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Not forced, so the sync task can decide whether a fresh fetch is needed; a
        // pull-to-refresh forces it.
        fetchData(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_literature_review);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save list state (like the position in list etc)
        outState.putParcelable(LIST_INSTANCE_STATE, list.onSaveInstanceState());
        // Saved so onCreateView can put the list back without waiting for the sync.
        outState.putSerializable("entries", entries);

        super.onSaveInstanceState(outState);
        // A copy of the saved state is also handed to GlobalFragmentStateManager under this
        // class's name.
        GlobalFragmentStateManager.setSavedState(getClass().getName(), outState);
    }

    @Override
    protected void onSyncResult(String key, Serializable result, boolean success) {
        if (result instanceof WsLiteratureRest) {
            WsLiteratureRest rest = (WsLiteratureRest) result;

            setEntries(rest.getItems());

            // commit writes synchronously, so the read just below sees the value just stored.
            if (getActivity() != null) {
                SharedPreferences prefs = getActivity().getSharedPreferences("col_settings", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("isAGBLiterature", rest.getAgb()).commit();
            }

            // showingAGB keeps the AGB prompt to once per fragment instance, even when several
            // sync results come in.
            if (!showingAGB && getActivity() != null) {
                if (!getActivity().getSharedPreferences("col_settings", Context.MODE_PRIVATE).getBoolean("isAGBLiterature", false)) {
                    if (listener != null) {
                        Out.i(getClass().getSimpleName(), "CALLING AGB");

                        listener.onAGBNeeded();

                        // Only set when a listener was actually called, so a result without a
                        // listener can still prompt later.
                        showingAGB = true;
                    }
                }
            }
        } else if (result instanceof BooleanWrapper) {
            // The acceptance of the terms was answered: the list is loaded anew, so the stored state says accepted.
            fetchData(true);
        }
    }

    /**
     * This method fetch the literature data and sends it to the list
     * adapter which renders the list.
     *
     * @param force Whether the sync is forced.
     */
    public void fetchData(boolean force) {
        sync("load", force);
    }

    /**
     * This method updates the ListView and informs the adapter about
     * this change.
     *
     * @param newEntries The new entries
     */
    private void setEntries(final List<WsLiteratureItem> newEntries) {
        // The list is cleared and refilled in place because the adapter keeps a reference to this
        // same list.
        entries.clear();
        entries.addAll(newEntries);

        adapter.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet " + this.getClass().getName() + ".OnItemSelectedListener");
        }
    }

    /**
     * This interface provides methods to communicate with the assigned activity
     * via an listener.
     */
    public interface OnItemSelectedListener {
        /**
         * This method is called then an link will be selected from the list which
         * contains only an "local android app" as link.
         * In this case, the coder can only asume this link will call the option
         * view, but this has to be specified by the activity.
         */
        void onFurtherItemSelected();

        /**
         * This method is called then an link will be selected from the list which
         * contains only an "local android app" as link.
         * In this case, the coder can only asume this link will call the favourites
         * view, but this has to be specified by the activity.
         */
        void onFavItemSelected();

        /**
         * This method is called when the user has to agree to the AGB.
         */
        void onAGBNeeded();
    }
}
