/*
 * Shows the user's message inbox as a sortable list and keeps read and delete actions in step with
 * the server through the inherited sync mechanism. Creating the view builds the list and then
 * loads either a clean fetch or a dirty fetch, depending on whether read or delete IDs are still
 * pending in the "col_sync" preferences. Taps, long presses and the contextual action bar change
 * entry state locally and persist the affected IDs as JSON before handing them to the message
 * task. onSyncResult receives the task's answers: it replaces the list and clears a pending ID set
 * once the server accepts it.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.message;

import android.app.Activity;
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
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.MessageInboxListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.MessageEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsMessageReceiver;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsMessageRest;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.MessageExtraData;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.MessageTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment to display the inbox list.
 */
public class MessageActivityInboxFragment extends SyncableFragment<MessageTask>
{
    /**
     * Callbacks the host activity must implement; onAttach enforces this by throwing when the
     * activity does not.
     */
    public interface OnItemSelectedListener
    {
        /**
         * Called when an {@link MessageEntry} is selected.
         *
         * @param entry entry of type {@link MessageEntry} which has been selected
         */
        void onInboxItemSelected(MessageEntry entry);

        /**
         * Called when fab button is pressed
         */
        void onInboxFABSelected();
    }


    /**
     * Host activity cast in onAttach; the item click handler calls it without a null check, so it
     * must be set before the list is tapped.
     */
    private OnItemSelectedListener listener;
    /**
     * List positions, not object IDs, of the entries currently selected in the contextual action
     * bar; they are turned into object IDs only when an action is chosen.
     */
    private ArrayList<Integer> selectedIDs;

    /**
     * Set by a pull-to-refresh and kept across recreation through onSaveInstanceState and the
     * saved bundle in onCreateView.
     */
    private boolean manualRefresh;
    /**
     * Non-null exactly while the contextual action bar is open; taps select entries instead of
     * opening them while it is set.
     */
    private ActionMode mActionMode;
    private ActionMode.Callback mActionModeCallback;
    private SharedPreferences sharedPreferencesSync;
    /**
     * Shared editor over "col_sync", used to store and remove the pending "syncNewsReadID" and
     * "syncNewsDeletedID" JSON sets.
     */
    private SharedPreferences.Editor editPrefsSync;

    private ListView listView;
    /**
     * Backing list handed to the adapter in initListView; it is mutated in place and followed by
     * notifyDataSetChanged, so the adapter sees every change.
     */
    private List<MessageEntry> entries;
    private MessageInboxListAdapter adapter;
    private Comparator<MessageEntry> entryComparator;


