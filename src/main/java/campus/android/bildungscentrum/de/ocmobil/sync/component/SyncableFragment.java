package campus.android.bildungscentrum.de.ocmobil.sync.component;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
 * Fragment variant of the syncable base: also drives an optional SwipeRefreshLayout spinner and
 * allows a stack mode per request.
 */
public abstract class SyncableFragment<T extends BasicTask> extends Fragment {

	/**
	 * Task passed by the creating class. Used for the sync requests of this
	 * fragment.
	 */
	protected T syncTask;
	/**
	 * Swiperefreshlayout which can be set synced with the state of the sync
	 * task.
	 */
	protected SwipeRefreshLayout swipeRefreshLayout;

	private AlertDialog notification;
	private TaskError taskError;

	public SyncableFragment(T syncTask) {
		this.syncTask = syncTask;
	}

	/**
	 * Normal synchronisation.
	 *
	 * @param ident
	 *            uid, unique identification of a single instance of the
	 *            %syncTask%.
	 * @param forceSync
	 *            skip threshold and just sync.
	 * @param manualRefresh
	 *            shows errors as notification if an error occurs and silences
	 *            them if false.
	 * @param payload
	 *            any sort of parameters that need to be saved
	 */
	protected void sync(String ident, boolean forceSync, boolean manualRefresh,
			Object payload) {
		// Null priority selects the SyncManager default stack mode.
		sync(ident, forceSync, manualRefresh, payload, null);
	}

