package campus.android.bildungscentrum.de.ocmobil.sync.helper.data;

import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;

import java.io.Serializable;

/**
 * Result of a sync task: the result data, an optional error and whether the data is new.
 */
public class SyncResult<T extends Serializable> implements Serializable {
    /**
     * The result may be null, for example when an error is set.
     */
    public T result;
    public TaskError error;
    public boolean newData;

    public SyncResult(T result, TaskError error, boolean newData) {
        this.result = result;
        this.error = error;
        this.newData = newData;
    }
}
