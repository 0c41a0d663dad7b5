package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval.WsStudentEvalBogenRest;
import campus.android.bildungscentrum.de.ocmobil.storage.WipeManager;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.QuickAndDirtyLecturerEvalSendHelper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * cares for student and lecturer evaluations
 */
public class EvalTask extends BasicTask<Serializable> implements Serializable {

    /**
     * group identifier
     */
    public static final String GROUP_IDENT = "Eval#";

    /**
     * TASK get eval student
     */
    public static final String TASK_GET_EVAL_STUDENT = "getEvalS";

    /**
     * TASK local get eval student
     */
    public static final String TASK_GET_EVAL_STUDENT_LOCAL = "getEvalSLocal";

    /**
     * TASK get eval lecturer
     */
    public static final String TASK_GET_EVAL_LECTURER = "getEvalL";

    /**
     * TASK local get eval lecturer
     */
    public static final String TASK_GET_EVAL_LECTURER_LOCAL = "getEvalLLocal";

    /**
     * TASK send eval student
     */
    public static final String TASK_SEND_EVAL_STUDENT = "sendEvalStudent";

    /**
     * TASK send eval lecturer
     */
    public static final String TASK_SEND_EVAL_LECTURER = "sendEvalLecturer";

    /**
     * server connection end-point student eval
     */
    public static final String URL_EVAL_STUDENT = ServerInformation.getBaseUrl() + "/eval";

