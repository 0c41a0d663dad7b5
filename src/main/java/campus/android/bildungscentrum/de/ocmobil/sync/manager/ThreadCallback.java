package campus.android.bildungscentrum.de.ocmobil.sync.manager;

import java.io.Serializable;

/**
 * Callback implementation to notify the SyncManager that the task is finished
 */
public interface ThreadCallback extends Serializable {
    /**
     * The identifier names the finished task (task plus subtask); the SyncManager frees the slot
     * of the thread that ran it.
     */
    void onTaskFinished(String senderIdentifier);
}
