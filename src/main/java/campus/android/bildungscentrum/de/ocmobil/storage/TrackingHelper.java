/*
 * Records the first time each object id is tracked, as epoch milliseconds. The data is kept in a
 * static map that is persisted as JSON under "tracking" in the private "col_tracking" preferences.
 * The consumeView and consumeLink entry points first filter by type code before calling track,
 * while consumeNextPrev and consumeDownload track without a filter. The map is loaded from
 * preferences the first time any of these is used and is then shared by all calls. Every method is
 * static synchronized on the class, so the map and the stored JSON change together.
 * getTrackingString flattens the map for output, and clearTracked empties both the map and the
 * preferences.
 */
package campus.android.bildungscentrum.de.ocmobil.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TrackingHelper {
    /**
     * Filled lazily by initIdMap. Null means not loaded yet, which is how clearTracked forces a
     * reload.
     */
    private static Map<Long,Long> ids;

    /**
     * Type codes accepted by consumeView. Code 19 is in both sets, so it is tracked through either
     * path.
     */
    private static Set<Integer> validTypesForView = new HashSet<>();
    private static Set<Integer> validTypesForLink = new HashSet<>();

    static {
        validTypesForView.add(15);
        validTypesForView.add(17);
        validTypesForView.add(18);
        validTypesForView.add(19);

        validTypesForLink.add(16);
        validTypesForLink.add(19);
    }

    private static synchronized void initIdMap(final Context context, final Gson gson) {
        if(ids == null) {
            SharedPreferences pref = context.getSharedPreferences("col_tracking", Activity.MODE_PRIVATE);
            String map = pref.getString("tracking", null);
            if(map != null) {
                // Restores the map that track wrote. The TypeToken keeps keys and values as Long
                // instead of the strings and doubles Gson would otherwise produce.
                ids = gson.fromJson(map, new TypeToken<Map<Long, Long>>(){}.getType());
            } else {
                ids = new HashMap<>();
            }
        }
    }

    private static synchronized void track(final Context context, Long objectId) {
        if(objectId != null && context != null) {
            Gson gson = CustomGsonBuilder.create();
            initIdMap(context, gson);
            // Only the first occurrence is stored. A repeated id keeps its original timestamp and
            // skips the preferences write.
            if (ids != null && !ids.keySet().contains(objectId)) {
                ids.put(objectId, System.currentTimeMillis());
                SharedPreferences pref = context.getSharedPreferences("col_tracking", Activity.MODE_PRIVATE);
                // apply() writes in the background. The in-memory map is already updated, so later
                // reads in this process see the new entry at once.
                pref.edit().putString("tracking", gson.toJson(ids)).apply();
            }
            // The whole tracking string is logged on every call with a non-null id and context,
            // including repeats.
            Out.d("Tracking", getTrackingString(context));
        }
    }

    public static synchronized String getTrackingString(final Context context) {
        if(context != null) {
            initIdMap(context, CustomGsonBuilder.create());
            if (ids != null && ids.size() > 0) {
                boolean first = true;
                StringBuilder builder = new StringBuilder();
                // Builds id-time pairs joined by hyphens. For example, 5 mapped to 1000 and 7
                // mapped to 2000 gives "5-1000-7-2000". The pair order follows the map's key
                // iteration order.
                for (Long id : ids.keySet()) {
                    if (first) {
                        builder.append(id);
                        builder.append("-");
                        builder.append(ids.get(id));
                        first = false;
                    } else {
                        builder.append("-");
                        builder.append(id);
                        builder.append("-");
                        builder.append(ids.get(id));
                    }
                }
                return builder.toString();
            } else {
                // Returns null, not an empty string, when nothing has been tracked.
                return null;
            }
        } else {
            return null;
        }
    }

    public static synchronized void clearTracked(final Context context) {
        if(context != null) {
            if (ids != null) {
                ids.clear();
            }
            // Setting ids to null makes the next call reload from the just-cleared preferences,
            // which yields a fresh empty map.
            ids = null;
            SharedPreferences pref = context.getSharedPreferences("col_tracking", Activity.MODE_PRIVATE);
            // This clears every key in "col_tracking", not just "tracking".
            pref.edit().clear().apply();
        }
    }

    private static synchronized void consume(final Context context, final Set<Integer> validTypes, final int type, final Long objectId) {
        // Types outside the given set are dropped silently. A null objectId or context is dropped
        // later, inside track.
        if(validTypes.contains(type)) {
            track(context,objectId);
        }
    }

    public static synchronized void consumeView(final Context context, final int type, final Long objectId) {
        consume(context, validTypesForView, type, objectId);
    }

    public static synchronized void consumeLink(final Context context, final int type, final Long objectId) {
        consume(context, validTypesForLink, type, objectId);
    }

    /**
     * Next/previous navigation and downloads skip the type filter and always reach track.
     */
    public static synchronized void consumeNextPrev(final Context context, final Long objectId) {
        track(context,objectId);
    }

    public static synchronized void consumeDownload(final Context context, final Long objectId) {
        track(context, objectId);
    }
}
