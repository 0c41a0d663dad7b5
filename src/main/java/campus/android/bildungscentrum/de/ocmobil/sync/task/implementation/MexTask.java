/*
 * Runs four server operations chosen by an operation string: fetching the project list, fetching
 * one project by id, uploading the checked answers of a project, and wiping locally stored mex
 * data. handleTaskRequest maps the string to a workflow method. Each workflow skips its work when
 * the thread is already interrupted; otherwise it broadcasts the SyncResult, and it calls
 * finishTask in either case. The network paths send a JSON object holding the stored username, an
 * md5 of the password and a version string, URL-encoded into the user query parameter, and send
 * nothing when LoginManager holds no login data. Downloaded projects and uploaded projects are
 * saved through LfkManagerImpl, and an upload first rewrites the project's status and each
 * question's status from the server reply via fillProject.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;

import campus.android.bildungscentrum.de.ocmobil.helper.HashHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.mex.RestRequest;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsNewsRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkAnswer;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkProject;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestion;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestionStatus;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkReturn;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkStatus;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkUpload;
import campus.android.bildungscentrum.de.ocmobil.storage.WipeManager;
import campus.android.bildungscentrum.de.ocmobil.storage.file.mex.LfkManager;
import campus.android.bildungscentrum.de.ocmobil.storage.file.mex.LfkManagerImpl;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.mex.LfkReader;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MexTask extends BasicTask<WsNewsRest> implements Serializable {

    /**
     * Returned by getGroupIdent; the four TASK_ constants below are the only operationIdent values
     * handleTaskRequest acts on.
     */
    public static final String GROUP_IDENT = "mexTask#";
    public static final String TASK_LOAD_LIST = "loadList";
    public static final String TASK_LOAD_PROJECT = "loadProject";
    public static final String TASK_UPLOAD_PROJECT = "uploadProject";
    public static final String TASK_DELETE = "delete";

    @Override
    public void handleTaskRequest(Context context,
                                  String operationIdent,
                                  ThreadCallback callback,
                                  Object argument,
                                  boolean isPriority) {
        // The base class is called before dispatch, so it sees every request, including unknown
        // idents.
        super.handleTaskRequest(context, operationIdent, callback, argument, isPriority);

        int operation;
        // A switch on a String throws NullPointerException when operationIdent is null, and any
        // unknown value maps to -1.
        switch (operationIdent) {
            case TASK_LOAD_LIST:
                operation = 0;
                break;
            case TASK_LOAD_PROJECT:
                operation = 1;
                break;
            case TASK_UPLOAD_PROJECT:
                operation = 2;
                break;
            case TASK_DELETE:
                operation = 3;
                break;
            default:
                operation = -1;
        }

        switch (operation) {
            case 0: {
                startWorkflowLoadList(context);
                break;
            }
            case 1: {
                startWorkflowLoadProject(context, argument);
                break;
            }
            case 2: {
                startWorkflowUploadProject(context, argument);
                break;
            }
            case 3: {
                startWorkflowDelete(context);
                break;
            }
            // Unknown operations finish at once with no broadcast.
            default: {
                finishTask(context, null);
                break;
            }
        }
    }

    public void startWorkflowLoadList(Context context) {
        // An interrupted thread skips both the request and the broadcast, but finishTask below
        // still runs in every case.
        if (!Thread.currentThread().isInterrupted()) {
            SyncResult result = loadWebList(context);
            sendBroadcast(context, result, null);
        }
        finishTask(context, null);
    }

    /**
     * argument should be a Long project id; loadWebProject reports WRONG_ARGUMENT for anything
     * else.
     */
    public void startWorkflowLoadProject(Context context, Object argument) {
        if (!Thread.currentThread().isInterrupted()) {
            SyncResult result = loadWebProject(context, argument);
            sendBroadcast(context, result, null);
        }
        finishTask(context, null);
    }

    /**
     * argument is passed on unchecked; upload rejects anything that is not an LfkProject.
     */
    public void startWorkflowUploadProject(Context context, Object argument) {
        if (!Thread.currentThread().isInterrupted()) {
            SyncResult result = upload(context, argument);
            sendBroadcast(context, result, null);
        }
        finishTask(context, null);
    }

    public void startWorkflowDelete(Context context) {
        if (!Thread.currentThread().isInterrupted()) {
            SyncResult result = delete(context);
            sendBroadcast(context, result, null);
        }
        finishTask(context, null);
    }

    /**
     * Needs no login or network: it only clears local data through WipeManager and reports success
     * with a true BooleanWrapper.
     */
    public SyncResult delete(Context context) {
        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, false);
        }
        WipeManager.getInstance().clearMexData(context);
        return new SyncResult(new BooleanWrapper(true), null, false);
    }

    /**
     * Builds a compact string of the project's questions and their checked answers, sends it with
     * the login JSON to data.execute, and on success applies the server verdict to the project and
     * saves it. The BooleanWrapper and the third SyncResult value both mirror okNewData, so both
     * are false on every error path.
     */
    public SyncResult upload(Context context, Object argument) {
        boolean okNewData = false;
        TaskError error = null;

        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, false);
        }
        if (argument instanceof LfkProject) {
            try {
                JSONStringer jsonObject = new JSONStringer();
                RestRequest lfkConnection = new RestRequest(context);
                try {
                    LoginManager loginManager = LoginManager.getInstance();
                    // Each question adds p<id>#<version>, followed by a<id>#<version> for each
                    // checked answer. For example, question 3 at version 1 with checked answers 7
                    // (version 2) and 9 (version 1) gives "p3#1a7#2a9#1". Unchecked answers add
                    // nothing.
                    StringBuilder dataString = new StringBuilder();
                    for (LfkQuestion q : ((LfkProject) argument).getQuestions()) {
                        dataString.append("p").append(q.getId()).append("#").append(q.getVersion());
                        for (LfkAnswer a : q.getAnswers()) {
                            if (a.getChecked()) {
                                dataString.append("a").append(a.getId()).append("#").append(a.getVersion());
                            }
                        }
                    }

                    // Without stored login data the method returns before any request is made,
                    // with LOGIN_INCORRECT and a false BooleanWrapper.
                    if (loginManager.hasLoginDataUnvalidated()) {
                        jsonObject
                                .object()
                                .key("kennung").value(loginManager.getUsername())
                                .key("md5").value(HashHelper.md5(loginManager.getPassword()))
                                .key("version").value("1.11")
                                .key("projectid").value(((LfkProject) argument).getId())
                                .key("data").value(dataString.toString())
                                .endObject();
                        Out.i("PROJECT", "" + ((LfkProject) argument).getId());
                    } else {
                        return new SyncResult(new BooleanWrapper(false), TaskError.LOGIN_INCORRECT, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    error = TaskError.CLIENT_INTERNAL_ERROR;
                }
                String lfkRequestString = jsonObject.toString();
                JSONObject lfkResultJson = new JSONObject();
                // The request JSON is URL-encoded as UTF-8 into the user query parameter.
                // lfkResultJson starts empty and is read after the call, and the returned status
                // decides the branch below.
                int httpStatus = lfkConnection.fetchJson(ServerInformation.getBaseUrlMex(), "/mex2/data.execute?user=" + URLEncoder.encode(lfkRequestString, "UTF-8"), lfkResultJson);
                // Any status below 400, including 3xx codes, counts as a reply to parse.
                if (httpStatus < 400) {
                    // getJSONObject throws JSONException when result or data is missing, and the
                    // outer catch turns that into CLIENT_INTERNAL_ERROR. A present, non-null error
                    // field gives PARSING_ERROR instead.
                    JSONObject mainResult = lfkResultJson.getJSONObject("result");
                    if (mainResult != null && mainResult.isNull("error")) {
                        LfkUpload uploadResult = new LfkUpload(mainResult.getJSONObject("data"));
                        // fillProject changes the passed project in place, so the caller's object
                        // carries the new statuses and is the same object that gets saved.
                        fillProject((LfkProject) argument, uploadResult);

                        LfkManager lfkManager = new LfkManagerImpl(context);
                        lfkManager.saveProject((LfkProject) argument);

                        okNewData = true;
                    } else {
                        error = TaskError.PARSING_ERROR;
                    }
                } else {
                    error = TaskError.HTTP_ERROR;
                    // The failing status code travels with the error.
                    error.setHttpStatus(httpStatus);
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = TaskError.CLIENT_INTERNAL_ERROR;
            }
        } else {
            error = TaskError.WRONG_ARGUMENT;
        }

        return new SyncResult(new BooleanWrapper(okNewData), error, okNewData);
    }

    /**
     * Fetches the full project list from data.all with the login JSON and no projectid, then
     * replaces the local list through updateLocalProjectList. Unlike upload, a null context
     * returns true as the third SyncResult value.
     */
    public SyncResult loadWebList(Context context) {
        boolean okNewData = false;
        TaskError error = null;

        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        try {
            JSONStringer jsonObject = new JSONStringer();
            LoginManager loginManager = LoginManager.getInstance();
            if (loginManager.hasLoginDataUnvalidated()) {
                jsonObject.object()
                        .key("kennung").value(loginManager.getUsername())
                        .key("md5").value(HashHelper.md5(loginManager.getPassword()))
                        .key("version").value("1.11")
                        .endObject();

                String lfkRequestString = jsonObject.toString();
                LfkReader lfkReader = new LfkReader(context);

                LfkReturn list = lfkReader.readLfkData(ServerInformation.getBaseUrlMex(), "/mex2/data.all?user=" + URLEncoder.encode(lfkRequestString, "UTF-8"));
                // The reader's own taskError comes first. Only when it is null are the checks
                // below applied, in this order: a missing response gives NO_RESPONSE, a
                // server-reported error gives ONLY_ADDITIONAL_ERROR carrying its message, and an
                // unparseable project list gives PARSING_ERROR.
                error = lfkReader.taskError;
                if (error == null) {
                    if (list != null) {
                        if (list.getError() == null) {
                            List<LfkProject> projects = list.getDataAsProjectList();
                            if (projects != null) {
                                LfkManager lfkManager = new LfkManagerImpl(context);
                                lfkManager.updateLocalProjectList(projects);
                                okNewData = true;
                            } else {
                                error = TaskError.PARSING_ERROR;
                            }
                        } else {
                            error = TaskError.ONLY_ADDITIONAL_ERROR;
                            error.setAdditionalMessage(list.getError().getMessage());
                        }
                    } else {
                        error = TaskError.NO_RESPONSE;
                    }
                }
            } else {
                error = TaskError.LOGIN_INCORRECT;
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            error = TaskError.CLIENT_INTERNAL_ERROR;
        }
        return new SyncResult(new BooleanWrapper(okNewData), error, okNewData);
    }

    /**
     * Downloads one project by its Long id from data.data and saves it. Any other argument type,
     * such as an Integer or a String, gives WRONG_ARGUMENT.
     */
    public SyncResult loadWebProject(Context context, Object argument) {
        boolean okNewData = false;
        TaskError error = null;

        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        if (argument instanceof Long) {
            JSONStringer jsonObject = new JSONStringer();
            try {
                LoginManager loginManager = LoginManager.getInstance();
                if (loginManager.hasLoginDataUnvalidated()) {
                    jsonObject.object()
                            .key("kennung").value(loginManager.getUsername())
                            .key("md5").value(HashHelper.md5(loginManager.getPassword()))
                            .key("version").value("1.11")
                            .key("projectid").value(argument)
                            .endObject();
                    Out.i("PROJECT", "" + argument);

                    String lfkRequestString = jsonObject.toString();
                    LfkReader lfkReader = new LfkReader(context);

                    LfkReturn list = null;
                    try {
                        // UTF-8 is a charset every Java platform must support. If encoding did
                        // fail, list would stay null for the checks below.
                        list = lfkReader.readLfkData(ServerInformation.getBaseUrlMex(), "/mex2/data.data?user=" + URLEncoder.encode(lfkRequestString, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    error = lfkReader.taskError;
                    if (error == null) {
                        if (list != null) {
                            if (list.getError() == null) {
                                LfkProject lfkProject = list.getDataAsProject();
                                if (lfkProject != null) {
                                    LfkManager lfkManager = new LfkManagerImpl(context);
                                    Out.d("", "Start saving lfk project");
                                    lfkManager.saveProject(lfkProject);
                                    Out.d("", "Stopped saving lfk project");

                                    okNewData = true;
                                } else {
                                    error = TaskError.PARSING_ERROR;
                                }
                            } else {
                                error = TaskError.ONLY_ADDITIONAL_ERROR;
                                error.setAdditionalMessage(list.getError().getMessage());
                            }
                        } else {
                            error = TaskError.NO_RESPONSE;
                        }
                    }
                } else {
                    error = TaskError.LOGIN_INCORRECT;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                error = TaskError.CLIENT_INTERNAL_ERROR;
            }
        } else {
            error = TaskError.WRONG_ARGUMENT;
        }
        return new SyncResult(new BooleanWrapper(okNewData), error, okNewData);
    }

    /**
     * Applies an upload reply to the project: first the overall status from getBestanden and
     * getId, then each question's status parsed from the result string. BESTANDEN is set whenever
     * the upload says so. DURCHGEFALLEN is set only for a non-bestanden upload whose id is not 1,
     * so a failed first upload leaves the status as it was.
     */
    private void fillProject(LfkProject lfkProject, LfkUpload upload) {
        String contentRaw = upload.getResult();

        if (upload.getBestanden()) {
            lfkProject.setStatus(LfkStatus.BESTANDEN);
        }

        // An id of 1 is stored as the first upload; every other id, for example 2, is stored as
        // the second upload.
        if (upload.getId() == 1) {
            lfkProject.setFirstUpload(upload);
        } else {
            lfkProject.setSecondUpload(upload);

            if (!upload.getBestanden()) {
                lfkProject.setStatus(LfkStatus.DURCHGEFALLEN);
            }
        }

        // Result format: "p<questionId>#<version>..." per solved question
        String splitString = "p";
        String[] data = {};
        // Without this guard, a string with no p would come back from split as one element and be
        // parsed as an id. With the guard, such a result marks no question solved.
        if(contentRaw.indexOf(splitString)!=-1) data = contentRaw.split(splitString);
        for (String d : data) {
            // Splitting on a leading p yields an empty first element: "p12#1p15#2" gives "",
            // "12#1" and "15#2". The empty element is skipped, and ids 12 and 15 are read from the
            // text before each #.
            if (d.length() <= 0) continue;
            Long id = Long.parseLong(d.split("#")[0]);
            for(LfkQuestion q : lfkProject.getQuestions()){
                // Ids are compared as long values, because == on two Long objects would test
                // identity.
                if(q.getId().longValue() == id.longValue()){
                    q.setStatus(LfkQuestionStatus.SOLVED);
                }
            }
        }
        // Every question not marked SOLVED, including those the result never names, becomes ERROR,
        // so after an upload each question is either SOLVED or ERROR.
        for(LfkQuestion q : lfkProject.getQuestions()){
            if(q.getStatus() != LfkQuestionStatus.SOLVED){
                q.setStatus(LfkQuestionStatus.ERROR);
            }
        }
    }

    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }
}
