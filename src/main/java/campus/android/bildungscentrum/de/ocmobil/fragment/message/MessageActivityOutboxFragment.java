/*
 * Shows the user's sent messages in a sortable list with swipe-to-refresh, multi-select deletion
 * and a button that asks the host activity to compose. Loading runs through the sync base class:
 * each request is started with sync(...) under a tag, and results come back through onSyncResult,
 * which either replaces the list or clears the stored pending-delete ids. Deleted and read message
 * ids are kept as JSON sets in the "col_sync" preferences until the server confirms them. While
 * those pending sets exist, loads and refreshes take the "dirty" path that sends them along;
 * otherwise they take the "clean" path. Selection state lives both in the entries' selected flags
 * and in selectedIDs, and the action-mode callback resets both when the mode ends.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ActionMode;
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
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.MessageOutboxListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.MessageEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsMessageReceiver;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.MessageExtraData;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.MessageTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageActivityOutboxFragment extends SyncableFragment<MessageTask> {

    /**
     * Set in onAttach from the host activity, which must implement OnItemSelectedListener; it
     * receives row taps and the button press.
     */
    private OnItemSelectedListener listener;

    /**
     * The same list instance is handed to the adapter, so changing it and then calling
     * notifyDataSetChanged is how the view is updated.
     */
    private List<MessageEntry> entries;
    private MessageOutboxListAdapter adapter;
    private ActionMode mActionMode;
    private ActionMode.Callback mActionModeCallback;

    /**
     * Holds list positions, not message object ids, in the order they were selected; they are
     * turned into object ids only when the delete action runs.
     */
    private ArrayList<Integer> selectedIDs;

    private SharedPreferences sharedPreferencesSync;
    private SharedPreferences.Editor editPrefsSync;

    /**
     * Set on a swipe refresh and kept across recreation through the saved instance state.
     */
    private boolean manualRefresh;
    private AppCompatActivity activity;
    private Comparator<MessageEntry> entryComparator;


    /**
     * The base class is given a MessageTask, which runs the requests that later report back
     * through onSyncResult.
     */
    public MessageActivityOutboxFragment() {
        super(new MessageTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_message_outbox, container, false);
        // Restores the flag that onSaveInstanceState stored; with no saved state it starts as
        // false.
        manualRefresh = savedInstanceState != null && savedInstanceState.getBoolean("manualRefresh", false);
        // Sorts newest first; an entry with a null created date goes after dated ones. When both
        // are null they compare as equal.
        entryComparator = new Comparator<MessageEntry>() {
            @Override
            public int compare(MessageEntry o1, MessageEntry o2) {

                if(o1.getCreated() == null) return o2.getCreated() == null ? 0 : 1;
                else if(o2.getCreated() == null) return -1;

                return o2.getCreated().compareTo(o1.getCreated());
            }
        };

        selectedIDs = new ArrayList<>();
        initListView(v);

        // These private preferences hold the pending JSON id sets under "syncNewsDeletedID" and
        // "syncNewsReadID" and the last sync time under "lsyncMessageIn"; the editor is kept for
        // the later commits.
        sharedPreferencesSync = getActivity().getSharedPreferences("col_sync", Context.MODE_PRIVATE);
        editPrefsSync = sharedPreferencesSync.edit();

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                manualRefresh = true;

                // Ending the action mode first clears the selected flags and positions before the
                // list contents are replaced.
                if (mActionMode != null)
                    mActionMode.finish();

                // Any stored pending deleted or read ids make the refresh carry them to the
                // server; with neither key present, a plain clean load is done.
                if (sharedPreferencesSync.getString("syncNewsDeletedID", null) != null ||
                        sharedPreferencesSync.getString("syncNewsReadID", null) != null) {
                        refreshDirty(true);
                } else
                    refreshClean(true);

            }
        });

        initActionMode();

        // The first load makes the same dirty-or-clean choice, but passes false as the manual
        // flag.
        if (sharedPreferencesSync.getString("syncNewsDeletedID", null) != null ||
                sharedPreferencesSync.getString("syncNewsReadID", null) != null)
            loadDirty(false);
        else
            loadClean(false);


        View fab = v.findViewById(R.id.btn_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onOutboxFABSelected();
            }
        });


        // The title is only set when the host is an AppCompatActivity that has a support action
        // bar.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.outbox));

        ThemeManager.getInstance().applyThemeToFAB(getActivity(), fab);

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The mark-all item from this menu is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_blackboard, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Mark-all selects every row that is not yet selected; rows already selected stay selected,
        // so the action mode stays open.
        if (item.getItemId() == R.id.action_mark_all) {
            if (mActionMode == null)
                mActionMode = getActivity().startActionMode(mActionModeCallback);

            for (int i = 0; i < entries.size(); i++)
                if (!entries.get(i).isSelected())
                    updateSelection(i);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("manualRefresh", manualRefresh);
    }

    private void updateSelection(int position) {
        boolean selected = ! adapter.getItem(position).isSelected();

        adapter.getItem(position).setIsSelected(selected);


        // Casting to Integer makes remove() delete the matching value rather than the element at
        // that index.
        if (selected)
            selectedIDs.add(position);
        else
            selectedIDs.remove((Integer) position);

        Out.i("SELECTED", "selected " + selectedIDs.size());
        // When the last selection is removed, the action mode is finished; its onDestroyActionMode
        // callback resets all flags and nulls mActionMode.
        if (selectedIDs.size() <= 0) {
            mActionMode.finish();

            if (selectedIDs != null)
                selectedIDs.clear();

        }
        adapter.notifyDataSetChanged();
    }

    private void initListView(View v) {
        ListView lv = (ListView) v.findViewById(R.id.list_outbox);

        entries = new ArrayList<>();

        // The adapter reads from the shared entries list, so its getItem(position) returns the
        // same objects that entries.get(position) returns.
        adapter = new MessageOutboxListAdapter(getActivity(), R.layout.list_item_message_inbox, entries);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside action mode a tap opens the message through the listener; inside it, the
                // tap only toggles that row's selection.
                if (mActionMode == null) {
                    MessageEntry entry = entries.get(position);
                    listener.onOutboxItemSelected(entry);
                }
                else
                    updateSelection(position);

            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press starts the action mode only when none is running and an activity
                // was attached. It always toggles the row, and returning true consumes the press.
                if ((mActionMode == null && activity != null)) {
                    mActionMode = activity.startActionMode(mActionModeCallback);
                }

                updateSelection(position);

                return true;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        Out.i(getClass().getSimpleName(), "onStop");
    }

    @Override
    protected void onSyncResult(String suid, Serializable result, boolean sticky) {
        // List results are accepted only for sync ids containing "isOutbox". An empty list, or one
        // whose first element is not a MessageEntry, empties the view.
        if (result instanceof List && (suid != null && suid.contains("isOutbox"))) {

                    Out.i(getClass().getSimpleName(), "SYNC UID " + suid);
                    List entries = (List) result;
                    if(entries.size() > 0 && entries.get(0) instanceof MessageEntry)
                        setEntries(entries);
                    else
                        setEntries(new ArrayList<MessageEntry>());


        } else if (result instanceof ApiResponse && suid.contains("sendDeleted")) {
            // Only a delete call that returns no error clears the pending set; otherwise the ids
            // stay stored, and the next refresh goes down the dirty path again.
            if (((ApiResponse) result).getError() == null) {
                editPrefsSync.remove("syncNewsDeletedID").commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Out.i(getClass().getSimpleName(), "onDestoy");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Out.i(getClass().getSimpleName(), "onDestoyView");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Out.i(getClass().getSimpleName(), "onCreate");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context is not an AppCompatActivity, activity and listener both stay null. An
        // AppCompatActivity that lacks the listener interface fails at attach time.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
            if (activity instanceof OnItemSelectedListener) {
                listener = (OnItemSelectedListener) activity;
            } else {
                throw new ClassCastException(activity.toString()
                        + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
            }

        }
    }

    public void setEntries(List entries) {
        Out.i("Entries", "adding all " + entries);
        // The action mode is ended because the stored selection positions would not match the new,
        // re-sorted list.
        if (mActionMode != null)
            mActionMode.finish();
        this.entries.clear();
        this.entries.addAll(entries);
        Collections.sort(this.entries, entryComparator);
        adapter.notifyDataSetChanged();
    }

    /**
     * Persists the deleted ids before removing them locally so the server call can be repeated if
     * it fails. The stored JSON holds this set merged with the ids still pending from earlier.
     */
    private void setDeleted(Set<Long> deleted_ids) {

        Gson gson = CustomGsonBuilder.create();
        // The new ids are merged with whatever was still stored: with a stored value of [5] and a
        // selection of {7}, the set becomes {5, 7}, and both are written back and sent.
        deleted_ids.addAll(gson.fromJson(sharedPreferencesSync.getString("syncNewsDeletedID", "[]"), new TypeToken<Set<Long>>() {
        }.getType()));
        String JSON_DEL = gson.toJson(deleted_ids);
        editPrefsSync.putString("syncNewsDeletedID", JSON_DEL).commit();

        // The loop walks a copy so that removing from entries does not disturb the iteration (a
        // ConcurrentModificationException otherwise).
        List<MessageEntry> es = new ArrayList<>();
        es.addAll(entries);

        for (MessageEntry message : es) {
            if (deleted_ids.contains(message.getObjectid())) {
                entries.remove(message);
            }
        }

        adapter.notifyDataSetChanged();

        // With no stored time, the default Long.MAX_VALUE makes the current time minus it
        // negative, so lastSyncDate is null; only a stored time that is earlier than now is
        // formatted.
        long lastSyncTimestamp = sharedPreferencesSync.getLong("lsyncMessageIn", Long.MAX_VALUE);

        String lastSyncDate = System.currentTimeMillis() - lastSyncTimestamp > 0 ? GlobalSettings.DATE_FORMAT.SYNC.format(new Date(lastSyncTimestamp)) : null;
        // The result comes back to onSyncResult under "sendDeleted", where a success removes the
        // stored delete set.
        sync("sendDeleted", new MessageExtraData(lastSyncDate, deleted_ids, null, null, null, null));
    }


    private void loadClean(boolean isManual) {
        long lastSyncTimestamp = sharedPreferencesSync.getLong("lsyncMessageIn", Long.MAX_VALUE);
        String lastSyncDate = System.currentTimeMillis() - lastSyncTimestamp > 0 ? GlobalSettings.DATE_FORMAT.SYNC.format(new Date(lastSyncTimestamp)) : null;
        // The clean request carries only the last sync date and no id sets, and it may be stacked
        // with other requests (ALLOW_ALL).
        sync("getClean", isManual, isManual, new MessageExtraData(lastSyncDate, null, null, null, false, false), SyncManager.StackMode.ALLOW_ALL);
    }

    public void loadDirty(boolean isManual) {
        Gson gson = CustomGsonBuilder.create();
        String JSON_READ = sharedPreferencesSync.getString("syncNewsReadID", null);
        String JSON_DEL = sharedPreferencesSync.getString("syncNewsDeletedID", null);

        Out.d(getClass().getSimpleName(), "JSON_DEL: " + JSON_DEL);

        // Gson returns null for a null string, so either set can be null when only one of the two
        // keys is stored.
        Set<Long> read_ids = gson.fromJson(JSON_READ, new TypeToken<Set<Long>>() {
        }.getType());
        Set<Long> del_ids = gson.fromJson(JSON_DEL, new TypeToken<Set<Long>>() {
        }.getType());

        long lastSyncTimestamp = sharedPreferencesSync.getLong("lsyncMessageIn", Long.MAX_VALUE);
        String lastSyncDate = System.currentTimeMillis() - lastSyncTimestamp > 0 ? GlobalSettings.DATE_FORMAT.SYNC.format(new Date(lastSyncTimestamp)) : null;
        sync("getDirty", isManual, isManual, new MessageExtraData(lastSyncDate, del_ids, read_ids, null, false, false), SyncManager.StackMode.ALLOW_ALL);
    }

    private void refreshDirty(boolean isManual) {

        Gson gson = CustomGsonBuilder.create();
        String JSON_READ = sharedPreferencesSync.getString("syncNewsReadID", null);
        String JSON_DEL = sharedPreferencesSync.getString("syncNewsDeletedID", null);

        Out.d(getClass().getSimpleName(), "JSON_DEL: " + JSON_DEL);

        Set<Long> read_ids = gson.fromJson(JSON_READ, new TypeToken<Set<Long>>() {}.getType());
        Set<Long> del_ids = gson.fromJson(JSON_DEL, new TypeToken<Set<Long>>() {}.getType());

        long lastSyncTimestamp = sharedPreferencesSync.getLong("lsyncMessageIn", Long.MAX_VALUE);
        String lastSyncDate = System.currentTimeMillis() - lastSyncTimestamp > 0 ? GlobalSettings.DATE_FORMAT.SYNC.format(new Date(lastSyncTimestamp)) : null;

        // Collects the entries that match stored read ids, after updating them locally, so they
        // are sent together with the id sets.
        ArrayList<MessageEntry> putRead = new ArrayList<>();
        // With no stored read ids, no entry is touched and putRead stays empty.
        if (read_ids != null)
            for (int i = 0; i < entries.size(); i++) {
                MessageEntry message = entries.get(i);
                // Every entry in the list, not only the matching ones, is flagged as inbox on this
                // pass.
                message.setIsInbox(true);
                if (read_ids.contains(message.getObjectid())) {
                    message.setIsRead(true);
                    List<WsMessageReceiver> receivers = message.getReceivers();

                    for (WsMessageReceiver r : receivers) {
                        // Only the receiver record whose person id equals the entry's own id is
                        // marked read.
                        if (r.getPersonid().equals(message.getOwnID()))
                            r.setRead(true);
                    }

                    entries.set(i, message);
                    putRead.add(message);
                }

            }

        sync("dirtyRefresh", isManual, isManual, new MessageExtraData(lastSyncDate, del_ids, read_ids, putRead, false, false), SyncManager.StackMode.ALLOW_ALL);
    }

    private void refreshClean(boolean isManual) {
        Out.i("REFRESH", "CLEAN CALLED");
        loadClean(isManual);
    }


    /**
     * The callback drives the contextual delete bar that is started from a long press or from
     * mark-all.
     */
    private void initActionMode() {
        mActionModeCallback = new ActionMode.Callback() {

            // Called when the action mode is created; startActionMode() was called
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.action_bar_delete, menu);

                return true;
            }

            // Called each time the action mode is shown. Always called after onCreateActionMode, but
            // may be called multiple times if the mode is invalidated.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework that the menu was not changed.
                return false;
            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                // The positions are converted to object ids before setDeleted runs, because that
                // call removes entries and shifts the positions.
                Set<Long> ids = new HashSet<>();
                for (int i : selectedIDs) {
                    if (entries.get(i) != null) {
                        ids.add(entries.get(i).getObjectid());
                    }
                }

                switch (item.getItemId()) {
                    case R.id.action_mark_as_deleted:
                        setDeleted(ids);
                        // Finishing here triggers onDestroyActionMode, which clears the remaining
                        // selection state.
                        mode.finish();
                        return true;

                    default:
                        return false;
                }
            }

            // Called when the user exits the action mode
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                Out.i("ACTIONMODE", "DESTROYED");
                // Every item's selected flag is reset, so no row stays highlighted after the mode
                // closes.
                for (int i = 0; i < adapter.getCount(); i++)
                    adapter.getItem(i).setIsSelected(false);

                if (selectedIDs != null)
                    selectedIDs.clear();

                adapter.notifyDataSetChanged();
                // Clearing the reference makes taps open messages again, and it lets the next long
                // press start a new mode.
                mActionMode = null;
            }
        };
    }

    /**
     * The host activity implements this interface, which onAttach checks; it receives row taps and
     * the button press.
     */
    public interface OnItemSelectedListener {
        void onOutboxItemSelected(MessageEntry entry);

        void onOutboxFABSelected();
    }
}
