/*
 * Sends a support request to the server in three steps: add creates an empty request and returns
 * it with its object id, uploadFile attaches each selected file to that id, and send posts the
 * completed request. startWorkflowSend drives this order and carries the WsSupportRequestRest
 * forward, replacing it with each upload's returned object so the final send starts from the
 * server's latest copy. A failure in add is broadcast unchanged, a failed upload broadcasts
 * CLIENT_INTERNAL_ERROR and stops before send, and every path ends in finishTask.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsAttachmentRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsSupportRequestRest;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SupportWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This class executes tasks related to contacting support staff.
 */
public class SupportContactTask extends BasicTask<Serializable> implements Serializable {

    public static final String GROUP_IDENT = "SupportContact#";
    public static final String TASK_SEND = "send";
    /**
     * The three endpoints are built once at class initialisation from the base URL of that moment.
     */
    public static final String URL_ADD = ServerInformation.getBaseUrl() + "/assl/add";
    public static final String URL_SEND = ServerInformation.getBaseUrl() + "/assl/send";
    public static final String URL_FILE = ServerInformation.getBaseUrl() + "/assl/addfile";

    @Override
    public void handleTaskRequest(Context context, String taskIdent, ThreadCallback callback, Object workload, boolean syncForced) {
        super.handleTaskRequest(context, taskIdent, callback, workload, syncForced);

        switch (taskIdent) {
            case TASK_SEND:

                // A missing or wrongly typed workload finishes the task without any broadcast.
                if (workload == null || !(workload instanceof SupportWrapper)) {
                    finishTask(context, null);
                    break;
                }

                startWorkflowSend(context, (SupportWrapper)workload);
                break;
            default:
                finishTask(context, null);
                break;
        }
    }

    public void startWorkflowSend(Context context, SupportWrapper workload) {

        if (!Thread.currentThread().isInterrupted()) {

            SyncResult addResult = add(context);

            // Continuing needs a result with no error whose value is a WsSupportRequestRest;
            // anything else, including an error from add, falls to the else branch and is
            // broadcast unchanged.
            if (addResult != null && addResult.error == null && addResult.result instanceof WsSupportRequestRest) {
                WsSupportRequestRest wsSupportRequestRest = (WsSupportRequestRest)addResult.result;

                if (workload.getFilePaths() != null && workload.getFilePaths().size() > 0) {
                    for (String filePath : workload.getFilePaths()) {
                        // An interrupt skips the remaining files but does not leave the loop, and
                        // the request below is still sent.
                        if (!Thread.currentThread().isInterrupted()) {

                            SyncResult uploadResult = uploadFile(context, filePath, wsSupportRequestRest.getObjectid());

                            // Each successful upload returns the updated request, which replaces
                            // the working copy so the next upload and the final send start from
                            // it.
                            if (uploadResult != null && uploadResult.error == null && uploadResult.result instanceof WsSupportRequestRest)
                                wsSupportRequestRest = (WsSupportRequestRest)uploadResult.result;
                            else {
                                sendBroadcast(context, new SyncResult(null, TaskError.CLIENT_INTERNAL_ERROR, false), null);
                                finishTask(context, null);
                                // Returning here skips the send, so a request whose attachment
                                // failed is never submitted; finishTask is called first because
                                // the call at the end of the method is bypassed.
                                return;
                            }
                        }
                    }
                }

                // Subject, message and flag are set only after the uploads, on the object returned
                // by add or by the last upload.
                wsSupportRequestRest.setSubject(workload.getTitle());
                wsSupportRequestRest.setMessage(workload.getText());
                wsSupportRequestRest.setAssl(workload.isAssl());

                sendBroadcast(context, send(context, wsSupportRequestRest), null);
            } else {
                sendBroadcast(context, addResult, null);
            }
        }

        finishTask(context, null);
    }

    /**
     * This method represents the first step in sending a support contact request:
     * generate request on server
     * @param context The global application context
     * @return the generated {@link SyncResult} containing {@link WsSupportRequestRest}
     */
    public SyncResult add(Context context) {

        // A missing context returns NO_CONTEXT_ERROR with the third flag true, the same shape
        // uploadFile and send use.
        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        SyncFloodProtector.getInstance().setSyncThreshold(context, URL_ADD, 0L);
        ApiRequest apiRequest = new ApiRequest(null, null, URL_ADD, true, true, WebRequestHandler.Method.GET);
        // getWebResponse is asked for a WsSupportRequestRest, whose object id the uploads need.
        return getWebResponse(context, WsSupportRequestRest.class, apiRequest, true, false);
    }

