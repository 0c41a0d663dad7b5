/*
 * Loads module data in two ways. "load" first broadcasts the module portal cached in
 * SharedPreferences, then fetches it from the server, broadcasts that and caches it again.
 * "loadID" fetches one module description by Long id and broadcasts it without caching. Both
 * network calls set a SyncFloodProtector threshold for their URL, build a GET ApiRequest and pass
 * it to getWebResponse with the expected bean class. The cache is one Gson-serialised string under
 * modulesOwnModules in the col_modules_data preferences, written by storeLocal and read by
 * loadLocal.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsAssignmentRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.ModulBeschreibungBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.ModulportalBean;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import com.google.gson.Gson;

import java.io.Serializable;

public class ModulesTask extends BasicTask<WsAssignmentRest> implements Serializable {

    /**
     * Returned by getGroupIdent; TASK_LOAD and TASK_LOAD_ID are the only operationIdent values
     * acted on.
     */
    public static final String GROUP_IDENT = "Modules#";
    public static final String TASK_LOAD = "load";
    public static final String TASK_LOAD_ID = "loadID";

    @Override
    public void handleTaskRequest(Context context,
                                  String operationIdent,
                                  ThreadCallback callback,
                                  Object argument,
                                  boolean isPriority) {
        super.handleTaskRequest(context, operationIdent, callback, argument, isPriority);

        int operation;
        switch (operationIdent) {
            case TASK_LOAD:
                operation = 0;
                break;
            case TASK_LOAD_ID:
                operation = 1;
                break;
            // Unknown idents end the task with no broadcast, and a null ident throws
            // NullPointerException in the String switch.
            default:
                operation = -1;
        }

        switch (operation) {
            case 0: {
                startWorkflowCleanStart(context, isPriority);
                break;
            }
            case 1: {
                startWorkflowGetID(context, argument);
                break;
            }
            default: {
                finishTask(context, null);
                break;
            }
        }
    }

    /**
     * The cached copy is broadcast before the network call, so a stored result reaches listeners
     * before the fetch finishes. A missing cache is broadcast as PARSING_ERROR.
     */
    public void startWorkflowCleanStart(Context context, boolean isPriority) {
        if (!Thread.currentThread().isInterrupted()) {
            SyncResult result = loadLocal(context);
            sendBroadcast(context, result, null);
        }
        if (!Thread.currentThread().isInterrupted()) {
            SyncResult result = loadWeb(context, isPriority);
            sendBroadcast(context, result, null);
            // An interrupt during the fetch still lets the fetched result be broadcast but skips
            // caching it.
            if (!Thread.currentThread().isInterrupted()) {
                storeLocal(context, result);
            }
        }
        finishTask(context, null);
    }

    public void startWorkflowGetID(Context context, Object argument) {
        if (!Thread.currentThread().isInterrupted()) {
            SyncResult result = loadWebForID(context, argument);
            sendBroadcast(context, result, null);
        }
        finishTask(context, null);
    }

    /**
     * updateNow is passed straight to getWebResponse; the final argument there is true here but
     * false for single descriptions.
     */
    public SyncResult loadWeb(Context context, boolean updateNow) {
        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }

        String url = ServerInformation.getBaseUrl() + "/content/modulportal";

        // 60 * 60 * 1000 = 3,600,000 ms, a one-hour threshold for this URL, set again on each call
        // before the request.
        SyncFloodProtector.getInstance().setSyncThreshold(context, url, 60L * 60L * 1000L);
        ApiRequest request =
                new ApiRequest(
                        null,
                        null,
                        url,
                        true,
                        true,
                        WebRequestHandler.Method.GET);

        return getWebResponse(context, ModulportalBean.class, request, updateNow, true);
    }

    public SyncResult loadWebForID(Context context, Object argument) {
        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        if (argument instanceof Long) {

            // The Long's decimal text forms the query, so 42 gives
            // .../content/modulbeschreibung?id=42 and each id is a distinct URL.
            String url = ServerInformation.getBaseUrl() + "/content/modulbeschreibung?id=" + argument;

            // A zero threshold is set for this URL, and getWebResponse gets true as its update
            // flag whatever isPriority was.
            SyncFloodProtector.getInstance().setSyncThreshold(context, url, 0L);
            ApiRequest request =
                    new ApiRequest(
                            null,
                            null,
                            url,
                            true,
                            true,
                            WebRequestHandler.Method.GET);

            return getWebResponse(context, ModulBeschreibungBean.class, request, true, false);
        } else {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, false);
        }
    }

    public SyncResult storeLocal(Context context, SyncResult syncResult) {
        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        // Only an error-free, non-null result overwrites the cache, so a failed fetch keeps the
        // last good copy; apply() writes to disk asynchronously.
        if (syncResult.error == null && syncResult.result != null) {
            context.getSharedPreferences("col_modules_data", Context.MODE_PRIVATE)
                    .edit()
                    .putString("modulesOwnModules",
                            CustomGsonBuilder.create().toJson(syncResult.result))
                    .apply();
        }
        // The return carries no result and no error, and startWorkflowCleanStart ignores it.
        return new SyncResult(null, null, false);
    }

    public SyncResult loadLocal(Context context) {
        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        long starttime = System.currentTimeMillis();

        SharedPreferences prefs =
                context.getSharedPreferences("col_modules_data", Context.MODE_PRIVATE);
        Gson gson = CustomGsonBuilder.create();
        String modulesGson = prefs.getString("modulesOwnModules", null);
        // A missing entry, as when nothing has been stored yet, is reported as PARSING_ERROR with
        // no result.
        if (modulesGson != null) {
            ModulportalBean result = gson.fromJson(modulesGson, ModulportalBean.class);
            long endTime = System.currentTimeMillis();
            Out.i(getClass().getSimpleName(),
                    "Loading cached data took " + (endTime - starttime) + " ms");
            return new SyncResult(result, null, false);
        }
        return new SyncResult(null, TaskError.PARSING_ERROR, false);
    }

    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }
}
