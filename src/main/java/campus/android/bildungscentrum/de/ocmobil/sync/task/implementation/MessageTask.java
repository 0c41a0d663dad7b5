package campus.android.bildungscentrum.de.ocmobil.sync.task.implementation;

import android.content.Context;

import campus.android.bildungscentrum.de.ocmobil.component.list.entry.MessageEntry;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsMessage;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsMessageReceiver;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsMessageRest;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsTimeBaseRest;
import campus.android.bildungscentrum.de.ocmobil.storage.database.datasource.MessageDataSource;
import campus.android.bildungscentrum.de.ocmobil.storage.database.datasource.MessageReceiverDataSource;
import campus.android.bildungscentrum.de.ocmobil.storage.database.datasource.PersonDataSource;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.MessageExtraData;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.ThreadCallback;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sync task for inbox and outbox messages. Each public workflow runs its steps in order, checks
 * for thread interruption before each step, and always ends with finishTask, even when interrupted
 * or when extraData has the wrong type.
 */
public class MessageTask extends BasicTask<Serializable> implements Serializable {
    public static final String GROUP_IDENT = "Messages#";

    // TASK constants
    public static final String TASK_INBOX_GET_CLEAN = "getClean";
    public static final String TASK_INBOX_GET_DIRTY = "getDirty";
    public static final String TASK_SEND_READ = "sendRead";
    public static final String TASK_SEND_DELETED = "sendDeleted";
    public static final String TASK_INBOX_DIRTY_REFRESH = "dirtyRefresh";
    public static final String TASK_SEND_NEW = "sendNew";

    // URL constants
    public static final String URL_INBOX = ServerInformation.getBaseUrl() + "/messages/inbox";
    public static final String URL_OUTBOX = ServerInformation.getBaseUrl() + "/messages/outbox";
    public static final String URL_SEND_READ = ServerInformation.getBaseUrl() + "/messages/states/read";
    public static final String URL_SEND_DELETED = ServerInformation.getBaseUrl() + "/messages/states/deleted";
    public static final String URL_SEND_NEW = ServerInformation.getBaseUrl() + "/messages";

    // marker for broadcast filtering
    public static final String MARKER_INBOX = "isInbox";
    public static final String MARKER_OUTBOX = "isOutbox";

    @Override
    public void handleTaskRequest(Context context, String task, ThreadCallback callback, Object extraData, boolean doForceRefresh) {
        // The base class handling runs before any workflow is dispatched.
        super.handleTaskRequest(context, task, callback, extraData, doForceRefresh);

        switch (task) {
            case TASK_INBOX_GET_CLEAN:
                startWorkflowInboxGetClean(context, doForceRefresh, extraData);
                break;
            case TASK_INBOX_GET_DIRTY:
                startWorkflowInboxGetDirty(context, extraData);
                break;
            case TASK_INBOX_DIRTY_REFRESH:
                startWorkflowInboxDirtyAndRefresh(context, extraData);
                break;
            case TASK_SEND_NEW:
                startWorkflowSendNewMessage(context, extraData);
                break;
            case TASK_SEND_DELETED:
                startWorkflowSendDeleted(context, extraData);
                break;
            case TASK_SEND_READ:
                startWorkflowSendRead(context, extraData);
                break;
            default:
                // An unknown task name runs no workflow but still finishes the task, so the caller
                // is not left waiting.
                finishTask(context, null);
                break;
        }
    }

    // sends a new message to the server and stores the server's answer locally
    public void startWorkflowSendNewMessage(Context context, Object extraData) {
        if (!Thread.currentThread().isInterrupted()) {
            SyncResult result = sendWebNewMessage(context, extraData);
            // The broadcast carries a null marker, so receivers filtering on MARKER_INBOX or
            // MARKER_OUTBOX do not pick it up. It goes out before the answer is stored.
            sendBroadcast(context, result, null);

            // Save the server's answer locally (errors are passed through by storeLocalMessages)
            if (!Thread.currentThread().isInterrupted() && result != null) {
                // The server's WsMessageRest answer is written through the same path as an inbox
                // or outbox download. An error result writes nothing.
                storeLocalMessages(context, result);
            }
        }
        // Reached on every path, including interruption and a failed send.
        finishTask(context, null);
    }

