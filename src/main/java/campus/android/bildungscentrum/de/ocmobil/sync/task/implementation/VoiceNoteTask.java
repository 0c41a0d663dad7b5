/*
 * Uploads a recorded audio note by POST when asked for the single known task name. sendNoteWeb
 * checks for a context and an AppFile argument and sets a zero flood threshold for the upload URL.
 * It then hands the cache file and the AppFile to an ApiFileRequest and parses the reply as
 * WsStudentEvalBogenRest. Any other task name clears the whole "cache_lock" preferences file
 * before finishing.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiFileRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval.WsStudentEvalBogenRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.AppFile;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;

/**
 * An Task that uploads voice notes
 */
public class VoiceNoteTask extends BasicTask<Serializable> implements Serializable {
    public static final String GROUP_IDENT = "VoiceNote#";
    public static final String TASK_UPLOAD_VOICE_NOTE = "uploadVoiceNote";

    public static final String URL_UPLOAD_NOTE = ServerInformation.getBaseUrl() + "/content/file";

    @Override
    public void handleTaskRequest(Context context, String taskName, ThreadCallback callback, Object arg, boolean isLooping) {
        super.handleTaskRequest(context, taskName, callback, arg, isLooping);
        switch (taskName) {
            case TASK_UPLOAD_VOICE_NOTE:
                startWorkflowSendNote(context, arg);
                break;
            default:
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                SharedPreferences prefs = context.getSharedPreferences("cache_lock", Context.MODE_PRIVATE);
                prefs.edit().clear().apply(); // clear all content storage locks
                finishTask(context, null);
                break;
        }
    }

    public void startWorkflowSendNote(Context context, Object arg) {
        // Interrupted threads skip the upload and the broadcast, but finishTask still runs.
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(context, sendNoteWeb(context, arg), null);
        finishTask(context, null);
    }

    public SyncResult sendNoteWeb(Context context, Object arg) {
        // Guard failures here carry flag false, unlike URLTask, where they carry true.
        if (context == null)
            return new SyncResult<>(null, TaskError.NO_CONTEXT_ERROR, false);
        // A null arg or any non-AppFile returns WRONG_ARGUMENT without sending a request.
        if (arg == null || !(arg instanceof AppFile)) {
            return new SyncResult<>(null, TaskError.WRONG_ARGUMENT, false);
        }
        // The key has no query, so all uploads share one threshold entry.
        SyncFloodProtector.getInstance().setSyncThreshold(context, URL_UPLOAD_NOTE, 0); // 0 sec.
        // The file path is always <cacheDir>/recorded.m4a, so every upload names the same file.
        ApiFileRequest apiRequest = new ApiFileRequest(null, context.getCacheDir().getPath() + "/recorded.m4a", (AppFile) arg, URL_UPLOAD_NOTE, true, false, WebRequestHandler.Method.POST);
        return getWebResponse(context, WsStudentEvalBogenRest.class, apiRequest, true, false);
    }

    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }
}
