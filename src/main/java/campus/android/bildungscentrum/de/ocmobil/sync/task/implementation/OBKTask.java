package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;

import campus.android.bildungscentrum.de.ocmobil.helper.FileHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.HashHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.task.MultipartFileRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.obk.OBKExam;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.obk.TextResponse;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OBKTask extends BasicTask<Serializable> implements Serializable {
    /**
     * Trailing slash lets an exam id be appended directly; the list URL below has none.
     */
    public static final String URL_OBK_EXAM = ServerInformation.BASE_URL_OBK + "/exam/";
    public static final String URL_LIST_OBK = ServerInformation.BASE_URL_OBK + "/exam";

    public static final String TASK_SINGLE_EXAM = "singleExamOBK";
    public static final String TASK_LIST = "listOBK";
    public static final String TASK_UPLOAD = "uploadOBK";

    /**
     * Returned by getGroupIdent as the group name for these tasks.
     */
    public static final String GROUP_IDENT = "OpenBookKlausur#";


    /**
     * This method will start different workflows, depending on specified task name.
     * Every workflow will return a SyncResult object which contains the result or at least the
     * error code. All results will be passed as Broadcast.
     *
     * @param context      Application context
     * @param taskName     To distinguish what kind of task was called
     * @param threadResult Callback of the calling thread
     * @param anyArgument  parameters will be interpreted differently depending on the task name
     * @param hasToCache   Should result be cached
     */
    @Override
    public void handleTaskRequest(Context context,
                                  String taskName,
                                  ThreadCallback threadResult,
                                  Object anyArgument,
                                  boolean hasToCache) {
        super.handleTaskRequest(context, taskName, threadResult, anyArgument, hasToCache);
        switch (taskName) {
            case TASK_SINGLE_EXAM:
                startWorkflowSingleExam(context, anyArgument);
                break;
            case TASK_LIST:
                startWorkflowList(context, hasToCache);
                break;
            case TASK_UPLOAD:
                startWorkflowUpload(context, anyArgument);
                break;
            default:
                // An unknown task name clears the whole "cache_lock" preferences file before the
                // task is finished, so every lock kept there is dropped.
                context.getSharedPreferences("cache_lock", 0).edit().clear().apply();
                finishTask(context, null);
        }
    }

    /**
     * Will handle the single exam requests and send the result to the calling activity.
     * It will call finishTask() at the end to clean up in TaskManager.
     *
     * @param context     Application context
     * @param anyArgument Interpreted as primary id of exam
     */
    public void startWorkflowSingleExam(Context context, Object anyArgument) {
        SyncResult result;
        // An interrupted thread skips the request and the broadcast, but finishTask still runs so
        // the TaskManager is cleaned up.
        if (!Thread.currentThread().isInterrupted()) {
            result = getSingleExam(context, anyArgument);
            sendBroadcast(context, result, null);
        }
        // Runs whether or not the request was made.
        finishTask(context, null);
    }

    /**
     * Will handle the list requests and send the result to the calling activity.
     * It will call finishTask() at the end to clean up in TaskManager.
     *
     * @param context     Application context
     * @param hasToCache  Should result be cached
     */
    public void startWorkflowList(Context context, boolean hasToCache) {
        SyncResult result;
        // Same interrupt rule as the single exam workflow: no broadcast when interrupted, but
        // always finished.
        if (!Thread.currentThread().isInterrupted()) {
            result = getList(context, hasToCache);
            sendBroadcast(context, result, null);
        }
        finishTask(context, null);
    }

    /**
     * Will handle the upload requests and send the result to the calling activity.
     * It will call finishTask() at the end to clean up in TaskManager.
     *
     * @param context     Application context
     * @param anyArgument Needs to be an instance of UploadInfo
     */
    public void startWorkflowUpload(Context context, Object anyArgument) {
        SyncResult result;
        // Same interrupt rule: an interrupted upload sends nothing and is only finished.
        if (!Thread.currentThread().isInterrupted()) {
            result = sendUpload(context, anyArgument);
            sendBroadcast(context, result, null);
        }
        finishTask(context, null);
    }

    /**
     * Will handle the request for a single exam.
     *
     * @param context     Application context
     * @param anyArgument Will only be <code>Integer</code>, interpreted as primary id of exam
     * @return Result of web request
     */
    public SyncResult getSingleExam(Context context, Object anyArgument) {
        SyncResult syncResult;

        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, false);
        }
        // Only an Integer id is accepted; a Long or String id, or null, ends as WRONG_ARGUMENT
        // without a request.
        if (!(anyArgument instanceof Integer)) {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, false);
        }
        // The id is appended as text, e.g. id 42 gives the exam URL ending in "/exam/42".
        ApiRequest apiRequest = new ApiRequest(null, null, URL_OBK_EXAM + anyArgument,
                true, true, WebRequestHandler.Method.GET);
        syncResult = getWebResponse(context, OBKExam.class, apiRequest, true, true);
        return syncResult;
    }

    /**
     * Will handle the request for a list of all exams.
     *
     * @param context     Application context
     * @param hasToCache  Should result be cached
     * @return Result of web request
     */
    public SyncResult getList(Context context, boolean hasToCache) {
        SyncResult syncResult;

        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, false);
        }
        ApiRequest apiRequest = new ApiRequest(null, null, URL_LIST_OBK, true, true, WebRequestHandler.Method.GET);
        // The list may be fetched again only after 300000 ms, that is 5 minutes; calls within that
        // window are limited by SyncFloodProtector for this URL.
        SyncFloodProtector.getInstance().setSyncThreshold(context, URL_LIST_OBK, 300000L);
        // The anonymous TypeToken subclass keeps the generic element type, so the response is
        // parsed as a list of OBKExam and not as a raw list.
        Type listType = new TypeToken<List<OBKExam>>() {
        }.getType();
        // Only the list request follows the caller's caching choice; single exam and upload
        // requests pass true as the cache flag.
        syncResult = getWebResponse(context, listType, apiRequest, hasToCache, true);
        return syncResult;
    }

    /**
     * Will handle the upload request for an exam.
     *
     * @param context     Application context
     * @param anyArgument Needs to be an instance of UploadInfo
     * @return Result of web request
     */
    public SyncResult sendUpload(Context context, Object anyArgument) {
        SyncResult syncResult;

        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, false);
        }
        // Any argument that is not an UploadInfo, including null, is rejected before the file is
        // touched.
        if (!(anyArgument instanceof UploadInfo)) {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, false);
        }
        try {
            File file = new File(((UploadInfo) anyArgument).filepath);

            // Generate hash
            long start = System.currentTimeMillis();
            Out.i("SCAN HASH", "START.");
            // The entire file is loaded into a byte array before hashing, so memory use grows with
            // the file size.
            byte[] raw = FileHelper.toByteArray(file);
            Out.i("SCAN HASH", "File: " + file.getName());
            Out.i("SCAN HASH", "Size: " + FileHelper.humanReadableByteCount(raw.length));
            String sha256 = HashHelper.sha256(raw);
            Out.i("SCAN HASH", "SHA-256: " + sha256);
            long end = System.currentTimeMillis();
            Out.i("SCAN HASH", "STOP. Took " + (end - start) + "ms");

            //Build request an call it
            SyncFloodProtector.getInstance().setSyncThreshold(context, URL_OBK_EXAM + ((UploadInfo) anyArgument).pdid, 0L);
            Map<String, File> files = new HashMap<>();
            files.put("file", file);
            Map<String, String> strings = new HashMap<>();
            strings.put("filename", file.getName());
            MultipartFileRequest fileRequest = new MultipartFileRequest(null, strings, files, URL_OBK_EXAM + ((UploadInfo) anyArgument).pdid, true, true);
            // Add hash in Header
            Map<String, String> headers = new HashMap<>();
            // The SHA-256 is computed over the whole file read into memory, so the server can
            // compare it with the bytes it receives.
            headers.put("file-hash", sha256);
            fileRequest.setCustomHeaders(headers);
            // OBKExam is the expected success type and TextResponse the alternative body type, so
            // a failed upload can still carry the server's plain text back to the caller.
            syncResult = getWebResponse(context, OBKExam.class, TextResponse.class, fileRequest, true, false);

            // Check if sync failed
            if (syncResult.error != null) {
                // Change error message according to received text response if possible
                if (syncResult.result instanceof TextResponse) {
                    syncResult.error.setAdditionalMessage(((TextResponse) syncResult.result).getPlainText());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure of the file, including a missing path, ends as MALFORMED_SOURCE
            // instead of a network error.
            syncResult = new SyncResult(null, TaskError.MALFORMED_SOURCE, false);
        }
        return syncResult;
    }

    /**
     * Liefert den Gruppennamen der OpenBook-Aufgaben.
     *
     * @return Gruppenname
     */
    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }

    /**
     * Class used to pass all important data with a single argument
     */
    public static class UploadInfo {
        public String filepath;
        public long pdid;

        public UploadInfo(String filepath, long pdid) {
            this.filepath = filepath;
            this.pdid = pdid;
        }
    }

}