    // get the messages from the db (cached) and from the server
    public void startWorkflowInboxGetClean(Context context, boolean doForceRefresh, Object extraData) {
        SyncResult result;

        if (extraData instanceof MessageExtraData) {
            MessageExtraData data = (MessageExtraData) extraData;

            // name of the markers for the broadcast
            String marker;
            if (data.getInboxOnly) {
                marker = MARKER_INBOX;
            } else {
                marker = MARKER_OUTBOX;
            }

            // 1 - try to load messages from db (either outbox or inbox only)
            if (!Thread.currentThread().isInterrupted()) {
                // Cached rows are broadcast first so the list can show something before the
                // network round trip finishes.
                result = loadLocalMessages(context, extraData);
                sendBroadcast(context, result, marker);
            }

            // 2 - get data from server
            if (!Thread.currentThread().isInterrupted()) {
                // Without doForceRefresh, this may return SYNC_FLOOD_PROTECTION. That error is
                // broadcast, and storeLocalMessages then passes it through without writing.
                result = loadWebMessages(context, doForceRefresh, data.getInboxOnly, data.timeStamp);
                sendBroadcast(context, result, marker);

                // 3 - Save in db
                if (!Thread.currentThread().isInterrupted()) {
                    storeLocalMessages(context, result);
                }
            }

            // 4 - load the stored data again
            if (!Thread.currentThread().isInterrupted()) {
                // Reloading from the database gives receivers the merged state, including the
                // person lists and read flags rebuilt by loadLocalMessages.
                result = loadLocalMessages(context, extraData);
                sendBroadcast(context, result, marker);
            }
        }
        finishTask(context, null);
    }

    public void startWorkflowInboxGetDirty(Context context, Object extraData) {
        SyncResult result;

        if (extraData instanceof MessageExtraData) {
            MessageExtraData data = (MessageExtraData) extraData;

            // name of the markers for the broadcast
            String marker;
            if (data.getInboxOnly) {
                marker = MARKER_INBOX;
            } else {
                marker = MARKER_OUTBOX;
            }

            // 1 - Load locally stored messages
            if (!Thread.currentThread().isInterrupted()) {
                result = loadLocalMessages(context, extraData);
                sendBroadcast(context, result, marker);
            }

            // 2 - Send dirty data to server
            // Read messages
            if (!Thread.currentThread().isInterrupted() && data.readIds != null) {
                // Read and deleted states are sent before the download, so the fresh server answer
                // already reflects them.
                result = sendWebMessages(context, false, data.readIds);
                // The task constant is used as the broadcast marker, so receivers can tell this
                // result apart from message lists.
                sendBroadcast(context, result, TASK_SEND_READ);
            }
            // delete messages
            if (!Thread.currentThread().isInterrupted() && data.deletedIds != null) {
                result = sendWebMessages(context, true, data.deletedIds);
                sendBroadcast(context, result, TASK_SEND_DELETED);
            }

            // 3 - get current data from server (independent of the last sync date)
            if (!Thread.currentThread().isInterrupted()) {
                // Forced refresh: the flood protector is bypassed because local changes were just
                // pushed.
                result = loadWebMessages(context, true, data.getInboxOnly, data.timeStamp);
                sendBroadcast(context, result, marker);

                // 4 - save the data from the server
                if (!Thread.currentThread().isInterrupted()) {
                    storeLocalMessages(context, result);
                }
            }

            // 5 - load the stored data again
            if (!Thread.currentThread().isInterrupted()) {
                result = loadLocalMessages(context, extraData);
                sendBroadcast(context, result, marker);
            }
        }
        finishTask(context, null);
    }

