package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.component.list.entry.BlackboardEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsNews;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsNewsRest;
import campus.android.bildungscentrum.de.ocmobil.storage.database.datasource.BlackboardDataSource;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Synchronize the news with the SyncManager
 */
public class BlackboardTask extends BasicTask<WsNewsRest> implements Serializable {

    /**
     * base url with GET parameters and urls for sending
     */
    public static final String URL = ServerInformation.getBaseUrl() + "/news";
    public static final String URL_FAV_STATUS = ServerInformation.getBaseUrl() + "/news/favourites/states/";
    public static final String URL_FAV_LIST = ServerInformation.getBaseUrl() + "/news/favourites";

    /**
     * tasks
     */
    public static final String TASK_CLEAN_START = "cleanstart";
    public static final String TASK_DIRTY_START = "dirtystart";
    public static final String TASK_SEND_READ = "sendread";
    public static final String TASK_SEND_READ_REFRESH = "sendreadrefresh";
    public static final String TASK_SEND_FAV_REMOVE = "sendfavremove";
    public static final String TASK_SEND_FAV_ADD = "sendfavadd";
    public static final String TASK_GET_FAV_LIST = "getFavList";
    public static final String TASK_GET_FAV_STATUS = "getFavStatus";
    /**
     * group
     */
    public static final String GROUP_IDENT = "getBlackboardNews#";

    @Override
    public void handleTaskRequest(Context context, String taskIdent, ThreadCallback threadCallback, Object data, boolean createDialog) {
        super.handleTaskRequest(context, taskIdent, threadCallback, data, createDialog);

        // set update if necessary
        SyncFloodProtector.getInstance().setSyncThreshold(context, URL, 10 * 60 * 1000);

        // Unknown task identifiers finish the task immediately without any network or database
        // work.
        switch (taskIdent) {
            case TASK_CLEAN_START:
                startWorkflowCleanStart(context, createDialog);
                break;
            case TASK_DIRTY_START:
                startWorkflowDirtyStart(context, data);
                break;
            case TASK_SEND_READ:
                startWorkflowSendRead(context, data);
                break;
            case TASK_SEND_READ_REFRESH:
                startWorkflowSendReadNewsAndRefresh(context, data);
                break;
            case TASK_SEND_FAV_REMOVE:
                startWorkflowSendFav(context, false, data);
                break;
            case TASK_SEND_FAV_ADD:
                startWorkflowSendFav(context, true, data);
                break;
            case TASK_GET_FAV_LIST:
                startWorkflowGetFav(context);
                break;
            case TASK_GET_FAV_STATUS:
                startWorkflowGetFavStatus(context, data);
                break;
            default:
                finishTask(context, null);
                break;
        }
    }

    /**
     * Work-Flow for retrieving the favourite status of a news
     *
     * @param context Context for operating
     * @param data    id of the news
     */
    public void startWorkflowGetFavStatus(Context context, Object data) {

        // return favourite status
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(context, loadWebFavStatus(context, data), null);

        // finish task
        finishTask(context, null);
    }

    /**
     * Work-Flow for retrieving the favourite list
     *
     * @param context Context for operating
     */
    public void startWorkflowGetFav(Context context) {

        // return favourite list
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(context, loadWebFavList(context), null);

        // finish task
        finishTask(context, null);
    }

    /**
     * Work-Flow for adding or removing to fav
     *
     * @param context Context for operating
     * @param add     flag decides whether to add or remove a favourite
     * @param data    Data for POST/DELETE request
     */
    public void startWorkflowSendFav(Context context, boolean add, Object data) {

        // return result of favouring
        if (add) {
            if (!Thread.currentThread().isInterrupted())
                sendBroadcast(context, sendFavAdd(context, data), null);
        } else {
            if (!Thread.currentThread().isInterrupted())
                sendBroadcast(context, sendFavRemove(context, data), null);
        }

        // finish task
        finishTask(context, null);
    }

