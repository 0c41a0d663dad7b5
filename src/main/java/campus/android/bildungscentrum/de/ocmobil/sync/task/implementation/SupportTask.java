/*
 * Downloads the support contacts for the app's current theme and broadcasts the JSON response.
 * handleTaskRequest routes the "get" ident to startWorkflowGet, which runs loadWebResults and then
 * calls finishTask; other idents only finish the task.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;

import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.Serializable;

/**
 *
 * This class executes tasks related to support contacts.
 */
public class SupportTask extends BasicTask<Serializable> implements Serializable {

    public static final String GROUP_IDENT = "Support#";
    public static final String TASK_GET_CONTACT = "get";

    /**
     * Built once at class initialisation from the base URL; the theme parameter is appended per
     * request.
     */
    public static final String URL_CONTACTS = ServerInformation.getBaseUrl() + "/support/contacts";


    @Override
    public void handleTaskRequest(Context context, String taskIdent, ThreadCallback callback, Object workload, boolean syncForced) {
        super.handleTaskRequest(context, taskIdent, callback, workload, syncForced);

        switch (taskIdent) {
            case TASK_GET_CONTACT:
                startWorkflowGet(context, syncForced);
                break;
            default:
                finishTask(context, null);
                break;
        }
    }

    /**
     * Start the support contacts download
     * @param context the global application context
     */
    public void startWorkflowGet(Context context, boolean syncForced) {

        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(context, loadWebResults(context, syncForced), null);

        // finishTask runs whether or not the thread was interrupted, so an interrupted task ends
        // without a broadcast.
        finishTask(context, null);
    }

    /**
     * This method starts the sync of support contacts.
     * @param context The global application context.
     * @return {@link SyncResult} containing the JSON response with the support contacts
     */
    public SyncResult loadWebResults(Context context, boolean syncForced) {

        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        // The theme name goes into the query string, so a theme named "dark" gives
        // ".../support/contacts?theme=dark".
        String url = URL_CONTACTS + "?theme=" + ThemeManager.getInstance().getCurrentThemeName(context);

        // The threshold is keyed by the full URL including the theme, so each theme gets its own
        // window of 300000 ms, which is 5 × 60 × 1000 ms.
        SyncFloodProtector.getInstance().setSyncThreshold(context, url, 300000L); //5 Minutes SyncFloodProtector period

        ApiResponse apiResponse = getApiResponse(context,  new ApiRequest(null, null, url, true, true, WebRequestHandler.Method.GET));

        // A missing response gives NO_RESPONSE with the third flag false; otherwise the JSON and
        // the response's error are returned with the flag true, so one result can hold JSON and an
        // error at once.
        if (apiResponse == null)
            return new SyncResult(null, TaskError.NO_RESPONSE, false);

        return new SyncResult(apiResponse.getJsonResponse(), apiResponse.getError(), true);
    }

    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }
}
