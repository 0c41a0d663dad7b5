/*
 * Handles course-content sync requests by turning a task name into a workflow. The workflows load
 * a course from the local cache or the server; send likes, activations, survey answers,
 * confirmations and comment changes; and broadcast each result under the resource's string form.
 * Courses are cached as JSON in the preferences file "col_courses_data" under "courseJSON#" plus
 * the module id. loadLocal reads that entry and storeLocal writes it. On success, loadWeb and
 * storeLocal copy selected server fields onto the cached bean instead of replacing it. The
 * workflows check thread interruption between steps, and each ends with finishTask.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.FileHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.helper.VzaarHelper;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLikeResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.Content;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.CourseBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.VzaarBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.WsCheckResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.WsContentComment;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.WsGameResult;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.Image;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Resources differ by workflow: a Long module id, a Bundle keyed by names such as contentid,
 * ownermoduleid and mid, or a HashMap of String values. Each public workflow method ends with
 * finishTask, even when interruption or a wrong argument skipped all of its work.
 */
public class CourseContentTask extends BasicTask<Serializable> implements Serializable {

    /**
     * Task names matched by the switch in handleTaskRequest. TASK_LOAD broadcasts twice, first the
     * cached course and then the server course, while TASK_LOAD_LOCAL only reads the cache.
     */
    public static final String TASK_LOAD          = "load";
    public static final String TASK_LOAD_LOCAL     = "loadLocal";

    /**
     * Both names lead to startWorkflowEnableDisableContent, which needs a Bundle holding both
     * ownermoduleid and contentid.
     */
    public static final String TASK_ENABLE_CONTENT = "enableContent";
    public static final String TASK_DISABLE_CONTENT = "disableContent";

    /**
     * Both names lead to startWorkflowLikeContent with a Bundle. contentid picks the content and
     * ownermoduleid picks the cached course to update.
     */
    public static final String TASK_LIKE          = "postContentLike";
    public static final String TASK_UNLIKE          = "postContentUnLike";

    /**
     * Expects a HashMap whose values are Strings: json, id, contentid and the optional flags
     * reload and expectGameResult.
     */
    public static final String TASK_SEND_SURVEY   = "postSurveyAnswers";

    /**
     * The Vzaar token task takes a Long id; the preview task takes a HashMap with the String
     * values vzaar, isPlp and fid.
     */
    public static final String TASK_LOAD_VZAAR_TOKEN   = "getVzaarToken";
    public static final String TASK_LOAD_PREVIEW  = "getPreviewImageWs";

    /**
     * Loading comments takes a Long content id, while delete and update take a Bundle with
     * contentId and commentId (capital I), unlike the lowercase contentid used by the like and
     * check tasks.
     */
    public static final String TASK_GET_COMMENTS = "getComments";
    public static final String TASK_DELETE_COMMENT = "deleteComment";
    public static final String TASK_UPDATE_COMMENT = "updateComment";

    /**
     * Takes a Bundle with contentid, mid and a boolean check; check true confirms the content and
     * false revokes it.
     */
    public static final String TASK_SEND_CHECK = "sendCheck";

    /**
     * Built once when the class is initialised, from the base URL at that moment. The module id is
     * appended after id=, and sendActivation adds &enable= or &disable= with a content id.
     */
    public static final String URL                = ServerInformation.getBaseUrl() + "/content/course?id=";
    /**
     * With the id appended, this is also the key under which startWorkflowLoadVzaarToken stores a
     * token in VzaarHelper.
     */
    public static final String URL_VZAAR                = ServerInformation.getBaseUrl() + "/content/vzaar?id=";
    public static final String URL_SUBMIT              = ServerInformation.getBaseUrl() +  "/content/submit";

    /**
     * Both the confirm and revoke URLs are completed in sendCheck as the content id, then &mid=,
     * then the module id.
     */
    public static final String URL_SEND_CHECK              = ServerInformation.getBaseUrl() +  "/content/confirm?id=";

    public static final String URL_SEND_CHECK_REVOKE              = ServerInformation.getBaseUrl() +  "/content/revoke?id=";

    public static final String URL_LIKE = ServerInformation.getBaseUrl() +  "/content/like?id=";
    public static final String URL_UNLIKE = ServerInformation.getBaseUrl() +  "/content/unlike?id=";

