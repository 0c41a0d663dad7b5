/*
 * Hosts the shared flow for screens that create or edit one profile entry, while subclasses supply
 * the fields, the save call, the delete call and how a server response is stored. onCreateView
 * builds the progress dialog, sets the title for create or edit mode, fills the views, then either
 * restores saved defaults or starts the "getDefaultLists" sync. onSyncResult routes each result by
 * action name: saves and deletes store the response and close the activity, and a
 * WsProfileDefaults result fills the option lists. Flags for load state, dialog visibility and
 * programmatic changes survive recreation through the saved Bundle.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.profile.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsProfileActionResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsProfileDefaults;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ProfileTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;

/**
 * A base fragment for editing a WsProfileData Item.
 * Contains methods to handle changes on the UI as well as some base functionalities as the
 * FAB onClickListener.
 */
public abstract class ProfileEditFragment extends SyncableFragment<ProfileTask> {

    /**
     * Argument key read with getBoolean in onCreateView, so a missing key means edit mode rather
     * than create mode.
     */
    public static final String ARG_CREATE_NEW = "createNew";

    /**
     * Option lists delivered by the "getDefaultLists" sync; saved as a Serializable so a recreated
     * fragment can refill its views without fetching again.
     */
    protected WsProfileDefaults defaults;
    /**
     * Set only by a WsProfileDefaults result or a restored Bundle; it gates the save button and
     * decides whether onSyncFinished offers only the exit dialog.
     */
    protected boolean successfullyLoaded;
    /**
     * Whether the progress dialog should be visible; saved under "progressDialog" so a recreated
     * fragment shows it again while a request is still running.
     */
    protected boolean showDialog;
    protected boolean editsMade;
    /**
     * True while code writes values into the widgets and for 200 ms afterwards, so subclass change
     * listeners can tell those writes apart from user edits.
     */
    protected boolean changedProgrammatically;

    protected ProgressDialog progressDialog;
    protected Handler handler;
    /**
     * Clears changedProgrammatically; it is posted with a delay and cancelled in onPause and on
     * every new defaults fill.
     */
    protected Runnable runnerAllowModifications;
    private boolean allowModificationsPosted;

    /**
     * Passed to performTask so the subclass picks the create or update request.
     */
    protected boolean createNew;

    public ProfileEditFragment() {
        super(new ProfileTask());
    }

    public void onCreateView(View v, Bundle savedInstanceState) {

        if (getActivity() != null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getActivity().getString(R.string.please_wait));
        }