    /**
     * Work-Flow for completely renewing List from server and local database
     *
     * @param context Context for operating
     * @param refresh flag which mainly decides whether to create a filter (<code>true</code>) or not (<code>false</code>)
     */
    public void startWorkflowCleanStart(Context context, boolean refresh) {

        // return local storage result
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(context, loadLocal(context), "loadLocal");

        // retrieve web data and store it if no reported error
        if (!Thread.currentThread().isInterrupted()) {
            // createDialog is passed on as the refresh flag, so the caller's dialog choice also
            // decides whether getWebResponse refreshes.
            SyncResult res = loadWeb(context, refresh);

            // return loadWeb result
            if (!Thread.currentThread().isInterrupted())
                sendBroadcast(context, res, "loadWeb");

            // store if no reported error and log the storage error
            if (!Thread.currentThread().isInterrupted() && res.error == null && res.result != null) {
                // Only a successful, non-empty web result is written to the database; an error or
                // null result leaves the local data as it was.
                SyncResult r = storeLocal(context, res.result);
                // The store result is only logged, and a store error does not reach the receivers.
                Out.i(this.getClass().getSimpleName(), "STORE_ERROR: " + r.error);
            }
        }

        finishTask(context, null);
    }

    /**
     * Work-Flow for partially renewing list from server and local database
     *
     * @param context Context for operating
     * @param data    Old or updated News from read filter.
     */
    public void startWorkflowDirtyStart(Context context, Object data) {

        // return local storage result
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(context, loadLocal(context), null);

        // update the read flag
        if (!Thread.currentThread().isInterrupted())
            sendWeb(context, data);

        // retrieve web data and store it if no reported error
        if (!Thread.currentThread().isInterrupted()) {
            // Read flags are sent before reloading so the reloaded readIds already include the
            // ones just sent.
            SyncResult res = loadWeb(context, true);
            // return loadWeb
            if (!Thread.currentThread().isInterrupted())
                sendBroadcast(context, res, null);
            // store if no reported error
            if (!Thread.currentThread().isInterrupted() && res.error == null && res.result != null)
                storeLocal(context, res.result);
        }

        finishTask(context, null);
    }

    /**
     * Work-Flow for partially sending news
     *
     * @param context Context for operating
     * @param data    Old and updated News from read filter.
     */
    public void startWorkflowSendReadNewsAndRefresh(Context context, Object data) {

        // store locally
        if (!Thread.currentThread().isInterrupted())
            storeLocal(context, data);

        // send ids as json string and update read flag on server soide
        if (!Thread.currentThread().isInterrupted())
            sendWeb(context, data);

        // retrieve web data and store it if the creation of the "data" object was successful
        if (!Thread.currentThread().isInterrupted()) {

            // really load
            SyncResult res = loadWeb(context, true);

            // broadcast loading of web objects
            if (!Thread.currentThread().isInterrupted())
                sendBroadcast(context, res, null);

            // store if no error is reported
            if (!Thread.currentThread().isInterrupted() && res.error == null && res.result != null)
                storeLocal(context, res.result);
        }

        // finishTask runs regardless of interruption, so the task is always released.
        finishTask(context, null);
    }

    /**
     * Work-Flow for completely sending News
     *
     * @param context Context for operating
     * @param data    Old and updated News from read filter.
     */
    public void startWorkflowSendRead(Context context, Object data) {
        // store locally
        if (!Thread.currentThread().isInterrupted())
            storeLocal(context, data);

        // send ids as json string and update read flag on server soide
        if (!Thread.currentThread().isInterrupted())
            sendWeb(context, data);

        // finish
        finishTask(context, null);
    }

    /**
     * Send new favourite marked object to web service.
     *
     * @param context Context for operating
     * @param data    Data for checking webresponse
     * @return SyncResult Result with error details and BooleanWrapper if favouring succeeded
     */
    public SyncResult sendFavAdd(Context context, Object data) {
        // check for context-object thread
        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        SyncResult syncResult;
        // Only a WsNews body is accepted; anything else, including null, returns WRONG_ARGUMENT
        // without a request.
        if (data instanceof WsNews) {
            WsNews json = (WsNews) data;
            // convert the news to a json string
            String jsonstring = CustomGsonBuilder.create().toJson(json);

            // send json and store web api response
            String resurl = URL_FAV_LIST;
            ApiRequest a;
            a = new ApiRequest(
                    null,
                    jsonstring,
                    resurl,
                    true,
                    true,
                    WebRequestHandler.Method.POST);

            ApiResponse response = getApiResponse(context, a);
            // Success means exactly HTTP 201; any other status, including 200, gives a false
            // BooleanWrapper with no error set.
            boolean status = response.getHttpStatusCode() == 201;
            syncResult = new SyncResult(new BooleanWrapper(status), null, true);

            // return response
            return syncResult;
        }
        // return error, if object can't be checked
        else {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }
    }