    public static final String URL_GET_COMMENTS = ServerInformation.getBaseUrl() +  "/content/getcomments?id=";
    public static final String URL_DELETE_COMMENTS = ServerInformation.getBaseUrl() +  "/content/deletecomment?id=";
    /**
     * updateWebComment appends &cid= only when the comment id is non-zero.
     */
    public static final String URL_UPDATE_COMMENTS = ServerInformation.getBaseUrl() +  "/content/saveorupdatecomment?id=";

    /**
     * Returned by getGroupIdent.
     */
    public static final String GROUP_IDENT = "getCourseContent#";

    @Override
    public void handleTaskRequest(Context context, String task, ThreadCallback callback, Object resource, boolean override) {
        // The base class handles the request with the same arguments before any workflow runs. A
        // null task makes the String switch throw NullPointerException.
        super.handleTaskRequest(context, task, callback, resource, override);
        switch (task) {
            case TASK_LOAD:
                startWorkflowCleanStart(context, resource, override);
                break;
            case TASK_LOAD_LOCAL:
                startWorkflowLocal(context, resource);
                break;
            case TASK_LOAD_VZAAR_TOKEN:
                startWorkflowLoadVzaarToken(context, resource, override);
                break;
            case TASK_LOAD_PREVIEW:
                startWorkflowLoadPreview(context, resource);
                break;
            case TASK_SEND_SURVEY:
                startWorkflowSendSurvey(context, resource);
                break;
            case TASK_ENABLE_CONTENT:
                startWorkflowEnableDisableContent(context, resource, true);
                break;
            case TASK_DISABLE_CONTENT:
                startWorkflowEnableDisableContent(context, resource, false);
                break;
            case TASK_LIKE:
                startWorkflowLikeContent(context, resource, true);
                break;
            case TASK_UNLIKE:
                startWorkflowLikeContent(context, resource, false);
                break;
            case TASK_GET_COMMENTS:
                startWorkflowLoadComments(context, resource);
                break;
            case TASK_UPDATE_COMMENT:
                startWorkflowUpdateComment(context, resource);
                break;
            case TASK_DELETE_COMMENT:
                startWorkflowDeleteComment(context, resource);
                break;
            case TASK_SEND_CHECK:
                startWorkflowSendCheck(context, resource);
                break;
            // new VoiceNoteTask() is created only to call sendNoteWeb. Its result is broadcast
            // with a null tag.
            case VoiceNoteTask.TASK_UPLOAD_VOICE_NOTE:
                // The content list's voice note is uploaded by VoiceNoteTask; the result is
                // broadcast in this group, so the list reloads and tells about the conversion.
                sendBroadcast(context, new VoiceNoteTask().sendNoteWeb(context, resource), null);
                finishTask(context, null);
                break;
            // Unknown task names do no work but still end the task.
            default:
                finishTask(context, null);
        }
    }


    /**
     * Broadcasts twice: the cached course first, so a listener can show it at once, then the
     * server result. Only the server result is written back. A non-Long resource still reaches
     * loadLocal, whose key is built from the string form, but loadWeb returns WRONG_ARGUMENT, so
     * storeLocal skips it.
     */
    public void startWorkflowCleanStart(Context context, Object resource, boolean override) {
        SyncResult res = null;
        SyncResult loadWebRes = null;

        if(!Thread.currentThread().isInterrupted()) {
            //Load local data
            res = loadLocal(context, resource);
            sendBroadcast(context, res, resource!=null?resource.toString():"");
        }

        if(!Thread.currentThread().isInterrupted()) {
            //Load web data
            loadWebRes = loadWeb(context, resource, override);
            sendBroadcast(context, loadWebRes, resource!=null?resource.toString():"");

            // If the thread is interrupted after the web broadcast, listeners have seen data that
            // is never cached.
            if(!Thread.currentThread().isInterrupted()) {
                //Store web data
                storeLocal(context, loadWebRes, resource);
            }
        }
        finishTask(context, null);
    }