    // 1 - Store the given messages locally
    // 2 - Delete the marked messages in the database
    // 3 - Load all remaining inbox or outbox messages from the database
    // 4 - Send list of local read messages to server
    // 5 - Send list of local deleted messages to server
    // 6 - Get current messages from server
    // 7 - Store new messages in database
    public void startWorkflowInboxDirtyAndRefresh(Context context, Object extraData) {
        SyncResult result;

        if (extraData instanceof MessageExtraData) {
            MessageExtraData data = (MessageExtraData) extraData;

            // name of the markers for the broadcast
            String marker;
            if (data.getInboxOnly) {
                marker = MARKER_INBOX;
            } else {
                marker = MARKER_OUTBOX;
            }

            // 1 - store the given messages locally
            if (!Thread.currentThread().isInterrupted() &&
                    data.messages != null &&
                    data.messages.size() > 0) {
                // Wrapping the caller's list lets storeLocalMessages take its List<MessageEntry>
                // branch. The size check avoids an empty list, which that branch would ignore
                // anyway.
                SyncResult storeResult = new SyncResult(data.messages, null, false);
                storeLocalMessages(context, storeResult);
            }

            // 2 - remove marked deleted messages locally
            if (!Thread.currentThread().isInterrupted() &&
                    data.deletedIds != null) {
                // Local deletion runs before the load in step 3, so deleted messages are not
                // broadcast again.
                deleteLocalMessages(context, extraData);
            }

            // 3 - load results
            if (!Thread.currentThread().isInterrupted()) {
                result = loadLocalMessages(context, extraData);
                sendBroadcast(context, result, marker);
            }

            // 4 - Read messages
            if (!Thread.currentThread().isInterrupted() &&
                    data.readIds != null) {
                result = sendWebMessages(context, false, data.readIds);
                sendBroadcast(context, result, TASK_SEND_READ);
            }
            // 5 - delete messages
            if (!Thread.currentThread().isInterrupted() &&
                    data.deletedIds != null) {
                result = sendWebMessages(context, true, data.deletedIds);
                sendBroadcast(context, result, TASK_SEND_DELETED);
            }

            // 6 - get current data from server (independent of the last sync date)
            if (!Thread.currentThread().isInterrupted()) {
                result = loadWebMessages(context, true, data.getInboxOnly, data.timeStamp);
                sendBroadcast(context, result, marker);

                // 7 - save the data from the server in the database
                if (!Thread.currentThread().isInterrupted()) {
                    storeLocalMessages(context, result);
                }
            }

            // 8 - load the stored data again
            if (!Thread.currentThread().isInterrupted()) {
                result = loadLocalMessages(context, extraData);
                sendBroadcast(context, result, marker);
            }
        }
        finishTask(context, null);
    }

    // stores the given messages locally and sends the read states to the server
    public void startWorkflowSendRead(Context context, Object extraData) {
        SyncResult result;

        // Without MessageExtraData nothing is stored or sent, but the task still finishes.
        if (extraData instanceof MessageExtraData) {
            // 1 - store the given messages locally
            if (!Thread.currentThread().isInterrupted()) {
                MessageExtraData data = (MessageExtraData) extraData;
                if (data.messages != null && data.messages.size() > 0) {
                    SyncResult storeResult = new SyncResult(data.messages, null, false);
                    storeLocalMessages(context, storeResult);
                }
            }

            // 2 - Read messages
            if (!Thread.currentThread().isInterrupted() &&
                    ((MessageExtraData) extraData).readIds != null) {
                result = sendWebMessages(context, false,
                        ((MessageExtraData) extraData).readIds);
                sendBroadcast(context, result, TASK_SEND_READ);
            }
        }
        finishTask(context, null);
    }

    // deletes the marked messages locally and on the server
    public void startWorkflowSendDeleted(Context context, Object extraData) {
        if (extraData instanceof MessageExtraData) {
            // The local delete and the server delete both depend on deletedIds being non-null. The
            // server call is skipped if the thread is interrupted after the local delete.
            if (!Thread.currentThread().isInterrupted() &&
                    ((MessageExtraData) extraData).deletedIds != null) {
                // 1 - remove marked deleted messages locally
                deleteLocalMessages(context, extraData);

                // 2 - Delete messages on server
                if (!Thread.currentThread().isInterrupted()){
                    SyncResult result = sendWebMessages(context, true,
                            ((MessageExtraData) extraData).deletedIds);
                    sendBroadcast(context, result, TASK_SEND_DELETED);
                }

            }
        }
        finishTask(context, null);
    }