    /**
     * Remove removed favourites on server side.
     *
     * @param context Context for operating
     * @param data    Data for checking webresponse
     * @return SyncResult Result with error details and BooleanWrapper if favouring succeeded
     */
    public SyncResult sendFavRemove(Context context, Object data) {
        // check for context-object thread
        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        SyncResult syncResult;
        // The id must be a boxed Long, because an Integer id fails this check and returns
        // WRONG_ARGUMENT. For example, an id of 42L is sent as DELETE .../news/favourites/42.
        if (data instanceof Long) {
            // send request and store web api response
            String resurl = URL_FAV_LIST + "/" + data;
            ApiRequest a;
            a = new ApiRequest(
                    null,
                    null,
                    resurl,
                    true,
                    true,
                    WebRequestHandler.Method.DELETE);

            ApiResponse response = getApiResponse(context, a);
            // Success means exactly HTTP 204; any other code yields false and no error.
            boolean status = response.getHttpStatusCode() == 204;
            syncResult = new SyncResult(new BooleanWrapper(status), null, true);

            // return response
            return syncResult;
        }
        // return error, if object can't be checked
        else {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }
    }

    /**
     * Retrieve favourite status of a news from web
     *
     * @param context Context for operating
     * @param data    Data for checking webresponse
     * @return SyncResult Result with error details and BooleanWrapper data
     */
    public SyncResult loadWebFavStatus(Context context, Object data) {
        // check for context-object
        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        SyncResult syncResult;

        // check for data
        if (data instanceof Long) {

            // The id is appended directly after the trailing slash, so 42L becomes
            // .../news/favourites/states/42.
            ApiRequest apiRequest = new ApiRequest(null, null, URL_FAV_STATUS + data, true, true, WebRequestHandler.Method.GET);
            syncResult = getWebResponse(context, BooleanWrapper.class, apiRequest, true, true);

            Out.i(this.getClass().getSimpleName(), "sync result: " + syncResult.result);
            Out.i(this.getClass().getSimpleName(), "sync error: " + syncResult.error);

            return syncResult;
        }
        // return error, if object can't be checked
        else {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }
    }

    /**
     * Get all favourite marked objects from web service.
     *
     * @param context Context for operating
     * @return SyncResult Result with error details and WsNewsRest data
     */
    public SyncResult loadWebFavList(Context context) {
        // check for context-object thread
        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        SyncResult syncResult;

        // load news and store web api response
        ApiRequest a;
        a = new ApiRequest(
                null,
                null,
                URL_FAV_LIST,
                true,
                true,
                WebRequestHandler.Method.GET);

        syncResult = getWebResponse(context, WsNewsRest.class, a, true, true);

        Out.i(this.getClass().getSimpleName(), "sync result: " + syncResult.result);
        Out.i(this.getClass().getSimpleName(), "sync error: " + syncResult.error);

        // retrieve the blackboard list and transform the WsNews instances to BlackboardEntries
        if (syncResult.error == null && syncResult.result != null) {

            //create result data new
            ArrayList<BlackboardEntry> blackboardList;

            // map all news to blackboard entries
            WsNewsRest newsRest = (WsNewsRest) syncResult.result;
            // If the news list is null, the raw WsNewsRest result is returned instead of a list of
            // BlackboardEntry, so callers must handle both types.
            if (newsRest.getNews() != null) {

                blackboardList = new ArrayList<>();
                BlackboardEntry blackboardEntry;

                // transform the WsNewsRest news to BlackboardEntries
                for (int i = 0; i < newsRest.getNews().size(); i++) {
                    blackboardEntry = new BlackboardEntry(newsRest.getNews().get(i));
                    // Every favourite is marked as read regardless of the server's readIds.
                    blackboardEntry.setRead(true);
                    blackboardList.add(blackboardEntry);
                }

                return new SyncResult(blackboardList, null, true);
            }
        }

        // return response
        return syncResult;
    }

