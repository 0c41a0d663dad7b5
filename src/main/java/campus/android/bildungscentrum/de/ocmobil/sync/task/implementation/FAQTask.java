package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;

import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsContentView;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;

/**
 * This task is used to load FAQs from the server.
 */
public class FAQTask extends BasicTask<Serializable> implements Serializable
{
	public static final String GROUP_IDENT   = "FAQ#";
	public static final String  TASK_GET_FAQ           = "get";
	public static final String URL_FAQ = ServerInformation.getBaseUrl() + "/userdefinedcontent/faqs";

	/**
	 * The handler can be all forms of getting data.
	 *
	 * @param context  The context of the user. This might be the activity or the service.
	 * @param task     See {@link #TASK_GET_FAQ}.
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
		// Any task other than TASK_GET finishes at once without loading anything.
		switch (task)
		{
		case TASK_GET_FAQ:
			// arg is passed on to the workflow but not used by it.
			startWorkflowGet(context,arg);
			break;
		default:
			finishTask(context,null);
		}
	}

	public void startWorkflowGet(Context context, Object arg)
	{
		if(!Thread.currentThread().isInterrupted())
		{
			SyncResult result = loadWebResults(context);
			// Nothing is stored locally here, so FAQs exist only as long as the broadcast result
			// is kept.
			sendBroadcast(context,result,null);
		}
		finishTask(context,null);
	}

	/**
	 * Load the FAQs from server.
	 *
	 * @param context The context of the current user. See {@link Context}.
	 * @return The result of the sync task.
	 */
	public SyncResult loadWebResults(Context context)
	{
		//Return wrong
		if (context == null)
		{
			return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
		}

		// A threshold of 0 lets the FAQ request through on every call. The HTTP cache is always
		// requested regardless of the caller's flag.
		SyncFloodProtector.getInstance().setSyncThreshold(context, URL_FAQ, 0L);

		//Build request with server information and login data
		ApiRequest request = new ApiRequest(null, null, URL_FAQ, true, true, WebRequestHandler.Method.GET);
		return getWebResponse(context,WsContentView.class,request,true,false);
	}

	@Override
	public String getGroupIdent()
	{
		return GROUP_IDENT;
	}
}
