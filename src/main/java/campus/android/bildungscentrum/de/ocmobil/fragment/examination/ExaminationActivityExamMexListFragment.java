/*
 * Shows the locally stored mEx project list, lets the user fetch or delete it through MexTask sync
 * requests, and hands a tapped project to the hosting activity. onCreateView builds the views with
 * an empty adapter, then onResume reloads the list from LfkManager and offers a download dialog
 * when nothing is stored. Requests go to SyncManager; onSyncResult rereads the local list after a
 * successful task, and onSyncFinished and onPause close the shared progress dialog. The hosting
 * activity must implement OnItemSelectedListener, which onAttach enforces.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.examination;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.mex.MexProjektAdapter;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkProject;
import campus.android.bildungscentrum.de.ocmobil.storage.file.mex.LfkManager;
import campus.android.bildungscentrum.de.ocmobil.storage.file.mex.LfkManagerImpl;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncRequest;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.MexTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExaminationActivityExamMexListFragment extends
        SyncableFragment<MexTask> {

    /**
     * The no-argument constructor binds a fresh MexTask, used as syncTask for every request built
     * here.
     */
    public ExaminationActivityExamMexListFragment() {
        super(new MexTask());
    }

    private ListView listView;

    private MexProjektAdapter adapter;

    /**
     * Backing list of the adapter; onResume and onSyncResult replace it, so item clicks read
     * whichever list was set last.
     */
    private List<LfkProject> entries;

    /**
     * Set by a swipe refresh and carried across recreation through onSaveInstanceState under the
     * key manualRefresh.
     */
    private boolean manualRefresh;

    private OnItemSelectedListener listener;

    private LfkManager lfkManager;

    /**
     * One dialog shared by load and delete; created per view in onCreateView and closed in onPause
     * and onSyncFinished.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Must be implemented by the hosting activity; receives the project whose row was tapped.
     */
    public interface OnItemSelectedListener {
        void onMexProjectItemSelected(LfkProject project);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate( R.layout.fragment_examination_mex_list, container, false);

        progressDialog = new ProgressDialog(getActivity());

        // Restores the swipe flag written by onSaveInstanceState; on a first start it stays false.
        if(savedInstanceState != null) {
            manualRefresh = savedInstanceState.getBoolean("manualRefresh", false);
        }

        lfkManager = new LfkManagerImpl(getActivity());

        // Setup refresh swipe view
        swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        // A swipe requests the list with hideLoadAnimation true, so the swipe spinner shows
        // progress instead of the progress dialog.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                manualRefresh = true;

                fetchData(true);
            }

        });
        // Starts with an empty list; the stored projects are loaded in onResume, which runs after
        // this method.
        entries = new ArrayList<LfkProject>();
        listView = (ListView) fragmentView.findViewById(R.id.list_mex_list);
        adapter = new MexProjektAdapter(getActivity(), entries);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes entries, the same list the adapter was last given.
                listener.onMexProjectItemSelected(entries.get(position));
            }
        });

        // The title is set only when an activity with a support action bar is present; the cast
        // assumes an AppCompatActivity host.
        if(getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_examination_mex));

        // Needed so onCreateOptionsMenu is called and the delete and support items appear.
        setHasOptionsMenu(true);

        return fragmentView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_mex, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            // Both handled items still fall through to the superclass call, which decides the
            // returned value.
            case R.id.action_delete:
                deleteData();
                break;

            case R.id.action_support:
                showFeedbackMailView();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("manualRefresh", manualRefresh);
    }

    @Override
    public void onResume() {
        super.onResume();

        Out.d(getClass().getName(), "Start searching local projects...");
        // Reloads on every resume, so deletions or downloads done meanwhile appear when the user
        // returns.
        entries = lfkManager.getLocalProjectList();
        Out.d(getClass().getName(), "Stopped searching local projects. Found " + entries.size() + " entries");
        // A new adapter is built because entries now refers to a different list than the one
        // passed in onCreateView.
        adapter = new MexProjektAdapter(getActivity(), entries);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // With no stored project the user is asked whether to fetch the list.
        if(entries == null || entries.size() <= 0)
            showLoadDialog();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes a still open load or delete dialog when the fragment leaves the foreground.
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so the item click handler can call listener without a null check.
        if (!(activity instanceof OnItemSelectedListener))
            throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");

        listener = (OnItemSelectedListener) activity;
    }


    private void showFeedbackMailView(){
        IntentManager.startMail(getActivity(), "support@university.example", "LFK-Support", null);
    }

    /**
     * Starts the delete action through sync and shows the progress dialog until onSyncFinished or
     * onPause closes it.
     */
    public void deleteData() {
        sync("delete");

        progressDialog.setMessage("Lösche mEx-Projektliste");
        progressDialog.show();
    }

    /**
     * Queues a loadList request for the MexTask group; a swipe or the load dialog passes true and
     * gets the swipe spinner, false shows the progress dialog.
     */
    public void fetchData(boolean hideLoadAnimation){
        SyncRequest request = new SyncRequest(syncTask.getGroupIdent(), "loadList", syncTask, hideLoadAnimation, null);
        SyncManager.addSyncRequest(getActivity(), request, true);
        // Ohne SwipeRefresh-Animation eigenen Ladedialog anzeigen
        if(hideLoadAnimation)
            SyncManager.setRefreshViewVisible(swipeRefreshLayout, syncTask.getGroupIdent(), true);
        else{
            progressDialog.setMessage("Lade mEx-Projektliste");
            progressDialog.show();
        }
    }


    @Override
    protected void onSyncResult(String task, Serializable syncResultData, boolean lastTaskForSyncCycle) {
        Out.i(getClass().getSimpleName(), "" + task);

        // Only a BooleanWrapper holding true counts as success; anything else leaves the list
        // unchanged.
        if(syncResultData instanceof BooleanWrapper){
            if(((BooleanWrapper) syncResultData).value){
                // Rereads from local storage rather than the result, so after a load or a delete
                // the list shows what is stored now.
                entries = lfkManager.getLocalProjectList();
                adapter.setLfkList(entries);
                adapter.notifyDataSetChanged();

                // Matches the group ident followed by the request name used in fetchData, so the
                // hint follows a load but not a delete.
                if(task.equals(syncTask.getGroupIdent() + "loadList"))
                    showSyncHintDialog();
            }
        }
    }

    @Override
    protected void onSyncFinished() {
        super.onSyncFinished();
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Copies the given projects in order into the current backing list; a null argument leaves the
     * list untouched.
     */
    public void setEntries(List<LfkProject> entries){
        if(entries == null)
            return;

        this.entries.clear();

        LfkProject listEntry = null;
        for(Object o : entries){
            listEntry = (LfkProject)o;
            Out.i(getClass().getSimpleName(), "Showing: " + listEntry.getName());
            this.entries.add(listEntry);
        }

        // Redraws the rows after the in-place change to the list the adapter was last given.
        adapter.notifyDataSetChanged();
    }



    /**
     * Asks before downloading; the positive button fetches with the swipe spinner, cancel does
     * nothing, and nothing is shown once the fragment has no activity.
     */
    private void showLoadDialog(){
        if(getActivity() != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.lfk_load_project_list).setCancelable(false)
                    .setPositiveButton("Abrufen", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            fetchData(true);
                        }
                    })

                    .setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            builder.show();
        }

    }

    private void showSyncHintDialog(){
        if(getActivity() == null)
            return;

        // The flag lives in the private col_user preferences, so the hint keeps appearing after
        // each load until Ok is pressed once.
        final SharedPreferences prefs = getActivity().getSharedPreferences("col_user", Context.MODE_PRIVATE);
        boolean isSyncHintRead = prefs.getBoolean("isSyncHintRead", false);
        if(!isSyncHintRead){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.lfk_data_sync_hint).setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // commit writes synchronously; since the dialog is not cancelable, Ok
                            // is the only way to close it and set the flag.
                            prefs.edit().putBoolean("isSyncHintRead", true).commit();
                        }
                    }
            );
            builder.show();
        }
    }
}