	/**
	 * Normal synchronisation. Only requested while the app is in the
	 * foreground.
	 *
	 * @param ident
	 *            uid, unique identification of a single instance of the
	 *            %syncTask%.
	 * @param forceSync
	 *            skip threshold and just sync.
	 * @param manualRefresh
	 *            shows errors as notification if an error occurs and silences
	 *            them if false.
	 * @param payload
	 *            any sort of parameters that need to be saved
	 * @param priority
	 *            stack mode of the request; the default is used if null.
	 */
	protected void sync(String ident, boolean forceSync, boolean manualRefresh,
			Object payload, SyncManager.StackMode priority) {
		// A detached fragment has no activity, so the request is silently dropped.
		if (getActivity() != null) {
			ActivityManager am = (ActivityManager) getActivity()
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> fg = am
					.getRunningAppProcesses();
			// Same foreground test as the activity: the entry of this app's process decides.
			boolean foreground = false;
			if (fg != null) {
				for (ActivityManager.RunningAppProcessInfo info : fg) {
					foreground |= info.pid == android.os.Process.myPid() && info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
			if (foreground) {
				SyncRequest request = new SyncRequest(syncTask.getGroupIdent(),
						ident, syncTask, forceSync, payload);
				if (priority == null) {
					SyncManager.addSyncRequest(getActivity(), request, manualRefresh);
				} else {
					SyncManager.addSyncRequest(getActivity(), request, manualRefresh, priority);
				}
				// The spinner is shown only when a request was actually queued.
				SyncManager.setRefreshViewVisible(swipeRefreshLayout,
						syncTask.getGroupIdent(), true);
			}
		}
	}

	/**
	 * Normal synchronisation. forceSync and manualRefresh set to false!
	 *
	 * @param ident
	 *            uid, unique identification of a single instance of the
	 *            %syncTask%.
	 * @param payload
	 *            any sort of parameters that need to be saved
	 */
	protected void sync(String ident, Object payload) {
		sync(ident, false, false, payload, null);
	}

	/**
	 * Normal synchronisation. manualRefresh set to forceSync!
	 *
	 * @param ident
	 *            uid, unique identification of a single instance of the
	 *            %syncTask%.
	 * @param forceSync
	 *            skip threshold and just sync.
	 * @param payload
	 *            any sort of parameters that need to be saved
	 */
	protected void sync(String ident, boolean forceSync, Object payload) {
		// A forced sync is treated as manual, so errors show a dialog.
		sync(ident, forceSync, forceSync, payload, null);
	}

	/**
	 * Normal synchronisation. Payload set to null!
	 *
	 * @param ident
	 *            uid, unique identification of a single instance of the
	 *            %syncTask%.
	 * @param forceSync
	 *            skip threshold and just sync.
	 * @param manualRefresh
	 *            shows errors as notification if an error occurs and silences
	 *            them if false.
	 */
	protected void sync(String ident, boolean forceSync, boolean manualRefresh) {
		sync(ident, forceSync, manualRefresh, null, null);
	}

	/**
	 * Normal synchronisation. manualRefresh set to forceSync, payload set to
	 * null!
	 *
	 * @param ident
	 *            uid, unique identification of a single instance of the
	 *            %syncTask%.
	 * @param forceSync
	 *            skip threshold and just sync.
	 */
	protected void sync(String ident, boolean forceSync) {
		sync(ident, forceSync, forceSync, null, null);
	}

	/**
	 * Normal synchronisation. forceSync and manualRefresh set to false,
	 * payload set to null!
	 *
	 * @param ident
	 *            uid, unique identification of a single instance of the
	 *            %syncTask%.
	 */
	protected void sync(String ident) {
		sync(ident, false, false, null, null);
	}

	/**
	 * The receiver catches the sync broadcasts of this fragment's task group
	 * and forwards errors, results and the end of the sync.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Out.i(getClass().getSimpleName(), "Received Broadcast");
			if (intent != null) {
				/* Get Data */
				Bundle extras = intent.getExtras();
				if (extras != null) {
					// Only broadcasts for this fragment's task group are handled.
					if (extras.getString("extraIdentGroup", "")
							.equals(syncTask.getGroupIdent())) {
						TaskError errorType = (TaskError) extras
								.getSerializable("extraError");
						boolean mFinished = extras
								.getBoolean("extraFinished");
						boolean mManualRefresh = extras
								.getBoolean("extraManualRefresh");
						boolean mNewData = extras
								.getBoolean("extraNewData");
						String mUid = extras.getString(
								"extraIdent", "")
								+ extras.getString(
										"extraIdentSpecific", "");

						// Flood-protection errors are swallowed; other errors end handling after
						// onSyncError.
						if (errorType != null) {
							if (errorType != TaskError.SYNC_FLOOD_PROTECTION) {
								onSyncError(mUid, context, mManualRefresh,
										errorType);
								return;
							}
						}

						if (!mFinished) {
							// An empty uid means no stored result, so onSyncResult is skipped.
							if (!mUid.equals("")) {
								/* Call onSyncResult(Serializable result) */
								Out.i(getClass().getSimpleName(), "uid: "
										+ mUid);
								Serializable data = SyncResultStorage.load(mUid);
								onSyncResult(mUid, data, mNewData);
							}
						} else {
							/* Call onSyncFinished() */
							onSyncFinished();
						}
					}
				}
			}
		}
	};

	@Override
	public void onResume() {
		// Reapplies the spinner for a sync that may have started while the fragment was not
		// visible.
		super.onResume();
		// trigger Refresh icon if it hasn't gone through yet (app was in
		// background)
		SyncManager.setRefreshViewVisible(swipeRefreshLayout,
				syncTask.getGroupIdent(), true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("notification", false)) {
				taskError = (TaskError) savedInstanceState
						.getSerializable("taskError");
				// The dialog needs an activity; without one the saved error is dropped.
				if (getActivity() != null && taskError != null) {
					notification = ErrorNotifier.notifyUserInsistently(
							getActivity(), taskError);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Nothing is saved unless a manual-refresh error produced a dialog.
		if (notification != null && taskError != null) {
			outState.putBoolean("notification", notification.isShowing());
			outState.putSerializable("taskError", taskError);
		}
	}

	/**
	 * Implement this method to catch the result from the SyncTask<T>.
	 *
	 * @param ident
	 *            uid, unique identification of a single instance of the
	 *            %syncTask%.
	 * @param result
	 *            result object stored for the sync.
	 */
	protected abstract void onSyncResult(String ident, Serializable result,
			boolean newItems);

	/**
	 * Implement this method to catch a finished SyncTask<T>.
	 */
	protected void onSyncFinished() {
		// Subclasses overriding this must call super or the spinner keeps running.
		stopRefreshing();
	}

	/**
	 * Default method that is triggered if an error occurs during sync. The
	 * error is reported silently when manualRefresh is set to false.
	 * Otherwise a popup window will show up with details about the error.
	 *
	 * @param ident
	 *            unique identification of a single instance of the %syncTask%.
	 * @param context
	 *            context is necessary for a popup
	 * @param manualRefresh
	 *            determines if it was called automatically or manually
	 * @param errorType
	 *            type of error that occurred
	 */
	protected void onSyncError(String ident, Context context,
			boolean manualRefresh, TaskError errorType) {
		// Only the manual case keeps the dialog and error for restoring after recreation.
		if (manualRefresh) {
			notification = ErrorNotifier.notifyUserInsistently(context,
					errorType);
			taskError = errorType;
		} else {
			ErrorNotifier.notifySilent(errorType);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		/* Broadcastreceiver for sync service */
		if (getActivity() != null) {
			Out.i(getClass().getSimpleName(), "Registered Broadcast Receiver");
			// Registered on the activity, so it must be unregistered on the same activity in
			// onStop.
			ContextCompat.registerReceiver(getActivity(), broadcastReceiver,
					new IntentFilter("campus.android.bildungscentrum.de.ocmobil.task.broadcast"),
					ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// If the activity is gone by onStop, the receiver stays registered on it.
		if (getActivity() != null) {
			Out.i(getClass().getSimpleName(),
					"Unregistered Broadcast Receiver");
			getActivity().unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (notification != null && notification.isShowing()) {
			notification.dismiss();
		}
	}

	/**
	 * Convenience method to stop the swiperefreshlayout spinner. Syncable
	 * Fragment needs the swiperefreshlayout to be stored in this variable
	 * {@link SyncableFragment#swipeRefreshLayout}.
	 */
	public void stopRefreshing() {
		if (swipeRefreshLayout != null) {
			// Posted to the view's queue so the change runs on the UI thread even when called from
			// a broadcast.
			swipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(false);
				}
			});
		}
	}

}