    /**
     * Uses the same interruption and finish pattern as the other workflows. The result is
     * broadcast whether or not it succeeded.
     */
    public void startWorkflowLoadVzaarToken(Context context, Object resource, boolean override) {
        if(!Thread.currentThread().isInterrupted()) {
            SyncResult res = loadVzaarToken(context, resource, override);
            // Only a successful VzaarBean is kept, keyed by the full request URL. For example,
            // resource 7 gives URL_VZAAR + "7".
            if (res.error == null && res.result != null) {
                if (res.result instanceof VzaarBean) {
                    VzaarHelper.getInstance().addToken(URL_VZAAR + resource, (VzaarBean) res.result);
                }
            }
            sendBroadcast(context, res, resource != null ? resource.toString() : "");
        }
        finishTask(context, null);
    }

    /**
     * A non-HashMap resource does nothing except finish the task.
     */
    public void startWorkflowSendSurvey(Context context, Object resource){
        if(!Thread.currentThread().isInterrupted()) {
            if(resource instanceof HashMap) {
                HashMap data = (HashMap) resource;
                String json = (String)data.get("json");
                // A missing or non-numeric id or contentid makes Long.parseLong throw
                // NumberFormatException, which nothing here catches. Note that id is the module id
                // and contentid is the content being answered.
                Long id = Long.parseLong((String)data.get("id"));
                Long contentId = Long.parseLong((String)data.get("contentid"));
                String reload = (String)data.get("reload");
                String expectGameResult = (String)data.get("expectGameResult");

                // Only the exact string "true" selects a WsGameResult response; any other value or
                // absence selects a CourseBean.
                SyncResult res = sendContent(context, json, contentId, expectGameResult!=null&&expectGameResult.equals("true"));
                sendBroadcast(context, res, resource.toString());

                // The reload uses the module id with override true. It is broadcast under the same
                // tag as the submission but is not stored locally.
                if(reload!=null&&reload.equals("true")) {
                    //Load web data
                    SyncResult loadWebRes = loadWeb(context, id, true);
                    sendBroadcast(context, loadWebRes, resource.toString());
                }
            }
        }
        finishTask(context, null);
    }

    public void startWorkflowLoadPreview(Context context, Object resource){
        if(!Thread.currentThread().isInterrupted()) {
            SyncResult res = loadPreview(context, resource);
            sendBroadcast(context, res, resource != null ? resource.toString() : "");
        }
        finishTask(context, null);
    }

    /**
     * Cache-only variant of startWorkflowCleanStart with no server request.
     */
    public void startWorkflowLocal(Context context, Object resource){
        if(!Thread.currentThread().isInterrupted()) {
            //Load local data
            SyncResult res = loadLocal(context, resource);
            sendBroadcast(context, res, resource!=null?resource.toString():"");
        }
        finishTask(context, null);
    }

    /**
     * Both the send result and the store step key off the same Bundle. storeLocal reads
     * ownermoduleid from it to find the cached course.
     */
    public void startWorkflowLikeContent(Context context, Object resource, boolean like){
        SyncResult res = null;
        if(!Thread.currentThread().isInterrupted()) {
            //Send like / unlike
            res = sendLike(context, resource, like);
            sendBroadcast(context, res, resource!=null?resource.toString():"");
        }
        // The null check covers the case where interruption skipped the send. storeLocal then
        // changes the cached likes only if the server reported success.
        if(!Thread.currentThread().isInterrupted() && res!=null) {
            //Store web data
            storeLocal(context, res, resource);
        }
        finishTask(context, null);
    }

    /**
     * The server answers with a CourseBean. storeLocal merges it into the cache under the Bundle's
     * ownermoduleid.
     */
    public void startWorkflowEnableDisableContent(Context context, Object resource, boolean enable){
        SyncResult res = null;
        if(!Thread.currentThread().isInterrupted()) {
            //Send activation change
            res = sendActivation(context, resource, enable);
            sendBroadcast(context, res, resource!=null?resource.toString():"");
        }
        if(!Thread.currentThread().isInterrupted() && res!=null) {
            //Store web data
            storeLocal(context, res, resource);
        }
        finishTask(context, null);
    }

    /**
     * Comments are only fetched and broadcast, never cached.
     */
    public void startWorkflowLoadComments(Context context, Object resource){
        if(!Thread.currentThread().isInterrupted()) {
            //Load web comments
            SyncResult res = loadWebComments(context, resource);
            sendBroadcast(context, res, resource!=null?resource.toString():"");
        }
        finishTask(context, null);
    }

