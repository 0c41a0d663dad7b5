package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamEventRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamResultRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsStudiengangTn;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * This task is used to handle exams. It loads exam results, lecturer todos,
 * exam events, regulations and the Notenspiegel of a result.
 */
public class ExamTask extends BasicTask<Serializable> implements Serializable
{
	public static final String GROUP_IDENT   = "Exam#";
	public static final String  TASK_GET_EXAM_RESULTS           = "getExResults";
	public static final String  TASK_GET_EXAM_LECTURER          = "getExLecturer";
	public static final String  TASK_GET_EXAM_EVENTS            = "getExEvents";
	public static final String  TASK_GET_EXAM_REGULATION        = "getRegulation";
	public static final String  TASK_GET_EXAM_NOTENSPIEGEL      = "getNotenspiegel";
	public static final String URL_REGULATION = ServerInformation.getBaseUrl() + "/exams/regulations";
	public static final String URL_TODOS = ServerInformation.getBaseUrl() + "/exams";
	public static final String URL_EVENTS = ServerInformation.getBaseUrl() + "/exams/events";
	public static final String URL_NOTENSPIEGEL = ServerInformation.getBaseUrl() + "/notenspiegel";
	public static final String URL_RESULTS = ServerInformation.getBaseUrl() + "/exams/results";

	/**
	 * The handler can be all forms of getting data.
	 *
	 * @param context
	 * 		The context of the user. This might be the activity or the service.
	 * @param task
	 * 		See {@link #TASK_GET_EXAM_EVENTS}, {@link #TASK_GET_EXAM_RESULTS},
	 * 		{@link #TASK_GET_EXAM_LECTURER}, {@link #TASK_GET_EXAM_NOTENSPIEGEL}
	 * 		and {@link #TASK_GET_EXAM_REGULATION}
	 * @param callback
	 * 		The callback with which the result of the task can be reported to
	 * 		other threads.
	 * @param arg
	 *      An argument to be used in the task workflow
	 * @param httpCache
	 *      Determines whether the HTTP Cache should be used by the network task
	 */
	@Override
	public void handleTaskRequest(Context context, String task, ThreadCallback callback, Object arg, boolean httpCache)
	{
		super.handleTaskRequest(context, task, callback, arg, httpCache);

		int taskId;

		// Task strings are mapped to ids first. An unknown string gets -1 and only finishes the
		// task, with no broadcast.
		switch (task)
		{
			case TASK_GET_EXAM_RESULTS:
				taskId = 0;
				break;
			case TASK_GET_EXAM_REGULATION:
				taskId = 1;
				break;
			case TASK_GET_EXAM_LECTURER:
				taskId = 2;
				break;
			case TASK_GET_EXAM_EVENTS:
				taskId = 3;
				break;
			case TASK_GET_EXAM_NOTENSPIEGEL:
				taskId = 4;
				break;
			default:
				taskId = -1;
				break;
		}

		switch (taskId)
		{
			case 0:
				//Get the exam results.
				startWorkflowGetResults(context,httpCache);
				break;
			case 1:
				//Get the prüfungsregularien.
				startWorkflowGetRegulation(context);
				break;
			case 2:
				//Get the lecturer todos.
				startWorkflowGetLecturerTodos(context,httpCache);
				break;
			case 3:
				//Get events for students.
				startWorkflowGetEvents(context);
				break;
			case 4:
				//Get exam mark for a result
				startWorkflowGetNotenspiegel(context,arg);
				break;
			default:
				// finishTask runs on every path, including unknown tasks, so the task always ends.
				finishTask(context,null);
		}
	}

	public void startWorkflowGetNotenspiegel(Context context, Object arg){
		//Get notenspiegel
		if(!Thread.currentThread().isInterrupted()) {
			SyncResult result = loadWebNotenspiegel(context, arg);
			sendBroadcast(context, result, null);
		}
		// finishTask runs even when the thread was interrupted and no broadcast was sent.
		finishTask(context,null);
	}

	public void startWorkflowGetEvents(Context context){
		//Get events for students.
		if(!Thread.currentThread().isInterrupted()){
			// Always asks for the HTTP cache, whatever httpCache the caller requested.
			SyncResult result = loadWebEvents(context,true);
			// Broadcasts with the tag "loadWebRegulation", the same tag the regulation workflow
			// uses.
			sendBroadcast(context,result,"loadWebRegulation");
		}
		finishTask(context,null);
	}

	public void startWorkflowGetRegulation(Context context)
	{
		//Get the prüfungsregularien.
		if(!Thread.currentThread().isInterrupted())
		{
			SyncResult result = loadWebRegulation(context);
			sendBroadcast(context,result,"loadWebRegulation");
		}
		finishTask(context,null);
	}

