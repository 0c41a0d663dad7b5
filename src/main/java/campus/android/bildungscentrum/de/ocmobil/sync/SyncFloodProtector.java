/*
 * Rate-limits syncs per identifier using one private preferences file, "col_sfp_cache". The last
 * sync time is stored under the identifier itself, and its threshold under the identifier plus
 * "##threshold". Callers ask isSyncAllowed first, then record the time with storeSync, because the
 * check itself never records anything. The reset methods delete stored times so the next check
 * passes. One lazily created instance is shared, but all state lives in the preferences file.
 */
package campus.android.bildungscentrum.de.ocmobil.sync;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import campus.android.bildungscentrum.de.ocmobil.helper.Out;

public class SyncFloodProtector {

	/**
	 * Five minutes in milliseconds, 300000.
	 */
	private static final long DEFAULT_SYNC_THRESHOLD = 5 * 60 * 1000;
	private static final String THRESHOLD_KEY = "##threshold";
	private static SyncFloodProtector instance;

	public static SyncFloodProtector getInstance() {
		if (instance == null) {
			instance = new SyncFloodProtector();
		}
		return instance;
	}

	private SyncFloodProtector() {

	}

	public boolean isSyncAllowed(Context c, String ident) {
		return isSyncAllowed(c, ident, System.currentTimeMillis());
	}

	/**
	 * Returns false for a null context, a null ident or a negative timestamp. A sync is allowed
	 * only when the gap is strictly greater than the threshold: with lastTime 1000 and threshold
	 * 300000, timestamp 301000 is refused and 301001 is allowed.
	 */
	public boolean isSyncAllowed(Context c, String ident, long timestamp) {
		boolean allowed = false;
		if (c != null && ident != null && timestamp >= 0) {
			SharedPreferences col_sfp = c.getSharedPreferences("col_sfp_cache",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor colEditor = col_sfp.edit();

			long lastTime = col_sfp.getLong(ident, -1);
			long threshold = col_sfp.getLong(ident + THRESHOLD_KEY, -1);

			// A missing threshold, or one stored as -1, is replaced by the default and persisted,
			// so later reads find it.
			if (threshold == -1) {
				threshold = DEFAULT_SYNC_THRESHOLD;
				colEditor.putLong(ident + THRESHOLD_KEY, DEFAULT_SYNC_THRESHOLD)
						.apply();
			}

			Out.i(getClass().getSimpleName(),
					"timestamp - lastTime = "
							+ ((lastTime == -1) ? "null" : timestamp - lastTime)
							+ "ms; Current Threshold for " + ident + ": "
							+ threshold + "ms");

			// No stored time means the ident was never stored or has been reset, so the sync
			// passes immediately.
			if (lastTime == -1) {
				allowed = true;
			} else if (timestamp - lastTime > threshold) {
				allowed = true;
			}
		}

		return allowed;
	}

	/**
	 * Registers a sync. The threshold can be changed separately.
	 */
	public void storeSync(Context c, String ident, long syncTime) {
		SharedPreferences col_sfp_cache = c.getSharedPreferences(
				"col_sfp_cache", Context.MODE_PRIVATE);
		SharedPreferences.Editor colEditor = col_sfp_cache.edit();
		colEditor.putLong(ident, syncTime).apply();
	}

	/**
	 * Matches by substring, so group "ab" also clears a key like "xab1". Keys containing
	 * "##threshold" are skipped, so custom thresholds survive the reset.
	 */
	public void resetGroup(Context context, String groupIdent) {
		Out.i(getClass().getSimpleName(),
				"Reset Sync Flood Protection for group: " + groupIdent);
		SharedPreferences col_sfp_cache = context.getSharedPreferences(
				"col_sfp_cache", Context.MODE_PRIVATE);

		SharedPreferences.Editor colEditor = col_sfp_cache.edit();
		Map<String, ?> list = col_sfp_cache.getAll();
		for (String id : list.keySet()) {
			Out.i(getClass().getSimpleName(), "List before: " + id);
		}

		for (String iterGroupIdent : list.keySet()) {
			if (iterGroupIdent.contains(groupIdent)
					&& !iterGroupIdent.contains("##threshold")) {
				colEditor.remove(iterGroupIdent);
			}
		}
		// apply updates the in-memory preferences at once, so the "after" listing already lacks
		// the removed keys.
		colEditor.apply();

		for (String id : col_sfp_cache.getAll().keySet()) {
			Out.i(getClass().getSimpleName(), "List after: " + id);
		}
	}

	/**
	 * Removes only the time key, so the ident keeps its threshold.
	 */
	public void reset(Context c, String uniqueIdent) {
		Out.i(getClass().getSimpleName(),
				"Reset Sync Flood Protection for: " + uniqueIdent);
		SharedPreferences col_sfp = c.getSharedPreferences("col_sfp_cache",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor colEditor = col_sfp.edit();
		colEditor.remove(uniqueIdent);
		colEditor.apply();
	}

	/**
	 * Clears threshold keys as well, so every ident falls back to the default.
	 */
	public void reset(Context c) {
		Out.i(getClass().getSimpleName(), "Resetting all SFP");
		SharedPreferences col_sfp = c.getSharedPreferences("col_sfp_cache",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor colEditor = col_sfp.edit();
		colEditor.clear();
		colEditor.apply();
	}

	public void setSyncThreshold(Context c, String uid, long threshold) {
		Out.i(getClass().getSimpleName(), "Setting SFP for " + uid + " to "
				+ threshold + "ms");
		SharedPreferences col_sfp = c.getSharedPreferences("col_sfp_cache",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor colEditor = col_sfp.edit();
		colEditor.putLong(uid + THRESHOLD_KEY, threshold).apply();
	}

	public void getAllSyncs(Context c) {
		SharedPreferences col_sfp_cache = c.getSharedPreferences(
				"col_sfp_cache", Context.MODE_PRIVATE);
		Map<String, ?> list = col_sfp_cache.getAll();
		for (String key : list.keySet()) {
			Out.d("SYNC", key);
		}
	}

	public Long getSyncThreshold(Context context, String ident) {
		SharedPreferences col_sfp = context.getSharedPreferences(
				"col_sfp_cache", Context.MODE_PRIVATE);
		// Returns the default without persisting it, unlike isSyncAllowed.
		return col_sfp.getLong(ident + THRESHOLD_KEY, DEFAULT_SYNC_THRESHOLD);
	}

}