    /**
     * Retrieve News from web
     *
     * @param context Context for operating
     * @param refresh flag which mainly decides whether to create a filter (<code>true</code>) or not (<code>false</code>)
     * @return SyncResult Result with error details and ArrayList of BlackboardEntries
     */
    public SyncResult loadWeb(Context context, boolean refresh) {

        // check for context-object thread
        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        // load news and store web api response
        ApiRequest a;
        a = new ApiRequest(
                null,
                null,
                URL,
                true,
                true,
                WebRequestHandler.Method.GET);

        // The refresh flag decides whether getWebResponse refreshes the data for this request.
        SyncResult syncResult = getWebResponse(context, WsNewsRest.class, a, refresh, true);

        Out.i(this.getClass().getSimpleName(), "sync result: " + syncResult.result);
        Out.i(this.getClass().getSimpleName(), "sync error: " + syncResult.error);

        // retrieve the blackboard list and transform the WsNews instances to BlackboardEntries
        if (syncResult.error == null && syncResult.result != null) {
            //create result data new
            ArrayList<BlackboardEntry> blackboardList;

            // map all news to blackboard entries
            WsNewsRest newsRest = (WsNewsRest) syncResult.result;
            // A null news list falls through and returns the unconverted WsNewsRest.
            if (newsRest.getNews() != null) {

                blackboardList = new ArrayList<>();
                BlackboardEntry blackboardEntry;

                // transform the WsNewsRest news to BlackboardEntries
                for (int i = 0; i < newsRest.getNews().size(); i++) {
                    blackboardEntry = new BlackboardEntry(newsRest.getNews().get(i));
                    // Each entry is marked read only if its object id is in readIds. Ids are
                    // compared with equals on Long, so a value of another numeric type never
                    // matches. The cost is entries × readIds.
                    if (newsRest.getReadIds() != null) {
                        for (Long id : newsRest.getReadIds()) {
                            if (id.equals(blackboardEntry.getObjectid())) {
                                blackboardEntry.setRead(true);
                            }
                        }
                    }
                    blackboardList.add(blackboardEntry);
                }
                // and return the Blackboard List as content of the result
                Out.i(this.getClass().getSimpleName(), "Returning new");
                return new SyncResult(blackboardList, null, true);
            }
        }

        // return response
        return syncResult;
    }

    /**
     * Retrieve News from local database
     *
     * @param context Context for database
     * @return SyncResult Result with error details and ArrayList of BlackboardEntries
     */
    public SyncResult loadLocal(Context context) {
        Out.i(this.getClass().getSimpleName(), "loadLocal");
        long start;
        long end;
        long perf;

        // check for context-object thread
        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        start = System.currentTimeMillis();
        BlackboardDataSource dataSource = new BlackboardDataSource(context);

        // gather data
        ArrayList<BlackboardEntry> list = new ArrayList<>();
        // The data source is opened and closed around the read, so no connection stays open
        // between calls.
        dataSource.open();
        list.addAll(dataSource.getAllEntries());
        dataSource.close();

        end = System.currentTimeMillis();
        perf = end - start;

        Out.i(this.getClass().getSimpleName(), "Stop (loadLocal, " + list.size() + " entries took " + perf + " ms)");

        // The false flag on this result sets local results apart from web results, which pass
        // true.
        return new SyncResult(list, null, false);
    }

