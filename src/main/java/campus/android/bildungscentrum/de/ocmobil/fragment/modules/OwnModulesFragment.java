/*
 * Shows the modules of one selected study programme from a loaded ModulportalBean and lets the
 * user switch between programmes. onCreateView restores manualRefresh, selectedStudiengang and
 * moduleName from GlobalFragmentStateManager, or takes moduleName from the arguments. It then
 * builds the adapter over the entries list, wires item clicks and swipe refresh, and starts a sync
 * that the user did not trigger. onSyncResult passes each ModulportalBean to setEntries, which
 * stores it in result, sets the header texts and fills the adapter with the module descriptions of
 * the programme at selectedStudiengang. The selection dialog changes selectedStudiengang and runs
 * setEntries again on the stored result, and onAttach requires the host activity to receive module
 * clicks.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.modules;

import android.app.Activity;
import android.app.AlertDialog;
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
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.ModulesListAdapter;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.ModulBeschreibungBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.ModulportalBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.StudiengangBean;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ModulesTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OwnModulesFragment extends SyncableFragment<ModulesTask> {

    /**
     * Wraps the entries list; setEntries clears and refills it on every result or programme
     * change.
     */
    private ModulesListAdapter adapter;
    /**
     * Last ModulportalBean given to setEntries, null until the first one arrives; the item click
     * handler and the selection dialog both read programmes from it.
     */
    private ModulportalBean result;

    private TextView txtTitle;
    private TextView txtSubTitle;
    private TextView txtSubSubTitle;

    /**
     * Index into result.getStudienganglist(). It is restored from saved state and reset to 0 by
     * setEntries when a newly loaded list is too short for it.
     */
    private int selectedStudiengang;

    /**
     * Kept in a field so the dialog's own list click handler can dismiss it after a programme is
     * picked.
     */
    private AlertDialog selectionDialog;

    private String moduleName;

    /*
    Listener
     */

    public interface OnItemSelectedListener {
        /**
         * Receives the clicked module together with the programme that is selected at the time of
         * the click.
         */
        void onModuleSelected(ModulBeschreibungBean module, StudiengangBean studiengang);
    }

    /**
     * Set in onAttach to the host activity, which must implement this interface.
     */
    private OnItemSelectedListener listener;

    /*
    For state saving
     */

    private boolean manualRefresh;

    /**
     * Backing list of the adapter; it is created only when null, so rows from an earlier view
     * survive while this fragment instance lives.
     */
    private List<ModulBeschreibungBean> entries;

    /*
    Methods
     */

    public OwnModulesFragment() {
        // Each fragment instance gets its own ModulesTask, handed to SyncableFragment, which sync
        // calls run through.
        super(new ModulesTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the view
        View rootView = inflater.inflate(R.layout.fragment_modules_list, container, false);

        Out.i(getClass().getSimpleName(), "onCreateView");

        // Find our listview
        ListView listView = (ListView) rootView.findViewById(R.id.list_modules);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        txtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        txtSubTitle = (TextView) rootView.findViewById(R.id.txt_subtitle);
        txtSubSubTitle = (TextView) rootView.findViewById(R.id.txt_subsubtitle);

        // Restore previous state (if exists)
        final Bundle savedState = GlobalFragmentStateManager.getSavedState(getClass().getName());
        // State saved in GlobalFragmentStateManager takes precedence; the arguments are read only
        // when no saved state exists.
        if (savedState != null) {
            Out.i(getClass().getSimpleName(), "Restoring state");
            manualRefresh = savedState.getBoolean("manualRefresh", false);
            // Restore the selected Studiengang
            selectedStudiengang = savedState.getInt("selectedStudiengang");
            // Restore the module name
            moduleName = savedState.getString("moduleName");
        } else if (getArguments() != null) {
            moduleName = getArguments().getString("moduleName");
        }

        if (entries == null)
            entries = new ArrayList<>();

        adapter = new ModulesListAdapter(getActivity(), R.layout.list_item_module, entries);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Rows exist only after setEntries has stored result and clamped
                    // selectedStudiengang to a non-empty programme list, so this lookup stays
                    // within that list.
                    listener.onModuleSelected(adapter.getItem(position), result.getStudienganglist().get(selectedStudiengang));
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Remembered and written out in onSaveInstanceState so it survives view
                // recreation.
                manualRefresh = true;
                // True marks this sync as triggered by the user, unlike the initial load.
                fetchData(true);
            }
        });

        if (getActivity() != null && (((AppCompatActivity) getActivity()).getSupportActionBar() != null)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Eigene Module");
        }

        // Makes the fragment contribute the action that opens the programme selection dialog.
        setHasOptionsMenu(true);

        // Every view creation starts a load that is not user triggered; the result comes back
        // through onSyncResult.
        fetchData(false);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_module, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_change_studiengang) {
            showSelectionDialog();
        }
        // Falls through to the superclass even after handling the change action, so the click is
        // reported as handled only if the superclass says so.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Out.i(getClass().getSimpleName(), "Saving state");
        // The values go into outState and also into GlobalFragmentStateManager; onCreateView
        // restores only from the latter.
        super.onSaveInstanceState(outState);
        outState.putBoolean("manualRefresh", manualRefresh);
        // Save current selection
        outState.putInt("selectedStudiengang", selectedStudiengang);
        if (moduleName != null) {
            outState.putString("moduleName", moduleName);
        }
        // Stored under the class name, the same key onCreateView uses to read it back.
        GlobalFragmentStateManager.setSavedState(getClass().getName(), outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the listener fails at attach time with a
        // ClassCastException instead of failing later on a click.
        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
        }
    }


    public void fetchData(boolean isTriggeredByUser) {
        sync("load", isTriggeredByUser);
    }

    @Override
    protected void onSyncResult(String key, Serializable result, boolean isTriggeredByUser) {
        // Null and results of any other type are ignored, leaving the current list as it is.
        if (result != null && (result instanceof ModulportalBean))
            setEntries((ModulportalBean) result);
    }

    public void setEntries(ModulportalBean result) {
        if (result == null) {
            Out.i(getClass().getSimpleName(), "RESULT IS NULL");
            return;
        }
        // Stored before the programme list is checked, so the selection dialog reflects the newest
        // result even when it holds no programmes.
        this.result = result;

        // Clearing first means a missing or empty programme list leaves an empty module list.
        adapter.clear();

        if (result.getStudienganglist() != null && result.getStudienganglist().size() > 0) {

            // Fall back to the first entry if selectedStudiengang is not below the list size.
            if (selectedStudiengang >= result.getStudienganglist().size()) {
                selectedStudiengang = 0;
            }
            StudiengangBean studiengang = result.getStudienganglist().get(selectedStudiengang);

            txtTitle.setText(studiengang.getInstitut());
            txtSubTitle.setText(studiengang.getStudiengang() + "\n" + studiengang.getStudienfach());
            txtSubSubTitle.setVisibility(View.GONE);

            if (studiengang != null) {
                List<Long> modulNames = studiengang.getModulbeschreibunglist();

                if (modulNames != null) {
                    for (Long modulId: modulNames) {
                        // Each module id of the programme is resolved through the description map,
                        // so rows follow the programme's id order.
                        adapter.add(result.getModulbeschreibungmap().get(modulId));
                    }
                }
            }
        }


        // Refreshes the list once after all additions.
        adapter.notifyDataSetChanged();
    }

    private void showSelectionDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Studiengang auswählen:");

            // Create the list view
            ListView listView = new ListView(getActivity());

            // Without a loaded result or programme list the dialog opens with an empty list and no
            // click handling.
            if (result != null && result.getStudienganglist() != null) {
                String[] options = new String[result.getStudienganglist().size()];
                for (int i = 0; i < result.getStudienganglist().size(); i++) {
                    // Option i is the programme at index i, so the clicked position can be used
                    // directly as selectedStudiengang.
                    options[i] = result.getStudienganglist().get(i).getStudiengang();
                }

                listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, options));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedStudiengang = position;
                        // Rebuilds header and rows from the stored result without a new sync.
                        setEntries(result);
                        selectionDialog.dismiss();
                    }
                });
            }

            builder.setView(listView);

            selectionDialog = builder.create();

            selectionDialog.show();
        }
    }

}
