/*
 * Shows one group's name, subject and lecturer and then fills a participant list once a sync
 * result arrives. The group (or just its id) comes from the fragment arguments, setGroupView shows
 * what is known at once, and startLoadPersonDetails requests the details; onSyncResult then passes
 * the returned WsGroup to setGroupView and setParticipantsView. The entries list is shared with
 * the adapter, and selectedIDs holds positions in that list. In selection mode, taps toggle
 * participants and the button hands the chosen id-to-name map to the host activity. Otherwise a
 * tap reports one person and the button offers every participant but the logged-in person as
 * recipients.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.ContactListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsGroup;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.GroupsTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays a detailed view of a single group.
 */
public class MessageActivityGroupsDetailFragment extends SyncableFragment<GroupsTask> {

    /*	Intent/Bundle Arguments		*/

    public static final String ARG_GROUP_ID = "argGroupID";
    public static final String ARG_GROUP = "argGroup";
    public static final String ARGS_IS_SELECTION_MODE = "isSelectionMode";

    /*	Instance members	*/

    private WsGroup group;

    private boolean isSelectionMode;
    private ContactListAdapter adapter;
    private ArrayList<Integer> selectedIDs;
    private List<PersonEntry> entries;

    private OnItemSelectedListener listener;

    /*	Views	*/
    private TextView txtName;
    private TextView txtSubject;
    private TextView txtLecturer;

    /**
     * Creates a new instance of the MessageActivityGroupsDetailFragment.
     */
    public MessageActivityGroupsDetailFragment() {
        // The base class is handed its own GroupsTask instance, which the sync call in
        // startLoadPersonDetails relies on.
        super(new GroupsTask());
    }

    /*	Lifecycle methods	*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_message_groups_detail, container, false);

        txtName = (TextView) v.findViewById(R.id.txt_name);
        txtSubject = (TextView) v.findViewById(R.id.txt_subject);
        txtLecturer = (TextView) v.findViewById(R.id.txt_person);

        ListView list = (ListView) v.findViewById(R.id.list_group_participants);
        ImageButton fab = (ImageButton) v.findViewById(R.id.btn_fab);

        // The adapter wraps this very list, so it must be filled in place and never reassigned; a
        // list position is therefore also an index into entries.
        entries = new ArrayList<>();

        adapter = new ContactListAdapter(getActivity(), R.layout.list_item_title, entries);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host activity is checked in onAttach, so listener is set here.
                if (isSelectionMode) {
                    updateSelection(position);
                } else {

                    listener.onGroupPersonClicked(adapter.getItem(position));
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelectionMode) {
                    Map<Long, String> recipients = new HashMap<>();

                    // selectedIDs holds list positions, not object IDs, so each index must still
                    // match the same entry in entries.
                    for (int i : selectedIDs) {

                        if ((entries.get(i) != null))
                            recipients.put(entries.get(i).getObjectid(), entries.get(i).getFullname());
                    }

                    //deselect all the selected items, so they don't mess up the next selection
                    for (int j = 0; j < adapter.getCount(); j++) {
                        adapter.getItem(j).setIsSelected(false);
                    }

                    if (selectedIDs != null)
                        selectedIDs.clear();

                    if (listener != null) {
                        listener.onGroupListDoneSelected(recipients);
                    }

                } else {
                    // Outside selection mode every non-null participant except the logged-in
                    // person becomes a recipient. Keys are object ids, so a person listed twice
                    // appears once.
                    Map<Long, String> recipients = new HashMap<>();

                    if (entries != null) {

                        for (WsPerson w : entries) {
                            // Boolean.TRUE.equals treats a null login flag as not logged in
                            // instead of failing on unboxing.
                            if (w != null && !Boolean.TRUE.equals(w.getLoginPerson())) {
                                recipients.put(w.getObjectid(), w.getFullname());
                            }
                        }

                        if (listener != null) {
                            listener.onGroupNewMessageSelected(recipients);
                        }
                    }
                }
            }
        });

        if (getArguments() != null) {
            // A full group object in the arguments wins. Without one, a WsGroup is built from
            // ARG_GROUP_ID alone so the details request still has an id; its name, subject and
            // lecturer stay null until the sync result fills the views.
            group = (WsGroup) getArguments().getSerializable(ARG_GROUP);
            isSelectionMode = getArguments().getBoolean(ARGS_IS_SELECTION_MODE, false);

            if (group == null) {
                group = new WsGroup(getArguments().getLong(ARG_GROUP_ID), null, null, null);
            }

            Out.i(getClass().getSimpleName(), "Found group: " + group.getName() + " //id: " + group.getObjectid() + "");
        }

        // Only outside selection mode is the button's icon swapped for the create icon; in
        // selection mode it keeps the layout's icon.
        if (!isSelectionMode) {
            fab.setImageResource(R.drawable.ic_create);
        }

        // Selected positions saved under "selectedIDs" replace the fresh empty list when the
        // fragment is recreated.
        selectedIDs = new ArrayList<>();
        if (savedInstanceState != null) {
            ArrayList<Integer> restoredIDs = savedInstanceState.getIntegerArrayList("selectedIDs");
            if (restoredIDs != null) {
                selectedIDs = restoredIDs;
            }
        }

        this.setGroupView(group);
        ThemeManager.getInstance().applyThemeToFAB(getActivity(), fab);

        // The load starts only after entries, adapter and selectedIDs exist, because the result
        // handler writes to all three.
        startLoadPersonDetails();

        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.groups));
        }

        return v;
    }

    private void startLoadPersonDetails() {
        // Requests the "getDetails" operation with the group's object id as its argument.
        sync("getDetails", group.getObjectid());
    }

    /**
     * Show the group's name, subject and lecturer in the fields
     *
     * @param g Group object
     */
    private void setGroupView(WsGroup g) {

        if (g != null) {

            txtName.setText(g.getName());
            txtSubject.setText(g.getSubject());


            // With no lecturer, the lecturer field keeps whatever text it had.
            if (g.getLecturer() != null) {
                txtLecturer.setText(g.getLecturer().getFullname());
            }
        }
    }

