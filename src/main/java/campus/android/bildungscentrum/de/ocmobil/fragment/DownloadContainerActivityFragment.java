/*
 * Shows downloaded files grouped under module names, lets the user size the app's download storage
 * limit with a slider, and deletes selected files through an action mode. setView rebuilds the
 * free-space readout, slider and list from FileManager and the module-name preferences. It runs on
 * resume, on pull-to-refresh, when the action mode ends and on download broadcasts. The receiver,
 * registered only between onResume and onPause, remembers the file being downloaded so setView can
 * mark it. selectedIDs stores adapter positions that become stale on any rebuild, so broadcast
 * rebuilds are skipped while the action mode is open.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.FileListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.FileEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.FileHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.manager.download.DownloadResult;
import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class manages the download container configuration fragment.
 */
public class DownloadContainerActivityFragment extends Fragment {

    private FileManager filemanager;
    private SeekBar seekBar;
    private FileListAdapter adapter;
    private TextView txtCurrSize;
    private TextView txtCurrFree;
    /**
     * Maps module IDs to display names; setView shows only modules that have an entry here and
     * drops entries for modules that no longer have downloads.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Key of the running download in the form moduleID + "/" + internal title, matched against
     * each entry in setView.
     */
    private String currentDownloadFileString = null;
    private boolean currentUpdated = false;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * <p>Receives the broadcast messages from the download service.</p>
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                // Get the result.
                DownloadResult downloadResult = (DownloadResult) bundle.getSerializable("result");
                // A finished download, successful or not, clears the "downloading" marker and rebuilds the list,
                // so the next "current" extra in a broadcast may set a new marker.
                if (downloadResult != null) {
                    // Rebuilding during selection would clear the adapter while selectedIDs still
                    // holds the old positions, so the rebuild is left to onDestroyActionMode,
                    // which calls setView itself.
                    if (mActionMode == null) setView(null);
                    currentDownloadFileString = null;
                    currentUpdated = false;
                }