    /**
     * Send News(lread) to web
     *
     * @param context Context for operating
     * @param data    Old and updated News from read filter.
     * @return SyncResult Result with error details
     */
    public SyncResult sendWeb(Context context, Object data) {
        Out.i(this.getClass().getSimpleName(), "sendWeb");
        long start;
        long end;
        long perf;

        // check for context-object thread
        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        start = System.currentTimeMillis();

        // define send preferences
        SharedPreferences preferencesColSync = context.getSharedPreferences("col_sync", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesColSyncEditor = preferencesColSync.edit();

        // save data in preferences
        preferencesColSyncEditor.putBoolean("syncNewsReadFailed", true).commit();
        preferencesColSyncEditor.putString("syncBlackboardReadID", CustomGsonBuilder.create().toJson(data)).commit();

        String resurl;

        //create send url
        resurl = ServerInformation.getBaseUrl() + "/news/states/read";

        Out.i(this.getClass().getSimpleName(), CustomGsonBuilder.create().toJson(data));

        // store news in DTO and send real or virtual descriptions via ApiRequest to server
        if (data instanceof Set) {
            ApiRequest a = new ApiRequest(null, CustomGsonBuilder.create().toJson(data), resurl, true, true, WebRequestHandler.Method.PUT);
            Out.i(this.getClass().getSimpleName(), a.getUrl() + "");
            Out.i(this.getClass().getSimpleName(), a.getHttpMethod() + "");
            Out.i(this.getClass().getSimpleName(), a.getJsonRequest() + "");

            ApiResponse apiResponse = getApiResponse(context, a);

            if (apiResponse != null) {
                // update preferences, if sending was successful
                if (apiResponse.getError() == null) {
                    // The failed flag is cleared only when the response has no error, so a failed
                    // send leaves both preference keys in place.
                    preferencesColSyncEditor.putBoolean("syncNewsReadFailed", false);
                    preferencesColSyncEditor.remove("syncBlackboardReadID");
                    preferencesColSyncEditor.commit();
                }

                end = System.currentTimeMillis();
                perf = end - start;

                Out.i(this.getClass().getSimpleName(), "Stop (sendWeb took " + perf + " ms)");

                // The response is returned as the result alongside its own error, so callers check
                // the error field for success.
                return new SyncResult(apiResponse, apiResponse.getError(), true);
            } else {
                return new SyncResult(null, TaskError.NO_RESPONSE, true);
            }
        } else {
            return new SyncResult(null, TaskError.PARSING_ERROR, true);
        }
    }

    /**
     * Store News in local database
     *
     * @param context Context for database
     * @param data    Collection of Data to store in database.
     *                Can contain read id collection or news of type BlackboardEntry
     * @return SyncResult Result with error details
     */
    public SyncResult storeLocal(Context context, Object data) {
        WsNewsRest newsRest;

        // check for context-object thread
        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        // check for valid data
        if (data == null)
            return new SyncResult(null, TaskError.CLIENT_INTERNAL_ERROR, false);

        long start;
        long end;
        long perf;
        start = System.currentTimeMillis();

        ///////////////////////////////////////////////////////////
        // Handling data types
        //////////////////////////////////////////////////////////

        // let data be a news rest object
        if (data instanceof WsNewsRest) {
            newsRest = (WsNewsRest) data;
        }

        // let data be a set of read ids
        else if (data instanceof Set) {
            newsRest = new WsNewsRest(new Date());
            try {
                newsRest.setReadIds((Set<Long>) data);
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            }
        }

        // let data be a set of blackboard news
        else if (data instanceof List) {
            newsRest = new WsNewsRest(new Date());
            ArrayList news;
            HashSet<Long> readIds = new HashSet<>();
            news = new ArrayList<>((Collection) data);
            List<WsNews> newList = new ArrayList<>();
            for (BlackboardEntry b : (List<BlackboardEntry>) news) {
                newList.add(b);
                if (b.isRead())
                    readIds.add(b.getObjectid());
            }
            newsRest.setNews(newList);
            newsRest.setReadIds(readIds);
        }

        // else return error
        else {
            return new SyncResult(null, TaskError.PARSING_ERROR, false);
        }

        ///////////////////////////////////////////////////////////
        // Storing of data
        //////////////////////////////////////////////////////////

        //create the dataSource for storing objects in the database
        BlackboardDataSource dataSource = new BlackboardDataSource(context);
        dataSource.open();
        // All inserts run in one transaction, so every entry is written in a single commit.
        dataSource.beginTransaction();

        //create a BlackboardEntry list to store the updated items
        List<BlackboardEntry> blackboardList = new ArrayList<>();
        Set<Long> newIds = new HashSet<>();

        // handling read flag and operate on new data
        if (newsRest.getNews() != null) {
            for (WsNews news : newsRest.getNews()) {
                BlackboardEntry e = new BlackboardEntry(news);
                newIds.add(news.getObjectid());
                // This assumes readIds is not null whenever news is present. The List and
                // WsNewsRest paths set both, but a WsNewsRest from the server without readIds
                // throws a NullPointerException here.
                boolean isRead = newsRest.getReadIds().contains(news.getObjectid());
                e.setRead(isRead);
                blackboardList.add(e);
            }
        }

        // updating read flags on old data
        List<BlackboardEntry> oldEntries = dataSource.getAllEntries();
        if (newsRest.getReadIds() != null) {
            try {
                for (Long id : newsRest.getReadIds()) {
                    for (BlackboardEntry e : oldEntries) {
                        // Old entries already in the new data are not written again.
                        if (id.equals(e.getObjectid()) && !newIds.contains(id)) {
                            e.setRead(true);
                            blackboardList.add(e);
                        }
                    }
                }
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            }
        }

        // storing data
        int insertCounter = 0;
        for (BlackboardEntry entry : blackboardList) {
            // insertCounter sums whatever createEntry returns per entry, so the logged total is
            // that sum, not the list size.
            insertCounter += dataSource.createEntry(entry);
        }

        // commiting
        dataSource.setTransactionSuccessful();
        dataSource.endTransaction();
        dataSource.close();

        ///////////////////////////////////////////////////////////

        end = System.currentTimeMillis();
        perf = end - start;
        Out.i(this.getClass().getSimpleName(), "Stop (inserting " + insertCounter + " entries took " + perf + " ms)");

        // return insert counts
        return new SyncResult(insertCounter, null, false);
    }

    // getter
    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }
}
