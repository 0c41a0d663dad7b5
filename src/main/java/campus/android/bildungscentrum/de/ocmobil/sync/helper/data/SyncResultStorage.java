/*
 * Process-wide map from string keys to serializable results; every method locks on the class, so
 * all threads share one map, and storing under an existing key replaces the old value.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.helper.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory result storage.
 */

public class SyncResultStorage {

    private static final Map<String, Serializable> storage = new HashMap<String, Serializable>();

    public synchronized static String store(String key, Serializable object) {
        storage.put(key, object);
        return key;
    }

    public synchronized static void remove(String key) {
        storage.remove(key);
    }

    public synchronized static Serializable load(String key) {
        return storage.get(key);
    }
}