    /**
     * Instantiates a new fragment.
     */
    public MessageActivityInboxFragment() {
        super(new MessageTask());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSyncResult(String caller, Serializable result, boolean success) {
        Out.i(MessageActivityInboxFragment.this.getClass().getSimpleName(), "GOT SYNC RESULT: " + result + " UID: " + caller);

        // Only results whose caller tag contains "isInbox" replace the list. An empty list, or one
        // whose first element is not a MessageEntry, empties the inbox instead.
        if (result instanceof List && (caller != null && caller.contains("isInbox"))) {
            if (mActionMode != null) mActionMode.finish();
            List resultList = (List) result;
            if (resultList.size() > 0 && resultList.get(0) instanceof MessageEntry) {
                setEntries((List<MessageEntry>) result);
            } else {
                setEntries(new ArrayList<MessageEntry>());
            }
        } else if (result instanceof WsMessageRest) {
            //WsMessageRest results are ignored here
        } else if (result instanceof ApiResponse) {
            // A pending set is removed only after the server answers the matching send without an
            // error, so a failed send leaves it stored and the next load or refresh takes the
            // dirty path again.
            if (caller.contains("sendRead") && ((ApiResponse) result).getError() == null) {
                editPrefsSync.remove("syncNewsReadID").commit();
            } else if (caller.contains("sendDeleted") && ((ApiResponse) result).getError() == null) {
                editPrefsSync.remove("syncNewsDeletedID").commit();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_message_inbox, container, false);

        // Restores the pull-to-refresh flag if the fragment is being recreated, otherwise starts
        // false.
        manualRefresh = savedInstanceState != null && savedInstanceState.getBoolean("manualRefresh", false);
        // Sorts newest first by creation date, with undated entries pushed toward the end; for
        // example an entry created later than another returns negative from o2.compareTo(o1) when
        // passed as o2, placing it first.
        entryComparator = new Comparator<MessageEntry>() {
            public int compare(MessageEntry o1, MessageEntry o2) {
                if (o1.getCreated() == null) {
                    return o2.getCreated() == null ? 0 : 1;
                }
                if (o2.getCreated() == null) {
                    return -1;
                }
                return o2.getCreated().compareTo(o1.getCreated());
            }
        };

        selectedIDs = new ArrayList<>();

        // Must run before any load or refresh, because setEntries and the action mode code use the
        // list, adapter and entries it creates.
        initListView(v);

        // Preferences must be ready before the load below, which reads the pending sets and the
        // "lsyncMessageIn" timestamp from them.
        sharedPreferencesSync = getActivity().getSharedPreferences("col_sync", Context.MODE_PRIVATE);
        editPrefsSync = sharedPreferencesSync.edit();

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                manualRefresh = true;
                // Closes any open selection before refreshing, because selectedIDs holds positions
                // that a new list would make meaningless.
                if (mActionMode != null) {
                    mActionMode.finish();
                }

                // If neither pending set is stored, a plain reload is enough; otherwise the dirty
                // refresh sends the pending read and delete IDs along with the fetch.
                if (sharedPreferencesSync.getString("syncNewsDeletedID", null) == null && sharedPreferencesSync.getString("syncNewsReadID", null) == null) {
                    refreshClean(true);
                } else {
                    refreshDirty(true);
                }
            }
        });