	public void startWorkflowGetResults(Context context, boolean httpCache)
	{
		//Get local exam results
		if(!Thread.currentThread().isInterrupted())
		{
			// Cached data is broadcast first so the UI can show something before the network call
			// finishes. The web result follows as a second broadcast.
			SyncResult result = loadLocalResults(context);
			sendBroadcast(context,result,null);
		}
		//Get web exam results
		if(!Thread.currentThread().isInterrupted())
		{
			SyncResult result = loadWebResults(context,httpCache);
			sendBroadcast(context,result,null);
			//Store web results locally
			if(!Thread.currentThread().isInterrupted())
			{
				// Storing is skipped after an interrupt, but the web result has already been
				// broadcast.
				storeLocalResults(context,result);
			}
		}
		finishTask(context,null);
	}

	public void startWorkflowGetLecturerTodos(Context context, boolean httpCache)
	{
		//Get local lecturer todos
		if(!Thread.currentThread().isInterrupted())
		{
			SyncResult result = loadLocalLecturer(context);
			sendBroadcast(context,result,null);
		}
		//Get web lecturer todos
		if(!Thread.currentThread().isInterrupted())
		{
			SyncResult result = loadWebLecturer(context,httpCache);
			sendBroadcast(context,result,null);
			//Store web lecturer todo locally
			if(!Thread.currentThread().isInterrupted())
			{
				storeLocalLecturer(context,result);
			}
		}
		finishTask(context,null);
	}

	public SyncResult loadWebResults(Context context, boolean httpCache)
	{
		//Return wrong
		if (context == null)
		{
			return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
		}

		// Web results are throttled for 300000 ms, which is five minutes per URL.
		SyncFloodProtector.getInstance().setSyncThreshold(context, URL_RESULTS, 300000L);

		//Build request with server information and login data
		ApiRequest request = new ApiRequest(null, null, URL_RESULTS, true, true, WebRequestHandler.Method.GET);
		return getWebResponse(context,WsExamResultRest.class,request,httpCache,true);
	}

	public SyncResult storeLocalResults(Context context, SyncResult result)
	{
		//Return wrong
		if (context == null)
		{
			return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
		}
		// Only a successful WsExamResultRest is cached, so a failed request keeps the previous
		// cached copy.
		if(result != null && result.error == null && result.result != null && result.result instanceof WsExamResultRest)
		{
			SharedPreferences preferences = context.getSharedPreferences("col_json_cache", Context.MODE_PRIVATE);
			Gson gson = CustomGsonBuilder.create();
			preferences.edit().putString("resultsExamsJSON", gson.toJson(result.result)).apply();
		}
		return new SyncResult(null,null,false);
	}

	public SyncResult loadLocalResults(Context context)
	{
		if (context == null)
		{
			return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
		}
		long time = System.currentTimeMillis();
		SharedPreferences preferences = context.getSharedPreferences("col_json_cache", Context.MODE_PRIVATE);
		Gson gson = CustomGsonBuilder.create();
		String json = preferences.getString("resultsExamsJSON", null);
		// With no cache entry an empty result dated now is returned without an error, so listeners
		// always get an object.
		WsExamResultRest exams = new WsExamResultRest(new Date());
		if(json != null)
		{
			exams = gson.fromJson(json,WsExamResultRest.class);
			Out.i(getClass().getSimpleName(), "Loading cached data took " + (System.currentTimeMillis() - time) + " ms");
		}
		return new SyncResult(exams, null, false);
	}

	/**
	 * Get Notenspiegel for a given result
	 * @param context Context of the TaskExecuter
	 * @param peid_pointer Id of the actual exam result, please use Long here
	 * @return SyncResult
	 */

	public SyncResult loadWebNotenspiegel(Context context, Object peid_pointer)
	{
		//Return wrong
		if (context == null)
		{
			return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
		}
		//Return wrong argument
		if(!(peid_pointer instanceof Long)) {
			return new SyncResult(null,TaskError.WRONG_ARGUMENT,true);
		}
		// The peid is part of the URL, so each result gets its own throttle key and its own cache
		// entry.
		final String url = URL_NOTENSPIEGEL + "?peid="+peid_pointer;
		// A threshold of 0 leaves this per-result request unthrottled.
		SyncFloodProtector.getInstance().setSyncThreshold(context, url, 0L);
		//Build request with server information and login data
		ApiRequest request = new ApiRequest(null, null, url, true, true, WebRequestHandler.Method.GET);
		return getWebResponse(context, String.class,request,true,false);
	}

	/**
	 * Load web events.
	 *
	 * @param context The context of the current user. See {@link Context}.
	 * @param httpCache
	 *      Determines whether the HTTP Cache should be used or not.
	 * @return The result of the sync task.
	 */
	public SyncResult loadWebEvents(Context context, boolean httpCache)
	{
		//Return wrong
		if (context == null)
		{
			return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
		}

		SyncFloodProtector.getInstance().setSyncThreshold(context, URL_EVENTS, 0L);

		//Build request with server information and login data
		ApiRequest request = new ApiRequest(null, null, URL_EVENTS, true, true, WebRequestHandler.Method.GET);
		return getWebResponse(context,WsExamEventRest.class,request,httpCache,true);
	}

