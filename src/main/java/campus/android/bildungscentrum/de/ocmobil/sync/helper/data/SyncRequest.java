package campus.android.bildungscentrum.de.ocmobil.sync.helper.data;

import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.sync.task.BasicTask;

import java.io.Serializable;
import java.util.UUID;

/**
 * This object is needed to provide a value object for each SyncTask. It contains
 * the task to run, an optional sub task and extra information which
 * is needed to process the task. See also {@link SyncInputStorage}.
 * 
 */
public class SyncRequest implements Serializable {

	private String task;
	private String subTask;
	private BasicTask syncTask;
	/**
	 * Only a key is held, so the extra data itself is never serialized with this request. It is
	 * lost if the request outlives the process.
	 */
	private String extraDataKey;

	/**
	 * If <code>true</code> the flood protection is not used for this request.
	 */
	boolean ignoreSyncFloodProtection;

	public SyncRequest(String task, String subTask, BasicTask syncTask,
					   boolean ignoreSyncFloodProtection, Object extraData) {
		this.task = task;
		this.subTask = subTask;
		this.syncTask = syncTask;
		this.ignoreSyncFloodProtection = ignoreSyncFloodProtection;

		setExtraData(extraData);
	}

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public String getSubTask() {
		return subTask;
	}

	public void setSubTask(String subTask) {
		this.subTask = subTask;
	}

	public BasicTask getSyncTask() {
		return syncTask;
	}

	public void setSyncTask(BasicTask syncTask) {
		this.syncTask = syncTask;
	}

	public boolean isIgnoreSyncFloodProtection() {
		return ignoreSyncFloodProtection;
	}

	public void setIgnoreSyncFloodProtection(boolean ignoreSyncFloodProtection) {
		this.ignoreSyncFloodProtection = ignoreSyncFloodProtection;
	}

	/**
	 * One-shot read: the storage entry is removed, so a second call returns null.
	 */
	public Object pullExtraData() {
		Out.i(getClass().getSimpleName(), "Getting extra data with key: " + extraDataKey);
		return SyncInputStorage.pullInput(extraDataKey);
	}

	/**
	 * The key is task + subTask + class name + a random suffix, e.g. "msg" + "null" +
	 * "java.lang.String" + suffix when subTask is null. Each request gets its own key, so its data
	 * is kept apart from other requests. A null argument leaves any earlier key in place.
	 */
	public void setExtraData(Object extraData) {
		if (extraData != null) {
			extraDataKey = SyncInputStorage.addInput(task + subTask
					+ extraData.getClass().getName() + UUID.randomUUID().toString(), extraData);
			Out.i(getClass().getSimpleName(), "Setting extra data with key: " + extraDataKey);
		}
	}
}
