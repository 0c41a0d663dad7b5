/*
 * Shows the events of a CourseAndEvents sync result as a sorted list, either all events or only
 * the bookings whose ids were passed in as arguments or through setExtras. Each sync result is
 * compared with the entries already shown, so that updated upcoming events can be counted for a
 * badge. Their ids are stored in the "col_sync" preferences, and setEntries reads them back to
 * mark entries as changed. View state is written both to the Bundle and to
 * GlobalFragmentStateManager, which onCreateView reads back. After each rebuild the list scrolls
 * once to the next upcoming event and reports it to the host's EventsCallback; the jumped flag
 * stops this from repeating until a refresh or new data.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.EventListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.EventEntry;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.CourseAndEvents;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.CourseBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.EventBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.PersonBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.Raum;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.CourseAndEventsTask;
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

public class EventsActivityFragment extends SyncableFragment<CourseAndEventsTask> {

    /**
     * Bundle key for the ListView's own scroll state.
     */
    private static final String LIST_INSTANCE_STATE = "listState";

    /**
     * True when an eventIds filter is set (course view). It switches the options menu between the
     * contact item and the show-old and export items.
     */
    private boolean showMenuItem;

    /**
     * Backing list handed to the adapter in onCreateView. It is cleared and refilled in place,
     * never replaced, so the adapter keeps seeing it. Index 0 may hold a webinar pseudo-entry.
     */
    private ArrayList<EventEntry> entries;
    /**
     * Last sync result, kept so the list can be rebuilt when showOld is toggled and so its event
     * block text can fill the hint area.
     */
    private CourseAndEvents allEvents;

    /**
     * When true, setEntries also keeps events whose end lies in the past.
     */
    private boolean showOld;

    /**
     * Whether jumpToNextEvent has already run since the last reset. Reset on new sync data and on
     * pull-to-refresh.
     */
    private boolean jumped;

    private Comparator<EventEntry> entryComparator;
    private ListView list;
    private EventListAdapter adapter;
    private EventsCallback callback;

    /**
     * Booking ids (buchungsfid) that the list is limited to. Null means all events except those
     * flagged ignoreinlist.
     */
    private ArrayList<Long> eventIds;
    private String webinarlink;
    private String eventsExportHttpLink;
    private String eventsExportWebcalLink;

    /**
     * Hint area that shows the result's event block text, or is hidden when there is none.
     */
    private View hintRoot;
    private View hintDivider;
    private TextView hintText;

    public EventsActivityFragment() {
        super(new CourseAndEventsTask());
    }

    /**
     * Export links are taken from every result. Changed-event tracking runs only when the sync
     * reports new data and there are current entries to compare against.
     */
    @Override
    protected void onSyncResult(String action, Serializable result, boolean newData) {

        Out.i(EventsActivityFragment.class.getSimpleName(), "onSyncResult " + result);

        if (result instanceof CourseAndEvents) {

            CourseAndEvents courseAndEvents = (CourseAndEvents) result;

            this.eventsExportHttpLink = courseAndEvents.getEventsExportHttpLink();
            this.eventsExportWebcalLink = courseAndEvents.getEventsExportWebcalLink();

            if (newData) {

                Set<Long> changedEvents = new HashSet<>();
                Set<Long> newEvents = new HashSet<>();

                Date current = new Date();

                // An event counts as changed when an entry with the same buchungsfid exists, its
                // tstamp differs, and its end (bis, else von) is not in the past. Example: a
                // differing tstamp with bis yesterday is not counted, but the same change with bis
                // tomorrow is.
                for (EventBean event : courseAndEvents.getEventmap().values()) {

                    if (event == null || event.getBuchungsfid() == null) {
                        continue;
                    }

                    if (entries != null) {

                        boolean contained = false;

                        for (EventEntry eentry : entries) {

                            if (event.getBuchungsfid().equals(eentry.getBuchungsfid())) {

                                Date eventEnd;

                                if (event.getBis() != null) {
                                    eventEnd = event.getBis();
                                } else {
                                    eventEnd = event.getVon();
                                }

                                // With neither date set, the event is treated as ending now, so
                                // compareTo gives 0 and a changed tstamp still counts.
                                if (eventEnd == null) {
                                    eventEnd = current;
                                }

                                if(!event.getTstamp().equals(eentry.getTstamp()) && eventEnd.compareTo(current) >= 0) {
                                    changedEvents.add(event.getBuchungsfid());
                                }

                                contained = true;
                                break;
                            }
                        }

                        if (!contained) {
                            newEvents.add(event.getBuchungsfid());
                        }
                    }
                }

                if (getActivity() != null) {

                    SharedPreferences prefs = getActivity().getSharedPreferences("col_sync", Context.MODE_PRIVATE);
                    SharedPreferences.Editor pledit = prefs.edit();

                    Gson gson = CustomGsonBuilder.create();

                    // Ids flagged by earlier syncs are merged in, so the stored set and the badge
                    // count only grow here. Example: 2 newly changed ids plus 3 stored ids with
                    // one overlap give a badge of 4.
                    Set<Long> prevChangedEvents = gson.fromJson(prefs.getString("syncEventsChanged", null), new TypeToken<HashSet<Long>>() {}.getType());
                    if (prevChangedEvents != null) {
                        changedEvents.addAll(prevChangedEvents);
                    }

                    pledit.putInt("syncBadgeEvents", changedEvents.size()).apply();

                    pledit.putString("syncEventsChanged", gson.toJson(changedEvents)).apply();
                }

                // New data allows one more jump to the next event when the list is rebuilt.
                this.jumped = false;
            }

            // Must be set before setEntries, which reads the hint text from allEvents rather than
            // from its parameter.
            this.allEvents = courseAndEvents;

            setEntries(courseAndEvents, showOld);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_events, container, false);

        // State comes from GlobalFragmentStateManager, keyed by class name, rather than from
        // savedInstanceState. onPause writes it there, so it survives even when the system saves
        // nothing.
        Bundle state = GlobalFragmentStateManager.getSavedState(getClass().getName());

        if (getArguments() != null) {
            // A course view passes its booking ids here; setExtras may replace them later.
            this.eventIds = (ArrayList<Long>) getArguments().getSerializable("eventIds");
            this.showMenuItem = this.eventIds != null;
        }

        if (state != null) {
            this.eventsExportHttpLink = state.getString("eventsExportHttpLink", null);
            this.eventsExportWebcalLink = state.getString("eventsExportWebcalLink", null);
            // Falls back to a webinar link already set through setExtras when the saved state has
            // none.
            this.webinarlink = state.getString("webinarlink", this.webinarlink);
        }

        this.hintRoot = view.findViewById(R.id.layout_hint);
        this.hintText = (TextView) view.findViewById(R.id.txt_hint);
        this.hintDivider = view.findViewById(R.id.divider_hint);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh forces a sync and allows the list to jump again once the result arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EventsActivityFragment.this.jumped = false;
                EventsActivityFragment.this.fetchData(true);
            }
        });

        // Sorts by start date ascending. A null entry or a null von sorts to the end.
        this.entryComparator = new Comparator<EventEntry>() {
            @Override
            public int compare(EventEntry lhs, EventEntry rhs) {
                if (lhs == null || lhs.getVon() == null) {
                    return (rhs == null || rhs.getVon() == null) ? 0 : 1;
                } else if (rhs == null || rhs.getVon() == null) {
                    return -1;
                }
                return lhs.getVon().compareTo(rhs.getVon());
            }
        };

        list = (ListView) view.findViewById(R.id.list_events);

        // Restored entries are reused as is; otherwise the list starts empty until the first sync
        // result.
        if (state != null) {
            this.jumped = state.getBoolean("jumped", false);
            this.entries = (ArrayList<EventEntry>) state.getSerializable("entries");
        } else {

            this.entries = new ArrayList<>();
        }

        Out.i(EventsActivityFragment.class.getSimpleName(), "eventIds " + eventIds);

        // The last argument switches the adapter into course view whenever an eventIds filter is
        // present.
        adapter = new EventListAdapter(getActivity(), R.layout.list_item_events, entries, this.eventIds != null);
        list.setAdapter(adapter);
        // A webinar pseudo-entry opens its link in a browser. Any other entry stops the refresh
        // spinner and asks the host to show its detail, with seek false.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventEntry item = adapter.getItem(position);
                if (item != null) {
                    if(item.getWebinarlink() != null) {
                        if (getActivity() != null) {
                            IntentManager.startURL(getActivity(), item.getWebinarlink());
                        }
                    } else if (callback != null) {
                        swipeRefreshLayout.setRefreshing(false);
                        callback.showDetail(item, false, false);
                    }
                }
            }
        });
        // Long presses are consumed and do nothing.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });

        // The restored entries already reflect the filter used when they were saved. Only a set
        // showOld triggers a rebuild, and that rebuild does nothing if allEvents was not saved.
        if (state != null) {

            list.onRestoreInstanceState(state.getParcelable(LIST_INSTANCE_STATE));
            this.showOld = state.getBoolean("showOld");
            this.allEvents = (CourseAndEvents) state.getSerializable("allEvents");

            if (showOld) {
                setEntries(allEvents, showOld);
            }
        }

        // Prepends the webinar entry when a link is known.
        setWebinarlinkView();

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Keeps at most one webinar entry, always at index 0. An existing one is removed first, then
     * it is added again only if a link is set. Calling this after sorting keeps it first.
     */
    private void setWebinarlinkView() {
        Out.d("WEBINAR", "WEBINAR: " + webinarlink);
        if (entries != null) {
            if (entries.size() > 0 && entries.get(0) != null && entries.get(0).getWebinarlink() != null) {
                entries.remove(0);
            }
            if (webinarlink != null) {
                entries.add(0, new EventEntry(webinarlink));
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Saves scroll position, entries, the last result, flags and links. The same Bundle is also
     * stored in GlobalFragmentStateManager for the next onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(LIST_INSTANCE_STATE, list.onSaveInstanceState());
        outState.putSerializable("entries", entries);
        outState.putSerializable("allEvents", allEvents);
        outState.putBoolean("jumped", jumped);
        outState.putBoolean("showOld", showOld);
        outState.putString("webinarlink", webinarlink);
        outState.putString("eventsExportHttpLink", eventsExportHttpLink);
        outState.putString("eventsExportWebcalLink", eventsExportWebcalLink);
        super.onSaveInstanceState(outState);

        GlobalFragmentStateManager.setSavedState(getClass().getName(), outState);
    }

    /**
     * Rebuilds the entries from a result: it skips null or ignored beans, resolves speakers and
     * room, marks stored changed ids, sets the module short name, and applies the date and id
     * filters. It then sorts, refills the shared list, updates the hint area and may jump. A null
     * result leaves everything unchanged.
     */
    public void setEntries(CourseAndEvents courseAndEvents, boolean showOld) {

        Out.i("Entries", "adding all " + courseAndEvents);

        Out.i("Entries", "eventIds " + eventIds);

        if (courseAndEvents == null) {
            return;
        }

        List<EventEntry> tempEntries = new ArrayList<>();
        Set<Long> changedEvents = null;

        if (getActivity() != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences("col_sync", Context.MODE_PRIVATE);
            Gson gson = CustomGsonBuilder.create();
            changedEvents = gson.fromJson(prefs.getString("syncEventsChanged", null), new TypeToken<HashSet<Long>>() {}.getType());
        }

        for (EventBean ebean : courseAndEvents.getEventmap().values()) {

            // The ignoreinlist flag only hides events in the unfiltered list; an explicit id
            // filter shows them anyway.
            if (ebean == null || (eventIds == null && ebean.isIgnoreinlist())) {
                continue;
            }

            Out.i(EventsActivityFragment.class.getSimpleName(), "EVENTID " + ebean.getEventid() + " BUCHUNGSFID " + ebean.getBuchungsfid() + " REFERENTENFID: " + ebean.getReferentenfid() + " OWNERMODULEID " + ebean.getOwnermoduleid());

            /* Sammle Referenten */

            List<WsPerson> referenten = new ArrayList<>();
            // Speaker ids missing from the person map are skipped rather than shown empty.
            if (courseAndEvents.getPersonmap() != null && ebean.getReferenten() != null) {
                for (Long referent : ebean.getReferenten()) {
                    PersonBean pb = courseAndEvents.getPersonmap().get(referent);
                    if (pb != null) {
                        referenten.add(new WsPerson(pb));
                    }
                }
            }

            /* Ermittle Raum */

            Raum raum = courseAndEvents.getRaummap() != null ? courseAndEvents.getRaummap().get(ebean.getRaumfid()) : null;

            // The room may be null when the result has no room map or no room under this id.
            EventEntry e = new EventEntry(ebean, referenten, raum);

            if (changedEvents != null && changedEvents.contains(e.getBuchungsfid())) {
                e.setChanged(true);
            }

            // The first docent course with the same ownermoduleid supplies the short name; later
            // matches are ignored.
            if (courseAndEvents.getCurrent() != null && courseAndEvents.getCurrent().getDocentlist() != null) {
                for (CourseBean kb : courseAndEvents.getCurrent().getDocentlist()) {
                    if (kb.getOwnermoduleid() != null && kb.getOwnermoduleid().equals(ebean.getOwnermoduleid())) {
                        e.setKuerzel(kb.getKuerzel());
                        break;
                    }
                }
            }

            Date retention;

            if (e.getBis() != null) {
                retention = e.getBis();
            } else {
                retention = e.getVon();
            }

            if (retention == null) {
                retention = new Date();
            }

            // An event is kept if its end (bis, else von, else now) has not passed, or if showOld
            // is on. Example: bis yesterday is hidden unless showOld is set, and an event with no
            // dates is kept. Under an id filter it must also be in eventIds.
            if (showOld || retention.compareTo(new Date()) >= 0) {
                if (eventIds != null) {
                    if (ebean.getBuchungsfid() != null && eventIds.contains(ebean.getBuchungsfid())) {
                        Out.i(EventsActivityFragment.class.getSimpleName(), "adding entry: " + e.getTitle());
                        tempEntries.add(e);
                    }
                } else {
                    tempEntries.add(e);
                }
            }
        }

        // Sorting happens before the shared list is refilled, so the adapter never sees an
        // unsorted state.
        Collections.sort(tempEntries, entryComparator);

        entries.clear();
        entries.addAll(tempEntries);
        setWebinarlinkView();

        // Uses allEvents, not courseAndEvents; every caller either passes allEvents or has just
        // assigned it.
        if (allEvents.getEventBlock() != null) {
            this.hintRoot.setVisibility(View.VISIBLE);
            this.hintDivider.setVisibility(View.VISIBLE);
            this.hintText.setText(allEvents.getEventBlock());
            ThemeManager tm = ThemeManager.getInstance();
            this.hintRoot.setBackgroundColor(tm.getTheme().getColorAccent());
            // The accent colour is drawn at alpha 0x18, that is 24 of 255, so the hint area gets
            // only a light tint.
            this.hintRoot.getBackground().setAlpha(0x18);
        } else {
            this.hintRoot.setVisibility(View.GONE);
            this.hintDivider.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();

        // Only the first rebuild after a reset scrolls and selects; toggling showOld afterwards
        // leaves the position alone.
        if (!jumped) {
            jumpToNextEvent();
        }
    }

    /**
     * Springt zum nächsten Event.
     */
    private void jumpToNextEvent() {
        // Picks the entry whose end (bis, else von) is soonest after now; entries already past or
        // without dates are ignored. Equal differences are skipped, so the earliest index wins a
        // tie. Example: now 1000 and ends 500, 3000, 2000 give differences -500, 2000, 1000, so
        // index 2 is chosen.
        long now = System.currentTimeMillis();
        long futureDiff = Long.MAX_VALUE;
        int index = 0;

        for (int i = 0; i < entries.size(); i++) {

            EventEntry eventEntry = entries.get(i);

            long timestamp;

            if (eventEntry.getBis() != null) {
                timestamp = eventEntry.getBis().getTime();
            } else if (eventEntry.getVon() != null) {
                timestamp = eventEntry.getVon().getTime();
            } else {
                timestamp = now;
            }

            long futureDiffNew = timestamp - now;

            if (futureDiffNew > 0 && futureDiff != futureDiffNew) {
                futureDiff = Math.min(futureDiffNew, futureDiff);
                if (futureDiff == futureDiffNew) {
                    index = i;
                }
            }
        }
        // When nothing lies in the future, the last entry is chosen; an empty list gives -1, which
        // the size check below guards.
        if (futureDiff == Long.MAX_VALUE) {
            index = entries.size() - 1;
        }
        if (entries.size() > 0) {
            list.setSelection(index);
            if (callback != null) {
                // seek is true here, unlike a tap, telling the host that the detail comes from the
                // automatic jump.
                callback.showDetail(adapter.getItem(index), true, false);
            }
        }
        // Set even for an empty list, so a later rebuild without a reset will not jump.
        jumped = true;
    }

    /**
     * Delegates to the base class sync with action "load". Refresh passes true, onResume passes
     * false.
     */
    public void fetchData(boolean force) {
        sync("load", force);
    }

    /**
     * May run before the view exists; the adapter is then still null and the change takes effect
     * in onCreateView. The menu visibility changes only on the next onCreateOptionsMenu.
     */
    public void setExtras(ArrayList<Long> eventIds, String webinarlink) {
        Out.i(EventsActivityFragment.class.getSimpleName(), "Setting Events " + eventIds);
        this.eventIds = eventIds;
        this.webinarlink = webinarlink;
        if (adapter != null) {
            adapter.setCourseView(eventIds != null);
            adapter.notifyDataSetChanged();
        }
        Out.i(EventsActivityFragment.class.getSimpleName(), "Setting MenuItem " + (eventIds != null));
        showMenuItem = eventIds != null;
        setWebinarlinkView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs on every resume without forcing, so the base class decides whether to fetch again.
        fetchData(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes the current state to GlobalFragmentStateManager through onSaveInstanceState, so a
        // recreated view restores it.
        onSaveInstanceState(new Bundle());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // A course view shows only the contact item; the full list shows the show-old and both
        // export items.
        inflater.inflate(R.menu.action_bar_events, menu);

        menu.findItem(R.id.action_contact).setVisible(showMenuItem);
        menu.findItem(R.id.action_show_old).setVisible(!showMenuItem);
        menu.findItem(R.id.action_export_all).setVisible(!showMenuItem);
        menu.findItem(R.id.action_export_all_webcal).setVisible(!showMenuItem);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Copies the link as plain text and confirms it with a short toast.
     */
    private void copyToClipboard(String url) {
        if (getActivity() != null) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("WebCal-Link", url);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), "WebCal-Link in Zwischenablage kopiert", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Toggles between upcoming-only and all events and rebuilds from the last result;
            // before the first result this does nothing.
            case R.id.action_show_old:
                showOld = !showOld;
                setEntries(allEvents, showOld);
                break;
            case R.id.action_contact:
                showSelectionDialog();
                break;
            // Without a webcal link from a sync, a "Nicht verfügbar" dialog is shown instead of
            // copying.
            case R.id.action_export_all_webcal:
                if (getActivity() != null) {
                    if(this.eventsExportWebcalLink != null) {
                        copyToClipboard(this.eventsExportWebcalLink);
                    } else {
                        new AlertDialog.Builder(getActivity()).setMessage("Nicht verfügbar").setPositiveButton("Ok", null).create().show();
                    }
                }
                break;
            // Opens the HTTP export link in a browser, or shows the same dialog when no link is
            // known.
            case R.id.action_export_all:
                if (getActivity() != null) {
                    if(this.eventsExportHttpLink != null) {
                        IntentManager.startURL(getActivity(), this.eventsExportHttpLink);
                    } else {
                        new AlertDialog.Builder(getActivity()).setMessage("Nicht verfügbar").setPositiveButton("Ok", null).create().show();
                    }
                }
                break;
        }

        // Every item is also passed on to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only a host implementing EventsCallback receives detail requests; otherwise taps and
        // jumps show no detail.
        if (activity instanceof EventsCallback) {
            this.callback = (EventsCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no detail requests reach an activity after it has detached.
        this.callback = null;
    }

    /**
     * Shows a dialog listing the two fixed contact options. Tapping position 0 starts a phone call
     * and position 1 starts an email, so the click switch must follow the order of the string
     * array.
     */
    private void showSelectionDialog() {
        if(getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Kontakt");

            ListView modeList = new ListView(getActivity());

            String[] stringArray = new String[]{"Tel: 0800 / 5550100", "Mail: beratung@hochschule.example"};
            ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, stringArray);

            modeList.setAdapter(modeAdapter);

            modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    switch(i) {
                        case 0 :
                            IntentManager.startPhone(getActivity(), "0800 / 5550100");
                            break;
                        case 1 :
                            IntentManager.startMail(getActivity(), "beratung@hochschule.example", "", "");
                            break;
                    }
                }
            });

            builder.setView(modeList);

            builder.create().show();
        }
    }

    /**
     * The host shows an entry's detail. seek is true for the automatic jump and false for a tap;
     * this class always passes onlyContent as false.
     */
    public interface EventsCallback {
        void showDetail(EventEntry entry, boolean seek, boolean onlyContent);
    }
}
