/*
 * Shows the subject list of one assignment taken from a course's assignment result, loads that
 * result through the sync task handed to the parent, and lets the user switch between assignments.
 * onCreateView reads the course id, name and selected index from saved state or arguments, and
 * starts a load when no entries were passed in. onSyncResult hands each result to setEntries,
 * which keeps the whole result in wsAssignmentRest and refills the adapter from the assignment at
 * index. The options menu reads that stored result: the info item shows the selected assignment's
 * title and message, and the change item lists all assignments, where a tap updates index and
 * calls setEntries again.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.courses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.plp.CourseExamListAdapter;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsAssignmentRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsAssignmentThema;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.CourseExamsTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen showing the exams (Prüfungsleistung) for a selected course (OwnModule)
 */
public class CourseExamsFragment extends SyncableFragment<CourseExamsTask> {


    /* INSTANCE VARIABLES ======================================================================== */


    private CourseExamListAdapter adapter;

    /**
     * Course id sent with every load request; it is read in onCreateView and written back in
     * onSaveInstanceState only when non-null.
     */
    private Long ownermoduleid;
    private String moduleName;

    /**
     * Backing list handed to the adapter; filled from the "entries" argument on first creation,
     * otherwise it starts empty and is refilled through the adapter after a load.
     */
    private List<WsAssignmentThema> entries;
    /**
     * Position of the selected assignment in wsAssignmentRest's assignment list; it starts at 0,
     * only the selection dialog changes it, and it survives recreation through the saved state.
     */
    private int index;
    /**
     * Kept as a field so the item click listener built in showSelectionDialog can dismiss the
     * dialog, which is created only after that listener is registered.
     */
    private Dialog selectionDialog;

    /**
     * Last result that setEntries accepted; it is null until then, and both menu items do nothing
     * while it is null.
     */
    private WsAssignmentRest wsAssignmentRest;

    /* CONSTRUCTOR =============================================================================== */


    /**
     * Constructor.
     */
    public CourseExamsFragment() {
        // All loads of this screen run through this task; fetchData supplies only the task name,
        // flags and course id.
        super(new CourseExamsTask());
    }


