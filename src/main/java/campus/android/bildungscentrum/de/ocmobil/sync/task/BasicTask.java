/*
 * Base for sync tasks that fetch data over HTTP and report progress through broadcasts. A
 * subclass's request first passes through handleTaskRequest, which records the subtask identifier
 * and the callback; getName, sendBroadcast and finishTask all rely on those fields, so it must run
 * first. getWebResponse checks the per-URL flood protector, runs the HTTP call through
 * getApiResponse, decodes the JSON body with Gson and wraps the outcome in a SyncResult.
 * sendBroadcast stores decoded results in SyncResultStorage and announces them. finishTask sends a
 * closing broadcast and notifies the callback, while getInputStream returns the raw response
 * stream instead of a decoded object.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task;

import android.content.Context;
import android.content.Intent;

import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiFileRequest;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.network.task.MultipartFileRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsTimeBaseRest;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResultStorage;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for sync tasks that run web requests and broadcast their results.
 *
 * @param <T> Any Serializable result
 */
public abstract class BasicTask<T extends Serializable> implements Serializable {

    /**
     * Intent action shared by every task; receivers tell tasks apart by the identifier extras
     * below, not by the action.
     */
    public static final String BROADCAST = "campus.android.bildungscentrum.de.ocmobil.task.broadcast";
    public static final String EXTRA_NEW_DATA = "extraNewData";
    public static final String EXTRA_ERROR = "extraError";
    public static final String EXTRA_IDENTIFIER = "extraIdent";
    public static final String EXTRA_IDENTIFIER_SUBTASK = "extraIdentSubTask";
    public static final String EXTRA_IDENTIFIER_GROUP = "extraIdentGroup";
    public static final String EXTRA_SPECIFIC = "extraIdentSpecific";
    public static final String EXTRA_FINISHED = "extraFinished";
    public static final String EXTRA_MANUAL_REFRESH = "extraManualRefresh";
    public static final String EXTRA_RESULT = "extraResult";

    /**
     * Subtask identifier set by handleTaskRequest and appended to getGroupIdent() to form the task
     * name, for example group "news" plus "list" gives "newslist".
     */
    protected String currentTask;
    /**
     * Set in handleTaskRequest and notified only by finishTask, so finishTask needs
     * handleTaskRequest to have run first.
     */
    protected ThreadCallback threadCallback;


    public BasicTask() {

    }

    /**
     * Only records state here; data and isManualRefresh are not read by this base version. An
     * override that never reaches this code leaves currentTask and threadCallback null.
     */
    public void handleTaskRequest(Context context, String identifier, ThreadCallback callback, Object data, boolean isManualRefresh) {
        currentTask = identifier;
        threadCallback = callback;
    }

    public abstract String getGroupIdent();

    /**
     * This name is the key under which SyncManager keeps the SyncKey read in sendBroadcast, and
     * the identifier passed to the callback in finishTask.
     */
    public String getName() {
        return getGroupIdent() + currentTask;
    }

    /**
     * Intermediate broadcast: EXTRA_FINISHED is always false on this path.
     */
    protected void sendBroadcast(Context context, SyncResult syncResult, String specificText) {
        sendBroadcast(context, syncResult, specificText, false);
    }


