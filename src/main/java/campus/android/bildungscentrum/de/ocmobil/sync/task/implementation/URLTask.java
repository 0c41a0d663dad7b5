/*
 * Runs one of two GET calls chosen by task name: fetching the Notenspiegel for an exam id passed
 * as a String, or reporting content consumption from a ConsumeHelper's id and seconds. Each
 * workflow skips the call when the thread is interrupted. Otherwise it builds the URL with its
 * query, sets a flood-protector threshold of 0 for that exact URL, sends it through getApiResponse
 * and broadcasts the wrapped JSON and error. finishTask runs at the end of every branch, including
 * unknown task names, which broadcast nothing.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;

import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.ConsumeHelper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;

/**
 * An Task that will run other GET-urls
 */
public class URLTask extends BasicTask<Serializable> implements Serializable {
    public static final String GROUP_IDENT = "url#";
    public static final String TASK_GET_EXAM_NOTENSPIEGEL = "getNotenspiegel";
    public static final String TASK_SEND_AV_TRACKING = "sendAVTracking";

    /**
     * Both URLs are fixed once at class initialization from ServerInformation.getBaseUrl(), so a
     * later change of the base URL does not reach them.
     */
    public static final String URL_NOTENSPIEGEL = ServerInformation.getBaseUrl() + "/notenspiegel";
    public static final String URL_AVT = ServerInformation.getBaseUrl() + "/content/consume";

    @Override
    public void handleTaskRequest(Context context, String taskName, ThreadCallback callback, Object arg, boolean isLooping) {
        super.handleTaskRequest(context, taskName, callback, arg, isLooping);
        switch (taskName) {
            case TASK_GET_EXAM_NOTENSPIEGEL:
                startWorkflowGetNotenspiegel(context, arg);
                break;
            case TASK_SEND_AV_TRACKING:
                startWorkflowSendAVT(context, arg);
                break;
            // Unknown task names finish straight away, with no request and no broadcast.
            default:
                finishTask(context, null);
                break;
        }
    }

    public void startWorkflowGetNotenspiegel(Context context, Object arg){
        // An interrupted thread skips both the request and the broadcast, but finishTask below
        // still runs.
        if (!Thread.currentThread().isInterrupted()) {
            SyncResult webResponse = loadWebNotenspiegel(context, arg);
            sendBroadcast(context, webResponse, null);
        }
        finishTask(context, null);
    }

    public void startWorkflowSendAVT(Context context, Object arg){
        if (!Thread.currentThread().isInterrupted()) {
            SyncResult webResponse = sendAVT(context, arg);
            sendBroadcast(context, webResponse, null);
        }
        finishTask(context, null);
    }

    public SyncResult loadWebNotenspiegel(Context context, Object arg) {
        if (context == null) return new SyncResult<>(null, TaskError.NO_CONTEXT_ERROR, true);
        // A null arg also fails here, since instanceof is false for null. Guard failures carry
        // flag true, while results from the network call carry flag false.
        if (!(arg instanceof String)) return new SyncResult<>(null, TaskError.WRONG_ARGUMENT, true);
        String exam = (String) arg;
        // For exam "123" the request is <base>/notenspiegel?peid=123.
        String request = URL_NOTENSPIEGEL + "?peid=" + exam;
        // The threshold is keyed by the full request string with its query, so each exam id gets
        // its own entry.
        SyncFloodProtector.getInstance().setSyncThreshold(context, request, 0);
        ApiRequest apiRequest = new ApiRequest(null, null, request, true, true, WebRequestHandler.Method.GET);
        ApiResponse apiResponse = getApiResponse(context, apiRequest);
        // The JSON body and the error from the response are passed through together, unchanged.
        return new SyncResult<>(apiResponse.getJsonResponse(), apiResponse.getError(), false);
    }

    public SyncResult sendAVT(Context context, Object arg) {
        if (context == null) return new SyncResult<>(null, TaskError.NO_CONTEXT_ERROR, true);
        if (!(arg instanceof ConsumeHelper)) return new SyncResult<>(null, TaskError.WRONG_ARGUMENT, true);
        ConsumeHelper helper = (ConsumeHelper) arg;
        // For id 7 and 30 seconds the request is <base>/content/consume?id=7&s=30.
        String request = URL_AVT + "?id=" + helper.getId() + "&s=" + helper.getSeconds();
        SyncFloodProtector.getInstance().setSyncThreshold(context, request, 0);
        ApiRequest apiRequest = new ApiRequest(null, null, request, true, true, WebRequestHandler.Method.GET);
        ApiResponse apiResponse = getApiResponse(context, apiRequest);
        return new SyncResult<>(apiResponse.getJsonResponse(), apiResponse.getError(), false);
    }

    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }
}
