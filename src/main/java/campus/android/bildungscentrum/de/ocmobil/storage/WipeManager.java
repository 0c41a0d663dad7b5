/*
 * Erases locally stored app state: databases, named and default shared preference files,
 * notifications, downloaded and project files, fragment state, sync throttling and tracking.
 * clearApplicationData is the full wipe and runs the other steps in a fixed order. clearEvalData,
 * clearDownloadContainerData and clearMexData can also be called on their own for narrower resets.
 * The single lazily created instance holds no state of its own. deleteDir is a separate static
 * helper that deletes a tree recursively.
 */
package campus.android.bildungscentrum.de.ocmobil.storage;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper.CustomSQLHelper;
import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.storage.file.mex.LfkManagerImpl;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WipeManager {

    private static WipeManager instance = null;

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static WipeManager getInstance() {
        if (instance == null) {
            instance = new WipeManager();
        }
        return instance;
    }

    private WipeManager() {

    }

    public void cancelNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        /* Cancel all notifications: pushes are posted with the app name as tag and objectid + type id as id */
        manager.cancelAll();
    }

    /**
     * Removes storage from an earlier app layout: the "campus.db" database, every key in the
     * default shared preferences, and top-level ".data" files in the internal files directory.
     * Subdirectories and other files are kept, and each file found is logged.
     */
    public void removePreAppUpdateData(Context context) {
        // deleteDatabase returns false when the file does not exist, so that case is only logged,
        // not treated as an error.
        boolean sqlDeleted = context.deleteDatabase("campus.db");
        Out.i(this.getClass().getSimpleName(), sqlDeleted ? "Old DB successfully deleted" : "Failed to delete old DB. Maybe not existing");

        /* Shared preferences */
        Out.i(this.getClass().getSimpleName(), "FOUND SHARED PREFS: " + PreferenceManager.getDefaultSharedPreferences(context).getAll().keySet());
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();

        /* Old .data files */
        for (File file : context.getFilesDir().listFiles()) {
            String fileName = file.getName();
            Out.i(this.getClass().getSimpleName(), "FOUND: " + fileName);
            if (file.isFile() && fileName.endsWith(".data")) {
                boolean deleted = file.delete();
                Out.i(this.getClass().getSimpleName(), deleted ? "Successfully deleted " + fileName : "Failed to delete " + fileName);
            }
        }
    }

    /**
     * Steps run from legacy data first to tracking last. Nothing here catches exceptions, so one
     * thrown by any step skips all the steps after it.
     */
    public void clearApplicationData(Context context) {
        removePreAppUpdateData(context);
        cancelNotifications(context);
        clearSharedPrefs(context);
        clearDatabase(context);
        clearMexData(context);
        clearDownloadContainerData(context);
        GlobalFragmentStateManager.clearAll();
        SyncFloodProtector.getInstance().reset(context);
        // clearTracked also drops the in-memory tracking map, so tracking restarts from empty.
        TrackingHelper.clearTracked(context);
    }

    /**
     * Any newly added named preference file must be listed here or it survives a wipe; tracking
     * and download container files are cleared by their own methods.
     */
    private void clearSharedPrefs(Context context) {
        List<String> prefsToWipe = new ArrayList<>();

        prefsToWipe.add("col_user");
        prefsToWipe.add("col_settings");
        prefsToWipe.add("col_sync");
        prefsToWipe.add("col_sync_contacts");
        prefsToWipe.add("col_new_msg");
        prefsToWipe.add("col_theme");
        prefsToWipe.add("col_courses_data");
        prefsToWipe.add("col_modules_data");
        prefsToWipe.add("col_profile_data");
        prefsToWipe.add("col_preview_data");
        prefsToWipe.add("col_plp_surveys");
        prefsToWipe.add("col_json_cache");
        prefsToWipe.add("col_sfp_cache");
        prefsToWipe.add("col_layer");
        prefsToWipe.add("col_eval");
        prefsToWipe.add("col_eval_lec_places");
        prefsToWipe.add("col_eval_stud_answers");
        prefsToWipe.add("col_eval_lec_answers");
        prefsToWipe.add("col_qr_checkin");

        /* Firebase Cloud Messaging */
        prefsToWipe.add("fcm_collection");

        prefsToWipe.add("cache_lock");

        // apply() clears the in-memory state at once and writes to disk later, so reads right
        // after the wipe already see empty preferences.
        for (String col : prefsToWipe) {
            SharedPreferences pref = context.getSharedPreferences(col, Activity.MODE_PRIVATE);
            pref.edit().clear().apply();
        }
    }

    /**
     * A narrower reset of the four evaluation preference files, which the full wipe also clears.
     * commit() blocks until each file is written.
     */
    public void clearEvalData(Context context) {
        List<String> prefsToWipe = new ArrayList<>();
        prefsToWipe.add("col_eval");
        prefsToWipe.add("col_eval_stud_answers");
        prefsToWipe.add("col_eval_lec_answers");
        prefsToWipe.add("col_eval_lec_places");
        for (String col : prefsToWipe) {
            SharedPreferences pref = context.getSharedPreferences(col, Activity.MODE_PRIVATE);
            pref.edit().clear().commit();
        }
    }

    private void clearDatabase(Context context) {
        // The helper is reset and closed before deleteDatabase removes the "online_campus.db"
        // file.
        CustomSQLHelper sql = new CustomSQLHelper(context);
        sql.reset();
        sql.close();
        context.deleteDatabase("online_campus.db");
    }

    public void clearDownloadContainerData(Context context) {
        List<String> prefsToWipe = new ArrayList<>();

        prefsToWipe.add("col_download_container");
        prefsToWipe.add("col_download_container_files");
        prefsToWipe.add("col_download_container_settings");

        for (String col : prefsToWipe) {
            SharedPreferences pref = context.getSharedPreferences(col, Activity.MODE_PRIVATE);
            // commit() writes synchronously, unlike clearSharedPrefs, so these files are cleared
            // on disk before the downloaded data is deleted.
            pref.edit().clear().commit();
        }

        FileManager.getInstance().deleteDownloadData(context);
    }

    public void clearMexData(Context context) {
        LfkManagerImpl manager = new LfkManagerImpl(context);
        manager.deleteAllLocalProjects();
    }

    /**
     * Deletes a file or directory tree depth-first, children before parents, because a directory
     * must be empty before File.delete succeeds. It returns false at the first child that fails
     * and leaves the rest in place. Null input returns false, and a plain file is simply deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir != null && dir.delete();
    }
}