    private void sendBroadcast(Context context, SyncResult syncResult, String specificText, boolean finished) {
        Intent bcIntent = new Intent(BROADCAST);

        // The SyncKey only supplies the manual-refresh flag; when none is registered for this name
        // the flag is sent as false.
        SyncManager.SyncKey snycKey = SyncManager.getSnycKey(getName());
        if (snycKey != null) {
            Out.i(getClass().getSimpleName(), "key: " + snycKey.identifier + "  :  " + snycKey.manualRefresh);
        } else {
            Out.i(getClass().getSimpleName(), "key is null");
        }
        bcIntent.putExtra(EXTRA_IDENTIFIER_SUBTASK, currentTask);
        bcIntent.putExtra(EXTRA_IDENTIFIER_GROUP, getGroupIdent());
        // Same value as getName(), so receivers can match on the full identifier or on group and
        // subtask separately.
        bcIntent.putExtra(EXTRA_IDENTIFIER, getGroupIdent() + currentTask);
        bcIntent.putExtra(EXTRA_SPECIFIC, specificText);
        bcIntent.putExtra(EXTRA_FINISHED, finished);
        bcIntent.putExtra(EXTRA_MANUAL_REFRESH, snycKey != null && snycKey.manualRefresh);

        if (syncResult != null) {
            Out.d(getClass().getSimpleName(), "EXTRA_RESULT " + syncResult.result);
            Out.d(getClass().getSimpleName(), "EXTRA_ERROR " + syncResult.error);

            // The intent never carries the result object itself; receivers look it up in
            // SyncResultStorage under group + subtask + specificText, e.g. "newslist" + "42" gives
            // "newslist42", and a null specificText adds nothing.
            if (syncResult.result != null) {
                // Store the result under the task's full identifier
                SyncResultStorage.store(getGroupIdent() + currentTask + (specificText == null ? "" : specificText), syncResult.result);
            }

            if (syncResult.error != null)
                bcIntent.putExtra(EXTRA_ERROR, syncResult.error);

            // EXTRA_NEW_DATA and EXTRA_ERROR are only added when a SyncResult is given; finishTask
            // passes null, so its closing broadcast carries identifiers, the specific text and
            // finished=true only.
            bcIntent.putExtra(EXTRA_NEW_DATA, syncResult.newData);
        }


        // Without a context the broadcast is dropped after logging; the result, if any, has
        // already been stored above.
        if (context != null) {
            context.sendBroadcast(bcIntent);
        } else {
            Out.e(getClass().getSimpleName(), "Context is null. Not sending Broadcast");
        }
    }

    /**
     * The finished broadcast goes out before the callback is told, so listeners see completion
     * before the sync manager moves on.
     */
    protected void finishTask(Context context, String specificText) {
        sendBroadcast(context, null, specificText, true);

        threadCallback.onTaskFinished(getGroupIdent() + currentTask);
    }

    /**
     * Passes no error type, so an error body is never decoded on this path and only the response's
     * TaskError is returned.
     */
    protected SyncResult getWebResponse(Context context, Type typeOfResult, ApiRequest request, boolean ignoreFloodProtection, boolean storeSyncTime) {
        return getWebResponse(context, typeOfResult, null, request, ignoreFloodProtection, storeSyncTime);
    }


    /**
     * Runs the request and decodes the response into a SyncResult.
     */
    protected SyncResult getWebResponse(Context context, Type typeOfResult, Type typeOfError, ApiRequest request, boolean ignoreFloodProtection, boolean storeSyncTime) {
        // Argument checks come before the flood check and the network call, so these failures cost
        // no request. The flood-protection result is the only SyncResult here built with false as
        // the third argument; every other path passes true.
        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }

        if (typeOfResult == null) {
            return new SyncResult(null, TaskError.CLIENT_INTERNAL_ERROR, true);
        }

        SyncFloodProtector syncFloodProtector = SyncFloodProtector.getInstance();
        // The flood protector decides per URL from the sync times stored by storeSync below;
        // ignoreFloodProtection bypasses the check entirely.
        if (!ignoreFloodProtection && !syncFloodProtector.isSyncAllowed(context, request.getUrl())) {
            Out.i(getClass().getSimpleName(), "Syncflood; Returning null");
            return new SyncResult(null, TaskError.SYNC_FLOOD_PROTECTION, false);
        }


        Out.i(getClass().getSimpleName(), "REQUEST URI: " + request.getUrl());
        Out.i(getClass().getSimpleName(), "REQUEST METHOD: " + request.getHttpMethod());
        Out.i(getClass().getSimpleName(), "REQUEST JSON_ " + request.getJsonRequest());

