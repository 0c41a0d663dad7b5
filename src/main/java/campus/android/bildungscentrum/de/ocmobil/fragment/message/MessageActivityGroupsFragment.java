/*
 * Lists the user's groups and reports a tapped group, together with the selection-mode flag from
 * the arguments, to the host activity. The first load runs without force and a swipe-to-refresh
 * runs with force. onSyncResult accepts either a plain list of groups or a WsGroupRest, whose
 * persons are matched to each group's lecturer id before display. Every result goes through
 * setEntries, which refills the list object that the adapter wraps.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.GroupsListAdapter;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsGroup;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsGroupRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.GroupsTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that lists all groups of the logged in user.
 */
public class MessageActivityGroupsFragment extends SyncableFragment<GroupsTask> {
    public static final String ARGS_IS_SELECTION_MODE = "isSelectionMode";
    private OnItemSelectedListener listener;
    private List<WsGroup> entries;
    private boolean isSelectionMode;
    private GroupsListAdapter adapter;
    private boolean manualRefresh;

    /**
     * Creates a new instance of the MessageActivityGroupsFragment.
     */
    public MessageActivityGroupsFragment() {
        super(new GroupsTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_groups, container, false);
        ListView list = (ListView) v.findViewById(R.id.list_groups);
        entries = new ArrayList<>();
        adapter = new GroupsListAdapter(getActivity(), R.layout.list_item_groups, entries);
        list.setAdapter(adapter);

        if (getArguments() != null) {
            isSelectionMode = getArguments().getBoolean(ARGS_IS_SELECTION_MODE, false);
        }
        if (savedInstanceState != null) {
            manualRefresh = savedInstanceState.getBoolean("manualRefresh", false);
        }

        // swipeRefreshLayout is not declared in this class, so this assigns the field from the
        // base class.
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is kept across recreation through onSaveInstanceState and the restore
                // above.
                manualRefresh = true;
                fetchData(true);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position indexes entries directly because the adapter wraps that same
                    // list.
                    listener.onGroupItemSelected(entries.get(position), isSelectionMode);
                }
            }
        });

        fetchData(false);

        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.groups));
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("manualRefresh", manualRefresh);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
        }
    }

    /**
     * A null list is ignored and keeps the current rows. Otherwise the shared list is cleared and
     * refilled in place, so the adapter sees the new rows after notifyDataSetChanged.
     */
    public void setEntries(List entries) {
        if (entries == null)
            return;

        this.entries.clear();
        this.entries.addAll(entries);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSyncResult(String tag, Serializable result, boolean success) {
        // Only the first element is checked: a non-empty list starting with a WsGroup is shown as
        // it is, while an empty list or one starting with any other type clears the display.
        if (result instanceof List) {
            List vals = (List) result;
            if (vals.size() > 0 && vals.get(0) instanceof WsGroup)
                setEntries((List) result);
            else {
                setEntries(new ArrayList<>());
            }
        } else if (result instanceof WsGroupRest) {
            WsGroupRest wsrest = (WsGroupRest) result;
            // Each group's lecturer id is compared with every person's object id, and each match
            // is stored as that group's lecturer, so the last matching person wins. Null groups or
            // persons are skipped. Without a persons list the groups are still shown, only without
            // lecturers.
            if (wsrest.getGroups() != null && wsrest.getPersons() != null) {
                for (WsGroup group : wsrest.getGroups()) {
                    for (WsPerson person : wsrest.getPersons()) {
                        if (person != null && group != null && group.getLecturerid() != null
                                && group.getLecturerid().equals(person.getObjectid())) {
                            group.setLecturer(person);
                        }
                    }
                }
            }
            // If the groups list is null, setEntries returns and the old rows remain.
            setEntries(wsrest.getGroups());

        }

    }

    /**
     * Loads all groups from the server.
     *
     * @param force force a refresh
     */
    public void fetchData(boolean force) {
        // Requests the "get" operation; force is passed through as its argument.
        sync("get", force);
    }

    /**
     * Should be implemented by  Activities that support a callback over an item click.
     */
    public interface OnItemSelectedListener {
        public void onGroupItemSelected(WsGroup group, boolean isSelectionMode);
    }
}
