/*
 * Handles the sync request for a single "load" task. After the base handler runs, the load ident
 * starts a workflow that broadcasts the result of loadWeb unless the thread is interrupted, then
 * finishes the task, while any other ident finishes it at once. loadWeb only checks the context
 * here and returns a NO_CONTEXT_ERROR result when it is null.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsNewsRest;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;

/**
 * Synchronize the AGB with the SyncManager
 */
public class AGBTask extends BasicTask<WsNewsRest> implements Serializable {

    /**
     * tasks
     */
    public static final String TASK_LOAD = "load";

    /**
     * group
     */
    public static final String GROUP_IDENT = "getAGB#";

    @Override
    public void handleTaskRequest(Context context, String taskIdent, ThreadCallback threadCallback, Object data, boolean createDialog) {
        // The base handler runs before the switch, so whatever it takes from these arguments is in
        // place before a workflow starts.
        super.handleTaskRequest(context, taskIdent, threadCallback, data, createDialog);

        // A String switch compares with equals, so a null taskIdent throws a NullPointerException
        // here.
        switch (taskIdent) {
            case TASK_LOAD:
                startWorkflowCleanStart(context);
                break;
            default:
                finishTask(context, null);
                break;
        }
    }

    /**
     * Work-Flow for completely renewing List from server and local database
     *
     * @param context Context for operating
     */
    public void startWorkflowCleanStart(Context context) {
        // return loadWeb result
        if (!Thread.currentThread().isInterrupted())
            sendBroadcast(context, loadWeb(context), null);

        // Reached even when the thread was interrupted and nothing was broadcast.
        finishTask(context, null);
    }

    /**
     * Retrieve agb web entries to broadcast
     */
    public SyncResult loadWeb(Context context) {
        // check for context-object
        if (context == null)
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);

        return null;
    }

    // getter
    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }
}