        handler = new Handler();
        // Starts true so that widget callbacks fired while setContent and any restored defaults
        // fill the views are not taken as user edits; only the delayed runnable clears it.
        changedProgrammatically = true;
        runnerAllowModifications = new Runnable() {
            @Override
            public void run() {
                changedProgrammatically = false;
            }
        };

        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().
                    setTitle(getString(R.string.title_profile));
        }

        setHasOptionsMenu(true);


        initButtonDone(v);

        this.createNew = getArguments().getBoolean(ARG_CREATE_NEW);
        if (this.createNew) {
            TextView tv = v.findViewById(R.id.txt_title);
            tv.setText("Neuen Eintrag anlegen");
        } else {
            TextView tv = v.findViewById(R.id.txt_title);
            tv.setText("Eintrag bearbeiten");
        }

        // Fills entry values first, and restored defaults are applied afterwards, so setContent
        // runs before the option lists are available.
        setContent();

        // On recreation the defaults come from the Bundle and go through the same wrapper as a
        // fresh sync result, which also restarts the 200 ms window.
        if (savedInstanceState != null) {
            successfullyLoaded = savedInstanceState.getBoolean("successfullyLoaded", false);
            defaults = (WsProfileDefaults) savedInstanceState.getSerializable("defaults");
            setContentsDefaultsWrapper();
        }
        // Fresh start, or a previous load never succeeded: request the defaults and block the
        // screen until onSyncFinished dismisses the dialog.
        if (!successfullyLoaded) {
            sync("getDefaultLists");
            if (progressDialog != null) {
                progressDialog.show();
                showDialog = true;
            }
        } else {
            // Defaults are already present, so the dialog is reshown only if it was visible
            // before, for example while a save or delete was pending.
            if (savedInstanceState != null && savedInstanceState.getBoolean("progressDialog", false)) {
                if (progressDialog != null) {
                    progressDialog.show();
                    showDialog = true;
                }

            }
        }
        // Restored from the Bundle; false on a fresh start.
        editsMade = savedInstanceState != null && savedInstanceState.getBoolean("editsMade", false);


    }

    private void initButtonDone(View v) {
        ImageButton button = v.findViewById(R.id.btn_fab);
        ThemeManager.getInstance().applyThemeToFAB(getActivity(), button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                // Taps before the defaults arrive are ignored; showDialog is set before
                // performTask so a recreation mid-request still shows the dialog.
                if (successfullyLoaded) {
                    // Show Progress
                    progressDialog.show();
                    showDialog = true;

                    performTask(createNew);
                }
            }
        });
    }

    public boolean isChanged() {
        return editsMade;
    }

    protected abstract void performTask(boolean createNew);

    /**
     * Linear scan comparing each item with equals; when nothing matches it returns 0, so an
     * unknown value selects the first entry, e.g. "C" in ["A","B"] gives 0.
     */
    protected int getIndex(Spinner spinner, String myString) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(myString)) {
                return i;
            }
        }
        return 0;
    }

    protected abstract void setContentsDefaults();

    protected abstract void setContent();

    protected abstract void deleteItem();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_delete, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four keys are the ones onCreateView reads back, so their names must stay in sync
        // with it.
        outState.putBoolean("progressDialog", showDialog);
        outState.putBoolean("successfullyLoaded", successfullyLoaded);
        outState.putSerializable("defaults", defaults);
        outState.putBoolean("editsMade", editsMade);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            // Records whether the dialog was visible before dismissing it, so the saved state
            // reflects the dialog as it was and not after the dismissal.
            showDialog = progressDialog.isShowing();
            progressDialog.dismiss();
        }
        // Cancels the pending flag reset so it does not run while the fragment is paused.
        handler.removeCallbacks(runnerAllowModifications);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only opens a confirmation dialog; the event still passes to super.
        if (item.getItemId() == R.id.action_mark_as_deleted) {
            deleteItemDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteItemDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Möchten Sie den Eintrag wirklich löschen?");
            builder.setPositiveButton("Eintrag löschen", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog stays up until onSyncFinished; the delete result comes back
                    // through the "deleteCom"/"deleteAdd" branch of onSyncResult.
                    if (progressDialog != null) {
                        progressDialog.show();
                        showDialog = true;
                    }
                    deleteItem();
                }
            });
            builder.setNegativeButton("Abbrechen", null);
            builder.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (allowModificationsPosted && changedProgrammatically) {
            handler.removeCallbacks(runnerAllowModifications);
            handler.postDelayed(runnerAllowModifications, 200);
        }
    }

    @Override
    protected void onSyncFinished() {
        super.onSyncFinished();
        // Every finished sync, whether load, save or delete, hides the dialog and clears
        // showDialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            showDialog = false;
            progressDialog.dismiss();
        }

        // If no defaults arrived the entry cannot be edited, so a non-cancelable dialog leaves the
        // user only one choice, which finishes the activity.
        if (successfullyLoaded || getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Eintrag kann nicht bearbeitet werden. Es konnten nicht alle Werte abgerufen werden. Bitte versuchen Sie es später erneut.")
                .setCancelable(false)
                .setPositiveButton("Verlassen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    @Override
    protected void onSyncResult(String action, Serializable result, boolean wasSuccessful) {
        // Null results are ignored, and actions are matched by substring, so "sendUpdateCom" and
        // "sendUpdateAddress" both take the save branch.
        if (result != null) {
            if (action.contains("sendNewAddress") ||
                    action.contains("sendUpdateAddress") ||
                    action.contains("sendNewCom") ||
                    action.contains("sendUpdateCom")) {

                if (result instanceof WsProfileActionResponse) {
                    WsProfileActionResponse response = ((WsProfileActionResponse) result);

                    // The subclass stores the response and the views are refreshed before the
                    // toast and finish.
                    storeResponse(response);
                    setContent();

                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Erfolgreich gespeichert", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }

            } else if (action.contains("deleteCom") || action.contains("deleteAdd")) {

                if (result instanceof WsProfileActionResponse) {
                    WsProfileActionResponse response = ((WsProfileActionResponse) result);

                    storeResponse(response);
                    setContent();

                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Erfolgreich gelöscht", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
            } else if (result instanceof WsProfileDefaults) {
                successfullyLoaded = true;
                defaults = (WsProfileDefaults) result;
                setContentsDefaultsWrapper();
            }
        }
    }

    protected abstract void storeResponse(WsProfileActionResponse r);


    /**
     * Sets the flag, fills the lists, then replaces any pending reset, so two calls 100 ms apart
     * clear the flag 200 ms after the second call.
     */
    private void setContentsDefaultsWrapper() {
        changedProgrammatically = true;
        setContentsDefaults();
        handler.removeCallbacks(runnerAllowModifications);
        handler.postDelayed(runnerAllowModifications, 200);
        allowModificationsPosted = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
