package campus.android.bildungscentrum.de.ocmobil.sync.helper.data;

import java.util.HashMap;

/**
 * In-memory storage for extra data of {@link SyncRequest}s, which need not be
 * {@link java.io.Serializable}. An entry is removed when it is pulled.
 */

public class SyncInputStorage {

	/**
	 * Shared by the whole process and held only in memory, so entries are lost when the process
	 * ends.
	 */
	private static HashMap<String, Object> inputs = new HashMap<String, Object>();

	/**
	 * A null value stores nothing and returns null, so callers get no key. An existing key is
	 * overwritten.
	 */
	public synchronized static String addInput(String key, Object value) {
		if (value != null) {
			inputs.put(key, value);
			return key;
		}
		return null;
	}

	/**
	 * Reads and removes in one step, so a second pull with the same key returns null. A null key
	 * returns null.
	 */
	public synchronized static Object pullInput(String key) {
		if (key != null) {
			Object value = inputs.get(key);
			inputs.remove(key);
			return value;
		}
		return null;
	}
}
