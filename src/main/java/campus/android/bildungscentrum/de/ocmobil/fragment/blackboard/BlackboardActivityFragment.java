/*
 * Shows the blackboard news list, or only the favourites when the host activity asks for that, and
 * keeps it synced through the inherited sync calls. Sync results arrive in onSyncResult, which
 * passes them to setEntries. setEntries keeps entries from the last 180 days, sorts them with
 * unread sticky items first, refreshes the adapter and writes the unread count to the "col_sync"
 * preferences as a badge value. Entries marked read by a click or by the contextual action bar are
 * sent as a JSON set of object ids. The list, its scroll state and a flag are saved in
 * GlobalFragmentStateManager under a key built from the class name and the favourites flag, so
 * each mode keeps its own state.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.blackboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.blackboard.BlackboardActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.BlackboardListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.BlackboardEntry;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsNews;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsNewsRest;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.BlackboardTask;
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

/**
 * Ein Fragment, das die Liste mit News-Artikel für die BlackboardActivity ausfüllt.
 *
 * @see BlackboardListAdapter
 */
public class BlackboardActivityFragment extends SyncableFragment<BlackboardTask> {

    /**
     * Prefix for the key of the ListView scroll state; the favourites flag is appended, so each
     * mode saves its state under its own key.
     */
    private static final String LIST_INSTANCE_STATE = "listState";
    /**
     * Host activity as callback, set in onAttach only when the activity implements
     * BlackboardCallback and cleared again in onDetach.
     */
    private BlackboardCallback callback;
    /**
     * Copied from the callback in onAttach, so it must be set before onCreateView, which uses it
     * in the saved-state key.
     */
    private boolean showFavoritesOnly;
    private ListView list;
    /**
     * Backing list handed to the adapter; setEntries clears and refills this same list object
     * rather than replacing it.
     */
    private ArrayList<BlackboardEntry> entries;
    private Comparator<BlackboardEntry> entryComparator;
    private BlackboardListAdapter adapter;
    /**
     * Only saved to and restored from the state bundle in this class.
     */
    private boolean firstSaveInWorkflowDone;
    /**
     * The "col_sync" preferences, read for the failed-upload flag and the pending read ids.
     */
    private SharedPreferences sharedPreferencesSync;

    /**
     * ActionMode für die ActionBar im Auswahl-Modus. Menü aus R.menu.action_bar_read
     */
    private ActionMode mActionMode;
    private ActionMode.Callback mActionModeCallback;

    /**
     * Positionen der in der Liste ausgewählten News-Artikel. (derzeit nur Readmodus-Auswahl)
     */
    private ArrayList<Integer> selectedIDs;

    /**
     * Hands a new BlackboardTask to SyncableFragment; the sync(...) calls below are inherited from
     * there.
     */
    public BlackboardActivityFragment() {
        super(new BlackboardTask());
    }

    @Override
    public void onResume() {
        super.onResume();
        Out.i(getClass().getSimpleName(), "RESUMED");
        // Reloads on each resume, so the list is refreshed whenever the fragment comes back to the
        // foreground.
        reloadList();
    }

