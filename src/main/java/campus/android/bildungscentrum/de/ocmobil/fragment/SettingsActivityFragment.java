/*
 * Binds the settings screen's switches and theme spinner to two private preference stores, and
 * turns the push switch into register or unregister requests through the sync base class. Most
 * switches write their key back as soon as they change. The push switch also shows a blocking
 * progress dialog, which onSyncResult, onSyncError or a token failure dismisses. The
 * changedProgrammatically flag is shared between the push listener and those failure paths, so
 * that flipping the switch back does not start another sync. The host activity must implement
 * SettingsCallback, and choosing a theme notifies it and rebuilds the spinner list with the
 * current theme first.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.SpinnerAdapter;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncRequest;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.PushTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SettingsActivityFragment extends SyncableFragment<PushTask> {

    /**
     * Blocking dialog for a running push register or unregister; each showProgress call creates a
     * new one, and results, errors, token failures and onDestroyView dismiss it.
     */
    private ProgressDialog progressDialog;
    private Spinner spinnerTheme;

    private SwitchCompat switchPushAllow;
    private SwitchCompat switchPushLED;

    /**
     * Both editors are created once in onCreateView and reused by every listener; each put is
     * followed by apply, so the writes land asynchronously.
     */
    private SharedPreferences.Editor editPrefsSettings;
    private SharedPreferences.Editor editPrefsPush;

    /**
     * Backing list for the spinner, held by reference by the adapter, so clearing and refilling it
     * followed by notifyDataSetChanged updates the spinner in place; both fill paths put the
     * current theme at index 0.
     */
    private List<String> items;

    /**
     * Set true just before a code-driven setChecked on the push switch so the listener skips its
     * sync branch; the listener sets it back to false at the end of each call.
     */
    private boolean changedProgrammatically;

    private SettingsCallback callback;

    /**
     * Implemented by the host activity (enforced in onAttach) and called after each theme
     * selection.
     */
    public interface SettingsCallback{
        public void settingsChanged();
    }

    /**
     * Hands a PushTask to the sync base class; the unregister request below goes through that base
     * via sync.
     */
    public SettingsActivityFragment() {
        super(new PushTask());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        v.findViewById(R.id.layout_push).setVisibility(View.VISIBLE);

        // col_settings holds the exam and Wi-Fi switches; fcm_collection holds the push flags and
        // the stored registration token.
        final SharedPreferences prefs = getActivity().getSharedPreferences("col_settings", Context.MODE_PRIVATE);
        editPrefsSettings = prefs.edit();

        SharedPreferences prefsPush = getActivity().getSharedPreferences("fcm_collection", Context.MODE_PRIVATE);
        editPrefsPush = prefsPush.edit();

        spinnerTheme = (Spinner)v.findViewById(R.id.spinner_theme);

        SwitchCompat switchSecureExam = (SwitchCompat)v.findViewById(R.id.switch_secure_exam);
        SwitchCompat switchDownloadWifi = (SwitchCompat)v.findViewById(R.id.switch_download_wifi);

        switchPushAllow = (SwitchCompat)v.findViewById(R.id.switch_push_allow);
        switchPushLED = (SwitchCompat)v.findViewById(R.id.switch_push_led);

        switchSecureExam.setChecked(prefs.getBoolean("secureExam", false));
        switchDownloadWifi.setChecked(prefs.getBoolean("downloadWifiOnly", true));

        // Push shows as on only when it is allowed (default true) and a token is stored, so a
        // device without a token starts unchecked. The LED switch is enabled and coloured from the
        // allow flag alone.
        switchPushAllow.setChecked((prefsPush.getBoolean("FCMallowPush",true) && prefsPush.getString("FCMregistrationToken",null) != null));
        switchPushLED.setEnabled(prefsPush.getBoolean("FCMallowPush",true));
        switchPushLED.setTextColor(prefsPush.getBoolean("FCMallowPush",true) ? Color.BLACK : Color.GRAY);
        switchPushLED.setChecked(prefsPush.getBoolean("FCMsettingsLED",true));

        switchSecureExam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editPrefsSettings.putBoolean("secureExam", isChecked).apply();
            }
        });

        switchDownloadWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editPrefsSettings.putBoolean("downloadWifiOnly", isChecked).apply();
            }
        });

        // The LED state and the allow flag are updated on every change, including programmatic
        // ones; only changes made by the user register or unregister.
        switchPushAllow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchPushLED.setEnabled(isChecked);
                switchPushLED.setTextColor(isChecked ? Color.BLACK : Color.GRAY);
                editPrefsPush.putBoolean("FCMallowPush", isChecked).apply();

                if(!changedProgrammatically) {
                    if (isChecked) {
                        // Resets the SyncFloodProtector entry under Push#register, the same ident
                        // that onSyncError checks, before a new registration is queued.
                        if (getActivity() != null)
                            SyncFloodProtector.getInstance().reset(getActivity(), "Push#register");

                        if(getActivity() != null)
                            showProgress(getActivity().getString(R.string.activating_push));

                        // Registration needs the instance token first, so the request is queued
                        // only in this async callback. The fragment may be detached by then; nothing
                        // is sent then.
                        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                if (getActivity() == null)
                                    return;
                                if (task.isSuccessful() && task.getResult() != null) {
                                    String regId = task.getResult().getToken();
                                    Out.i(getClass().getSimpleName(), "Registering for GCM");
                                    PushTask pushTask = new PushTask();
                                    // The request carries the instance token as its payload and
                                    // takes its group ident from a fresh PushTask.
                                    SyncRequest request = new SyncRequest(pushTask.getGroupIdent(), "register", pushTask, false, regId);
                                    SyncManager.addSyncRequest(getActivity(), request, false);
                                } else {
                                    Toast.makeText(getActivity(), "Fehler beim Registrieren für Push-Nachrichten. Kein Token.", Toast.LENGTH_LONG).show();
                                    if(progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    // The flag is set before unchecking, so the listener reverts
                                    // the LED state and the allow flag without sending an
                                    // unregister.
                                    changedProgrammatically = true;
                                    switchPushAllow.setChecked(false);
                                }
                            }
                        });
                    } else {
                        if(getActivity() != null)
                            showProgress(getActivity().getString(R.string.deactivating_push));

                        // No token is needed to switch off, so the unregister is sent at once
                        // rather than after an async lookup.
                        sync("unregister",true);
                    }
                }
                changedProgrammatically = false;
            }
        });

        switchPushLED.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editPrefsPush.putBoolean("FCMsettingsLED", isChecked).apply();
            }
        });

        // Builds the spinner list with the current theme first, then every other selectable name
        // in the set's iteration order. For example, names iterating Blue, Green, Red with Green
        // current give [Green, Blue, Red].
        final ThemeManager themeManager = ThemeManager.getInstance();

        Set<String> themeNames = themeManager.getSelectableThemeNames(getActivity().getApplicationContext());
        String currentTheme = themeManager.getCurrentThemeName(getActivity().getApplicationContext());

        items = new ArrayList<String>();
        items.add(currentTheme);
        if(themeNames != null && themeNames.size() > 0) {
            for(String name : themeNames) {
                // current theme ist bereits im array
                if(!name.equals(currentTheme))
                    items.add(name);

            }
        }

        final ArrayAdapter<String> adapter = new SpinnerAdapter(getActivity().getApplicationContext(),R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        spinnerTheme.setAdapter(adapter);

        // The current theme is always at index 0, so a non-null name is found at 0. A null name
        // matches nothing, and no explicit selection is made.
        for(int i = 0; i < items.size(); i++) {
            if(currentTheme != null && items.get(i).equals(currentTheme)) {
                spinnerTheme.setSelection(i);
                break;
            }
        }

        // Saves the chosen name, re-themes the action bar, and only when a callback exists
        // rebuilds the list so the choice moves to the front. For example, [Green, Blue, Red] with
        // Red picked (set order Blue, Green, Red) becomes [Red, Blue, Green], and selection
        // returns to 0.
        spinnerTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                themeManager.setCurrentThemeName(SettingsActivityFragment.this.getActivity().getApplicationContext(), items.get(position));
                themeManager.applyThemeToActionBar((AppCompatActivity)SettingsActivityFragment.this.getActivity());

                if(callback != null) {
                    callback.settingsChanged();

                    // Umsortieren der Elemente
                    Set<String> themeNames = themeManager.getSelectableThemeNames(SettingsActivityFragment.this.getActivity().getApplicationContext());
                    String currentTheme = themeManager.getCurrentThemeName(SettingsActivityFragment.this.getActivity().getApplicationContext());

                    items.clear();
                    items.add(currentTheme);
                    if(themeNames != null && themeNames.size() > 0) {
                        for(String name : themeNames) {
                            // current theme ist bereits im array
                            if(!name.equals(currentTheme))
                                items.add(name);

                        }
                    }
                    adapter.notifyDataSetChanged();

                    for(int i = 0; i < items.size(); i++) {
                        if(currentTheme != null && items.get(i).equals(currentTheme)) {
                            spinnerTheme.setSelection(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return v;
    }

    /**
     * The dialog is not cancelable, so the user waits until a sync result, an error or a token
     * failure closes it; nothing is shown while detached.
     */
    private void showProgress(String message) {
        if(getActivity() != null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Dismisses the dialog before the base teardown so it does not outlive the view; clearing the
     * field lets later callbacks see no dialog.
     */
    @Override
    public void onDestroyView() {
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
        super.onDestroyView();
    }

    /**
     * A failed Push#register leaves the switch off; a failure under any other ident, such as
     * unregister, turns it back on. The flag suppresses a new sync for that flip, and the base
     * class then handles the error.
     */
    @Override
    protected void onSyncError(String ident, Context context, boolean hide, TaskError error) {
        // true setzen, damit Change Listener nicht ausgelöst wird
        changedProgrammatically = true;
        switchPushAllow.setChecked(!ident.equals("Push#register"));

        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        super.onSyncError(ident, context, hide, error);
    }


    /**
     * Logs the boolean outcome and closes the dialog; the switch keeps the state the user chose.
     */
    @Override
    protected void onSyncResult(String ident, Serializable result, boolean hide) {
        Out.d("SYNC_PUSH",ident + " | " + ((BooleanWrapper)result).value);

        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Throws unless the host implements SettingsCallback, so callback is non-null once the
     * fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(!(activity instanceof SettingsCallback))
            throw new ClassCastException(activity.toString() + " must implemenet " + this.getClass().getName() + ".SettingsCallback");

        callback = (SettingsCallback) activity;
    }
}