    /**
     * After deleting, the module is reloaded so the cached course reflects the change. The reload
     * is stored but not broadcast.
     */
    public void startWorkflowDeleteComment(Context context, Object resource){
        if(!Thread.currentThread().isInterrupted()) {
            //Delete comment
            SyncResult res = deleteWebComment(context, resource);
            sendBroadcast(context, res, resource!=null?resource.toString():"");
        }
        if(!Thread.currentThread().isInterrupted()) {
            // Runs even if the delete failed, as long as the thread is not interrupted.
            startSubWorkLoadWeb(context, resource);
        }
        finishTask(context, null);
    }

    /**
     * Same sequence as deletion: send the create or update, broadcast the returned comment list,
     * then refresh and store the module.
     */
    public void startWorkflowUpdateComment(Context context, Object resource){
        if(!Thread.currentThread().isInterrupted()) {
            //Create or update comment
            SyncResult res = updateWebComment(context, resource);
            sendBroadcast(context, res, resource!=null?resource.toString():"");
        }
        if(!Thread.currentThread().isInterrupted()) {
            startSubWorkLoadWeb(context, resource);
        }
        finishTask(context, null);
    }

    /**
     * Only Bundles trigger a reload. Bundle.getLong returns 0 when ownermoduleid is absent, and
     * that 0 is used as the module id.
     */
    private void startSubWorkLoadWeb(Context context, Object resource){
        if(resource!=null) {
            if (resource instanceof Bundle) {
                Long moduleId = ((Bundle)resource).getLong("ownermoduleid");
                SyncResult res = loadWeb(context, moduleId, true);
                storeLocal(context, res, resource);
            }
        }
    }

    /**
     * Walks the content tree depth-first. It applies the view and done percentages from the
     * response maps to every item that has an entry, and marks only the item whose id matches the
     * response's content id.
     */
    private void updatePercent(List<Content> list, WsCheckResponse wsCheckResponse, boolean check){
        if(list!=null) {
            if(wsCheckResponse!=null && wsCheckResponse.getObject()!=null && wsCheckResponse.getContentId()!=null) {
                for (Content content : list) {
                    // The maps are keyed by the content id as a string. For example, content 15
                    // looks up "15"; a missing key leaves the item's value unchanged.
                    Integer viewPercentage = wsCheckResponse.getObject().getRpercentage().get("" + content.getContentid());
                    Integer donePercentage = wsCheckResponse.getObject().getPercentage().get("" + content.getContentid());
                    if (wsCheckResponse.getContentId().equals(content.getContentid())) {
                        // A revoke sets revoked but leaves confirmed as it was; a confirm sets
                        // confirmed and clears revoked.
                        if (!check) {
                            content.setRevoked(true);
                        } else {
                            content.setConfirmed(true);
                            content.setRevoked(false);
                        }
                    }
                    if (viewPercentage != null) {
                        content.setViewpercentage(viewPercentage);
                    }
                    if (donePercentage != null) {
                        content.setDonepercentage(donePercentage);
                    }
                    // Children are walked with the same response, so nested items get percentages
                    // too.
                    if (content.getList() != null && content.getList().size() > 0) {
                        updatePercent(content.getList(), wsCheckResponse, check);
                    }
                }
            }
        }
    }

    /**
     * On success, the cached course is patched locally rather than reloaded from the server. Two
     * broadcasts follow: the patched course under the module id, then the raw check response under
     * the Bundle's string form.
     */
    public void startWorkflowSendCheck(Context context, Object resource){
        SyncResult syncResult = null;
        // A wrong argument is still broadcast, so listeners get an error instead of silence.
        if(!(resource instanceof Bundle)) {
            syncResult = new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
            sendBroadcast(context, syncResult, resource!=null?resource.toString():"");
        } else {
            if(!Thread.currentThread().isInterrupted()) {
                // getLong yields 0 when mid is absent, which would load and store the
                // "courseJSON#0" entry.
                Long mid = ((Bundle)resource).getLong("mid");
                //Send check web data
                syncResult = sendCheck(context, resource);
                // The local patch happens only when the response is a WsCheckResponse; sendCheck
                // has already stamped its content id for matching.
                if(syncResult!=null && syncResult.result!=null && syncResult.result instanceof WsCheckResponse) {
                    if (!Thread.currentThread().isInterrupted()) {
                        //Load local data
                        SyncResult res1 = loadLocal(context, mid);
                        // Without a cached course, nothing is patched and only the check response
                        // is broadcast.
                        if(res1!=null && res1.result!=null && res1.result instanceof CourseBean) {
                            updatePercent(((CourseBean) res1.result).getList(), (WsCheckResponse) syncResult.result, ((Bundle)resource).getBoolean("check"));
                            if (!Thread.currentThread().isInterrupted() && syncResult != null) {
                                //Store updated local data
                                storeLocal(context, res1, mid);
                            }
                            // Tagged with the module id as a string. For example, mid 12 gives
                            // "12", the same tag a TASK_LOAD for Long 12 uses.
                            sendBroadcast(context, res1, "" + mid);
                        }
                    }
                }
                sendBroadcast(context, syncResult, resource != null ? resource.toString() : "");
            }
        }
        finishTask(context, null);
    }


