package campus.android.bildungscentrum.de.ocmobil.sync.component;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import campus.android.bildungscentrum.de.ocmobil.activity.BaseActivity;
import campus.android.bildungscentrum.de.ocmobil.helper.ErrorNotifier;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncRequest;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResultStorage;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;
import java.util.List;

/**
 * Base activity that queues sync requests for its task and receives results for the task's group
 * through a local broadcast while started.
 */
public abstract class SyncableActivity<T extends BasicTask> extends BaseActivity {

    protected T syncTask;
    private AlertDialog notification;
    private TaskError taskError;

    public SyncableActivity(T syncTask) {
        this.syncTask = syncTask;
    }

    /**
     * Normal synchronisation. Only requested while the app is in the foreground.
     *
     * @param ident uid, unique identification of a single instance of the %syncTask%.
     * @param forceSync skip threshold and just sync.
     * @param manualRefresh shows errors as notification if an error occurs and silences them if false.
     * @param payload any sort of parameters that need to be saved
     */
    protected void sync(String ident, boolean forceSync, boolean manualRefresh, Object payload) {
        // Requests are dropped, not queued, unless this app's process reports foreground
        // importance or higher.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> fg = am.getRunningAppProcesses();
        boolean foreground = false;
        if (fg != null) {
            for (ActivityManager.RunningAppProcessInfo info : fg) {
                foreground |= info.pid == android.os.Process.myPid() && info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        if (foreground) {
            SyncManager.addSyncRequest(this, new SyncRequest(syncTask.getGroupIdent(), ident, syncTask, forceSync, payload), manualRefresh);
        }

    }

    /**
     * Normal synchronisation. forceSync and manualRefresh set to false!
     *
     * @param ident uid, unique identification of a single instance of the %syncTask%.
     * @param payload any sort of parameters that need to be saved
     */
    protected void sync(String ident, Object payload) {
        // Defaults: no force, errors reported silently.
        sync(ident, false, false, payload);
    }

    /**
     * Normal synchronisation. manualRefresh set to forceSync!
     *
     * @param ident uid, unique identification of a single instance of the %syncTask%.
     * @param forceSync skip threshold and just sync.
     * @param payload any sort of parameters that need to be saved
     */
    protected void sync(String ident, boolean forceSync, Object payload) {
        // A forced sync is treated as a manual one, so its errors show a dialog.
        sync(ident, forceSync, forceSync, payload);
    }

    /**
     * Normal synchronisation. Payload set to null!
     *
     * @param ident uid, unique identification of a single instance of the %syncTask%.
     * @param forceSync skip threshold and just sync.
     * @param manualRefresh shows errors as notification if an error occurs and silences them if false.
     */
    protected void sync(String ident, boolean forceSync, boolean manualRefresh) {
        sync(ident, forceSync, manualRefresh, null);
    }

    /**
     * Normal synchronisation. manualRefresh set to forceSync, payload set to null!
     *
     * @param ident uid, unique identification of a single instance of the %syncTask%.
     * @param forceSync skip threshold and just sync.
     */
    protected void sync(String ident, boolean forceSync) {
        sync(ident, forceSync, forceSync, null);
    }

    /**
     * Normal synchronisation. forceSync and manualRefresh set to false, payload set to null!
     *
     * @param ident uid, unique identification of a single instance of the %syncTask%.
     */
    protected void sync(String ident) {
        sync(ident, false, false, null);
    }

    /**
     * The receiver catches the sync broadcasts of this activity's task group and forwards
     * errors, results and the end of the sync.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other groups share the same action and are ignored by the group check
            // below.
            if (intent != null) {
            /* Get Data */
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.getString("extraIdentGroup", "").equals(syncTask.getGroupIdent())) {
                        TaskError errorType = (TaskError) extras.getSerializable("extraError");
                        boolean mFinished = extras.getBoolean("extraFinished");
                        boolean mManualRefresh = extras.getBoolean("extraManualRefresh");
                        boolean mNewData = extras.getBoolean("extraNewData");
                        // The result key is ident plus the optional specific part; it must match
                        // the key under which SyncResultStorage stored the data.
                        String mUid = extras.getString("extraIdent", "") + extras.getString("extraIdentSpecific", "");

                        // Flood-protection errors are not reported; they fall through so an
                        // unfinished broadcast can still deliver the stored result, and a finished
                        // one still ends the sync.
                        if (errorType != null) {
                            if (errorType != TaskError.SYNC_FLOOD_PROTECTION) {
                                onSyncError(mUid, context, mManualRefresh, errorType);
                                // After a reported error neither onSyncResult nor onSyncFinished
                                // is called for this broadcast.
                                return;
                            }
                        }

                        if (!mFinished) {
                            // An empty uid has no stored result to load, so nothing is delivered.
                            if (!mUid.equals("")) {
                            /* Call onSyncResult(Serializable result) */
                                Out.d(getClass().getSimpleName(), "uid: " + mUid);
                                Serializable data = SyncResultStorage.load(mUid);
                                onSyncResult(data, mNewData);
                            }
                        } else {
                            onSyncFinished();
                        }
                    }
                }
            }
        }
    };

    /**
     * Implement this method to catch the result from the SyncTask<T>.
     *
     * @param result result object stored for the sync.
     */
    protected abstract void onSyncResult(Serializable result, boolean newItems);

    /**
     * Implement this method to catch a finished SyncTask<T>.
     */
    protected abstract void onSyncFinished();

    /**
     * Default method that is triggered if an error occurs during sync.
     * The error is reported silently when manualRefresh is set to false.
     * Otherwise a popup window will show up with details about the error.
     *
     * @param uid           uniquely identifies the sync task.
     * @param context       context is necessary for a popup
     * @param manualRefresh determines if it was called automatically or manually
     * @param errorType     type of error that occurred
     */
    protected void onSyncError(String uid, Context context, boolean manualRefresh, TaskError errorType) {
        // Only a manual refresh keeps the dialog and error, so only that case is restored after
        // recreation.
        if (manualRefresh) {
            notification = ErrorNotifier.notifyUserInsistently(context, errorType);
            taskError = errorType;
        } else {
            ErrorNotifier.notifySilent(errorType);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-shows the error dialog that was visible when the state was saved.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("notification", false)) {
                taskError = (TaskError) savedInstanceState.getSerializable("taskError");
                if (taskError != null) {
                    notification = ErrorNotifier.notifyUserInsistently(this, taskError);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The flag records whether the dialog was still showing; a dismissed dialog is not
        // re-shown.
        if (notification != null && taskError != null) {
            outState.putBoolean("notification", notification.isShowing());
            outState.putSerializable("taskError", taskError);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        /* Broadcastreceiver for sync service */
        Out.i(getClass().getSimpleName(), "Registered Broadcast Receiver");
        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("campus.android.bildungscentrum.de.ocmobil.task.broadcast"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        Out.i(getClass().getSimpleName(), "Unregistered Broadcast Receiver");
        // Must pair with the registration in onStart; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Dismissed to avoid a window leaking past the activity; onSaveInstanceState has already
        // recorded whether it was showing.
        if (notification != null && notification.isShowing()) {
            notification.dismiss();
        }
        super.onDestroy();
    }
}