    // -----------------------------------------------------------------------
    // Methods for communicating with the REST server
    // -----------------------------------------------------------------------

    /* Get the inbox or outbox messages from the server.
       The result holds the person id, the timestamp, the persons,
       the messages and the ids of deleted messages. */
    public SyncResult loadWebMessages(Context context, boolean doForceRefresh,
                                      boolean inboxOnly, Object timestamp) {
        // Check input arguments
        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, false);
        }
        // A null timestamp is allowed. Any non-String value is rejected.
        if (timestamp != null && !(timestamp instanceof String)) {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, false);
        }

        // Set the threshold of these URLs
        SyncFloodProtector.getInstance().setSyncThreshold(context, URL_INBOX, 300000);
        SyncFloodProtector.getInstance().setSyncThreshold(context, URL_OUTBOX, 300000);//msecs

        // Create a request for the REST server
        ApiRequest request;
        if (timestamp == null) {
            request = new ApiRequest(null, null, inboxOnly ? URL_INBOX : URL_OUTBOX, true, true,
                    WebRequestHandler.Method.GET);
        } else {
            // the timestamp is only appended to the outbox URL
            request = new ApiRequest(null, null, inboxOnly ? URL_INBOX : URL_OUTBOX + timestamp, true, true,
                    WebRequestHandler.Method.GET);
        }


        // Abort if synchronization moratorium has not been overcome yet and no refresh has been requested
        if (!doForceRefresh && !SyncFloodProtector.getInstance()
                .isSyncAllowed(context, inboxOnly ? URL_INBOX : URL_OUTBOX)) {
            return new SyncResult(null, TaskError.SYNC_FLOOD_PROTECTION, false);
        }

        // Do the network request
        SyncResult result = getWebResponse(context, WsMessageRest.class, request,
                true, false);

        // Save the timestamp of a successful sync
        long syncTimestamp = System.currentTimeMillis();
        // The server's timestamp is preferred over the device clock, so the throttle window runs
        // on server time when one is sent.
        if (result.result instanceof WsTimeBaseRest &&
                ((WsTimeBaseRest) result.result).getTimestamp() != null) {
            Out.i(getClass().getSimpleName(), "Setting timestamp of WsTimeBaseRest");
            syncTimestamp = ((WsTimeBaseRest) result.result).getTimestamp().getTime();
        }
        if (result.error == null) {
            SyncFloodProtector.getInstance().storeSync(context, inboxOnly ? URL_INBOX : URL_OUTBOX, syncTimestamp);
        }

        // Send the data back to the caller
        return result;
    }

    /**
     * Sends a new message to the server
     *
     * @param context context provided by calling method
     * @param message has to be a WsMessage, it is serialized via Gson
     * @return result.result is a response. If an error occurred it is TaskError
     */
    public SyncResult sendWebNewMessage(Context context, Object message) {

        // Check input arguments
        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        // Only a WsMessage is accepted. It is serialized to JSON with the project's Gson setup as
        // the POST body.
        if (!(message instanceof WsMessage)) {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }

        // we do not add token. This has to happen in WebRequestHandler
        ApiRequest request = new ApiRequest(null,
                CustomGsonBuilder.create().toJson(message), URL_SEND_NEW, true, true, WebRequestHandler.Method.POST);

        // Do the network request

        return getWebResponse(context, WsMessageRest.class, request,
                true, false);
    }

    // sends the set of read or deleted message ids to the server
    public SyncResult sendWebMessages(Context context, boolean isDeleted, Object sendMessageWs) {

        // Check input arguments
        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }

        // The ids must come as a Set, which Gson writes as a JSON array. Any other type, null
        // included, gives WRONG_ARGUMENT without a request.
        if (!(sendMessageWs instanceof Set)) {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }

        // Create a request for the REST server
        ApiRequest request;
        // Both states use PUT with the same body shape and differ only in the URL.
        if (isDeleted) {
            request = new ApiRequest(null,
                    CustomGsonBuilder.create().toJson(sendMessageWs),
                    URL_SEND_DELETED,
                    true, true,
                    WebRequestHandler.Method.PUT);
        } else {
            request = new ApiRequest(null,
                    CustomGsonBuilder.create().toJson(sendMessageWs),
                    URL_SEND_READ,
                    true, true,
                    WebRequestHandler.Method.PUT);
        }

        // Do the network request
        ApiResponse response = getApiResponse(context, request);
        // Send the data back to the caller

        Out.i(getClass().getSimpleName(), "sendWebMessages URL: " + request.getUrl());

        return new SyncResult(response, response.getError(), true);
    }

    // -----------------------------------------------------------------------
    // Methods for handling data from the REST server and the database
    // -----------------------------------------------------------------------

    public SyncResult storeLocalMessages(Context context, SyncResult resultWs) {
        // Check input arguments
        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        // A null result is treated as a wrong argument. Workflows call this with whatever the
        // previous step returned.
        if (resultWs == null) {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, false);
        }
        // Check for errors to be passed through
        if (resultWs.error != null) {
            return new SyncResult(null, resultWs.error, false);
        }

        // Handle received data
        PersonDataSource pds = new PersonDataSource(context);
        MessageDataSource mds = new MessageDataSource(context);
        MessageReceiverDataSource mrds = new MessageReceiverDataSource(context);
        pds.open();
        mds.open();
        mrds.open();

        // Create SQLite Transaction to speed up inserts into database
        pds.beginTransaction();

        // There are two accepted shapes: a WsMessageRest from the server, or a non-empty List
        // whose first element is a MessageEntry, supplied by a caller. Anything else writes
        // nothing but still reports success.
        if (resultWs.result instanceof WsMessageRest) {

            for (WsMessage entry : ((WsMessageRest) resultWs.result).getMessages()) {
                if (entry == null) {
                    continue;
                }
                MessageEntry messageEntry = new MessageEntry(entry);

                // If set, the inbox flag of the message is left unchanged
                boolean markUndeliverChanges = false;
                // An inbox message sent by the account's own person (self-addressed).
                if (((WsMessageRest) resultWs.result).isInbox() &&
                        ((WsMessageRest) resultWs.result).getPersonid().equals(messageEntry.getSenderid())) {
                    markUndeliverChanges = true;
                }
                messageEntry.setOwnID(((WsMessageRest) resultWs.result).getPersonid());

                // Store all relevant person data in a local data source
                if (((WsMessageRest) resultWs.result).getPersons() != null) {
                    for (WsPerson person : ((WsMessageRest) resultWs.result).getPersons()) {
                        if (person != null) {
                            pds.createEntry(new PersonEntry(person));
                        }
                    }
                }

                // Store all receivers
                if (messageEntry.getReceivers() != null) {

                    // Walk through all receivers and store each message
                    for (WsMessageReceiver receiver : messageEntry.getReceivers()) {
                        if (receiver == null) {
                            continue;
                        }

                        // In the outbox any receiver who is the account's own person sets the
                        // flag; in the inbox it ends false. With no receivers, the inbox check
                        // above stands.
                        markUndeliverChanges = !((WsMessageRest) resultWs.result).isInbox() && (markUndeliverChanges ||
                                messageEntry.getOwnID().equals(receiver.getPersonid()));
                        mrds.createEntry(receiver, messageEntry.getObjectid());

                        // Store delivery status (read and delivered) in person's messageEntry
                        if (((WsMessageRest) resultWs.result).getPersonid().equals(receiver.getPersonid())) {
                            // Set person's messageEntry to read status as delivery status
                            messageEntry.setIsRead(receiver.isRead());
                        }
                    }
                }

                // Store to decide whether to show in inbox or outbox
                if (!markUndeliverChanges) {
                    messageEntry.setIsInbox(((WsMessageRest) resultWs.result).isInbox());
                } else {
                    // createEntry writes the flag on every update, so the stored one is carried over
                    for (MessageEntry stored : mds.getAllInboxEntries()) {
                        if (stored.getObjectid().equals(messageEntry.getObjectid())) {
                            messageEntry.setIsInbox(true);
                        }
                    }
                }

                // Store message
                mds.createEntry(messageEntry);
            }
            // Delete all deleted entries
            for (Long id : ((WsMessageRest) resultWs.result).getDeletedIds()) {
                mds.deleteEntry(id);
                mrds.deleteEntry(id);
            }
        } else if (resultWs.result instanceof List &&
                ((List) resultWs.result).size() > 0 &&
                ((List) resultWs.result).get(0) instanceof MessageEntry) {

            List<MessageEntry> allEntries = (List<MessageEntry>) resultWs.result;
            for (MessageEntry entry : allEntries) {
                if (entry == null) {
                    continue;
                }

                // Store all relevant person data in a local data source
                if (entry.getPersons() != null) {
                    for (WsPerson person : entry.getPersons()) {
                        if (person != null) {
                            pds.createEntry(new PersonEntry(person));
                        }
                    }
                }

                // Store all receivers
                if (entry.getReceivers() != null) {

                    // Walk through all receivers and store each message
                    for (WsMessageReceiver receiver : entry.getReceivers()) {
                        if (receiver == null) {
                            continue;
                        }

                        mrds.createEntry(receiver, entry.getObjectid());

                        // Store delivery status (read and delivered) in person's messageEntry
                        if (entry.getOwnID().equals(receiver.getPersonid())) {
                            // Set person's messageEntry to read status as delivery status
                            entry.setIsRead(receiver.isRead());
                        }
                    }
                }

                // Store message
                mds.createEntry(entry);
            }
        }

        // Commit happens only after both branches complete. Every path that reaches here reports
        // success.
        pds.setTransactionSuccessful();
        pds.endTransaction();

        // For debugging only
        Out.i(getClass().getSimpleName(), "In DB: " + mds.getAllIDs().size() + " " + mds.getAllIDs());

        pds.close();
        mds.close();
        mrds.close();
        // A BooleanWrapper(true) marks success. Callers in this class ignore the return value.
        return new SyncResult(new BooleanWrapper(true), null, false);
    }

    /**
     * Load messages from the local database
     *
     * @param context         of the calling method
     * @param messageExtraDat a MessageExtraData object containing:
     *                        getInboxOnly - (true=InboxMessage, false=OutboxMessage)
     *                        noReceiversNeeded - true=omit the list of receivers
     * @return a SyncResult containing an ArrayList<MessageEntry>
     * (the return value of MessageDataSource.getAllInboxEntries() or getAllOutboxEntries()),
     * a Result with an error otherwise
     */
    public SyncResult loadLocalMessages(Context context, Object messageExtraDat) {
        long timestamp = System.currentTimeMillis();
        // Check input arguments
        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        // Both Boolean flags must be set, because they are unboxed below. A missing one gives
        // WRONG_ARGUMENT before the database is opened.
        if (!(messageExtraDat instanceof MessageExtraData) ||
                ((MessageExtraData) messageExtraDat).getInboxOnly == null ||
                ((MessageExtraData) messageExtraDat).noReceiversNeeded == null) {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }
        // Handle received data
        PersonDataSource pds = new PersonDataSource(context);
        MessageDataSource mds = new MessageDataSource(context);
        MessageReceiverDataSource mrds = new MessageReceiverDataSource(context);
        mds.open();
        mrds.open();
        pds.open();
        // get messages either for inbox or outbox from the database
        List<MessageEntry> allEntries;
        if (((MessageExtraData) messageExtraDat).getInboxOnly) {
            // filter and return all messages that are Inbox messages
            allEntries = mds.getAllInboxEntries();
        } else {
            allEntries = mds.getAllOutboxEntries();
        }
        // run through the list of all inbox or outbox messages
        for (MessageEntry entry : allEntries) {
            // A new person list and ID set are made for each message. The set keeps a person from
            // being added twice when several receivers share an id.
            List<WsPerson> persons = new ArrayList<>();
            Set<Long> fetchedIDs = new HashSet<>();

            // load the receivers only if they are needed
            if (!((MessageExtraData) messageExtraDat).noReceiversNeeded) {
                // get all receivers
                entry.setReceivers(mrds.getAllEntries(entry.getObjectid()));
                // add a list of all relevant persons (for all receivers)
                for (WsMessageReceiver receiver : entry.getReceivers()) {
                    // The read flag is recomputed from the receiver row of the account's own
                    // person.
                    if (receiver.getPersonid().equals(entry.getOwnID())) {
                        entry.setIsRead(receiver.isRead());
                    }
                    if (!fetchedIDs.contains(receiver.getPersonid())) {
                        PersonEntry receiverPerson = pds.getEntry(receiver.getPersonid());
                        if (receiverPerson != null) {
                            persons.add(receiverPerson);
                        }
                        fetchedIDs.add(receiver.getPersonid());
                    }
                }
            }
            // The sender is added only if not already fetched as a receiver. This avoids a
            // duplicate when someone messages themselves.
            if (!fetchedIDs.contains(entry.getSenderid()) && entry.getSenderid() != null) {
                PersonEntry sender = pds.getEntry(entry.getSenderid());
                if (sender != null) {
                    persons.add(sender);
                }
            }
            entry.setPersons(persons);
        }

        pds.close();
        mds.close();
        mrds.close();
        Out.i(getClass().getSimpleName(), "Loading data took " + (System.currentTimeMillis() - timestamp) + " ms");
        // Only an ArrayList result is passed on. Any other List implementation is reported as
        // PARSING_ERROR.
        if (allEntries instanceof ArrayList) {
            return new SyncResult((ArrayList<MessageEntry>) allEntries, null, false);
        } else {
            return new SyncResult(null, TaskError.PARSING_ERROR, false);
        }
    }

    // deletes the messages with the given deleted ids from the database
    public SyncResult deleteLocalMessages(Context context, Object messageExtraDat) {
        Out.i(getClass().getSimpleName(), "deleteLocalMessages ");
        long timestamp = System.currentTimeMillis();
        // Check input arguments
        if (context == null) {
            return new SyncResult(null, TaskError.NO_CONTEXT_ERROR, true);
        }
        // A null deletedIds is rejected before any data source is opened. An empty set opens and
        // commits a transaction with no deletes.
        if (!(messageExtraDat instanceof MessageExtraData) ||
                ((MessageExtraData) messageExtraDat).deletedIds == null) {
            return new SyncResult(null, TaskError.WRONG_ARGUMENT, true);
        }

        // Handle received data
        PersonDataSource pds = new PersonDataSource(context);
        MessageDataSource mds = new MessageDataSource(context);
        MessageReceiverDataSource mrds = new MessageReceiverDataSource(context);
        pds.open();
        mds.open();
        mrds.open();

        // Create SQLite Transaction for the deletions
        pds.beginTransaction();

        // Delete all deleted entries
        for (Long id : ((MessageExtraData) messageExtraDat).deletedIds) {
            mds.deleteEntry(id);
            mrds.deleteEntry(id);
        }

        pds.setTransactionSuccessful();
        pds.endTransaction();

        pds.close();
        mds.close();
        mrds.close();

        Out.i(getClass().getSimpleName(), "Deleting data took " + (System.currentTimeMillis() - timestamp) + " ms");

        return new SyncResult(new BooleanWrapper(true), null, false);
    }

    /**
     * Returns the GroupIdent of this Task
     *
     * @return The GroupIdent of this Task
     */
    @Override
    public String getGroupIdent() {
        return GROUP_IDENT;
    }
}