    /**
     * This method represents the second step (optional) in sending a support contact request:
     * upload an attached file to the request on the server
     * @param context The global application context
     * @param filePath the uri of the file to upload
     * @param objectId the id of the request generated on the server
     * @return the generated {@link SyncResult} containing {@link WsSupportRequestRest}
     */
    public SyncResult uploadFile(Context context, String filePath, Long objectId) {

        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        // Starts as CLIENT_INTERNAL_ERROR, which is returned unchanged when the stream cannot be
        // opened, is null, or reading fails.
        SyncResult syncResult = new SyncResult(null, TaskError.CLIENT_INTERNAL_ERROR, true);
        try {

            Uri returnUri = Uri.parse(filePath);
            InputStream inputStream = context.getContentResolver().openInputStream(returnUri);
            ByteArrayOutputStream buffer = null;

            if (inputStream != null) {
                buffer = new ByteArrayOutputStream();
                // The whole file is copied into memory in 16384-byte chunks; a 40000-byte file
                // takes reads of 16384, 16384 and 7232 bytes.
                byte[] chunk = new byte[16384];
                int bytesRead;

                try {
                    while ((bytesRead = inputStream.read(chunk, 0, chunk.length)) != -1)
                        buffer.write(chunk, 0, bytesRead);
                } finally {
                    // Closing in finally releases the stream even when a read fails, before the
                    // IOException reaches the outer catch.
                    inputStream.close();
                }

                byte[] data = buffer.toByteArray();

                String scheme = returnUri.getScheme();
                String fileName = null;

                // For content URIs the display name comes from the provider's
                // OpenableColumns.DISPLAY_NAME column, taken from the first row only.
                if (scheme.equals("content")) {
                    Cursor cursor = context.getContentResolver().query(returnUri, null, null, null, null);

                    try {
                        if (cursor != null && cursor.moveToFirst())
                            fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }

                if (fileName == null) {
                    fileName = returnUri.getPath();
                    int cut = fileName.lastIndexOf('/');
                    if (cut != -1) {
                        fileName = fileName.substring(cut + 1);
                    }
                }


                SyncFloodProtector.getInstance().setSyncThreshold(context, URL_FILE, 0L);
                // This constructor takes the URL before the byte array, unlike the JSON requests
                // that pass the body string before the URL.
                ApiRequest apiRequest = new ApiRequest(null, URL_FILE, data, true, true, WebRequestHandler.Method.POST);
                Map<String, String> customHeaders = new HashMap<>();

                Log.d("FILENAME", "FILE: " + fileName);

                // The x-data header carries the metadata as JSON: the request id, the file name
                // and the byte count from data.length.
                customHeaders.put("x-data", CustomGsonBuilder.create().toJson(new WsAttachmentRest(objectId,null, fileName, null, data.length)));

                apiRequest.setCustomHeaders(customHeaders);
                syncResult = getWebResponse(context, WsSupportRequestRest.class, apiRequest, true, false);
            }

        } catch (FileNotFoundException e) {
            // Both exceptions are only printed, so the caller receives the initial
            // CLIENT_INTERNAL_ERROR result.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return syncResult;
    }

    /**
     * This method represents the last step in sending a support contact request:
     * send the request on the server
     * @param context The global application context
     * @param wsSupportRequestRest the {@link WsSupportRequestRest} class which is set up prior to this step
     * @return the generated {@link SyncResult} containing Boolean
     */
    public SyncResult send(Context context, WsSupportRequestRest wsSupportRequestRest) {

        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        // A zero threshold is set for the send endpoint before the request, as in add and
        // uploadFile.
        SyncFloodProtector.getInstance().setSyncThreshold(context, URL_SEND, 0L);
        ApiResponse apiResponse = getApiResponse(context,  new ApiRequest(null,
                CustomGsonBuilder.create().toJson(wsSupportRequestRest), URL_SEND, true, false, WebRequestHandler.Method.POST));

        // Any response yields a result of true together with the response's error, so success must
        // be read from the error field; no response gives CLIENT_INTERNAL_ERROR.
        if (apiResponse != null)
            return new SyncResult(true, apiResponse.getError(), false);
        else
            return new SyncResult(null, TaskError.CLIENT_INTERNAL_ERROR, false);
    }

    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }
}
