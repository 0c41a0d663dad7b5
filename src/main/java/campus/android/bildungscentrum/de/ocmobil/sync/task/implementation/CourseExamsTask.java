package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsAssignmentRest;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * get course exams
 */
public class CourseExamsTask extends BasicTask<WsAssignmentRest> implements Serializable {

    /**
     * group identifier
     */
    public static final String GROUP_IDENT = "getCourseExams#";

    /**
     * TASK LOAD
     */
    public static final String TASK_LOAD = "load";

    /**
     * server connection end-point
     */
    public static final String URL = ServerInformation.getBaseUrl() + "/content/assignment?id=";

    /**
     * TASK dispatcher
     *
     * @param myContext  {@link Context}
     * @param task       task name
     * @param myCallback the callback {@link ThreadCallback}
     * @param arg        optional arguments
     */
    @Override
    public void handleTaskRequest(Context myContext, String task,
                                  ThreadCallback myCallback, Object arg, boolean instant
    ) {
        // The base call runs before anything else so the task has its context, callback and
        // argument set before any workflow or finishTask uses them.
        super.handleTaskRequest(myContext, task, myCallback, arg, instant);
        //set timer for flood protection
        SyncFloodProtector.getInstance().setSyncThreshold(myContext,
                URL + arg, 60000L);

        switch (task) {
            case TASK_LOAD:
                startWorkflowCleanStart(myContext, arg, instant);
                break;
            default://notify end of execution
                finishTask(myContext, null);
                break;
        }
    }

    /**
     * load local first for fast display
     * <p>
     * get local data - broadcast it
     * sync with server - broadcast the result and store it local
     *
     * @param myContext {@link Context}
     * @param arg       id
     */
    public void startWorkflowCleanStart(
            Context myContext, Object arg, boolean instant
    ) {
        //get local data and send broadcast
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(myContext, loadLocal(myContext, arg), null);

        //sync with server
        if (!Thread.currentThread().isInterrupted()) {
            // Runs only if the thread was not interrupted after the local broadcast; the local
            // result is broadcast first so cached data can show before the network answers.
            SyncResult result = loadWeb(myContext, arg, instant);
            sendBroadcast(myContext, result, null);

            //update local - no need to send anything
            if (!Thread.currentThread().isInterrupted())
                storeLocal(myContext, result, arg);

        }

        // Called on every path, including after an interruption, so the caller always sees the end
        // of the task.
        finishTask(myContext, null);
    }


    /**
     * Load and eat webservice data P R O F I
     * <p>
     * -CLASS: {@link WsAssignmentRest}
     * -URL: /content/assignment?id=
     *
     * @param context {@link Context}
     * @param arg     identifier
     * @return {@link SyncResult}
     */
    public SyncResult loadWeb(Context context, Object arg, boolean forceWebCall) {

        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        // Only a Long id is accepted; an Integer or a String id gets WRONG_ARGUMENT, even with the
        // same number.
        if (arg instanceof Long) {

            // For id 42 the URL is the base URL followed by "/content/assignment?id=42".
            String url = URL + ((Long) arg);

            //API request
            ApiRequest taskRequest = new ApiRequest(null,
                    null,
                    url,
                    true,
                    true,
                    WebRequestHandler.Method.GET);

            //data
            return getWebResponse(context,
                    WsAssignmentRest.class,
                    taskRequest,
                    forceWebCall,
                    true);

        } else
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true); //can't handle this parameter
    }

    /**
     * store a WS object into the local storage
     *
     * @param myContext a {@link Context}
     * @param result    the returned {@link SyncResult} from the web service
     * @param id        identifier
     * @return a {@link SyncResult}
     */
    public SyncResult storeLocal(
            Context myContext, SyncResult result, Object id) {
        if (myContext == null) return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        // A failed or empty web result never overwrites the cache, so the last good copy stays
        // readable offline.
        if ((result.error == null) && (result.result != null)) {
            //store course exams
            SharedPreferences sharedPref = myContext.getSharedPreferences("col_sync",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sharedPref.edit();
            Gson gson = CustomGsonBuilder.create(); //get new gson object
            // The key ends with the same id that loadLocal reads with, so both methods must build
            // it the same way, for example "jsonCourseExams42".
            spe.putString("jsonCourseExams" + id, gson.toJson(result.result)).apply();
        }
        //there is no need to interpret that result - it is all stored
        return new SyncResult(null, null, false);
    }


    /**
     * Simple loading with caching
     *
     * @param context a {@link Context}
     * @param arg     identifier
     * @return a {@link SyncResult}
     */
    public SyncResult loadLocal(Context context, Object arg) {
        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        //start time measurement
        long now = System.currentTimeMillis();
        SharedPreferences sharedPref = context.getSharedPreferences("col_sync",
                Context.MODE_PRIVATE);
        Gson gson = CustomGsonBuilder.create();

        //get json
        String json = sharedPref.getString("jsonCourseExams" + arg, null);

        if (json != null) {
            WsAssignmentRest o = gson.fromJson(json, WsAssignmentRest.class);

            Out.i(getClass().getSimpleName(),
                    "Loading cached data took " + (System.currentTimeMillis() - now) + " ms");

            return new SyncResult(o, null, false);
        } else {
            // A missing cache entry is reported as PARSING_ERROR, not as a separate "no data"
            // error; a malformed entry is not caught here and throws from fromJson.
            return new SyncResult(null, TaskError.PARSING_ERROR, false);
        }
    }

    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }


}
