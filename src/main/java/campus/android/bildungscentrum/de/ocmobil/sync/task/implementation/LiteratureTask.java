/*
 * Runs three literature sync jobs, chosen by id: loading the literature list, loading the
 * favourites, and posting AGB acceptance. Both load jobs first broadcast the cached copy from the
 * "col_sync" SharedPreferences. They then fetch from the server through getWebResponse, broadcast
 * that result, and write it back to the cache. Interruption checks between steps let the thread
 * stop the job early, but finishTask(context, null) is still reached on every path. The cache keys
 * written by storeLocal and storeLocalFavs are the same keys read by loadLocal and loadLocalFav.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsBoolean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLiteratureFavouritesRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLiteratureRest;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Task retrieving and storing local and remote Literature
 */
public class LiteratureTask extends BasicTask<HashSet<String>> implements Serializable {
    //URLS
    public static final String URL = ServerInformation.getBaseUrl() + "/literatur";
    /**
     * Both the favourites and AGB endpoints are sub-paths under URL, so they share its base from
     * ServerInformation.
     */
    public static final String URL_FAVS = ServerInformation.getBaseUrl() + "/literatur/favourites";
    public static final String URL_AGB = ServerInformation.getBaseUrl() + "/literatur/agb";
    //Ident of the task group
    public static final String GROUP_IDENT = "getLiterature#";
    /**
     * These ids are the only values matched in handleTaskRequest; any other id finishes the task
     * straight away without loading anything.
     */
    public static final String TASK_LOAD_FAVS = "loadFavs";
    public static final String TASK_SEND_AGB = "agb";
    public static final String TASK_LOAD = "load";