        v.findViewById(R.id.btn_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInboxFABSelected();
                }
            }
        });


        // Builds the callback before any long press can start the action bar with it.
        initActionMode();

        // Same clean-or-dirty choice as pull-to-refresh, but passed false so the load is not
        // treated as manual.
        if (sharedPreferencesSync.getString("syncNewsDeletedID", null) == null && sharedPreferencesSync.getString("syncNewsReadID", null) == null) {
            loadClean(false);
        } else {
            loadDirty(false);
        }

        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.inbox));
        }

        ThemeManager.getInstance().applyThemeToFAB(getActivity(), v.findViewById(R.id.btn_fab));

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_blackboard, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_mark_all) {


            // Opens the action bar if needed, then selects every entry that is not yet selected;
            // entries that are already selected stay selected.
            if (mActionMode == null) mActionMode = getActivity().startActionMode(mActionModeCallback);
            for (int i = 0; i < entries.size(); i++) {
                if (!entries.get(i).isSelected()) updateSelection(i);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreateView.
        outState.putBoolean("manualRefresh", manualRefresh);
    }


    /**
     * updates ListAdapter selection
     */
    private void updateSelection(int position) {
        // Toggles the entry's flag and mirrors it in selectedIDs.
        boolean isSelected = !adapter.getItem(position).isSelected();
        adapter.getItem(position).setIsSelected(isSelected);
        if (isSelected) {
            selectedIDs.add(position);
        } else {
            // The Integer cast makes this remove the matching value rather than the element at
            // that index.
            selectedIDs.remove((Integer) position);
        }

        Out.i("SELECTED", "selected " + selectedIDs.size());
        // Deselecting the last entry closes the action bar; its onDestroyActionMode then clears
        // all flags and resets mActionMode to null.
        if (selectedIDs.size() <= 0) {
            mActionMode.finish();
            if (selectedIDs != null) selectedIDs.clear();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * initializes {@link #listView} with its data
     */
    private void initListView(View v) {
        listView = v.findViewById(R.id.list_inbox);

        entries = new ArrayList<>();

        adapter = new MessageInboxListAdapter(getActivity(), R.layout.list_item_message_inbox, entries);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Outside selection mode a tap opens the message and, if it is unread, marks just
                // that one ID as read; inside selection mode it only toggles the selection.
                if (mActionMode == null) {
                    MessageEntry e = entries.get(position);
                    listener.onInboxItemSelected(e);

                    if (!e.isRead()) {
                        Set<Long> ids = new HashSet<>();
                        ids.add(e.getObjectid());
                        setRead(ids);
                    }
                } else {

                    updateSelection(position);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Start the CAB using the ActionMode.Callback defined in initActionMode
                if (mActionMode == null) {
                    // Starts the action bar only when none is open, so repeated long presses keep
                    // adding to the same selection.
                    if (getActivity() != null)
                        mActionMode = getActivity().startActionMode(mActionModeCallback);


                }

                updateSelection(position);

                // Returning true consumes the long press so the normal item click does not fire as
                // well.
                return true;
            }
        });

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast on a host that cannot receive item and FAB callbacks.
        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet " + MessageActivityInboxFragment.this.getClass().getName() + ".OnItemSelectedListener");
        }

    }

    /**
     * sets new list of {@link MessageEntry} to {@link #listView}
     *
     * @param newEntries list of entried to be set
     */
    public void setEntries(List<MessageEntry> newEntries) {
        Out.i("Entries", "adding all " + newEntries);
        // Clears and refills the same list object the adapter holds, then sorts it with
        // entryComparator, which onCreateView must have created first.
        this.entries.clear();
        this.entries.addAll(newEntries);

        Collections.sort(entries, entryComparator);
        adapter.notifyDataSetChanged();
        // Recomputes the unread badge after every list replacement.
        countUnread();
    }

    /**
     * Counts entries not yet read and stores the total as "syncBadgeMessage" in "col_sync"; apply
     * writes asynchronously and nothing happens while detached.
     */
    private void countUnread() {
        int count = 0;
        for (MessageEntry entry : adapter.getItemList()) {
            count += entry.isRead() ? 0 : 1;
        }

        if (getActivity() != null)
            getActivity().getSharedPreferences("col_sync", Context.MODE_PRIVATE).edit()
                    .putInt("syncBadgeMessage", count).apply();

    }


    /**
     * set messages to deleted (remember them offline and trigger task)
     */
    private void setDeleted(Set<Long> ids) {
        Gson gson = CustomGsonBuilder.create();
        // Persists the IDs, merged with those still pending from an earlier send, before removal
        // and sync, so they survive a failed send.
        ids.addAll(gson.fromJson(sharedPreferencesSync.getString("syncNewsDeletedID", "[]"), new TypeToken<Set<Long>>() {
        }.getType()));
        editPrefsSync.putString("syncNewsDeletedID", gson.toJson(ids)).commit();
        // Iterates a copy because removing from entries while looping over it would throw
        // ConcurrentModificationException.
        List<MessageEntry> entriesCopy = new ArrayList<>();
        entriesCopy.addAll(entries);
        //remove all deleted items from listview
        for (MessageEntry entry : entriesCopy) {
            if (ids.contains(entry.getObjectid())) {
                entries.remove(entry);
            }
        }

        adapter.notifyDataSetChanged();

        // With no stored timestamp the default Long.MAX_VALUE makes the difference negative, so
        // lSync is null; a stored past time such as 1000 ms with the clock at 5000 ms gives 4000 >
        // 0 and formats that time.
        long lSyncTime = sharedPreferencesSync.getLong("lsyncMessageIn", Long.MAX_VALUE);
        DateFormat format = GlobalSettings.DATE_FORMAT.SYNC;
        String lSync = System.currentTimeMillis() - lSyncTime > 0 ? format.format(new Date(lSyncTime)) : null;

        sync("sendDeleted", new MessageExtraData(lSync, ids, null, null, null, null));
    }

    /**
     * set messages to read (remember them offline and trigger task)
     */
    private void setRead(Set<Long> ids) {
        // A null set means nothing to mark.
        if (ids == null) {
            return;
        }

        Gson gson = CustomGsonBuilder.create();

        //put stringified set of ids, merged with those still pending, in shared preferences
        ids.addAll(gson.fromJson(sharedPreferencesSync.getString("syncNewsReadID", "[]"), new TypeToken<Set<Long>>() {
        }.getType()));
        editPrefsSync.putString("syncNewsReadID", gson.toJson(ids)).commit();

        ArrayList<MessageEntry> entries2Read = new ArrayList<>();
        //repaint all entries in list, set to read
        for (int i = 0; i < entries.size(); i++) {
            MessageEntry entry = entries.get(i);
            // Each entry is also flagged as an inbox entry, not only the ones being marked read.
            entry.setIsInbox(true);
            if (ids.contains(entry.getObjectid())) {
                entry.setIsRead(true);
                // Also marks the receiver record belonging to the current user, so the entry's
                // receiver list agrees with its read flag.
                for (WsMessageReceiver receiver : entry.getReceivers()) {
                    if (receiver.getPersonid().equals(entry.getOwnID()))
                        receiver.setRead(true);
                }
                entries.set(i, entry);
                // These marked entries are passed to the task together with the IDs.
                entries2Read.add(entry);
            }
        }
        int firstVisible = listView.getFirstVisiblePosition();
        View firstChild = listView.getChildAt(0);
        int firstTop = firstChild == null ? 0 : firstChild.getTop();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setSelectionFromTop(firstVisible, firstTop);

        long lSyncTime = sharedPreferencesSync.getLong("lsyncMessageIn", Long.MAX_VALUE);
        DateFormat format = GlobalSettings.DATE_FORMAT.SYNC;
        String lSync = System.currentTimeMillis() - lSyncTime > 0 ? format.format(new Date(lSyncTime)) : null;

        sync("sendRead", new MessageExtraData(lSync, null, ids, entries2Read, null, null));
    }


    /**
     * Fetches the inbox without pending changes; the manual flag fills both boolean arguments of
     * sync, and the last timestamp is sent when one exists.
     */
    private void loadClean(boolean manual) {
        long lSyncTime = sharedPreferencesSync.getLong("lsyncMessageIn", Long.MAX_VALUE);
        DateFormat format = GlobalSettings.DATE_FORMAT.SYNC;
        String lSync = System.currentTimeMillis() - lSyncTime > 0 ? format.format(new Date(lSyncTime)) : null;

        sync("getClean", manual, manual, new MessageExtraData(lSync, null, null, null, true, false), SyncManager.StackMode.ALLOW_ALL);
    }

    private void loadDirty(boolean manual) {
        Gson gson = CustomGsonBuilder.create();
        String jsonRead = sharedPreferencesSync.getString("syncNewsReadID", null);
        String jsonDel = sharedPreferencesSync.getString("syncNewsDeletedID", null);

        Out.d(this.getClass().getSimpleName(), "JSON_DEL: " + jsonDel);

        // Gson returns null for a null string, so either set can be null when only the other key
        // is stored.
        Set<Long> setRead = gson.fromJson(jsonRead, new TypeToken<Set<Long>>() {
        }.getType());
        Set<Long> setDel = gson.fromJson(jsonDel, new TypeToken<Set<Long>>() {
        }.getType());

        long lSyncTime = sharedPreferencesSync.getLong("lsyncMessageIn", Long.MAX_VALUE);
        DateFormat format = GlobalSettings.DATE_FORMAT.SYNC;
        String lSync = System.currentTimeMillis() - lSyncTime > 0 ? format.format(new Date(lSyncTime)) : null;

        // Sends the pending delete and read sets along with the fetch, under the caller tag
        // "getDirty".
        sync("getDirty", manual, manual, new MessageExtraData(lSync, setDel, setRead, null, true, false), SyncManager.StackMode.ALLOW_ALL);
    }


    /**
     * Like loadDirty, but first reapplies the pending read IDs to the entries already shown so the
     * list stays consistent while the refresh runs.
     */
    private void refreshDirty(boolean manual) {
        Gson gson = CustomGsonBuilder.create();
        String jsonRead = sharedPreferencesSync.getString("syncNewsReadID", null);
        String jsonDel = sharedPreferencesSync.getString("syncNewsDeletedID", null);



        Out.d(getClass().getSimpleName(), "JSON_DEL: " + jsonDel);

        Set<Long> setRead = gson.fromJson(jsonRead, new TypeToken<Set<Long>>() {
        }.getType());
        Set<Long> setDel = gson.fromJson(jsonDel, new TypeToken<Set<Long>>() {
        }.getType());

        long lSyncTime = sharedPreferencesSync.getLong("lsyncMessageIn", Long.MAX_VALUE);
        DateFormat format = GlobalSettings.DATE_FORMAT.SYNC;
        String lSync = System.currentTimeMillis() - lSyncTime > 0 ? format.format(new Date(lSyncTime)) : null;

        ArrayList<MessageEntry> entries2Read = new ArrayList<>();

        //repaint all entries in list, set to read
        if (setRead != null) {
            for (int i = 0; i < entries.size(); i++) {
                MessageEntry entry = entries.get(i);
                entry.setIsInbox(true);
                if (setRead.contains(entry.getObjectid())) {
                    entry.setIsRead(true);
                    for (WsMessageReceiver receiver : entry.getReceivers()) {
                        if (receiver.getPersonid().equals(entry.getOwnID())) {
                            receiver.setRead(true);
                        }
                    }
                    entries.set(i, entry);
                    entries2Read.add(entry);
                }
            }
        }

        // Uses the same rule as above; with no stored timestamp the value from before is kept.
        lSync = System.currentTimeMillis() - lSyncTime > 0 ? format.format(new Date(lSyncTime)) : lSync;


        // The caller tag "dirtyRefresh" carries the pending sets and the locally updated entries
        // to the message task.
        sync("dirtyRefresh", manual, manual, new MessageExtraData(lSync, setDel, setRead, entries2Read, true, false), SyncManager.StackMode.ALLOW_ALL);
    }

    private void refreshClean(boolean manual) {
        Out.i("REFRESH", "CLEAN CALLED");
        // A clean refresh is just a clean load that passes through the manual flag.
        loadClean(manual);
    }


    private void initActionMode() {
        mActionModeCallback = new ActionMode.Callback() {

            // Called when the action mode is created; startActionMode() was called
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                // Loads the read and delete actions into the contextual bar.
                inflater.inflate(R.menu.action_bar_read_delete, menu);
                return true;
            }

            // Called each time the action mode is shown. Always called after onCreateActionMode, but
            // may be called multiple times if the mode is invalidated.
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false; // Return false if nothing is done
            }

            // Called when the user selects a contextual menu item
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Converts the selected positions into object IDs before acting, because
                // setDeleted removes entries and shifts every later position.
                Set<Long> ids = new HashSet<Long>();
                for (Integer index : selectedIDs) {
                    if (entries.get(index) != null)
                        ids.add(entries.get(index).getObjectid());
                }

                switch (item.getItemId()) {
                    case R.id.action_mark_as_deleted:
                        setDeleted(ids);
                        // Finishing the mode triggers onDestroyActionMode, which clears the
                        // selection state.
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    case R.id.action_mark_as_read:

                        //repaint all
                        setRead(ids);
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    default:
                        return false;
                }
            }

            // Called when the user exits the action mode
            public void onDestroyActionMode(ActionMode mode) {
                Out.i("ACTIONMODE", "DESTROYED");
                // Resets every entry's selection flag and selectedIDs, so the next action bar
                // starts empty.
                for (int i = 0; i < adapter.getCount(); i++) {
                    adapter.getItem(i).setIsSelected(false);
                }

                if (selectedIDs != null) selectedIDs.clear();
                adapter.notifyDataSetChanged();
                // Refreshes the badge after read or delete actions taken in the bar.
                countUnread();
                // Clearing this returns taps to opening messages and lets a later long press start
                // a new action bar.
                mActionMode = null;
            }
        };
    }

}
