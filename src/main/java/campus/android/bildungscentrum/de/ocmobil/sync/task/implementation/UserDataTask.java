/*
 * Handles two user operations picked by task name: a login that requests the user's rights from
 * the server, and a full wipe of local application data. Login reads a stored FCM registration
 * token and adds it to the rights URL when present. It then sets a one-second flood threshold for
 * that URL and parses the reply as WsUserRights; on error it drops the stored result for this task
 * and returns only the error. Both workflows broadcast their result unless the thread is
 * interrupted, and finishTask runs on every path, including unknown names.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsNewsRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsUserRights;
import campus.android.bildungscentrum.de.ocmobil.storage.WipeManager;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResultStorage;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;

/**
 * An Task that handles user-based operations
 */
public class UserDataTask extends BasicTask<WsNewsRest> implements Serializable {
    public static final String GROUP_IDENT = "userData#";
    public static final String TASK_DELETE = "delete";
    public static final String TASK_LOGIN = "login";

    @Override
    public void handleTaskRequest(Context context, String taskName, ThreadCallback callback, Object arg, boolean isLooping) {
        super.handleTaskRequest(context, taskName, callback, arg, isLooping);
        switch (taskName) {
            case TASK_LOGIN:
                // Login always passes withSecret true, and neither workflow reads arg.
                startWorkflowLogin(context, true);
                break;
            case TASK_DELETE:
                startWorkflowDelete(context);
                break;
            default:
                finishTask(context, null);
                break;
        }
    }

    public void startWorkflowDelete(Context context){
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(context, deleteAll(context), null);
        finishTask(context, null);
    }

    public void startWorkflowLogin(Context context, boolean withSecret){
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(context, loadWeb(context, withSecret), null);
        finishTask(context, null);
    }

    public SyncResult loadWeb(Context context, boolean withSecret) {
        if (context == null) return new SyncResult<BooleanWrapper>(null, TaskError.NO_CONTEXT_ERROR, true);

        SharedPreferences preferences = context.getSharedPreferences("fcm_collection", Context.MODE_PRIVATE);
        // Returns null when no token was ever saved under this key in the "fcm_collection"
        // preferences file.
        String registrationToken = preferences.getString("FCMregistrationToken", null);
        Out.i("GCM_TOKEN", registrationToken);
        // With token "abc" this gives <base>/rights?os=android&regid=abc; without a token it is
        // just <base>/rights.
        String request = ServerInformation.getBaseUrl() + "/" + "rights" + (registrationToken != null ? "?os=android" + "&regid=" + registrationToken : "");
        ApiRequest apiRequest = new ApiRequest(null, null, request, true, true, WebRequestHandler.Method.GET);

        // The threshold is keyed by the full URL, so requests with and without a token have
        // separate entries.
        SyncFloodProtector.getInstance().setSyncThreshold(context, request, 1000); // 1 sec.
        SyncResult<WsUserRights> syncResult = getWebResponse(context, WsUserRights.class, apiRequest, withSecret, true);
        // A null result skips this branch and is returned as null.
        if (syncResult != null && syncResult.error != null) {
            // The storage key is the group ident plus the current task name, e.g.
            // "userData#login".
            SyncResultStorage.remove(getGroupIdent() + currentTask);
            return new SyncResult<>(null, syncResult.error, false);
        }
        return syncResult;
    }

    public SyncResult deleteAll(Context context) {
        if (context == null)
            return new SyncResult<BooleanWrapper>(null, TaskError.NO_CONTEXT_ERROR, true);
        WipeManager.getInstance().clearApplicationData(context);
        // Whenever context is non-null the result is BooleanWrapper(true); nothing from
        // clearApplicationData changes it.
        return new SyncResult<>(new BooleanWrapper(true), null, true);
    }

    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }
}
