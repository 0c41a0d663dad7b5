package campus.android.bildungscentrum.de.ocmobil.fragment;

import android.os.Bundle;

import campus.android.bildungscentrum.de.ocmobil.helper.Out;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>A Manager that allows local storage of data "persisted" across lifecycles.
 * The data stored here isn't permanent, it only lives as long as the app process.</p>
 * <p>This class uses a static Map that directly stores the information you provide
 * within the setSavedState method. You can clear single or all information by using
 * the clearAll methods.</p>
 */

public class GlobalFragmentStateManager {

    /**
     * Shared by all callers for the life of the process; every access goes through the
     * synchronized static methods.
     */
    private static Map<String, Bundle> managerMap = new HashMap<>();

    /**
     * <p>Clears all saved states.</p>
     */
    public static synchronized void clearAll() {
        if (managerMap != null) {
            managerMap.clear();
        }
    }


    /**
     * <p>Clears all saved states whose key contains the given key, so they won't be restored anymore.</p>
     * @param clearKey A complete or partial key.
     */
    public static synchronized void clearAll(String clearKey) {
        // Matching keys are collected first because removing from the map while iterating its key
        // set throws ConcurrentModificationException.
        if (managerMap != null) {
            List<String> removeList = new ArrayList<>();
            for (String key : managerMap.keySet()) {
                // Substring match: a short key like "a" clears every key that contains it.
                if (key.contains(clearKey)) removeList.add(key);
            }

            for (String key: removeList) {
                Out.i(GlobalFragmentStateManager.class.getSimpleName(), "Clearing " + key);
                managerMap.remove(key);
            }
        }
    }

    /**
     * <p>Returns the saved state from the manager map.</p>
     * @param key The Key for which to get a value.
     * @return The value.
     */
    public static synchronized Bundle getSavedState(String key) {
        // Returns null if nothing was stored for the key or it was cleared.
        return managerMap.get(key);
    }

    /**
     * <p>Sets the state for a given key into the map. It will overwrite any potential existing key value.</p>
     * @param key The key where the value is stored under
     * @param savedState The value to store for the given key.
     */
    public static synchronized void setSavedState(String key, Bundle savedState) {
        // The Bundle is stored as given, so later changes by the caller show up in the stored
        // state.
        managerMap.put(key, savedState);
    }
}
