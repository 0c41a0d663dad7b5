/*
 * Downloads the social media feed from the server as raw JSON and broadcasts it. handleTaskRequest
 * routes the "get" ident to startWorkflowGet, which calls loadWeb and then finishTask; any other
 * ident only finishes the task.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;

import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;

/**
 *
 * This class executes tasks related to social media.
 */
public class SocialMediaTask extends BasicTask<Serializable> implements Serializable {

    public static final String GROUP_IDENT = "SocialMedia#";
    public static final String TASK_GET = "get";
    /**
     * Built once when the class is initialised, so it holds whatever base URL ServerInformation
     * returned at that moment.
     */
    public static final String URL = ServerInformation.getBaseUrl() + "/socialmedia";


    @Override
    public void handleTaskRequest(Context context, String taskIdent, ThreadCallback callback, Object workload, boolean syncForced) {
        super.handleTaskRequest(context, taskIdent, callback, workload, syncForced);

        switch (taskIdent) {
            case TASK_GET:
                startWorkflowGet(context);
                break;
            default:
                finishTask(context, null);
                break;
        }
    }

    /**
     * Start the social media download
     * @param context the global application context
     */
    public void startWorkflowGet(Context context) {

        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(context, loadWeb(context), "loadWeb");

        // finishTask runs even when the thread was interrupted, so the task ends with or without a
        // broadcast.
        finishTask(context, null);
    }

    public SyncResult loadWeb(Context context) {
        Out.i(this.getClass().getSimpleName(), "loadWeb");

        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        // A zero flood-protection threshold is set for this URL right before each request, the
        // same pattern the support contact steps use; SupportTask uses five minutes instead.
        SyncFloodProtector.getInstance().setSyncThreshold(context, URL, 0L);
        ApiRequest apiRequest = new ApiRequest(null, null, URL, true, true, WebRequestHandler.Method.GET);
        ApiResponse apiResponse = getApiResponse(context, apiRequest);

        // A missing response becomes NO_RESPONSE with the third flag false. Otherwise the raw JSON
        // and the response's error are passed on with the flag true, so callers must check the
        // error even when JSON is present.
        if (apiResponse == null) {
            return new SyncResult(null, TaskError.NO_RESPONSE, false);
        }
        return new SyncResult(apiResponse.getJsonResponse(), apiResponse.getError(), true);
    }

    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }
}