	/**
	 * Load the prüfungsregularien. The list is cached in the user
	 * preferences and the first entry is stored as the selected PO.
	 * If the server returns nothing, the cached list is used.
	 * @param context The current context. See {@link Context}.
	 * @return The result of the sync task.
	 */
	public SyncResult loadWebRegulation(Context context)
	{
		Out.i(getClass().getSimpleName(), "loadWebRegulation");
		//Return wrong
		if (context == null)
		{
			return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
		}

		SyncFloodProtector.getInstance().setSyncThreshold(context, URL_REGULATION, 86400000L);

		//Build request with server information and login data
		ApiRequest request = new ApiRequest(null, null, URL_REGULATION, true, true, WebRequestHandler.Method.GET);
		// Passes false for the HTTP cache, so regulations always come from the server, throttled
		// for 86400000 ms (one day) by the line above.
		final SyncResult result = getWebResponse(context,new TypeToken< ArrayList<WsStudiengangTn> >() {}.getType(),request,false,true);

		Out.i(getClass().getSimpleName(), "sync result: " + result.result);
		Out.i(getClass().getSimpleName(), "sync error: " + result.error);

		// With no server data the list cached under "selectablePOs" is used instead. If nothing
		// was ever cached, the json is null and the result stays null.
		if(result.result == null) {
			SharedPreferences preferences = context.getSharedPreferences("col_user", Context.MODE_PRIVATE);
			Gson gson = CustomGsonBuilder.create();
			String json = preferences.getString("selectablePOs", null);
			result.result = gson.fromJson(json, new TypeToken<ArrayList<WsStudiengangTn>>() {
			}.getType());
		} else if(result.result instanceof ArrayList) {
				SharedPreferences prefs = context.getSharedPreferences("col_user", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("selectablePOs", CustomGsonBuilder.create().toJson(result.result));

				// The first regulation becomes the selected PO. An empty list stores 0, so a stale
				// selection from an earlier list cannot stay behind.
				if(((ArrayList) result.result).size() > 0) {
					edit.putLong("selectedPO",
							((WsStudiengangTn)((ArrayList) result.result).get(0)).getObjectid()
					);
				} else {
					edit.putLong("selectedPO", 0);
				}

				// commit writes synchronously, so the selected PO is saved before the result is
				// returned and broadcast.
				edit.commit();
		}

		return result;
	}

	/**
	 * Load web lecturer todos.
	 *
	 * @param context The context of the current user. See {@link Context}.
	 * @param httpCache
	 *      Determines whether the HTTP Cache should be used or not.
	 * @return The result of the sync task.
	 */
	public SyncResult loadWebLecturer(Context context, boolean httpCache)
	{
		//Return wrong
		if (context == null)
		{
			return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
		}

		SyncFloodProtector.getInstance().setSyncThreshold(context, URL_TODOS, 300000L);

		//Build request with server information and login data
		ApiRequest request = new ApiRequest(null, null, URL_TODOS, true, true, WebRequestHandler.Method.GET);
		return getWebResponse(context,WsExamRest.class,request,httpCache,true);
	}

	public SyncResult storeLocalLecturer(Context context, SyncResult result)
	{
		//Return wrong
		if (context == null)
		{
			return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
		}
		// No type check is made here, so any non-null error-free result is serialized under
		// "lecturerExamsJSON".
		if(result != null && result.error == null && result.result != null)
		{
			SharedPreferences preferences = context.getSharedPreferences("col_json_cache", Context.MODE_PRIVATE);
			Gson gson = CustomGsonBuilder.create();
			String json = gson.toJson(result.result);
			preferences.edit().putString("lecturerExamsJSON", json).apply();
		}
		return new SyncResult(null,null,false);
	}

	public SyncResult loadLocalLecturer(Context context)
	{
		if (context == null)
		{
			return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
		}
		long time = System.currentTimeMillis();
		SharedPreferences preferences = context.getSharedPreferences("col_json_cache", Context.MODE_PRIVATE);
		Gson gson = CustomGsonBuilder.create();
		String json = preferences.getString("lecturerExamsJSON", null);
		WsExamRest exams = null;
		if(json != null)
		{
			exams = gson.fromJson(json,WsExamRest.class);
			Out.i(getClass().getSimpleName(), "Loading cached data took " + (System.currentTimeMillis() - time) + " ms");
			return new SyncResult(exams,null,false);
		}
		// Unlike the exam results, a missing cache entry here is reported as PARSING_ERROR with a
		// null result.
		return new SyncResult(null, TaskError.PARSING_ERROR, false);
	}

	@Override
	public String getGroupIdent()
	{
		return GROUP_IDENT;
	}
}