    /* OVERRIDDEN METHODS ======================================================================== */


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courses, container, false);
        Out.i(getClass().getSimpleName(), "onCreateView");
        //Load view components
        final ListView listView = (ListView) view.findViewById(R.id.list_courses);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        TextView header = (TextView) view.findViewById(R.id.txt_title);

        //Get arguments from owner class (context-switch relevant data)
        if (savedInstanceState != null) {
            Out.i(getClass().getSimpleName(), "Restoring state");
            // If the id was null at save time the key is missing and Bundle.getLong yields 0.
            // Entries are not saved, so after recreation the list starts empty and a fresh load is
            // started below.
            ownermoduleid = savedInstanceState.getLong("ownermoduleid");
            moduleName = savedInstanceState.getString("moduleName");
            index = savedInstanceState.getInt("index");
        }
        else if (getArguments() != null) {
            ownermoduleid = getArguments().getLong("ownermoduleid");
            moduleName = getArguments().getString("moduleName");
            // The cast requires the argument to be an ArrayList; any other serializable value
            // throws ClassCastException here.
            entries = (ArrayList<WsAssignmentThema>) getArguments().getSerializable("entries");
        }
        // Covers restored state, missing arguments and a missing "entries" argument, so the
        // adapter never receives a null list.
        if (entries == null) {
            entries = new ArrayList<>();
        }

        //Set adapter as data provider for listview
        adapter = new CourseExamListAdapter(getActivity(), R.layout.list_item_plp_course_exam, entries);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                //NO-OP, clicks not handled
            }
        });

        //Register swipe-to-refresh listener
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Fetch data, show progress, force background syncronisation
                fetchData(true, true);
            }
        });

        // Set ActionBar title
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Seminararbeiten");
        }

        // Entries passed in are shown as they are, without a load, so wsAssignmentRest stays null
        // and both menu items stay inactive until a swipe refresh delivers a result.
        if ((entries != null) && (entries.size() > 0)) {
            //Data already available
        } else {
            //Fetch data, show progress
            fetchData(true, false);
        }

        header.setText(moduleName);

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_info_change, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_info:
                showDialog();
                break;
            case R.id.action_change:
                if (wsAssignmentRest != null) {
                    // The stored result is passed in so the dialog can list every assignment it
                    // holds.
                    showSelectionDialog(wsAssignmentRest);
                }
                break;
        }

        // Returns the parent's result even when an item was handled here.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Out.i(getClass().getSimpleName(), "Saving state");
        super.onSaveInstanceState(savedInstanceState);
        if (ownermoduleid != null) savedInstanceState.putLong("ownermoduleid", ownermoduleid);
        if (moduleName != null) savedInstanceState.putString("moduleName", moduleName);
        // index is always saved, while the id and name are skipped when null.
        savedInstanceState.putInt("index", index);
    }


    /* RE-FETCH =================================================================================== */


    public void fetchData(boolean showProgress, boolean forceUpdate) {
        // Results come back asynchronously through onSyncResult, not through a return value.
        sync("load", showProgress, forceUpdate, ownermoduleid);
    }


    /* RESULTS ================================================================================== */


    @Override
    protected void onSyncResult(String taskName, Serializable result, boolean success) {
        // Results of any other type are ignored, and the success flag is never checked.
        if (result instanceof WsAssignmentRest) {
            // Uses the current index, so a refresh keeps the assignment the user last picked.
            setEntries((WsAssignmentRest) result, index);
        }
    }

    public void setEntries(WsAssignmentRest result, int index) {

        // Accepts the result only when its assignment list exists and has a position for index.
        // With three assignments, index 2 passes and index 3 falls to the else branch, which
        // leaves the list and the stored result unchanged.
        if ((result != null) && ((result != null) && (result.getAssignments() != null) && (result.getAssignments().size() > index))) {
            if ((result.getAssignments().get(index).getTitle() == null) && (result.getAssignments().get(index).getMessage()== null)) {
                // An assignment with neither a title nor a message has nothing for the info
                // dialog, so the whole options menu is hidden, including the change item.
                setHasOptionsMenu(false);
            } else {
                setHasOptionsMenu(true);
            }
            // Stored only after the bounds check, so the menu handlers can read the assignment at
            // index without checking the list size again.
            wsAssignmentRest = result;
            Out.i(getClass().getSimpleName(), "RESULT IS NOT NULL " + result.getAssignments().get(index).getTitle());
            // Clearing before addAll replaces the rows instead of appending, so repeated loads or
            // selections do not duplicate subjects.
            adapter.clear();
            adapter.addAll(result.getAssignments().get(index).getSubjectlist());
            adapter.notifyDataSetChanged();
        } else {
            // This is also logged when the result exists but index is past the end of its
            // assignments.
            Out.i(getClass().getSimpleName(), "RESULT IS NULL");
        }
    }

    /* OPTIONS MENU METHODS ================================================================================== */

    private void showDialog() {
        if ((getActivity() != null) && (wsAssignmentRest != null)) {
            TextView title = new TextView(getActivity());
            title.setTextAppearance(getActivity(), R.style.textViewL_Dark);
            title.setTypeface(null, Typeface.BOLD);
            // Padding is applied on the top and both sides only, leaving no extra gap above the
            // message.
            int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.space_big);
            title.setPadding(padding, padding, padding, 0);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            // The assignment's title is used when it is non-null; otherwise the title stays empty.
            title.setText((wsAssignmentRest.getAssignments().get(index).getTitle() != null) ? wsAssignmentRest.getAssignments().get(index).getTitle() : "");
            alertDialog.setCustomTitle(title);
            alertDialog.setMessage((wsAssignmentRest.getAssignments().get(index).getMessage() != null) ? wsAssignmentRest.getAssignments().get(index).getMessage() : "");

            // A null listener means the button only closes the dialog.
            alertDialog.setPositiveButton("OK", null);
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }



    /**
     * The parameter shadows the field, but when called from the change menu item it is the same
     * object.
     */
    private void showSelectionDialog(final WsAssignmentRest wsAssignmentRest) {
        if ((getActivity() != null) && (wsAssignmentRest != null) && (wsAssignmentRest.getAssignments() != null)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle("Prüfungsleistung auswählen:");
            ListView listView = new ListView(getActivity());
            // NOTE: Use custom adapter if there would be other data that should be displayed in the list
            String[] rows = new String[wsAssignmentRest.getAssignments().size()];
            for (int i = 0; i < wsAssignmentRest.getAssignments().size(); i++) {
                // Rows keep list order, so a tapped row's position is also the assignment's index
                // in the result.
                rows[i] = wsAssignmentRest.getAssignments().get(i).getPruefungsart();
            }

            ArrayAdapter adapter =
                    new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, rows);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Set before setEntries, so later refreshes and the saved state use the new
                    // selection.
                    index = position;
                    setEntries(wsAssignmentRest, position);
                    selectionDialog.dismiss();
                }
            });

            dialog.setView(listView);
            selectionDialog = dialog.create();
            selectionDialog.show();
        }

    }
}
