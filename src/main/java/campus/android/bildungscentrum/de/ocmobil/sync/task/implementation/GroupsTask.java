package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;

import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsGroup;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsGroupRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.storage.database.datasource.GroupsDataSource;
import campus.android.bildungscentrum.de.ocmobil.storage.database.datasource.PersonDataSource;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupsTask extends BasicTask<Serializable> implements Serializable
{
	public static final String GROUP_IDENT   = "Groups#";
	public static final String  TASK_GET           = "get";
	public static final String TASK_GET_DETAILS = "getDetails";
	public static final String URL_GET = ServerInformation.getBaseUrl() + "/groups";


	/**
	 * The handler can be all forms of getting data.
	 *
	 * @param context  The context of the user. This might be the activity or the service.
	 * @param task     See {@link #TASK_GET} and {@link #TASK_GET_DETAILS}.
	 * @param callback The callback with which the result of the task can be reported to
	 *                 other threads.
	 * @param arg      An argument to be used in the task workflow
	 * @param httpCache
	 *      Determines whether the HTTP Cache should be used by the network task
	 */
	@Override
	public void handleTaskRequest(Context context, String task, ThreadCallback callback, Object arg, boolean httpCache)
	{
		super.handleTaskRequest(context, task, callback, arg, httpCache);

		int taskId;

		switch (task)
		{
			case TASK_GET:
				taskId = 0;
				break;
			case TASK_GET_DETAILS:
				taskId = 1;
				break;
			default:
				taskId = -1;
				break;
		}

		switch (taskId)
		{
			case 0:
				startWorkflowGetResults(context, httpCache);
				break;
			case 1:
				startWorkflowGetDetails(context, arg);
				break;
			default:
				finishTask(context,null);
		}
	}

	/**
	 * The workflow for getting groups. It first loads all local groups,
	 * then the web groups and stores them locally.
	 * @param context User context.
	 * @param httpCache
	 *      Determines whether the HTTP Cache should be used by the network task
	 */
	public void startWorkflowGetResults(Context context, boolean httpCache)
	{
		//Get local groups
		if(!Thread.currentThread().isInterrupted())
		{
			SyncResult result = loadLocalResults(context);
			sendBroadcast(context,result,null);
		}
		//Get web groups
		if(!Thread.currentThread().isInterrupted())
		{
			// The local groups are broadcast before the web request, so the UI gets two
			// broadcasts.
			SyncResult result = loadWebResults(context,httpCache);
			sendBroadcast(context,result,null);
			//Store web groups locally
			if(!Thread.currentThread().isInterrupted())
			{
				storeLocalResults(context,result);
			}
		}
		finishTask(context,null);
	}

	public void startWorkflowGetDetails(Context context, Object arg)
	{
		if(!Thread.currentThread().isInterrupted())
		{
			SyncResult result = loadWebDetails(context, arg);
			sendBroadcast(context, result, null);
		}
		finishTask(context, null);
	}

	public SyncResult loadWebDetails(Context context, Object arg)
	{
		//Return wrong
		if (context == null)
		{
			return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
		}

		//Return wrong argument
		if(!(arg instanceof Long)) {
			return new SyncResult(null,TaskError.WRONG_ARGUMENT,true);
		}

		//Build request with server information and login data
		ApiRequest request = new ApiRequest(null, null, URL_GET + "/" + arg, true, true, WebRequestHandler.Method.GET);
		// Detail requests always use the HTTP cache and set no flood threshold of their own.
		return getWebResponse(context,WsGroup.class,request,true,false);
	}

	/**
	 * Load the groups from the server.
	 *
	 * @param context The current context
	 * @param httpCache
	 *      Determines whether the HTTP Cache should be used by the network task
	 * @return The result of the sync task.
	 */
	public SyncResult loadWebResults(Context context, boolean httpCache)
	{
		//Return wrong
		if (context == null)
		{
			return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
		}

		SyncFloodProtector.getInstance().setSyncThreshold(context, URL_GET, 300000L);

		//Build request with server information and login data
		ApiRequest request = new ApiRequest(null, null, URL_GET, true, true, WebRequestHandler.Method.GET);
		return getWebResponse(context,WsGroupRest.class,request,httpCache,true);
	}


	/**
	 * Stores the groups and their persons locally.
	 *
	 * @param context The context in which the task is executed.
	 * @param result  The result of a {@link #loadWebResults(Context, boolean)}.
	 * @return The result of the local storage operation.
	 */
	public synchronized SyncResult storeLocalResults(Context context, SyncResult result)
	{
		//Return wrong
		if (context == null)
		{
			return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
		}
		if(result != null && result.error == null && result.result != null && result.result instanceof WsGroupRest)
		{
			GroupsDataSource groupsSource = new GroupsDataSource(context);
			PersonDataSource personSource = new PersonDataSource(context);

			// Both data sources are opened before writing and closed afterwards. They are not
			// closed if an exception is thrown in between.
			personSource.open();
			groupsSource.open();

			List<WsGroup> groups = ((WsGroupRest)result.result).getGroups();
			List<WsPerson> persons = ((WsGroupRest)result.result).getPersons();

			if(persons != null) {
				for (WsPerson person : persons)
				{
					if (person != null)
					{
						// Persons are only added, never deleted, so people from earlier syncs stay
						// in the person table.
						personSource.createEntry(new PersonEntry(person));
					}
				}
			}

			// Groups are replaced in full, but only after a successful response, so a failed sync
			// keeps the old list.
			groupsSource.deleteAll();

			if(groups != null) {
				for (WsGroup group : groups)
				{
					// Null entries in groups are not skipped, unlike persons.
					groupsSource.createEntry(group);
				}
			}

			groupsSource.close();
			personSource.close();
		}
		return new SyncResult(null,null,false);
	}


	/**
	 * Load local groups together with their lecturers.
	 *
	 * @param context The context in which the task is executed.
	 * @return The result of the local load operation.
	 */
	public synchronized SyncResult loadLocalResults(Context context)
	{
		if (context == null)
		{
			return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
		}
		GroupsDataSource groupsSource = new GroupsDataSource(context);
		PersonDataSource personSource = new PersonDataSource(context);

		ArrayList<WsGroup> groups;

		groups = new ArrayList<>();

		personSource.open();
		groupsSource.open();
		for(WsGroup group : groupsSource.getAllEntries())
		{
			Out.i(getClass().getSimpleName(), "LOADING: " + group.getLecturerid());
			// Each group's lecturer is looked up by lecturer id from the person table filled in
			// storeLocalResults.
			group.setLecturer(personSource.getEntry(group.getLecturerid()));
			groups.add(group);
		}
		personSource.close();
		groupsSource.close();

		// An empty database gives an empty list with no error, never null.
		return new SyncResult(groups,null,false);
	}

	@Override
	public String getGroupIdent()
	{
		return GROUP_IDENT;
	}
}