    /**
     * @return identifier string for group of task
     */
    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }


    /**
     * The superclass handler runs first, before the threshold and dispatch. The threshold is 5 *
     * 60 * 1000 = 300000 ms and is registered only for URL, not for URL_FAVS or URL_AGB. Because
     * the dispatch is a switch on a String, a null id throws NullPointerException instead of
     * reaching the default branch.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handleTaskRequest(Context context, String id, ThreadCallback callback, Object input, boolean forceReload) {

        super.handleTaskRequest(context, id, callback, input, forceReload);
        //Set Sync threshold
        SyncFloodProtector.getInstance().setSyncThreshold(context, URL, 5 * 60 * 1000L);
        switch (id) {
            case TASK_LOAD:
                startWorkflowCleanStart(context, forceReload);
                break;
            case TASK_LOAD_FAVS:
                startWorkflowLoadFavs(context, forceReload);
                break;
            case TASK_SEND_AGB:
                startWorkflowSendAGB(context, input);
                break;
            default:
                finishTask(context, null);
                break;
        }


    }

    /**
     * The cached result is broadcast even when nothing is cached; listeners then receive a
     * PARSING_ERROR result before the web result arrives.
     */
    public void startWorkflowCleanStart(Context context, boolean forceReload) {
        SyncResult<WsLiteratureRest> mapping, ws;

        //Load serialised data and publish it as a result
        if (!Thread.currentThread().isInterrupted()) {
            mapping = loadLocal(context);
            sendBroadcast(context, mapping, null);
        }

        //Load webservice data and send it and store it
        if (!Thread.currentThread().isInterrupted()) {
            ws = loadWeb(context, forceReload);
            Out.i(getClass().getSimpleName(), "New Data in Task?" + ws.newData);
            // The web result is broadcast even when it carries an error; storeLocal itself skips
            // the write in that case.
            sendBroadcast(context, ws, null);
            // If the thread is interrupted after the fetch, the fetched data is still broadcast
            // but never cached.
            if (!Thread.currentThread().isInterrupted())
                storeLocal(context, ws);
        }
        //Finish
        finishTask(context, null);
    }

    /**
     * Follows the same cache-then-web order as startWorkflowCleanStart, using the favourites
     * endpoint and the "literatureFavJson" key.
     */
    public void startWorkflowLoadFavs(Context context, boolean forceReload) {
        SyncResult<WsLiteratureFavouritesRest> lit, ws;

        //Load serialised data and publish it as a result
        if (!Thread.currentThread().isInterrupted()) {
            lit = loadLocalFav(context);
            sendBroadcast(context, lit, null);
        }

        //Load Webdata and send it into the listener queue
        if (!Thread.currentThread().isInterrupted()) {
            ws = loadWebFavs(context, forceReload);
            sendBroadcast(context, ws, null);
            if (!Thread.currentThread().isInterrupted()) {
                storeLocalFavs(context, ws);
            }
        }
        //Finish with no result
        finishTask(context, null);
    }

    /**
     * This job has a single step, and unlike the load jobs it has no cached phase.
     */
    public void startWorkflowSendAGB(Context context, Object input) {
        SyncResult<BooleanWrapper> result;

        //Send AGB accept to backend
        if (!Thread.currentThread().isInterrupted()) {
            result = sendAGB(context, input);
            sendBroadcast(context, result, null);
        }

        //finish
        finishTask(context, null);
    }

    /**
     * ----------------AGB------------------
     */

    /**
     * Sends AGB Status to Backend
     *
     * @param context Caller context
     * @param input   extra element for sending
     * @return Value or Error Message
     */
    public SyncResult<BooleanWrapper> sendAGB(Context context, Object input) {
        // The input must be a WsBoolean. A null input also fails the instanceof check, so it
        // returns WRONG_ARGUMENT without sending anything.
        ApiResponse<BooleanWrapper> resp;
        SyncResult<BooleanWrapper> returnValue;
        ApiRequest apiRequest;

        //Pre Checks
        if (context == null) {
            returnValue = new SyncResult<>(null, TaskError.NO_CONTEXT_ERROR, true);
            return returnValue;
        }
        if (!(input instanceof WsBoolean)) {
            returnValue = new SyncResult<>(null, TaskError.WRONG_ARGUMENT, true);
            return returnValue;
        }

        //Send webRequest
        Gson gson = CustomGsonBuilder.create();
        // The input is serialised with the app's configured Gson and posted as the request body to
        // URL_AGB.
        String request = gson.toJson(input);
        apiRequest = new ApiRequest(null, request, URL_AGB, true, true, WebRequestHandler.Method.POST);
        // Only the response's error decides the outcome. A call with no error yields
        // BooleanWrapper(true) and a null error, while a failed call yields BooleanWrapper(false)
        // together with that error.
        resp = getApiResponse(context, apiRequest);

        //Post Checks and cast to result
        returnValue = new SyncResult<>(new BooleanWrapper(resp.getError() == null), resp.getError(), true);

        //Finished
        return returnValue;
    }

    /**
     * ------------Literature Favs----------------
     */

    public SyncResult<WsLiteratureFavouritesRest> loadWebFavs(Context context, boolean forceReload) {
        ApiRequest apiRequest;
        SyncResult<WsLiteratureFavouritesRest> returnValue;

        //Pre-Checks
        if (context == null) {
            returnValue = new SyncResult<>(null, TaskError.NO_CONTEXT_ERROR, true);
            return returnValue;
        }

        //Send Rest request, the storing is done by storeLocalFavs()
        apiRequest = new ApiRequest(null, null, URL_FAVS, true, true, WebRequestHandler.Method.GET);
        // forceReload is passed through unchanged, and the result is returned without being cached
        // here.
        returnValue = getWebResponse(context, WsLiteratureFavouritesRest.class, apiRequest, forceReload, true);

        //Finished
        return returnValue;
    }

    /**
     * data must not be null, because its fields are read directly. The cache is written only when
     * there is no error and the result is non-null, so a failed fetch leaves the previous cached
     * favourites in place. apply() commits the write asynchronously.
     */
    public SyncResult<WsLiteratureFavouritesRest> storeLocalFavs(Context context, SyncResult<WsLiteratureFavouritesRest> data) {
        String json;

        //Prechecks
        if (context == null) {
            return new SyncResult<>(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        if (data.error == null && data.result != null) {
            SharedPreferences sharedPref = context.getSharedPreferences("col_sync", Context.MODE_PRIVATE);
            Gson gson = CustomGsonBuilder.create();
            json = gson.toJson(data.result);
            sharedPref.edit().putString("literatureFavJson", json).apply();
        }

        //finished
        return new SyncResult<>(null, null, false);
    }

    /**
     * A missing "literatureFavJson" entry is reported as PARSING_ERROR with a false third
     * argument, the same as on success.
     */
    public SyncResult<WsLiteratureFavouritesRest> loadLocalFav(Context context) {
        long currentTime;
        String json;
        WsLiteratureFavouritesRest wrapper;

        //Prechecks
        if (context == null) {
            return new SyncResult<>(null, TaskError.NO_CONTEXT_ERROR, true);
        }

        //execution time
        currentTime = System.currentTimeMillis();

        //get data from Shared Preferences
        SharedPreferences sharedPref = context.getSharedPreferences("col_sync", Context.MODE_PRIVATE);
        Gson gson = CustomGsonBuilder.create();
        json = sharedPref.getString("literatureFavJson", null);
        if (json != null) {
            // The logged duration covers only the SharedPreferences read and this Gson parse.
            wrapper = gson.fromJson(json, WsLiteratureFavouritesRest.class);
            Out.i(getClass().getSimpleName(), "Loading cached data took " + (System.currentTimeMillis() - currentTime) + " ms");
        } else {
            //No cached data
            return new SyncResult<>(null, TaskError.PARSING_ERROR, false);
        }

        //finished
        return new SyncResult<>(wrapper, null, false);
    }

    /**
     * ---------------Literature ---------------
     */

    public SyncResult<WsLiteratureRest> loadWeb(Context context, boolean forceReload) {
        ApiRequest apiRequest;
        SyncResult<WsLiteratureRest> returnValue;

        //Pre-Checks
        if (context == null) {
            returnValue = new SyncResult<>(null, TaskError.NO_CONTEXT_ERROR, true);
            return returnValue;
        }

        //Send Rest request, the storing is done by storeLocal()
        apiRequest = new ApiRequest(null, null, URL, true, true, WebRequestHandler.Method.GET);
        // This mirrors loadWebFavs but targets URL and parses the response as WsLiteratureRest.
        returnValue = getWebResponse(context, WsLiteratureRest.class, apiRequest, forceReload, true);

        //Finished
        return returnValue;
    }

    /**
     * data must not be null. Only a result with no error and non-null content overwrites
     * "literatureJson"; otherwise the old cache stays.
     */
    public SyncResult<WsLiteratureRest> storeLocal(Context context, SyncResult<WsLiteratureRest> data) {
        String json;

        //Prechecks
        if (context == null) {
            return new SyncResult<>(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        if (data.error == null && data.result != null) {
            SharedPreferences sharedPref = context.getSharedPreferences("col_sync", Context.MODE_PRIVATE);
            Gson gson = CustomGsonBuilder.create();
            json = gson.toJson(data.result);
            sharedPref.edit().putString("literatureJson", json).apply();
        }

        //finished
        return new SyncResult<>(null, null, false);
    }

    /**
     * The cached list is read back from the "literatureJson" key that storeLocal writes.
     */
    public SyncResult<WsLiteratureRest> loadLocal(Context context) {
        long currentTime;
        WsLiteratureRest literatureRest;
        String json;

        //Prechecks
        if (context == null) {
            return new SyncResult<>(null, TaskError.NO_CONTEXT_ERROR, true);
        }

        //execution time
        currentTime = System.currentTimeMillis();

        //get data from Shared Preferences
        SharedPreferences sharedPref = context.getSharedPreferences("col_sync", Context.MODE_PRIVATE);
        Gson gson = CustomGsonBuilder.create();
        json = sharedPref.getString("literatureJson", null);
        // When nothing has been cached yet, the key is absent and getString returns null. That
        // case falls through to the PARSING_ERROR result instead of parsing.
        if (json != null) {
            literatureRest = gson.fromJson(json, WsLiteratureRest.class);
            Out.i(getClass().getSimpleName(), "Loading cached data took " + (System.currentTimeMillis() - currentTime) + " ms");
        } else {
            //No cached data
            return new SyncResult<>(null, TaskError.PARSING_ERROR, false);
        }

        //finished
        return new SyncResult<>(literatureRest, null, false);
    }


}