    public void reloadList() {
        if (!showFavoritesOnly) {
            Out.d("RESUME", "Dirty Start??? " + (sharedPreferencesSync != null && sharedPreferencesSync.getBoolean("syncNewsReadFailed", false)));

            // A dirty start is chosen only when an earlier read-upload failed and the network is
            // up; the stored ids are then re-sent along with the reload.
            if (sharedPreferencesSync != null && sharedPreferencesSync.getBoolean("syncNewsReadFailed", false) && ServerInformation.isNetworkAvailable(getActivity().getApplicationContext())) {
                Out.d("RESUME", "Dirty Start");
                startDirtyStart(sharedPreferencesSync.getString("syncBlackboardReadID", null));
            } else {
                Out.d("RESUME", "Clean Start");
                startCleanStart(false);
            }
        } else {
            // The favourites list always loads through the "getFavList" sync, without forcing a
            // reload.
            sync("getFavList", false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Out.i(getClass().getSimpleName(), "PAUSED");
        // Pushes the current state into GlobalFragmentStateManager, so onCreateView can restore it
        // even when the system passes no bundle.
        onSaveInstanceState(new Bundle());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blackboard, container, false);

        // Uses the same key that onSaveInstanceState writes, class name plus the favourites flag,
        // so null means nothing has been saved for this mode yet.
        Bundle savedState = GlobalFragmentStateManager.getSavedState(getClass().getName() + showFavoritesOnly);

        // Button zum Anzeigen aller Favoriten; im "nur Favoriten"-Modus ausgeblendet
        Button btnSwitchFav = (Button) view.findViewById(R.id.btn_switch_fav);
        ThemeManager.getInstance().applyThemeToButton(btnSwitchFav, null, false);
        if (showFavoritesOnly) {
            btnSwitchFav.setVisibility(View.GONE);
        }
        // Opens another BlackboardActivity with "extraShowFavorites" set to true rather than
        // switching this fragment's mode.
        btnSwitchFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), BlackboardActivity.class);
                    intent.putExtra("extraShowFavorites", true);
                    getActivity().startActivity(intent);
                }
            }
        });

        // Holds list positions, not object ids; it is rebuilt empty whenever the view is created.
        selectedIDs = new ArrayList<>();

        // Date.compareTo returns -1, 0 or 1, so the ±10 sticky weight always wins. Example: o1
        // read, o2 unread sticky gives sticky = 10, and date = 10 - (at most 1) ≥ 9, so o2 sorts
        // first.
        entryComparator = new Comparator<BlackboardEntry>() {
            public int compare(BlackboardEntry o1, BlackboardEntry o2) {
                final int o1IsUnreadSticky = (o1.isSticky() && !o1.isRead()) ? 1 : 0;
                final int o2IsUnreadSticky = (o2.isSticky() && !o2.isRead()) ? 1 : 0;
                final int sticky = 10 * o2IsUnreadSticky - 10 * o1IsUnreadSticky;
                // The date comparison is subtracted, so a later creation date sorts earlier.
                // getCreated() is never null here, because the sort runs after the null filter
                // in setEntries.
                final int date = sticky - o1.getCreated().compareTo(o2.getCreated());
                return date;
            }
        };

        // Assigns the swipeRefreshLayout field inherited from SyncableFragment.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (showFavoritesOnly) {
                    sync("getFavList", true);
                } else {
                    // Fehlgeschlagene News-Änderungen hochladen
                    if (sharedPreferencesSync != null && sharedPreferencesSync.getBoolean("syncNewsReadFailed", false) && ServerInformation.isNetworkAvailable(getActivity().getApplicationContext())) {
                        Out.i("RESUME", "Send Read News");
                        startSendReadAndRefreshNews(sharedPreferencesSync.getString("syncBlackboardReadID", null));
                    } else {
                        startCleanStart(true);
                    }
                    // Ends any selection mode on refresh; onDestroyActionMode then clears every
                    // selected flag and the position list.
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }
            }
        });

        list = (ListView) view.findViewById(R.id.list_blackboard);

        if (savedState != null) {
            // Restores the entries that onSaveInstanceState stored as a Serializable in this
            // mode's saved bundle.
            entries = (ArrayList<BlackboardEntry>) savedState.getSerializable("entries");
        } else {
            entries = new ArrayList<>();
        }

        // Each entry is displayed with the list_item_date_category_title layout.
        adapter = new BlackboardListAdapter(getActivity(), R.layout.list_item_date_category_title, entries);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside selection mode a tap opens the detail view; inside it, the tap toggles
                // that row's selection.
                if (mActionMode == null) {
                    BlackboardEntry news = adapter.getItem(position);
                    callback.showDetail(news, false);
                    // Marks the clicked news item as read, except in the favorites list
                    if (!showFavoritesOnly) {
                        // Sends only entries that were still unread, each as a one-element id set,
                        // and redraws the list so the read state shows.
                        if (!news.isRead()) {
                            news.setRead(true);
                            Set<Long> longs = new HashSet<Long>();
                            longs.add(news.getObjectid());
                            startSendReadNews(longs);
                            adapter.notifyDataSetChanged();
                        }
                        // Recomputes the badge even when the entry was already read.
                        countUnread();
                    }
                } else {
                    updateSelection(position);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is offered only in the normal list; returning true consumes the long
                // press either way, so no click follows it.
                if (!showFavoritesOnly) {
                    // Starts the action mode only once; later long presses just toggle selection
                    // within it.
                    if (mActionMode == null)
                        mActionMode = getActivity().startActionMode(mActionModeCallback);

                    updateSelection(position);
                }
                return true;
            }
        });

        if (savedState != null) {
            // Restores the scroll position under the same mode-specific key that
            // onSaveInstanceState wrote.
            list.onRestoreInstanceState(savedState.getParcelable(LIST_INSTANCE_STATE + showFavoritesOnly));
            firstSaveInWorkflowDone = savedState.getBoolean("firstSaveInWorkflowDone");
        }

        // Builds mActionModeCallback, which the long-click and mark-all handlers pass to
        // startActionMode.
        initActionMode();

        // The favourites list gets no options menu, so mark-all is never offered there.
        setHasOptionsMenu(!showFavoritesOnly);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_blackboard, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_mark_all) {
            if (mActionMode == null)
                mActionMode = getActivity().startActionMode(mActionModeCallback);

            // Mark-all selects every item. Items already selected stay selected, so this forces
            // all items on rather than flipping the selection.
            for (int i = 0; i < entries.size(); i++) {
                if (!adapter.getItem(i).isSelected())
                    updateSelection(i);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateSelection(int position) {
        // Flips the selected flag of the row and mirrors it in selectedIDs; the Integer cast
        // removes by value, not by index.
        boolean isSelected = !adapter.getItem(position).isSelected();
        adapter.getItem(position).setSelected(isSelected);
        if (isSelected)
            selectedIDs.add(position);
        else
            selectedIDs.remove((Integer) position);

        Out.i("SELECTED", "selected " + selectedIDs.size());

        // Deselecting the last row ends the action mode; mActionMode must then be non-null.
        if (selectedIDs.size() <= 0) {
            mActionMode.finish();
            if (selectedIDs != null) {
                selectedIDs.clear();
            }
        }

        adapter.notifyDataSetChanged();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Also called from onPause with a fresh bundle, so the same values always reach
        // GlobalFragmentStateManager.
        outState.putBoolean("firstSaveInWorkflowDone", firstSaveInWorkflowDone);
        outState.putParcelable(LIST_INSTANCE_STATE + showFavoritesOnly, list.onSaveInstanceState());
        outState.putSerializable("entries", entries);
        super.onSaveInstanceState(outState);
        GlobalFragmentStateManager.setSavedState(getClass().getName() + showFavoritesOnly, outState);
    }

    /*
     * Setzt die Liste mit Nachrichten, die angezeigt werden, und sortiert nach Wichtigkeit und Aktualität.
     */
    public void setEntries(List<BlackboardEntry> entries) {
        // A null list leaves the current entries unchanged, while an empty list clears them.
        if (entries == null) {
            return;
        }
        Out.i("Entries", "adding all " + entries);
        // this.entries is refilled with the filtered entries and then sorted in place, so the
        // adapter shows it in sorted order.
        this.entries.clear();
        // 1000 × 60 × 60 × 24 × 30 × 6 = 15,552,000,000 ms, which is 180 days; the long literal
        // keeps the product from overflowing an int.
        Date cutoff = new Date(System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 30 * 6)); // mehr als 6 monate alt?
        for (BlackboardEntry e : entries) {
            // Entries with no creation date are dropped, and so are those older than the cutoff;
            // an entry created exactly at the cutoff is kept.
            if (e.getCreated() != null && e.getCreated().compareTo(cutoff) >= 0) {
                this.entries.add(e);
            }
        }
        Collections.sort(this.entries, entryComparator);
        // On first launch the callback gets the top sorted entry with isFirstLaunch true.
        if (this.entries != null && this.entries.size() >= 1) {
            if (callback != null && callback.isFirstLaunch())
                callback.showDetail(this.entries.get(0), true);
        }
        adapter.notifyDataSetChanged();
        // The badge reflects only the normal list, never the favourites.
        if (!showFavoritesOnly) {
            countUnread();
        }
    }

    /**
     * Counts the unread items the adapter reports and stores the count as "syncBadgeBlackboard";
     * for example 5 items with 2 read store 3.
     */
    private void countUnread() {
        int unreadEntries = 0;
        for (BlackboardEntry entry : adapter.getItemList()) {
            unreadEntries += entry.isRead() ? 0 : 1;
        }

        // Skipped while the fragment is detached, because the preferences are fetched through the
        // activity.
        if (getActivity() != null) {
            getActivity().getSharedPreferences("col_sync", Context.MODE_PRIVATE).edit().putInt("syncBadgeBlackboard", unreadEntries).apply();
        }
    }

    /**
     * Parses the stored JSON id set and sends it with the forced "dirtystart" sync.
     */
    public void startDirtyStart(String syncNewsReadID) {
        Gson gson = CustomGsonBuilder.create();
        sync("dirtystart", true, gson.<HashSet<Long>>fromJson(syncNewsReadID, new TypeToken<HashSet<Long>>() {
        }.getType()));
    }

    /**
     * forceReload is false on resume and true on swipe-refresh.
     */
    public void startCleanStart(boolean forceReload) {
        sync("cleanstart", forceReload);
    }

    /**
     * Same as the dirty start, but under "sendreadrefresh"; it is started from swipe-refresh.
     */
    public void startSendReadAndRefreshNews(String ids) {
        Gson gson = CustomGsonBuilder.create();
        sync("sendreadrefresh", true, gson.<HashSet<Long>>fromJson(ids, new TypeToken<HashSet<Long>>() {
        }.getType()));
    }

    /**
     * Serialises the ids to JSON and parses them back in the String overload, so the sync always
     * receives a HashSet<Long>.
     */
    public void startSendReadNews(Set<Long> ids) {
        Gson gson = CustomGsonBuilder.create();
        startSendReadNews(gson.toJson(ids));
    }

    public void startSendReadNews(String ids) {
        Gson gson = CustomGsonBuilder.create();
        sync("sendread", true, gson.<HashSet<Long>>fromJson(ids, new TypeToken<HashSet<Long>>() {
        }.getType()));
    }

    @Override
    protected void onSyncResult(String uid, Serializable object, boolean isFromCache) {
        // Results that are not ArrayLists are ignored, and so is an ArrayList whose first element
        // is not a BlackboardEntry.
        if (object instanceof ArrayList<?>) {
            final ArrayList<?> arrayList = (ArrayList<?>) object;
            if (arrayList.size() > 0 && arrayList.get(0) instanceof BlackboardEntry) {
                Out.d(getClass().getSimpleName(), "UID: " + uid);
                if (showFavoritesOnly) {
                    // In favourites mode only results whose uid contains
                    // "getBlackboardNews#getFavList" are shown, so other blackboard syncs cannot
                    // overwrite that list.
                    if (uid.contains("getBlackboardNews#getFavList")) {
                        setEntries((ArrayList<BlackboardEntry>) arrayList);
                    }
                } else {
                    setEntries((ArrayList<BlackboardEntry>) arrayList);
                }

            } else {
                // Any empty list, whatever its uid and in either mode, clears the displayed
                // entries.
                setEntries(new ArrayList<BlackboardEntry>());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BlackboardCallback) {
            this.callback = (BlackboardCallback) activity;
            showFavoritesOnly = callback.showFavoritesOnly();
        }
        // Set even when the activity is not a BlackboardCallback; reloadList and swipe-refresh
        // check it for null anyway.
        sharedPreferencesSync = activity.getSharedPreferences("col_sync", Context.MODE_PRIVATE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // setEntries checks callback for null, so results arriving after detach do not touch the
        // activity.
        callback = null;
    }

    /**
     * The callback is reused for each action mode started by a long press or by mark-all.
     */
    private void initActionMode() {
        mActionModeCallback = new ActionMode.Callback() {

            // Called when the action mode is created;
            // startActionMode() was called
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.action_bar_read, menu);
                return true;
            }

            // Called each time the action mode is shown.
            // Always called after onCreateActionMode, but
            // may be called multiple times if the mode is
            // invalidated.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                return false; // Return false if nothing is done
            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    // Marks every selected entry read locally and sends their ids in one
                    // "sendread" sync.
                    case R.id.action_mark_as_read:
                        // Füge alle ausgewählten News-Artikel zum Hochladen hinzu
                        Set<Long> ids = new HashSet<Long>();
                        WsNewsRest wsNewsRest = new WsNewsRest(new Date(System.currentTimeMillis()));
                        List<WsNews> wsnews = new ArrayList<WsNews>();
                        BlackboardEntry news;

                        for (int i = 0; i < adapter.getCount(); i++) {
                            news = adapter.getItem(i);
                            if (news.isSelected()) {
                                ids.add(news.getObjectid());
                                news.setRead(true);
                                wsnews.add(news);
                            }

                        }

                        wsNewsRest.setNews(wsnews);
                        wsNewsRest.setReadIds(ids);

                        adapter.notifyDataSetChanged();
                        startSendReadNews(ids);

                        // Finishing the mode runs onDestroyActionMode, which clears the selection
                        // and recomputes the badge.
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    default:
                        return false;
                }
            }

            // Called when the user exits the action mode
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                Out.i("ACTIONMODE", "DESTROYED");
                // Clears the flag on every row, not just those in selectedIDs, so no row stays
                // highlighted after the mode ends.
                for (int i = 0; i < adapter.getCount(); i++) {
                    adapter.getItem(i).setSelected(false);
                }

                if (selectedIDs != null) {
                    selectedIDs.clear();
                }

                adapter.notifyDataSetChanged();
                countUnread();
                // Reset so the next long press or mark-all starts a new action mode.
                mActionMode = null;
            }
        };
    }

    /**
     * Implemented by the host activity; onAttach reads the favourites flag from it, and setEntries
     * calls isFirstLaunch and showDetail on it.
     */
    public interface BlackboardCallback {
        void showDetail(BlackboardEntry entry, boolean isFirstLaunch);

        boolean isFirstLaunch();

        boolean showFavoritesOnly();
    }
}