    /**
     * Show a list with all participants in the group
     *
     * @param g Group object
     */
    private void setParticipantsView(WsGroup g) {

        // When the fragment has no activity, the result is dropped and the list stays unchanged.
        if (g != null && getActivity() != null) {

            for (WsPerson p : g.getMembers()) {

                // The lecturer is left out of the participants because the lecturer field already
                // shows that person.
                if (p != null && !p.getObjectid().equals(g.getLecturerid())) {
                    PersonEntry entry = new PersonEntry(p);
                    entries.add(entry);
                    if (isSelectionMode && !Boolean.TRUE.equals(p.getLoginPerson())) {
                        // In selection mode each participant but the logged-in person is toggled
                        // on as it is added, so the rest of the group starts out selected; the
                        // position comes from indexOf on the list that was just appended to.
                        this.updateSelection(entries.indexOf(entry));
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }

    }
    /**
     * Flips the selected flag of the item at a position and keeps selectedIDs in step, then
     * redraws the list.
     */
    private void updateSelection(int position) {
        boolean isSelected = !adapter.getItem(position).isSelected();
        adapter.getItem(position).setIsSelected(isSelected);

        if (selectedIDs == null) {
            selectedIDs = new ArrayList<>();
        }
        if (isSelected) {
            selectedIDs.add(position);
        } else {
            // The Integer cast selects remove(Object) rather than remove(int index). For example,
            // with [2, 5], deselecting position 5 removes the value 5 and leaves [2]; remove(5) as
            // an index would instead go past the end of the two-element list.
            selectedIDs.remove((Integer) position);
        }
        Out.i("SELECTED", "selected " + selectedIDs.size());
        if (selectedIDs.size() <= 0 && selectedIDs != null) {
            selectedIDs.clear();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSyncResult(String tag, Serializable result, boolean success) {
        // Only a WsGroup result is acted on; other results and the success flag are not used here.
        if (result instanceof WsGroup) {
            WsGroup g = (WsGroup) result;
            setGroupView(g);
            setParticipantsView(g);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the callback interface makes attaching fail with a
        // ClassCastException, so listener is set from then on.
        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet MessageActivityContactsFragment.OnItemSelectedListener");
        }
    }

    /**
     * The maps in these callbacks go from person object id to full name.
     */
    public interface OnItemSelectedListener {
        public void onGroupPersonClicked(PersonEntry person);

        public void onGroupNewMessageSelected(Map<Long, String> chosen);

        public void onGroupListDoneSelected(Map<Long, String> recipients);
    }

}
