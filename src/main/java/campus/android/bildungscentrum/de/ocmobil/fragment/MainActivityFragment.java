/*
 * Shows the main screen and, each time it resumes, tries to register the device for push messages.
 * Unless the user has turned push off in the "fcm_collection" preferences, it asks Firebase
 * asynchronously for the instance token. In the callback it checks that the fragment is still
 * attached and that the app's own process is in the foreground. Only then does it queue a
 * "register" SyncRequest carrying the token through SyncManager. A failed token request only shows
 * a toast, and a process that is not found or not in the foreground queues nothing, silently.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncRequest;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.PushTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.List;

/**
 * <p>This class also registers for push messages when resumed.</p>
 */
public class MainActivityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        final Activity activity = getActivity();

        if (activity != null) {

            SharedPreferences sharedPref = activity.getSharedPreferences("fcm_collection", Context.MODE_PRIVATE);
            // Defaults to true, so push registration runs until the user explicitly turns it off.
            boolean allowFCM = sharedPref.getBoolean("FCMallowPush", true);

            // If Firebase Cloud Messaging is allowed by the user, then make registration (even if it is already registered).
            if (allowFCM) {

                // The token request completes later, so nothing below runs during onResume itself.
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {

                        // The fragment may already be detached when the task completes.
                        Activity activity = getActivity();

                        if (activity != null)
                        {
                            // A failed task and a missing result are treated the same way, by
                            // showing the error toast.
                            if (task.isSuccessful() && task.getResult() != null) {
                                String token = task.getResult().getToken();
                                Out.i(getClass().getSimpleName(), "Registering for FCM");

                                // Sends the request to the server only if the app is in the foreground.
                                ActivityManager.RunningAppProcessInfo appProcessInfo = null;
                                ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                                // The system may return null here, so the list is checked before
                                // the loop.
                                List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();

                                if (processes != null) {
                                    // The entry whose pid matches this process is taken as this
                                    // app's process.
                                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                                        if (info.pid == android.os.Process.myPid()) {
                                            appProcessInfo = info;
                                            break;
                                        }
                                    }
                                }

                                // Lower importance values mean more important processes, so this
                                // accepts only foreground or higher; in other cases the token is
                                // dropped without retry until the next resume.
                                if (appProcessInfo != null && appProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                    PushTask pushTask = new PushTask();
                                    // The request pairs the push task's group identifier with the
                                    // "register" action and the fresh token.
                                    SyncRequest syncRequest = new SyncRequest(pushTask.getGroupIdent(), "register", pushTask, false, token);
                                    SyncManager.addSyncRequest(getActivity(), syncRequest, false);
                                }

                            } else {
                                Toast.makeText(activity, "Fehler beim Registrieren für Push-Nachrichten. Kein Token.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        }
    }
}