    /**
     * server connection end-point lecturer eval
     */
    public static final String URL_EVAL_LECTURER = ServerInformation.getBaseUrl() + "/orgaeval";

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
                                  ThreadCallback myCallback, Object arg,
                                  boolean cacheAllowed) {
        super.handleTaskRequest(myContext, task, myCallback, arg, cacheAllowed);
        switch (task) {
            case TASK_GET_EVAL_STUDENT:
                // The Boolean true means the student evaluation: loadLocal and storeLocal read it
                // as isStudent.
                startWorkflowGetEval(myContext, true, true);
                break;
            case TASK_GET_EVAL_LECTURER:
                // A null argument means the general lecturer evaluation; any other argument is
                // passed on unchanged, so a Set of centre names skips the local cache and is not
                // stored.
                if (arg == null)
                    startWorkflowGetEval(myContext, true, false);
                else
                    startWorkflowGetEval(myContext, true, arg);
                break;
            case TASK_GET_EVAL_STUDENT_LOCAL:
                startWorkflowGetEvalLocal(myContext, true);
                break;
            case TASK_GET_EVAL_LECTURER_LOCAL:
                startWorkflowGetEvalLocal(myContext, false);
                break;
            case TASK_SEND_EVAL_STUDENT:
                startWorkflowSendEval(myContext, arg, true);
                break;
            case TASK_SEND_EVAL_LECTURER:
                startWorkflowSendEval(myContext, arg, false);
                break;
            default://notify end of execution
                finishTask(myContext, null);
                break;
        }
    }


    /**
     * Set and send evaluation
     *
     * @param myContext {@link Context}
     * @param arg       optional arguments
     * @param isStudent set true if its an student eval
     */
    public void startWorkflowSendEval(Context myContext, Object arg, boolean isStudent) {

        //sync with server
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(myContext, sendWebEval(myContext, arg, isStudent), null);

        finishTask(myContext, null);
    }

    /**
     * get local evaluation
     *
     * @param myContext {@link Context}
     * @param isStudent set false if its an lecturer eval
     */
    public void startWorkflowGetEvalLocal(Context myContext, boolean isStudent) {

        //send broadcast
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(myContext, loadLocal(myContext, isStudent), null);

        finishTask(myContext, null);
    }


    /**
     * get evaluation
     *
     * @param context  {@link Context}
     * @param isLoaded passed on to the web load
     * @param arg      optional arguments
     */
    public void startWorkflowGetEval(Context context, boolean isLoaded, Object arg) {

        //get local data if possible
        SyncResult oldData = null;

        if (!Thread.currentThread().isInterrupted()) {
            if ((arg instanceof Boolean)) {
                oldData = loadLocal(context, (Boolean) arg);
                sendBroadcast(context, oldData, null);
            }
        }

        //sync with server; in case of new data show results
        if ((oldData == null || oldData.result == null || oldData.result instanceof WsStudentEvalBogenRest)) {
            if (!Thread.currentThread().isInterrupted()) {

                SyncResult result = loadWebEval(context, isLoaded, arg);

                if (result.result instanceof WsStudentEvalBogenRest) {

                    //check eval semester
                    if (oldData != null && oldData.result != null) {
                        // Both forms must have peib set, or this line throws.
                        String old = semesterMiddle((WsStudentEvalBogenRest) oldData.result);
                        String new_ = semesterMiddle((WsStudentEvalBogenRest) result.result);

                        // A change of semester clears all stored eval data before the new form is
                        // saved, so answers from an old semester are not kept.
                        if (old != null && new_ != null && !old.equals(new_)) {
                            WipeManager.getInstance().clearEvalData(context);
                        }
                    }

                    //update local
                    if (!Thread.currentThread().isInterrupted())
                        if( arg instanceof Boolean){
                            // Only a Boolean argument gives a storage key; results fetched for a
                            // set of centres are broadcast but not cached.
                            storeLocal(context, result,(Boolean) arg);
                        }


                }

                // The web result is broadcast even if it is an error, so the caller can show
                // EVAL_NOTHING_TO_SHOW and similar errors.
                sendBroadcast(context, result, null);
            }
        }

        finishTask(context, null);
    }


    /**
     * Evaluation initialize
     * <p>
     * - CLASS: {@link WsStudentEvalBogenRest}
     * - URL: /eval
     *
     * @param context      {@link Context}
     * @param forceWebCall not used, the web call is always forced
     * @param arg          optional arguments
     * @return {@link SyncResult}
     */
    public SyncResult loadWebEval(Context context, boolean forceWebCall, Object arg) {

        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, false);

        ApiRequest taskRequest = null;
        boolean isStudent = true;
        Set<String> urlList = null;


        if (arg instanceof Boolean)
            isStudent = (boolean) arg;
        else if (arg instanceof Set<?>) {
            // Unchecked cast: the elements are assumed to be Strings, and a wrong element type
            // fails later, inside getUrl.
            urlList = (Set<String>) arg;
            isStudent = false;
        }


        //need special build // API request
        if (isStudent) {
            taskRequest = new ApiRequest(null,
                    null,
                    URL_EVAL_STUDENT,
                    true,
                    true,
                    WebRequestHandler.Method.GET);
        }else if(urlList != null && !urlList.isEmpty()){
            taskRequest = new ApiRequest(null,
                    null,
                    getUrl(false, urlList),
                    true,
                    true,
                    WebRequestHandler.Method.GET);
        }else
            taskRequest = new ApiRequest(null,
                    null,
                    URL_EVAL_LECTURER,
                    true,
                    true,
                    WebRequestHandler.Method.GET);


        //data
        SyncResult result = getWebResponse(context, WsStudentEvalBogenRest.class, taskRequest, true, false);

        //some error
        if (result != null && result.error != null) {
            Out.d("EVAL_WEB", "ERROR:" + result.error);
            //http error?
            if (result.error.equals(TaskError.HTTP_ERROR)) {
                //not found
                if (result.error.getHttpStatus() != null &&
                        result.error.getHttpStatus() == 404) {
                    // A 404 means there is no evaluation to fill in, so it gets its own error
                    // instead of a general HTTP error.
                    result.error = TaskError.EVAL_NOTHING_TO_SHOW;//custom nothing to show error

                }
            }
        }

        return result;
    }


    /**
     * Send evaluation
     * <p>
     * - URL: /eval
     *
     * @param context        {@link Context}
     * @param toSendEvalForm the form to send
     * @return {@link SyncResult}
     */
    public SyncResult sendWebEval(
            Context context, Object toSendEvalForm, boolean isStudent) {

        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, false);

        String jsonString = null;
        String url = null;

        // A plain Map is sent as the whole body, with no query parameters.
        if (toSendEvalForm != null && toSendEvalForm instanceof Map<?, ?>) {
            //clean init Gson
            Gson gson = CustomGsonBuilder.create();
            jsonString = gson.toJson(toSendEvalForm);
            url = getUrl(isStudent, null);
        } else if (toSendEvalForm != null && toSendEvalForm instanceof QuickAndDirtyLecturerEvalSendHelper) {
            //clean init Gson
            Gson gson = CustomGsonBuilder.create();
            QuickAndDirtyLecturerEvalSendHelper helperObject = (QuickAndDirtyLecturerEvalSendHelper) toSendEvalForm;
            jsonString = gson.toJson(helperObject.answerMap);
            // The answer map becomes the body and the URL parameters become the query string;
            // getUrl returns null if encoding fails.
            url = getUrl(isStudent, helperObject.urlParameters);
        } else {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, false); //can't handle this parameter
        }

        if (url == null)
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);


        //API request
        ApiRequest taskRequest = new ApiRequest(null,
                jsonString,
                url,
                true,
                false,
                WebRequestHandler.Method.POST);


        //action whit full response
        ApiResponse apiResponse = getApiResponse(context, taskRequest);

        // This assumes getApiResponse never returns null; the full response is kept as the result
        // so callers can look at it.
        SyncResult result = new SyncResult(apiResponse, apiResponse.getError(), true);

        //send error!
        if (result.error != null) {
            Out.d("EVAL_WEB", "ERROR:" + result.error);
            if (result.error.equals(TaskError.HTTP_ERROR) && result.error.getHttpStatus() != null) {
                //302 for eval send twice
                if (result.error.getHttpStatus() == 302) {
                    result.error = TaskError.EVAL_SEND_ALREADY_SEND;
                } else if (result.error.getHttpStatus() == 400) {
                    result.error = TaskError.EVAL_SEND_NOT_ALLOWED;
                }
            }
        }


        return result;
    }

    /**
     * get evaluation url
     *
     * @param isStudent set false if its an lecturer eval
     * @return desired url as string
     */
    private String getUrl(boolean isStudent, Set<String> urlParameters) {

        //need special build
        String url = null;
        if (isStudent) {
            url = URL_EVAL_STUDENT;
        } else {
            url = URL_EVAL_LECTURER;
        }

        //append parameters do url if necessary
        try {
            if (urlParameters != null && !urlParameters.isEmpty()) {

                // Each value becomes one studienzentrum parameter, so {"A","B"} gives
                // "?studienzentrum=A&studienzentrum=B". Set order decides the order of the
                // parameters.
                url += "?";
                for (String value : urlParameters) {
                    String encodedParam = URLEncoder.encode(value, "UTF-8");
                    url += "studienzentrum="+encodedParam+"&";
                }
                // Removes the "&" left after the last parameter; this is safe because the set is
                // not empty.
                url = url.substring(0, url.length()-1);
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // A null URL tells sendWebEval to answer WRONG_ARGUMENT instead of sending.
            url = null;
        }

        return url;
    }

    /**
     * store a WS object into the local storage
     *
     * @param myContext {@link Context}
     * @param result    the returned {@link SyncResult} from the web service
     * @param isStudent set true if its an student eval
     * @return a {@link SyncResult}
     */
    public SyncResult storeLocal(
            Context myContext, SyncResult result, boolean isStudent) {

        if (myContext == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        if (result != null) {
            if (result.error == null) {
                //store eval
                SharedPreferences sharedPref = myContext.getSharedPreferences("col_eval",
                        Context.MODE_PRIVATE);
                // Student and lecturer forms use separate keys in "col_eval"; a lecturer result
                // fetched for a set of centres never gets here.
                sharedPref.edit().putString((isStudent ? "jsonEvalStud"
                        : "jsonEvalLec"),
                        CustomGsonBuilder.create().toJson(result.result)).apply();
                return new SyncResult(new BooleanWrapper(true), null, false);
            } else {
                return new SyncResult(null, result.error, false);
            }
        } else {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, false); //can't handle this parameter
        }

    }


    /**
     * Simple loading with caching
     *
     * @param context   {@link Context}
     * @param isStudent set true if its an student eval
     * @return a {@link SyncResult}
     */
    public SyncResult loadLocal(Context context, boolean isStudent) {
        if (context == null) return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        //start time measurement
        long now = System.currentTimeMillis();

        try {
            SharedPreferences sharedPref = context.getSharedPreferences("col_eval",
                    Context.MODE_PRIVATE);
            Gson gson = CustomGsonBuilder.create();

            //get json
            String json = sharedPref.getString((isStudent ? "jsonEvalStud" : "jsonEvalLec"), null);

            if (json != null) {
                WsStudentEvalBogenRest o = gson.fromJson(json, WsStudentEvalBogenRest.class);

                Out.i(getClass().getSimpleName(),
                        "Loading data took " + (System.currentTimeMillis() - now) + " ms");

                return new SyncResult(o, null, false);
            } else {
                // A missing entry is not an error here, so startWorkflowGetEval goes on to load
                // from the web.
                return new SyncResult(null, null, false);//no data
            }
        } catch (JsonSyntaxException e) {
            // A stored value that cannot be parsed is reported as PARSING_ERROR instead of making
            // the task crash.
            return new SyncResult(null, TaskError.PARSING_ERROR, false);
        }
    }

    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }

    /** The middle of the form's semester, or null where the form names no semester. */
    private static String semesterMiddle(WsStudentEvalBogenRest form) {
        return form.getPeib().getSemester() != null ? form.getPeib().getSemester().getMiddle() : null;
    }
}
