package campus.android.bildungscentrum.de.ocmobil.sync.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Started service that runs SyncRequests on their own threads. At most MAX_PARALLEL_THREADS run at
 * once and the rest wait in a FIFO queue. currentThreads is static so the static query methods can
 * see the running keys.
 */
public class SyncManager extends Service {


    public static final String EXTRA_SYNCREQUEST = "extraSyncRequest";
    public static final String EXTRA_STACK = "extraStackMode";
    public static final String EXTRA_MANUAL_REFRESH = "extraManualRefresh";
    private static final int MAX_PARALLEL_THREADS = 2;

    /**
     * Keys are compared by identity, because SyncKey does not override equals or hashCode. Lookups
     * therefore iterate and compare identifier strings.
     */
    private static Map<SyncKey, Thread> currentThreads = new ConcurrentHashMap<>();
    private Queue<Pair<SyncKey, Thread>> queue = new LinkedList<>();

    /**
     * The 75 ms delay gives a request that was just submitted time to reach onStartCommand and
     * register its key before the check runs.
     */
    public static void setRefreshViewVisible(final SwipeRefreshLayout swipeRefreshLayout, final String suburl, final boolean matchTaskGroup){
        if(swipeRefreshLayout != null){
            //Show refreshing if a matching task is running
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(SyncManager.getRunningTasks() != null){
                        for(SyncManager.SyncKey syncKey : SyncManager.getRunningTasks()){
                            if((matchTaskGroup && syncKey.identifierTaskGroup.equals(suburl)) || (!matchTaskGroup && syncKey.identifier.equals(suburl))){
                                swipeRefreshLayout.setRefreshing(true);
                                Out.i(getClass().getSimpleName(), "Found identifier: " + syncKey.identifier + "; starting refreshing");
                                return;
                            }
                        }

                    }
                }
            }, 75);
        }
    }

    /**
     * Returns a copy of the running keys, so iterating it is safe while a sync thread changes the
     * map.
     */
    public static synchronized Set<SyncKey> getRunningTasks(){
        if(currentThreads != null){
            return new HashSet<>(currentThreads.keySet());
        }
        return null;
    }

    public static synchronized SyncKey getSnycKey(String identifier){
        if(currentThreads != null){
            //iterate through threads and find key with equal identifier
            Set<SyncKey> keys = new HashSet<>(currentThreads.keySet());
            for(SyncKey key : keys){
                if(key.identifier.equals(identifier)){
                    return key;
                }
            }
        }
        return null;
    }

    //Use this static method to request a task
    public static synchronized void addSyncRequest(Context context, SyncRequest request, boolean manualRefresh){
        if(context != null){
            addSyncRequest(context.getApplicationContext(), request, manualRefresh, StackMode.ALLOW_SINGLE_TASK);
        }else{
            Out.e(SyncManager.class.getSimpleName(), "Unable to add task. Context is null");
        }
    }

    /**
     * Adds a SyncRequest to a SyncTask service.
     * The StackMode defines, what happens when the service has the same task or taskGroup already in progress
     */
    public static synchronized void addSyncRequest(Context context, SyncRequest request, boolean manualRefresh, StackMode stackMode){
        if(context != null){
            Intent syncServiceObj = new Intent(context.getApplicationContext(), SyncManager.class);
            syncServiceObj.putExtra(EXTRA_SYNCREQUEST, request);
            syncServiceObj.putExtra(EXTRA_MANUAL_REFRESH, manualRefresh);
            syncServiceObj.putExtra(EXTRA_STACK, stackMode);
            context.getApplicationContext().startService(syncServiceObj);
        }else{
            Out.e(SyncManager.class.getSimpleName(), "Unable to add task. Context is null");
        }
    }


    public SyncManager() {
        Out.i(getClass().getSimpleName(), "SERVICE CONSTUCTED");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Out.i(getClass().getSimpleName(), "SERVICE STARTED; ID: " + startId);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                performSync(intent);
            }
        };
        // The thread is created for every intent but only started if a StackMode branch calls
        // addTask. When there are no extras or the StackMode is null, the request is never run.
        Thread thread = new Thread(runnable);

        //Optional arguments
        Bundle args = intent.getExtras();
        if (args != null) {
            SyncRequest syncRequest = (SyncRequest) args.getSerializable(EXTRA_SYNCREQUEST);
            if (syncRequest != null && syncRequest.getSyncTask() != null) {
                final SyncKey syncKey = new SyncKey();
                // The identifier is task plus subtask, concatenated as strings. For example,
                // "news" + "/1" gives "news/1", and the group is "news".
                syncKey.identifier = syncRequest.getTask() + syncRequest.getSubTask();
                syncKey.identifierTaskGroup = syncRequest.getTask();
                syncKey.manualRefresh = args.getBoolean(EXTRA_MANUAL_REFRESH, false);
                StackMode stackMode = (StackMode) args.getSerializable(EXTRA_STACK);
                if (stackMode != null) {
                    switch (stackMode) {
                        case ALLOW_ALL:
                            //Just add
                            addTask(syncKey, thread);
                            break;
                        case REMOVE_SAME_TASK:
                            //Remove tasks with the same identifier (task + subtask)
                            removeSameTask(syncKey.identifier);
                            // After removal this check only finds something new if another
                            // matching key appeared. It normally passes.
                            if (isAllowedToAdd(syncKey.identifier, false)) {
                                addTask(syncKey, thread);
                            }
                            break;
                        case REMOVE_SAME_GROUP:
                            //Remove equal group tasks (mainTask, not subtask)
                            removeSameTaskGroup(syncKey.identifierTaskGroup);
                            if (isAllowedToAdd(syncKey.identifierTaskGroup, true)) {
                                addTask(syncKey, thread);
                            }
                            break;
                        case ALLOW_SINGLE_TASK:
                            if (isAllowedToAdd(syncKey.identifier, false)) {
                                addTask(syncKey, thread);
                            }
                            break;
                        case ALLOW_SINGLE_GROUP:
                            if (isAllowedToAdd(syncKey.identifierTaskGroup, true)) {
                                addTask(syncKey, thread);
                            }
                            break;
                    }
                }
            }
        }


        //If service gets killed, it should not be restarted
        return START_NOT_STICKY;
    }

    /**
     * Adds a task to executing threads or waiting queue
     */
    private synchronized void addTask(SyncKey syncKey, Thread thread){
        //Use new slot if free, else add to queue
        Out.i(getClass().getSimpleName(), "Free sync slots: " + (MAX_PARALLEL_THREADS - currentThreads.size()) + " of " + MAX_PARALLEL_THREADS);
        Out.i(getClass().getSimpleName(), queue.size() + " SyncTasks wait for execution");
        if (currentThreads.size() >= MAX_PARALLEL_THREADS) {
            //No free thread. Enqueue
            Out.i(getClass().getSimpleName(), "No free slots. Adding to queue");
            queue.add(new Pair<>(syncKey, thread));
        } else {
            //Free spot, start
            Out.i(getClass().getSimpleName(), "Using free slot. Starting task");
            currentThreads.put(syncKey, thread);
            thread.start();
        }
    }

    /** Adds waiting Tasks to the executing threads and starts the single SyncTask. Calls stopSelf when nothing is left.
     *
     * @param worker Thread of the task that finished
     */
    private synchronized void handleQueue(Thread worker) {
        // Called from a sync thread when its task ends. It frees that task's slot and fills free
        // slots from the queue in arrival order.
        if(currentThreads != null) {
            //remove thread that finished / failed task
            //loop through all Key in currentThreads to find the key of the finished thread
            SyncKey selectedKey = null;
            for (SyncKey key : currentThreads.keySet()) {
                // Only the finished thread's own key is removed, also when several keys share the identifier.
                if (currentThreads.get(key) == worker) {
                    selectedKey = key;
                }
            }
            if (selectedKey != null) {
                //Finished thread, get old identifier and remove from current threads
                Out.i(getClass().getSimpleName(), "Removing dead threat: " + selectedKey.identifier);
                currentThreads.remove(selectedKey);
            }
            //Start next task of queue, as long as current threads are not full
            while (currentThreads.size() < MAX_PARALLEL_THREADS && queue.size() > 0) {
                Out.i(getClass().getSimpleName(), "polling from queue to list");
                Out.i(getClass().getSimpleName(), "currentThreads size: " + currentThreads.size());
                Out.i(getClass().getSimpleName(), "queue size: " + queue.size());
                Pair<SyncKey, Thread> firstInQueue = queue.poll();
                currentThreads.put(firstInQueue.first, firstInQueue.second);
                // A queued thread is still unstarted, and calling start twice would throw
                // IllegalThreadStateException. This check guards against that.
                if (!firstInQueue.second.isAlive()) {
                    firstInQueue.second.start();
                }
                Out.i(getClass().getSimpleName(), "new currentThreads size: " + currentThreads.size());
                Out.i(getClass().getSimpleName(), "new queue size: " + queue.size());
            }
            // The service stops only when no task runs and none waits.
            if (currentThreads.isEmpty() && queue.isEmpty()) {
                stopSelf();
            }
        }
    }

    /** Removes currentThreads and waiting queuedthreads with same unique identifier
     *
     */
    private synchronized void removeSameTask(String identifier) {
        List<SyncKey> toDelete = new ArrayList<>();
        //Remove from currentThreads
        for(SyncKey key : currentThreads.keySet()){
            if(identifier.equals(key.identifier)){
                //Interrupt running thread
                toDelete.add(key);
            }
        }
        for(SyncKey key : toDelete){
            Out.i(getClass().getSimpleName(), "Removing task with identifier " + key.identifier + " from running threads");
            // Interrupting only asks the task to stop. The task may still call back later, and
            // handleQueue then finds no matching key.
            currentThreads.get(key).interrupt();
            currentThreads.remove(key);
        }

        //Remove from queue
        List<Pair<SyncKey, Thread>> toDeleteQueue = new ArrayList<>();
        for(Pair<SyncKey, Thread> pair : queue){
            if(identifier.equals(pair.first.identifier)){
                //Don't start thread
                toDeleteQueue.add(pair);
            }
        }
        for(Pair<SyncKey, Thread> keyPrev : toDeleteQueue){
            Out.i(getClass().getSimpleName(), "Removing task with identifier " + keyPrev.first.identifier + " from running queue");
            queue.remove(keyPrev);
        }
    }

    /** Removes currentThreads and waiting queuedthreads with same task group identifier
     */
    private synchronized void removeSameTaskGroup(String identifier) {
        List<SyncKey> toDelete = new ArrayList<>();
        //Remove from currentThreads
        for(SyncKey key : currentThreads.keySet()){
            if(identifier.equals(key.identifierTaskGroup)){
                //Interrupt running thread
                toDelete.add(key);
            }
        }
        for(SyncKey key : toDelete){
            Out.i(getClass().getSimpleName(), "Removing task with identifier " + key.identifier + " from running threads");
            currentThreads.get(key).interrupt();
            currentThreads.remove(key);
        }

        //Remove from queue
        List<Pair<SyncKey, Thread>> toDeleteQueue = new ArrayList<>();
        for(Pair<SyncKey, Thread> pair : queue){
            if(identifier.equals(pair.first.identifierTaskGroup)){
                //Don't start thread
                toDeleteQueue.add(pair);
            }
        }
        for(Pair<SyncKey, Thread> keyPrev : toDeleteQueue){
            Out.i(getClass().getSimpleName(), "Removing task with identifier " + keyPrev.first.identifier + " from running queue");
            queue.remove(keyPrev);
        }
    }

    /** Returns false and logs to out, if thread with same identifier is already running OR waiting in queue
     *
     */
    private synchronized boolean isAllowedToAdd(String newIdentifier, boolean matchTaskGroupIdentifier){
        //check running threads
        boolean isAllowed = true;
        for(SyncKey key : currentThreads.keySet()){
            if((matchTaskGroupIdentifier && newIdentifier.equals(key.identifierTaskGroup)) || (!matchTaskGroupIdentifier && newIdentifier.equals(key.identifier))){
                isAllowed = false;
            }
        }

        //check waiting threads
        for(Pair<SyncKey, Thread> pair : queue){
            if((matchTaskGroupIdentifier && newIdentifier.equals(pair.first.identifierTaskGroup)) || (!matchTaskGroupIdentifier && newIdentifier.equals(pair.first.identifier))){
                isAllowed = false;
            }
        }
        if(!isAllowed){
            Out.i(getClass().getSimpleName(), "Another " + ((matchTaskGroupIdentifier)? "group" : "task") + " with the same identifier is already running. Not allowed to add another one.");
        }
        return isAllowed;
    }

    /**
     * Runs on the worker thread. The callback frees the slot, so a task that never calls it keeps
     * its slot taken for good.
     */
    protected void performSync(final Intent intent) {
        Out.i(getClass().getSimpleName(), "RECEIVED INTENT");
        // Extract the SyncRequest and start its task
        Bundle arg = intent.getExtras();
        if (arg != null) {
            SyncRequest request = (SyncRequest) arg.getSerializable(EXTRA_SYNCREQUEST);
            if (request != null) {
                final Thread worker = Thread.currentThread();
                //Possible Callback if task has failed/succeeded
                ThreadCallback callback = new ThreadCallback() {
                    @Override
                    public void onTaskFinished(String senderIdentifier) {
                        //Task finished, handle queue
                        handleQueue(worker);
                    }
                };

                //If extra data is given it's moved to the syncTask
                Object extraData = request.pullExtraData();
                Out.i(getClass().getSimpleName(), request.getTask() + " extradata: " + ((extraData == null)? "null" : extraData.toString()));

                request.getSyncTask().handleTaskRequest(this, request.getSubTask(), callback, extraData, request.isIgnoreSyncFloodProtection());
            }
        }
    }

    @Override
    public void onDestroy() {
        Out.i(getClass().getSimpleName(), "SERVICE DESTROYED");
        super.onDestroy();
    }

    public enum StackMode {
        /**
         * SyncTask is always started
         */
        ALLOW_ALL,

        /**
         * Checks if a SyncTask with the same getTask+getSubTask is already running or queued. If so, the new one is not added.
         */
        ALLOW_SINGLE_TASK,
        /**
         * Checks if a SyncTask with the same getTask (task group) is already running or queued. If so, the new one is not added.
         */
        ALLOW_SINGLE_GROUP,

        /**
         * If the same getTask+getSubTask is already running, it will be aborted and removed to make place for the current SyncTask
         */
        REMOVE_SAME_TASK,
        /**
         * If the same getTask (task group) is already running, it will be aborted and removed to make place for the current SyncTask
         */
        REMOVE_SAME_GROUP
    }

    /**
     * Inner class, so each key also holds a reference to the SyncManager instance that created it.
     */
    public class SyncKey implements Serializable{
        public String identifier;
        public String identifierTaskGroup;
        public boolean manualRefresh;
    }
}