    //-----------------------------------------------------------
    //----------------Web load methods---------------------------
    //-----------------------------------------------------------

    public SyncResult sendCheck(Context context, Object resource){
        // Both failure paths return an error result without making a request.
        if(context==null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        if(resource instanceof Bundle) {
            Long id = ((Bundle)resource).getLong("contentid");
            // Example: check true, contentid 5, mid 9 gives URL_SEND_CHECK + "5&mid=9"; check
            // false uses URL_SEND_CHECK_REVOKE with the same suffix.
            String url = ((Bundle)resource).getBoolean("check")?URL_SEND_CHECK +id+"&mid="+((Bundle)resource).getLong("mid"):URL_SEND_CHECK_REVOKE +id+"&mid="+((Bundle)resource).getLong("mid");
            ApiRequest request = new ApiRequest(null, null, url, true, true, WebRequestHandler.Method.POST);
            SyncResult res = getWebResponse(context, WsCheckResponse.class, request, true, false);
            // The content id is copied onto the response so updatePercent can find which item was
            // confirmed or revoked.
            if(res.result!=null)
                ((WsCheckResponse)res.result).setContentId(id);
            return res;
        } else {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }
    }

    public SyncResult sendLike(Context context, Object resource, boolean like){
        if(context==null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        if(resource instanceof Bundle) {
            // Both URLs end with the Bundle's contentid; getLong gives 0 if it is missing.
            String url = like?URL_LIKE +((Bundle)resource).getLong("contentid"):URL_UNLIKE +((Bundle)resource).getLong("contentid");
            ApiRequest request = new ApiRequest(null, null, url, true, true, WebRequestHandler.Method.POST);
            SyncResult res = getWebResponse(context, WsLikeResponse.class, request, true, true);
            // The like state is taken from the request, not the response, so storeLocal can copy
            // it onto the cached content.
            if(res!=null && res.result!=null && res.result instanceof WsLikeResponse)
                ((WsLikeResponse)res.result).setLiked(like);
            return res;
        } else {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }
    }

    public SyncResult sendActivation(Context context, Object resource, boolean enable){
        if(context==null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        if(resource instanceof Bundle) {
            // Both keys are required. Otherwise the method falls through to WRONG_ARGUMENT below.
            if(((Bundle)resource).containsKey("ownermoduleid") && ((Bundle)resource).containsKey("contentid")) {
                String url = URL +((Bundle)resource).getLong("ownermoduleid");
                // Example: ownermoduleid 3, contentid 8 and enable give URL + "3&enable=8";
                // disable gives URL + "3&disable=8".
                url = enable?url+"&enable="+((Bundle)resource).getLong("contentid"):url+"&disable="+((Bundle)resource).getLong("contentid");
                ApiRequest request = new ApiRequest(null, null, url, true, true, WebRequestHandler.Method.GET);
                return getWebResponse(context, CourseBean.class, request, true, true);
            }
        }
        return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
    }

    public SyncResult sendContent(Context context, String json, Long id, boolean returnsGame) {
        if(context==null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        // The JSON is sent as the request body, and id is the content id appended to the submit
        // URL.
        ApiRequest request = new ApiRequest(null, json, URL_SUBMIT +"?id="+id, true, returnsGame, WebRequestHandler.Method.POST);
        SyncResult res = null;
        // In both branches, the server's SyncResult is wrapped as the result of an outer
        // SyncResult with no error. Any request error therefore stays inside the inner result.
        if(returnsGame) {
            SyncResult wsGameResult = getWebResponse(context, WsGameResult.class, request, true, false);
            res = new SyncResult(wsGameResult,null,true);
        }else {
            SyncResult courseBeanSyncResult = getWebResponse(context, CourseBean.class, request, true, true);
            res = new SyncResult(courseBeanSyncResult,null,true);
        }
        return res;

    }

    /**
     * Accepts only a Long module id. On success it returns the cached bean updated with the
     * server's fields, or the server bean unchanged when nothing is cached yet.
     */
    public SyncResult loadWeb(Context context, Object resource, boolean override) {
        if(context==null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        if(resource instanceof Long) {
            String url = URL + ((Long)resource);
            // Registers a 3600000 ms threshold for this URL with SyncFloodProtector before the
            // request is built.
            SyncFloodProtector.getInstance().setSyncThreshold(context, URL + ((Long)resource), 3600000L);
            ApiRequest request = new ApiRequest(null, null, url, true, true, WebRequestHandler.Method.GET);
            // override is passed through from the caller; startWorkflowCleanStart forwards its own
            // flag, while reloads pass true.
            SyncResult res = getWebResponse(context, CourseBean.class, request, override, true);
            if(res.error == null && res.result != null) {
                SyncResult resL = loadLocal(context, resource);
                if (resL.error == null && resL.result != null) {
                    // Only these six fields are copied from the server, so any other field in the
                    // cached bean is kept. The same set is copied in storeLocal.
                    if (resL.result instanceof CourseBean) {
                        CourseBean oldData = (CourseBean) resL.result;
                        CourseBean newData = (CourseBean) res.result;
                        oldData.setList(newData.getList());
                        oldData.setPlprolle(newData.getPlprolle());
                        oldData.setPlp(newData.isPlp());
                        oldData.setBlearning(newData.isBlearning());
                        oldData.setEventbased(newData.getEventbased());
                        oldData.setFunctions(newData.getFunctions());
                        res.result = oldData;
                        Out.d(getClass().getSimpleName(), "isBlearning? " + ((CourseBean) res.result).isBlearning());
                    }
                }
            }
            return res;
        } else {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }
    }

    public SyncResult loadWebComments(Context context, Object resource){
        if(context==null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        if(resource instanceof Long) {
            // The response is parsed through a TypeToken because a plain Class cannot express the
            // generic List of comments.
            String url = URL_GET_COMMENTS + ((Long)resource);
            SyncFloodProtector.getInstance().setSyncThreshold(context, URL_GET_COMMENTS + ((Long)resource), 3600000L);
            ApiRequest request = new ApiRequest(null, null, url, true, true, WebRequestHandler.Method.POST);
            return getWebResponse(context, new TypeToken<List<WsContentComment>>(){}.getType(), request, true, true);
        } else {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }
    }

    public SyncResult deleteWebComment(Context context, Object resource){
        if(context==null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        if(resource instanceof Bundle) {
            // Both ids come from getLong, so a missing key gives 0 and the URL still gets built.
            Long key = ((Bundle)resource).getLong("contentId");
            Long id = ((Bundle)resource).getLong("commentId");
            String url = URL_DELETE_COMMENTS + key + "&cid=" + id;
            SyncFloodProtector.getInstance().setSyncThreshold(context, URL_DELETE_COMMENTS + resource, 3600000L);
            ApiRequest request = new ApiRequest(null, null, url, true, true, WebRequestHandler.Method.POST);
            return getWebResponse(context, new TypeToken<List<WsContentComment>>(){}.getType(), request, true, true);
        } else {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }
    }

    public SyncResult updateWebComment(Context context, Object resource){
        if(context==null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        if(resource instanceof Bundle) {
            Long key = ((Bundle)resource).getLong("contentId");
            Long id = ((Bundle)resource).getLong("commentId");
            // The cast assumes data holds a WsContentComment. It is serialised to JSON with the
            // same CustomGsonBuilder configuration used for the cache.
            WsContentComment data = (WsContentComment) ((Bundle)resource).getSerializable("data");
            String url = URL_UPDATE_COMMENTS + key;
            // A commentId of 0, which is also the result when the key is absent, omits cid. For
            // example, contentId 4 gives URL_UPDATE_COMMENTS + "4", while commentId 11 gives
            // "4&cid=11".
            if(id!=0)
                url += "&cid=" + id;
            SyncFloodProtector.getInstance().setSyncThreshold(context, URL_UPDATE_COMMENTS + resource, 3600000L);
            ApiRequest request = new ApiRequest(null, CustomGsonBuilder.create().toJson(data), url, true, true, WebRequestHandler.Method.POST);
            return getWebResponse(context, new TypeToken<List<WsContentComment>>(){}.getType(), request, true, true);
        } else {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }
    }

    public SyncResult loadVzaarToken(Context context, Object resource, boolean override) {
        if(context==null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        if(resource instanceof Long) {
            String url = URL_VZAAR + ((Long)resource);
            // A threshold of 0 is registered for the token URL.
            SyncFloodProtector.getInstance().setSyncThreshold(context, url, 0);
            ApiRequest request = new ApiRequest(null, null, url, true, true, WebRequestHandler.Method.GET);
            return getWebResponse(context, VzaarBean.class, request, override, true);
        } else {
            Out.i(getClass().getSimpleName(),"WRONG ARGUMENT: "+resource);
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }
    }

    /**
     * Returns an Image holding JPEG bytes. If the bitmap cannot be decoded, it still returns
     * success, with an Image whose bytes were never set.
     */
    public SyncResult loadPreview(Context context, Object resource) {
        if(context==null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        if(resource instanceof HashMap) {
            HashMap data = (HashMap) resource;
            String url = null;
            // vzaar is checked first, so when both flags are "true" the Vzaar image URL wins.
            if("true".equals(data.get("vzaar"))) {
                url = "http://view.vzaar.com/" + ((String)data.get("fid")) + "/image";
            } else if("true".equals(data.get("isPlp"))) {
                url = ServerInformation.getBaseUrl() + "/content/download?id=" + ((String)data.get("fid")) + "&plp=true&thumb=true";
            }
            SyncFloodProtector.getInstance().setSyncThreshold(context, url, 0);
            // The fourth ApiRequest argument is false only for the Vzaar URL.
            InputStream iStream = getInputStream(context, new ApiRequest(null, null, url, !"true".equals(data.get("vzaar")), true, WebRequestHandler.Method.GET));
            Bitmap bitmap = null;
            if(iStream!=null) {
                // BitmapFactory.decodeStream returns null for data it cannot decode, which leads
                // to the empty Image branch.
                bitmap = BitmapFactory.decodeStream(iStream);
                try {
                    iStream.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if(bitmap!=null) {
                Out.i(getClass().getSimpleName(),"Bitmap size: "+FileHelper.humanReadableByteCount(bitmap.getByteCount()));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The decoded bitmap is re-encoded as JPEG at quality 80, and both sizes are
                // logged before and after.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                byte[] image = stream.toByteArray();
                Out.i(getClass().getSimpleName(),"Bitmap size compressed: "+FileHelper.humanReadableByteCount(image.length));
                Image result = new Image();
                result.bytes = image;
                return new SyncResult(result, null, true);
            } else {
                Out.i(getClass().getSimpleName(),"Could not decode bitmap");
                return new SyncResult(new Image(), null, true);
            }

        } else {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }
    }


    //-----------------------------------------------------------
    //---------------------LOCAL DATA----------------------------
    //-----------------------------------------------------------
    public SyncResult storeLocal(Context context, SyncResult data, Object resource) {
        if(context==null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        // data itself is dereferenced without a null check, so callers must pass a SyncResult.
        if(data.error == null && data.result != null) {
            Long id = null;
            if(resource instanceof Long){
                id = (Long)resource;
            } else if(resource instanceof Bundle){
                id = ((Bundle)resource).getLong("ownermoduleid");
            }
            if(id!=null) {
                if (data.result instanceof CourseBean) {
                    Out.d(getClass().getSimpleName(), "Storing Data for " + id);
                    SharedPreferences prefs = context.getSharedPreferences("col_courses_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    Gson gson = CustomGsonBuilder.create();
                    SyncResult res = loadLocal(context, id);
                    // When a cached course exists, the same six fields as in loadWeb are copied
                    // onto it, so other cached fields survive. Otherwise the new bean is stored
                    // whole.
                    if(res.error == null && res.result != null && res.result instanceof CourseBean) {
                        CourseBean oldData = (CourseBean) res.result;
                        CourseBean newData = (CourseBean) data.result;
                        oldData.setList(newData.getList());
                        oldData.setPlprolle(newData.getPlprolle());
                        oldData.setPlp(newData.isPlp());
                        oldData.setEventbased(newData.getEventbased());
                        oldData.setBlearning(newData.isBlearning());
                        oldData.setFunctions(newData.getFunctions());
                        String json = gson.toJson(oldData);
                        Out.d(getClass().getSimpleName(), "Storing Data " + json);
                        // apply() commits to the in-memory preferences at once and writes to disk
                        // in the background.
                        editor.putString("courseJSON#"+id, json).apply();
                    } else {
                        String json = gson.toJson(data.result);
                        Out.d(getClass().getSimpleName(), "Storing Data " + json);
                        editor.putString("courseJSON#"+id, json).apply();
                    }
                } else if(data.result instanceof WsLikeResponse) {
                    if(resource instanceof Bundle) {
                        // Boolean.TRUE.equals treats a null success flag as false, so nothing is
                        // stored.
                        if(Boolean.TRUE.equals(((WsLikeResponse) data.result).getSuccess())) {
                            Long contentId = ((Bundle)resource).getLong("contentid");
                            SyncResult res = loadLocal(context, id);
                            if (res.error == null && res.result != null && res.result instanceof CourseBean) {
                                // The content is searched through the whole nested tree. An id not
                                // found leaves the cache untouched.
                                Content c = getContentForId(((CourseBean) res.result).getList(), contentId);
                                if (c != null) {
                                    c.setLikes(((WsLikeResponse) data.result).getIntegervalue());
                                    c.setLiked(((WsLikeResponse) data.result).isLiked());
                                    Gson gson = CustomGsonBuilder.create();
                                    SharedPreferences prefs = context.getSharedPreferences("col_courses_data", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String json = gson.toJson(res.result);
                                    Out.d(getClass().getSimpleName(), "Storing Data for WsLikeResponse " + json);
                                    editor.putString("courseJSON#"+id, json).apply();
                                }
                            }
                        }
                    } else {
                        return new SyncResult(null, TaskError.WRONG_ARGUMENT, false);
                    }
                } else {
                    return new SyncResult(null, TaskError.WRONG_ARGUMENT, false);
                }
            } else {
                return new SyncResult(null, TaskError.WRONG_ARGUMENT, false);
            }
        }
        // Also reached when data had an error or no result, so a skipped store is
        // indistinguishable from a completed one.
        return new SyncResult(null, null, false);
    }

    /**
     * The key uses the resource's string form, so Long 42 and the String "42" both read
     * "courseJSON#42". A missing entry is reported as PARSING_ERROR, and malformed JSON makes Gson
     * throw rather than return an error.
     */
    public SyncResult loadLocal(Context context, Object resource) {
        if(context==null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        // Used only to log how long reading and parsing the cache took.
        long time = System.currentTimeMillis();
        SharedPreferences prefs = context.getSharedPreferences("col_courses_data", Context.MODE_PRIVATE);
        Gson gson = CustomGsonBuilder.create();
        String json = prefs.getString("courseJSON#"+resource, null);
        if(json!=null) {
            Out.d(getClass().getSimpleName(), "Cached Data: " + json);
            CourseBean item = gson.fromJson(json, CourseBean.class);
            Out.i(getClass().getSimpleName(), "Loading cached data took " + (System.currentTimeMillis() - time) + " ms");
            return new SyncResult(item, null, false);
        } else
            return new SyncResult(null, TaskError.PARSING_ERROR, false);
    }

    /**
     * Depth-first search that returns the first match in pre-order: an item is tested before its
     * children, and its children before its later siblings. Returns null when the list is null or
     * nothing matches.
     */
    private Content getContentForId(List<Content> list, long contentId) {
        if(list!=null) {
            for (Content c : list) {
                if (contentId == c.getContentid()) {
                    return c;
                } else {
                    if (c.getList() != null) {
                        Content ac = getContentForId(c.getList(), contentId);
                        if (ac != null)
                            return ac;
                    }
                }
            }
        }
        return null;
    }

    //-----------------------------------------------------------
    //--------------------CONFIGURATION--------------------------
    //-----------------------------------------------------------
    @Override
    public String getGroupIdent() {
        // Returns GROUP_IDENT.
        return GROUP_IDENT;
    }
}