        ApiResponse response = getApiResponse(context, request);
        Gson gson = CustomGsonBuilder.create();
        if (response != null) {
            // For requests that expect no body, only the response's error, null on a 2xx status,
            // is passed on and the body is ignored.
            if (request.isResponseExpected()) {
                if (response.getError() == null) {
                    long time = System.currentTimeMillis();
                    Out.i(getClass().getSimpleName(), "Start decoding " + typeOfResult.getClass().getSimpleName() + " on Thread " + Thread.currentThread().getName());
                    Out.i(getClass().getSimpleName(), response.getJsonResponse());
                    // Success
                    Serializable responseResult;
                    try {
                        // Gson returns null for a null or empty body, which lands in the
                        // NO_RESPONSE branch below rather than throwing.
                        responseResult = gson.fromJson(response.getJsonResponse(), typeOfResult);
                    } catch (JsonSyntaxException e) {
                        Out.d("JSON_ERROR", e.toString());
                        return new SyncResult(null, TaskError.MALFORMED_SOURCE, true);
                    }

                    Out.d(getClass().getSimpleName(), "" + response.getJsonResponse());

                    Out.i(getClass().getSimpleName(), "Stop decoding " + typeOfResult.getClass().getSimpleName() + " (decoding took: " + (System.currentTimeMillis() - time) + "ms)");

                    // The sync time is stored only for a decoded answer. It is the server
                    // timestamp from a WsTimeBaseRest if present, otherwise the local clock.
                    if (storeSyncTime && responseResult != null) {
                        // Default is the local clock; a WsTimeBaseRest with a timestamp overrides
                        // it, e.g. a server timestamp of 1000 ms stores 1000 instead of now.
                        // Nothing is stored when decoding fails or yields null.
                        long syncTime = System.currentTimeMillis();
                        if (responseResult instanceof WsTimeBaseRest) {
                            WsTimeBaseRest rest = (WsTimeBaseRest) responseResult;
                            if (rest.getTimestamp() != null) {
                                Out.i(getClass().getSimpleName(), "Setting timestamp of WsTimeBaseRest");
                                syncTime = rest.getTimestamp().getTime();
                            }
                        }

                        syncFloodProtector.storeSync(context, request.getUrl(), syncTime);
                    }

                    if (responseResult != null) {
                        Out.i(getClass().getSimpleName(), "Returning new");
                        return new SyncResult(responseResult, null, true);
                    } else {
                        Out.i(getClass().getSimpleName(), "Returning new");
                        return new SyncResult(null, TaskError.NO_RESPONSE, true);
                    }
                } else {
                    // Error
                    Serializable errorResult = null;
                    // The error body is decoded only when the caller supplies an error type; the
                    // decoded object then travels in the result slot next to the TaskError.
                    if (typeOfError != null) {
                        Out.i(getClass().getSimpleName(), response.getJsonResponse());
                        // A malformed error body leaves the error result null, so the response's
                        // error is still passed on.
                        try {
                            errorResult = gson.fromJson(response.getJsonResponse(), typeOfError);
                        } catch (JsonSyntaxException e) {
                            Out.d("JSON_ERROR", e.toString());
                        }
                    }

                    return new SyncResult(errorResult, response.getError(), true);
                }
            } else {
                return new SyncResult(null, response.getError(), true);
            }
        } else {
            Out.i(getClass().getSimpleName(), "Returning null");
            return new SyncResult(null, TaskError.NO_RESPONSE, true);
        }
    }

    /**
     * Every path ends in an ApiResponse of body, TaskError and HTTP status, with -1 as the status
     * for failures detected before or instead of a server reply. The network check is skipped when
     * context is null.
     */
    protected ApiResponse getApiResponse(Context context, ApiRequest request) {
        Map<String, String> headers = null;
        Out.d(getClass().getSimpleName(), "START");
        if (context != null && !ServerInformation.isNetworkAvailable(context.getApplicationContext())) {
            Out.d(getClass().getSimpleName(), "Canceling. No network connected!");

            return new ApiResponse(null, TaskError.NO_CONNECTION, -1);
        }

        if (request == null) {
            return new ApiResponse(null, TaskError.CLIENT_INTERNAL_ERROR, -1);
        }

        try {
            // File uploads get an audio/mp4 content type and the app-file metadata serialised to
            // JSON in the x-appfile header.
            if (request instanceof ApiFileRequest) {
                headers = new HashMap<>();
                headers.put("Content-Type", "audio/mp4");
                headers.put("x-appfile", CustomGsonBuilder.create().toJson(((ApiFileRequest) request).getAppFile()));
            }
            // Custom headers replace the map rather than merging into it, so a file request that
            // also has custom headers sends only the custom ones.
            if (request.getCustomHeaders() != null) {
                headers = new HashMap<>(request.getCustomHeaders());
            }

            WebRequestHandler handler;
            // Without stored credentials the request is not sent at all and LOGIN_INCORRECT is
            // returned with status -1.
            if (request.isLoginRequired()) {
                LoginManager loginManager = LoginManager.getInstance();
                if (loginManager.hasLoginDataUnvalidated()) {
                    handler = new WebRequestHandler(loginManager.getUsername(), loginManager.getPassword(), headers);
                } else {
                    // Wrong Credentials
                    return new ApiResponse(null, TaskError.LOGIN_INCORRECT, -1);
                }
            } else {
                handler = new WebRequestHandler(headers);
            }

            String response;
            URL url = new URL(request.getUrl());
            Out.d(getClass().getSimpleName(), url.toString());
            // The body variant is chosen in this order: raw bytes win over a file request, which
            // wins over multipart, and plain JSON is the fallback.
            if (request.getBytes() != null) {
                response = handler.doRequest(context, url, request.getHttpMethod(), request.getBytes(), request.isResponseExpected());
            } else if (request instanceof ApiFileRequest) {
                response = handler.doFileRequest(url, request.getHttpMethod(), ((ApiFileRequest) request).getFileDir(), request.isResponseExpected());
            } else if (request instanceof MultipartFileRequest) {
                response = handler.performMultipartUpload(url, ((MultipartFileRequest) request).getTextParameters(), ((MultipartFileRequest) request).getFiles(), request.isResponseExpected());
            } else {
                response = handler.doRequest(context, url, request.getHttpMethod(), request.getJsonRequest(), request.isResponseExpected());
            }

            Out.d(getClass().getSimpleName(), "Got response: " + response);

            // Status mapping: 401 gives LOGIN_INCORRECT, 2xx gives no error, 0 or -1 gives
            // SERVER_UNREACHABLE, and anything else such as 404 or 500 gives HTTP_ERROR. The body
            // is kept in every case so callers can decode an error payload.
            int status = handler.getLastReadHTTPStatus();
            if (status == 401) {
                return new ApiResponse(response, TaskError.LOGIN_INCORRECT, status);
            }

            if (status >= 200 && status < 300) {
                Out.d(getClass().getSimpleName(), "HTTP Ok");
                return new ApiResponse(response, null, status);
            } else {
                Out.d(getClass().getSimpleName(), "HTTP Failed " + status);
                if (status == 0 || status == -1) {
                    return new ApiResponse(response, TaskError.SERVER_UNREACHABLE, status);
                } else {
                    // Rest Error
                    return new ApiResponse(response, TaskError.HTTP_ERROR, status);
                }
            }

        } catch (MalformedURLException e) {
            // A URL string that cannot be parsed is reported as CLIENT_INTERNAL_ERROR with status
            // -1, like a null request.
            e.printStackTrace();
            return new ApiResponse(null, TaskError.CLIENT_INTERNAL_ERROR, -1);
        }
    }

    /**
     * Returns the open stream on a 2xx status and null otherwise: missing URL, no network, missing
     * credentials or a failed status. Errors are not returned; the status is written into the
     * shared TaskError constants LOGIN_INCORRECT or HTTP_ERROR instead. Unlike getApiResponse,
     * context must be non-null here because it is passed straight to the network check.
     */
    protected InputStream getInputStream(Context context, ApiRequest request) {
        if (request.getUrl() == null) {
            return null;
        }

        Out.d(getClass().getSimpleName(), "START");
        if (!ServerInformation.isNetworkAvailable(context)) {
            Out.d(getClass().getSimpleName(), "Canceling. No network connected!");

            return null;
        }

        try {
            WebRequestHandler handler;
            if (request.isLoginRequired()) {
                LoginManager loginManager = LoginManager.getInstance();
                if (loginManager.hasLoginDataUnvalidated()) {
                    handler = new WebRequestHandler(loginManager.getUsername(), loginManager.getPassword());
                } else {
                    // Wrong Credentials
                    return null;
                }
            } else {
                handler = new WebRequestHandler();
            }

            // Only the JSON request body is sent here; custom headers, raw bytes and file or
            // multipart variants are not applied on this path.
            InputStream responseStream = handler.doRequestForStream(new URL(request.getUrl()), request.getHttpMethod(), request.getJsonRequest());
            int status = handler.getLastReadHTTPStatus();
            if (status == 401) {
                TaskError.LOGIN_INCORRECT.setHttpStatus(status);
                return null;
            }

            if (status >= 200 && status < 300) {
                Out.d(getClass().getSimpleName(), "HTTP Ok");
                return responseStream;
            } else {
                Out.d(getClass().getSimpleName(), "HTTP Failed");
                // A status of 0 or -1 leaves every TaskError constant untouched, so the caller
                // sees only the null stream.
                if (status != 0 && status != -1) {
                    // Rest Error
                    TaskError.HTTP_ERROR.setHttpStatus(status);
                }

                return null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }


}
