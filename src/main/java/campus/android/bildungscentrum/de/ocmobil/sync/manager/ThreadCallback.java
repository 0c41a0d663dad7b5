package campus.android.bildungscentrum.de.ocmobil.sync.manager;

import java.io.Serializable;

/**
 * Callback implementation to notify the SyncManager that the task is finished
 */
public interface ThreadCallback extends Serializable {
    /**
     * The identifier must equal task plus subtask so that handleQueue can find and free the right
     * slot.
     */
    void onTaskFinished(String senderIdentifier);
}