                // Get the currently downloaded file.
                String current = bundle.getString("current");
                // currentUpdated keeps repeated broadcasts for the same download from rebuilding
                // the list each time; it is reset when a download ends, on refresh and when
                // restored as false.
                if (current != null && !currentUpdated) {
                    currentDownloadFileString = current;
                    if (mActionMode == null) setView(currentDownloadFileString);
                    currentUpdated = true;
                }
            }
        }
    };

    // Holds all selected items.
    private ArrayList<Integer> selectedIDs;

    // These hold the force limit messages of the seekbar slider.
    private boolean showedMaxLimit = false;
    /**
     * Each flag limits its toast to one showing per drag; onStopTrackingTouch resets both.
     */
    private boolean showedMinLimit = false;

    // For selection and deletion of files.
    private ActionMode mActionMode;
    /**
     * Created by initActionMode, which onCreateView calls before returning, so it exists before
     * any long click can use it.
     */
    private ActionMode.Callback mActionModeCallback;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_download_container, container, false);

        ListView listView = (ListView) view.findViewById(R.id.list_download_container);

        this.seekBar = (SeekBar) view.findViewById(R.id.seekbar_download_container);
        this.txtCurrSize = (TextView) view.findViewById(R.id.txt_info);
        this.txtCurrFree = (TextView) view.findViewById(R.id.txt_status);

        this.progressBar = (ProgressBar)view.findViewById(R.id.progressBar_dc);
        this.swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);

        // Check file permissions.
        if (getActivity() != null && (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // Runs when either the read or the write storage permission is missing; FileManager
            // handles the request.
            FileManager.getInstance().checkPermissions(getActivity(), true);
        }

        this.swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing the flag lets the next broadcast that carries a "current" extra
                        // mark the running file again after this unmarked rebuild.
                        currentUpdated = false;
                        setView(null);

                        // setView finishes synchronously, so the spinner can be stopped right
                        // away.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        this.filemanager = FileManager.getInstance();

        // Theming.
        ThemeManager.getInstance().applyThemeToProgressBar(this.progressBar);

        // Setup list adapter.
        this.adapter = new FileListAdapter(getActivity());

        // Load name mapping.
        this.sharedPreferences = getActivity().getSharedPreferences("col_download_container", Context.MODE_PRIVATE);

        // Restores the download marker across recreation; onResume then hands it to setView.
        if (savedInstanceState != null) {
            this.currentDownloadFileString = savedInstanceState.getString("currentDownloadFileString", null);
            this.currentUpdated = savedInstanceState.getBoolean("currentUpdated", false);
        }

        Out.e(getClass().getSimpleName(), "FREE: " + filemanager.getAvailableSpace(getActivity()));

        selectedIDs = new ArrayList<>();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A long press starts selection mode if none is open and also selects the pressed
                // row.
                if (mActionMode == null && getActivity() != null)
                    mActionMode = getActivity().startActionMode(mActionModeCallback);

                updateSelection(position);

                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Without an action mode a tap opens the file; during selection it toggles the row
                // instead.
                if (mActionMode == null) {
                    // Open the file.
                    if (adapter.getItemViewType(position) == 0) {
                        FileEntry fileEntry = adapter.getItem(position);
                        // An entry marked as downloading is not opened, matching the rule that it
                        // also cannot be selected.
                        if (!fileEntry.isDownloading()) {
                            IntentManager.startFile(getActivity(), fileEntry.getFileType(), fileEntry.getUri());
                        }
                    }
                } else updateSelection(position);

            }
        });

        // Resize the download container with the slider.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Set container switch text to slider size.
                long value = i * i * (1024 * 1024L);
                Out.i(getClass().getSimpleName(), "SEEK " + i + " SIZE " + value + " AVAIL " + filemanager.getAvailableSpace(getActivity()));
                // Keeps 5 MiB of device space unreserved; a size that would eat into that margin
                // is refused.
                if (value + (1024l*1024*5l) > filemanager.getAvailableSpace(getActivity())) {
                    // Out of space.
                    if (!showedMaxLimit) {
                        Toast.makeText(getActivity(), "Auf dem System ist nicht genügend freier Speicher vorhanden, um den Container zu vergrößern", Toast.LENGTH_LONG).show();
                        showedMaxLimit = true;
                    }
                    // setProgress calls this listener again, so the slider steps down one position
                    // at a time until a size fits.
                    seekBar.setProgress(i-1);

                } else if (value < filemanager.getUsedDownloadSpace(getActivity())) {
                    // Used more space than it is attempted to reserve.
                    seekBar.setProgress(i+1);
                    if (!showedMinLimit) {
                        Toast.makeText(getActivity(), "Der Container kann nicht verkleinert werden. Löschen Sie zuerst Dateien aus dem Container", Toast.LENGTH_LONG).show();
                        showedMinLimit = true;
                    }
                } else {
                    txtCurrSize.setText(FileHelper.humanReadableByteCount(value));
                    if (getActivity() != null) filemanager.setUsableDownloadSpace(getActivity(), value, i);
                    // Free share in percent: with a 100 MiB limit and 25 MiB free this gives
                    // round(100 / 100 MiB * 25 MiB) = 25.
                    int percentFree = (int)Math.round((100D/(double)filemanager.getCurrentDownloadMaximumSpace(getActivity())) * (double)filemanager.getFreeDownloadSpace(getActivity()));
                    txtCurrFree.setText(FileHelper.humanReadableByteCount(filemanager.getFreeDownloadSpace(getActivity())) + " | " + percentFree + "%");
                    progressBar.setProgress(percentFree);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Re-arms both limit toasts for the next drag.
                showedMinLimit = false;
                showedMaxLimit = false;
            }
        });

        // Set toolbar title.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_activity_download_container));
        }

        // Needed so onCreateOptionsMenu is called and the help item appears.
        this.setHasOptionsMenu(true);

        initActionMode();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment keeps marking the running download without waiting
        // for the next broadcast.
        outState.putString("currentDownloadFileString", currentDownloadFileString);
        outState.putBoolean("currentUpdated", currentUpdated);
    }


    /**
     * <p>Sets the current view state according to the values supplied in the filemanager and grouped by module ID.</p>
     *
     * @param currentFile The currently downloaded file.
     */
    private void setView(String currentFile) {
        // Uses the same free-percent formula as the slider listener.
        int percentFree = (int)Math.round((100D/(double)filemanager.getCurrentDownloadMaximumSpace(getActivity())) * (double)filemanager.getFreeDownloadSpace(getActivity()));
        txtCurrFree.setText(FileHelper.humanReadableByteCount(filemanager.getFreeDownloadSpace(getActivity())) + " | " + percentFree + "%");
        progressBar.setProgress(percentFree);
        txtCurrSize.setText(FileHelper.humanReadableByteCount(filemanager.getCurrentDownloadMaximumSpace(getActivity())));
        // Moving the slider here can fire its change listener, which re-checks the limits for the
        // stored position and writes it back through setUsableDownloadSpace.
        seekBar.setProgress(filemanager.getCurrentDownloadMaximumSpaceSliderPos(getActivity()));

        // Clear sharedpreferences mapping file of invalid entries.
        for (String key : sharedPreferences.getAll().keySet()) {
            if (!filemanager.getDownloadModuleIds(getActivity()).contains(key)) {
                sharedPreferences.edit().remove(key).apply();
            }
        }

        // Refresh adapter.
        adapter.clear();

        // Iterate over each module of all downloaded files and create groups.
        for (String moduleID : filemanager.getDownloadModuleIds(getActivity())) {
            // Modules with no stored name are skipped entirely, even if they hold files.
            String moduleName = sharedPreferences.getString(moduleID, null);

            Out.i(getClass().getSimpleName(), "File " + moduleID + " name " + moduleName);

            if (moduleName != null) {
                List<FileEntry> fileEntries = filemanager.readDownloadData(getActivity(), moduleID);
                // A module with no file entries gets no header, so no empty sections appear.
                if (fileEntries != null && fileEntries.size() > 0) {
                    // Group defined. Create file entries.
                    adapter.addSectionHeaderItem(new FileEntry(moduleName));
                    for (FileEntry fileEntry : fileEntries) {
                        // For module "42" and internal title "a.pdf" the match key is "42/a.pdf";
                        // only that entry is marked as downloading.
                        if (currentFile != null && currentFile.equals(moduleID + "/" + fileEntry.getInternalTitle())) {
                            // The size column shows "Download" while the file is still loading.
                            fileEntry.setSize("Download");
                            fileEntry.setDownloading(true);
                        } else fileEntry.setDownloading(false);

                        adapter.addItem(fileEntry);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt before the receiver is registered, so it reflects any downloads that
        // changed while paused.
        setView(currentDownloadFileString);
        if (getActivity() != null) {
            getActivity().registerReceiver(receiver, new IntentFilter("campus.android.bildungscentrum.de.ocmobil.download.service.receiver"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() != null) {
            // Pairs with the registration in onResume; the receiver only runs while the fragment
            // is resumed.
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_download_container, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            // The item is still passed to super afterwards, so the return value comes from the
            // default handling.
            showHelpDialog();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the help dialog for more information of the download container.
     */
    private void showHelpDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Der Download-Container legt fest, wie viel Speicherplatz den Dateien dieser App maximal zur Verfügung steht. " +
                    "Die Dateien werden im öffentlichen Download-Ordner abgelegt.\n\n" +
                    "Bitte beachten Sie: Wenn Sie die SD-Karte (falls vorhanden) entfernen, sind runtergeladene Dateien nicht mehr verfügbar. " +
                    "Wenn Sie bei entfernter SD-Karte auf den Download-Container zugreifen, werden alle Referenzen zu nicht vorhandenen Dateien gelöscht. " +
                    "Daher sind die Dateien auch nach erneutem Einlegen der SD-Karte nicht länger verfügbar.");
            builder.setPositiveButton("Ok", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * Initializes the ActionMode for the selection and deletion of files.
     */
    private void initActionMode() {
        // Set the delete button from the actionbar.
        mActionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.action_bar_delete, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the system the menu did not change.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                // Collects the URIs of the selected positions; the set drops duplicates and null
                // items are skipped.
                Set<Uri> fileSet = new HashSet<>();
                for (int i: selectedIDs) {
                    if (adapter.getItem(i) != null) fileSet.add(adapter.getItem(i).getUri());
                }

                switch (item.getItemId()) {
                    case R.id.action_mark_as_deleted:
                        // Finishing the mode triggers onDestroyActionMode, which rebuilds the list
                        // without the deleted files.
                        filemanager.deleteDownloadFiles(fileSet);
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                Out.i("ACTIONMODE", "DESTROYED");
                // Rebuilds the list first, including any broadcast updates deferred during
                // selection, then clears the selection flags on the entries now shown.
                setView(currentDownloadFileString);

                for (int i = 0; i < adapter.getCount(); i++) {
                    adapter.getItem(i).setSelected(false);
                }

                if (selectedIDs != null) selectedIDs.clear();
                adapter.notifyDataSetChanged();
                // Reset so the next long press opens a new mode and broadcasts can rebuild the
                // list again.
                mActionMode = null;
            }
        };
    }


    /**
     * <p>Updates the ListView selection state for the passed position argument.</p>
     * @param position The position of the item in the list.
     */
    private void updateSelection(int position) {
        // get selected state and current view selection state
        boolean selected = !adapter.getItem(position).isSelected();
        // Running downloads and module headers cannot be selected, so they are never deleted.
        if (adapter.getItem(position).isDownloading() || adapter.getItemViewType(position) != 0) return;

        // The flag is stored on the entry so the adapter can draw the row as selected.
        adapter.getItem(position).setSelected(selected);

        // Boxing to Integer makes remove below delete the stored value instead of treating it as
        // an index.
        final Integer integer = position;

        // track the selected positions
        if (selected){
            selectedIDs.add(integer);
        } else {
            selectedIDs.remove(integer);
        }

        Out.i("SELECTED", "selected " + selectedIDs.size());

        if (selectedIDs.size() <= 0) {
            // Deselecting the last row ends selection mode; the deletion action is not offered
            // with nothing selected.
            mActionMode.finish();
            if (selectedIDs != null) selectedIDs.clear();
        }

        adapter.notifyDataSetChanged();
    }
}
