package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;

import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamConfirmation;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamConfirmationOptions;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;

/**
 * get exam certs
 */
public class ExamCertTask extends BasicTask<Serializable> implements Serializable {

    /**
     * group identifier
     */
    public static final String GROUP_IDENT = "ExamCert#";

    /**
     * TASK load exam confirmation options
     */
    public static final String TASK_GET_EXAM_CERT = "get";

    /**
     * TASK send exam confirmation
     */
    public static final String TASK_POST_EXAM_CERT = "post";


    /**
     * server connection end-point
     */
    public static final String URL = ServerInformation.getBaseUrl()
            + "/news";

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
            case TASK_GET_EXAM_CERT:
                startWorkflowGet(myContext);
                break;
            case TASK_POST_EXAM_CERT:
                startWorkflowPost(myContext, arg);
                break;
            default://notify end of execution
                finishTask(myContext, null);
                break;
        }
    }

    public void startWorkflowGet(Context myContext) {
        //load online data
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(myContext, loadWeb(myContext), "loadWeb");

        finishTask(myContext, null);
    }

    public void startWorkflowPost(Context myContext, Object arg) {
        //send confirmation
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(myContext, sendWeb(myContext, arg), "sendWeb");

        finishTask(myContext, null);
    }

    /**
     * Load and eat webservice data P R O F I
     * <p>
     * - CLASS: {@link WsExamConfirmationOptions}
     * - URL: /exams/confirmations/options
     *
     * @param context {@link Context}
     * @return {@link SyncResult}
     */
    public SyncResult loadWeb(Context context) {

        Out.i(getClass().getSimpleName(), "loadWeb");

        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        //API request
        String url = ServerInformation.getBaseUrl() + "/exams/confirmations/options";
        //non flood protected function - load always from web
        SyncFloodProtector.getInstance().setSyncThreshold(context,
                url, 0L);
        ApiRequest taskRequest = new ApiRequest(null,
                null,
                url,
                true,
                true,
                WebRequestHandler.Method.GET);


        //sync result
        SyncResult result = getWebResponse(context, WsExamConfirmationOptions.class, taskRequest, true, true);
        Out.i(getClass().getSimpleName(), "sync result: " + result.result);
        Out.i(getClass().getSimpleName(), "sync error: " + result.error);
        return result;
    }

    /**
     * send cert request
     *
     * - CLASS: {@link WsExamConfirmation}
     * - URL: /exams/confirmations
     *
     * @param context {@link Context}
     * @param toSend the exam cert confirmation
     * @return {@link SyncResult}
     */
    public SyncResult sendWeb(Context context, Object toSend) {

        Out.i(getClass().getSimpleName(), "sendWeb");

        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        //API request
        String url = ServerInformation.getBaseUrl() + "/exams/confirmations";
        // This logs the full request body, including whatever the confirmation contains, before
        // the argument type is checked.
        Out.i("REQUEST", ""+CustomGsonBuilder.create().toJson(toSend));

        if (toSend instanceof WsExamConfirmation) {
            ApiRequest taskRequest = new ApiRequest(null,
                    CustomGsonBuilder.create().toJson(toSend),
                    url,
                    true,
                    true,
                    WebRequestHandler.Method.POST);
            Out.i("REQUEST", ""+taskRequest.getUrl());
            Out.i("REQUEST", ""+taskRequest.getHttpMethod());
            Out.i("REQUEST", ""+taskRequest.getJsonRequest());


            //sync result
            return getWebResponse(context, WsExamConfirmation.class, taskRequest, true, false);
        } else {
            // An argument of the wrong type is reported as PARSING_ERROR, and no request is sent.
            return new SyncResult(null, TaskError.PARSING_ERROR, true);
        }
    }


    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }
}
