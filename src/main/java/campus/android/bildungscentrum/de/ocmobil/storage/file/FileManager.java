package campus.android.bildungscentrum.de.ocmobil.storage.file;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import campus.android.bildungscentrum.de.ocmobil.component.list.entry.FileEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.FileHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkProject;
import campus.android.bildungscentrum.de.ocmobil.storage.WipeManager;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.mex.LfkProjektJsonHandler;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class FileManager {

    /**
     * Request code passed to requestPermissions in checkPermissions; the activity receives it
     * again in its permission-result callback.
     */
    public static final int REQUEST_CODE_PERMISSION_CHECK_FILE_SYSTEM = 1324;

    /**
     * Created lazily by getInstance; the class has no other fields, so all persistent state lives
     * on disk or in SharedPreferences.
     */
    private static FileManager fileManager = null;

    private FileManager() {

    }

    /**
     * On API 23 and higher, shows a non-cancelable explanation dialog whose only button requests
     * read and write storage permission. Without forceAsk it does nothing when the setAskedPerm
     * flag in col_permission is true or both permissions are already granted; forceAsk skips both
     * checks. Below API 23 nothing happens, and this method only reads the flag.
     */
    public void checkPermissions(final Activity activity, boolean forceAsk) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check permissions according to SDK version
            Out.i(getClass().getSimpleName(), "SDK >= 23 | Checking permissions");
            SharedPreferences colPermissionPref = activity.getSharedPreferences("col_permission", Context.MODE_PRIVATE);
            if (colPermissionPref.getBoolean("setAskedPerm", false) && !forceAsk)
                return;
            if (forceAsk || !(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)){
                new AlertDialog.Builder(activity)
                        .setTitle("Berechtigung")
                        .setMessage("Diese App benötigt für den Datei-Download (Lehr-/Lernmedien, Download-Container) spezielle Berechtigungen um richtig zu funktionieren. Sie können die Berechtigungen auch später über die Einstellungen Ihres Smartphones ändern.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The method has already returned by the time the user taps OK;
                                // the grant result arrives later in the activity.
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                        FileManager.REQUEST_CODE_PERMISSION_CHECK_FILE_SYSTEM
                                );
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }

    public static FileManager getInstance() {
        if (fileManager == null) {
            fileManager = new FileManager();
        }

        return fileManager;
    }

    private String getCryptographicKey() {
        LoginManager loginManager = LoginManager.getInstance();
        if (loginManager.hasLoginDataUnvalidated()) {
            return loginManager.getPassword();
        } else {
            return "Default";
        }
    }

    /**
     * Only a fully mounted state counts; MEDIA_MOUNTED_READ_ONLY gives false here but true in
     * isExternalStorageReadable.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null unless both storage permissions are granted. Failures to create the folders are
     * only logged, so the returned folder may not exist; writes into it then fail and listings of
     * it come back null.
     */
    private File getStorageFolder(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "oc_mobil");

            if (!root.exists()) {
                if (!root.mkdirs()) {
                    Out.e(getClass().getSimpleName(), "Sub-Directory not created");
                }
            } else {
                Out.d(getClass().getSimpleName(), "Sub-Directory exists");
            }
            // Fixed container root. Used-space totals and module folders are all measured from
            // here.
            File subRoot = new File(root + File.separator + "download_container");
            if (!subRoot.exists()) {
                if (!subRoot.mkdir()) {
                    Out.e(getClass().getSimpleName(), "SubSub-Directory not created");
                }
            } else {
                Out.d(getClass().getSimpleName(), "SubSub-Directory exists");
            }
            return subRoot;
        } else {
            return null;
        }
    }

    /**
     * Resolves and creates one module's folder. It returns null when storage is unavailable or
     * when moduleID escapes the container, such as "../x". A non-null moduleName is recorded in
     * col_download_container, which getDownloadModuleIds needs in order to keep the folder. The
     * readers pass null, so the stored name stays as it is.
     */
    private File getStorageFolderForModule(Context context, String moduleID, String moduleName) {
        File storageDir = getStorageFolder(context);
        if (storageDir == null) {
            return null;
        }
        File file = new File(storageDir+ File.separator + moduleID);
        if (!isInsideFolder(storageDir, file)) {
            Out.e(getClass().getSimpleName(), "Module-Directory outside of storage folder");
            return null;
        }
        // mkdir also returns false when the folder already exists, so this error is logged on
        // every reuse of an existing module folder.
        if(!file.mkdir()){
            Out.e(getClass().getSimpleName(), "Module-Directory not created");
        }
        if (file.exists()) {
            if(moduleName != null) {
                context.getSharedPreferences("col_download_container", Context.MODE_PRIVATE).edit().putString(moduleID, moduleName).apply();
            }
        }
        return file;
    }

    /**
     * Compares canonical paths, which resolve "..", and appends a separator so a sibling such as
     * download_container2 does not count as inside download_container. The base folder itself also
     * fails the check, and a canonicalisation error counts as outside.
     */
    private boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lives in private app storage, so no permission is needed. The result of mkdir is ignored,
     * and a failure only shows up later as a file error.
     */
    private File getMexFolder(Context context){
        File file = new File(context.getFilesDir() + File.separator + "mex_data");
        if(!file.exists()){
            file.mkdir();
        }
        return file;
    }

    /**
     * Counts the container's own files as available because they could be replaced. For example,
     * 500 MB usable plus 20 MB already stored reports 520 MB. Returns 0 without storage
     * permission.
     */
    public long getAvailableSpace(Context context) {
        File storageDir = getStorageFolder(context);
        if (storageDir == null) {
            return 0;
        }
        return storageDir.getUsableSpace() + getUsedDownloadSpace(context);
    }

    /**
     * Wipes the temp folder filled by writeToTempDir, then the app cache directory unless the
     * cache_lock flag is true.
     */
    public void clearTempDir(Context context) {
        File file = new File(getStorageFolder(context)+ File.separator + "temp");
        if(file.exists()){
            WipeManager.deleteDir(file);
        }



        if (!context.getSharedPreferences("cache_lock", Context.MODE_PRIVATE).getBoolean("cache_lock", false)){
            Out.d("WIPE", "CLEARING CACHE");
            File file2 = context.getCacheDir();
            if(file2.exists()){
                WipeManager.deleteDir(file2);
            }
        }
    }

    /**
     * Copies the stream into the container's temp folder under filename, replacing any earlier
     * file, and closes the input stream on every path. On success the file URI is attached to
     * SUCCESS. A name that resolves outside temp, such as "../a.pdf", throws and ends as
     * IO_FAILED.
     */
    public Result writeToTempDir(Context context, InputStream inputStream, String filename){
        Result result;
        try {
            if (inputStream == null) {
                result = Result.NO_INPUT;
            } else {
                if (isExternalStorageWritable()) {
                    File file = new File(getStorageFolder(context)+ File.separator + "temp");
                    // mkdir also returns false when temp already exists; the copy still goes
                    // ahead.
                    if(!file.mkdir()){
                        Out.e(getClass().getSimpleName(), "temp-Directory not created");
                    }
                    File target = new File(file, filename);
                    if (!isInsideFolder(file, target)) {
                        throw new IOException("Invalid file name: " + filename);
                    }
                    if (target.exists()) {
                        target.delete();
                    }
                    // outputStream is closed even if the copy throws; the input stream is always
                    // closed in finally.
                    FileOutputStream outputStream = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, len);
                        }
                    } finally {
                        outputStream.close();
                    }
                    // Result constants are shared singletons, so this URI stays on SUCCESS until
                    // the next setUri call replaces it.
                    result = Result.SUCCESS;
                    result.setUri(Uri.fromFile(target));
                } else {
                    result = Result.STORAGE_READ_ONLY;
                }
            }
        }catch (IOException e) {
            e.printStackTrace();
            result = Result.IO_FAILED;
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Stores a download in the module folder if it fits the quota, records its title and reports
     * progress. fileSize must be known: null or negative gives NOT_ENOUGH_SPACE, and so does a
     * size that is not strictly below the free space. With the default quota of 104857600 bytes
     * and 94371840 used, free space is 10485760, so a file of exactly that size is refused.
     */
    public Result writeDownloadData(Context context, InputStream inputStream, Long fileSize, String moduleID, String moduleName, String filename, String title, ProgressListener listener) {
        Result result;
        SharedPreferences prefs = context.getSharedPreferences("col_download_container_files", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            long freeSpace = getFreeDownloadSpace(context);
            Out.i(getClass().getSimpleName(),"Free space: "+freeSpace);
            Out.i(getClass().getSimpleName(),"File size: "+fileSize);
            if (fileSize != null && fileSize > -1 && freeSpace > fileSize) {
                if (inputStream == null) {
                    result = Result.NO_INPUT;
                } else {
                    if (isExternalStorageWritable()) {

                        // A null module folder, from missing permission or an escaping moduleID,
                        // reaches the throw below and ends as IO_FAILED.
                        File moduleDir = getStorageFolderForModule(context, moduleID, moduleName);
                        File file = new File(moduleDir, filename);
                        if (moduleDir == null || !isInsideFolder(moduleDir, file)) {
                            throw new IOException("Invalid file name: " + filename);
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                        // Display title is stored under "<moduleID>\<filename>"
                        editor.putString(moduleID+"\\"+filename, title).apply();
                        FileOutputStream outputStream = new FileOutputStream(file);
                        // Stays false if the copy throws; the finally block then deletes the
                        // partial file and its title, so no half-written file gets listed.
                        boolean complete = false;
                        try {
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            long totalRead = 0;
                            while ((len = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, len);
                                if (listener != null) {
                                    totalRead += len;
                                    // Percent of the announced size. With fileSize 2048, the first
                                    // 1024-byte chunk gives 100.0 / 2048 * 1024 = 50.
                                    listener.onProgress((int) ((100.0 / (double) fileSize) * (double) totalRead));
                                }
                            }
                            complete = true;
                        } finally {
                            if (!complete) {
                                file.delete();
                                editor.remove(moduleID+"\\"+filename).apply();
                            }
                            outputStream.close();
                        }
                        result = Result.SUCCESS;
                    } else {
                        result = Result.STORAGE_READ_ONLY;
                    }
                }
            } else {
                Out.e(getClass().getSimpleName(), "Not enough free space in container");
                result = Result.NOT_ENOUGH_SPACE;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = Result.IO_FAILED;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Recursively sums file lengths under root; a folder that cannot be listed adds 0.
     */
    private long scanUsedDonwloadSpace(File root) {
        long dirsize = 0;
        File[] fileList = root.listFiles();
        if (fileList != null) {
            for (File file : fileList) {
                if (file != null) {
                    if (file.isDirectory()) {
                        dirsize += scanUsedDonwloadSpace(file);
                    } else {
                        dirsize += file.length();
                    }
                }
            }
        }

        return dirsize;
    }

    public long getUsedDownloadSpace(Context context) {
        File storageDir = getStorageFolder(context);
        if (storageDir == null) {
            return 0;
        }
        return scanUsedDonwloadSpace(storageDir);
    }

    /**
     * Quota in bytes. The default of 104857600 is 100 * 1024 * 1024, or 100 MiB.
     */
    public long getCurrentDownloadMaximumSpace(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("col_download_container_settings", Context.MODE_PRIVATE);
        return prefs.getLong("dcTotalSize", 104857600L);
    }

    /**
     * Saved together with the quota by setUsableDownloadSpace, so the settings slider can return
     * to its stored position.
     */
    public int getCurrentDownloadMaximumSpaceSliderPos(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("col_download_container_settings", Context.MODE_PRIVATE);
        return prefs.getInt("dcTotalSizeSliderPos", 10);
    }

    /**
     * Quota minus the bytes on disk. The result turns negative if the quota is set below what is
     * already stored, and every writeDownloadData call then fails its space check.
     */
    public long getFreeDownloadSpace(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("col_download_container_settings", Context.MODE_PRIVATE);
        return prefs.getLong("dcTotalSize", 104857600L) - getUsedDownloadSpace(context);
    }

    /**
     * commit writes synchronously, so the new quota is stored before this returns and the next
     * getFreeDownloadSpace call sees it.
     */
    public void setUsableDownloadSpace(Context context, long space, int sliderPos) {
        SharedPreferences prefs = context.getSharedPreferences("col_download_container_settings", Context.MODE_PRIVATE);
        prefs.edit().putLong("dcTotalSize", space).commit();
        prefs.edit().putInt("dcTotalSizeSliderPos", sliderPos).commit();
    }

    /**
     * Lists module folders that have a recorded name. Any folder without an entry in
     * col_download_container is deleted as a side effect, and plain files in the container root
     * are ignored. Returns an empty list without permission.
     */
    public List<String> getDownloadModuleIds(Context context) {
        SharedPreferences downloadContainerPrefs = context.getSharedPreferences("col_download_container", Context.MODE_PRIVATE);
        List<String> result = new ArrayList<>();
        File storageDir = getStorageFolder(context);
        if (storageDir == null) {
            return result;
        }
        File[] dirs = storageDir.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                Out.i(getClass().getSimpleName(), "File " + dir.getName());
                if (dir.isDirectory()) {
                    Out.i(getClass().getSimpleName(), "FileName " + downloadContainerPrefs.getString(dir.getName(), null));
                    if (downloadContainerPrefs.getString(dir.getName(), null) == null) {
                        WipeManager.deleteDir(dir);
                    } else {
                        result.add(dir.getName());
                    }
                }
            }
        }

        return result;
    }

    /**
     * Looks up a stored file named "<classID>_<cikoID>"; for example, 7 and "abc" give 7_abc.
     * Returns null unless that path is a regular file inside the module folder. The module folder
     * is created if missing, and its name is left unchanged.
     */
    public File readDownloadData(Context context, String ilbCikoID, long classID, String cikoID) {
        File storageDir = getStorageFolderForModule(context, ilbCikoID, null);
        if (storageDir == null) {
            return null;
        }

        File file = new File(storageDir + File.separator + classID + "_" + cikoID);
        if (isInsideFolder(storageDir, file) && file.exists() && file.isFile()) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * Builds the list entries for one module and reconciles the disk with the titles. Title keys
     * of this module that have no matching file are removed, and files that have no title are
     * deleted, so only files stored through writeDownloadData appear. Each entry carries the
     * title, URI, last-modified date, readable size, extension and module name, which is "" when
     * none was recorded.
     */
    public List<FileEntry> readDownloadData(Context context, String ilbCikoID) {
        SharedPreferences infoPrefs = context.getSharedPreferences("col_download_container", Context.MODE_PRIVATE);
        SharedPreferences fileNamePrefs = context.getSharedPreferences("col_download_container_files", Context.MODE_PRIVATE);
        String moduleName = infoPrefs.getString(ilbCikoID, "");
        File moduleDir = getStorageFolderForModule(context, ilbCikoID, null);
        List<FileEntry> result = new ArrayList<>();
        if (moduleDir == null) {
            return result;
        }

        File[] files = moduleDir.listFiles();
        // listFiles returns null if the folder cannot be listed; an empty list is then returned. An
        // empty module folder is deleted, but the loops below still run on the empty array.
        if (files == null) {
            return result;
        }
        if (files.length <= 0) {
            WipeManager.deleteDir(moduleDir);
        }
        Set<String> fileKeys = fileNamePrefs.getAll().keySet();
        for(String key : fileKeys){
            // Compares the exact ID before the first backslash, so module 1 does not claim the key
            // 12\file.pdf.
            if(key.substring(0, key.indexOf("\\")).equals(ilbCikoID)){
                boolean exists = false;
                for (File file : files){
                    if(key.equals(ilbCikoID+"\\"+file.getName())){
                        exists = true;
                    }
                }
                if(!exists){
                    fileNamePrefs.edit().remove(key).apply();
                }
            }
        }
        // Subfolders are skipped; only regular files become entries.
        for (File file : files) {
            if (!file.isDirectory()) {
                Date date = new Date(file.lastModified());
                DateFormat dateFormat = GlobalSettings.DATE_FORMAT.DATE_ONLY;

                String name = fileNamePrefs.getString(ilbCikoID + "\\" + file.getName(), null);
                if (name != null) {
                    result.add(new FileEntry(file.getName(), name, Uri.fromFile(file), dateFormat.format(date), FileHelper.humanReadableByteCount(file.length()), FileHelper.fileExt(file.getName()), moduleName));
                } else {
                    file.delete();
                }
            }
        }
        return result;
    }

    /**
     * Serializes the project as UTF-8 JSON to mex_data/<id>.mexdata, overwriting any existing
     * file. Errors are only logged, so the caller gets no sign of a failed write.
     */
    public void writeMexData(Context context, LfkProject project) {
        BufferedWriter writer = null;
        try {
            File file = new File(getMexFolder(context) + File.separator + project.getId()+".mexdata");
            if (!file.exists())
                if(!file.createNewFile()){
                    Out.e(getClass().getSimpleName(), "Failed to write MexData");
                    return;
                }
            FileOutputStream fout = new FileOutputStream(file);
            writer = new BufferedWriter(new OutputStreamWriter(fout, "UTF-8"));
            JsonWriter jsonWriter = new JsonWriter(writer);
            (new LfkProjektJsonHandler()).serializeLfkProject(project, jsonWriter);
        } catch (Exception e) {
            Out.e(getClass().getSimpleName(), "Failed to write MexData");
            e.printStackTrace();
        } finally{
            if(writer != null) {
                try {
                    // Closing the BufferedWriter flushes what the JsonWriter wrote into it;
                    // without this close the file could end up incomplete.
                    writer.close();
                } catch (IOException e) {
                    Out.e(getClass().getSimpleName(), "Failed to close MexData-Writer");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads mex_data/<projectId>.mexdata back into a project. Returns null when the file is
     * missing or cannot be parsed, because every exception is caught and logged.
     */
    public LfkProject readMexData(Context context, Long projectId) {
        BufferedReader fin = null;
        LfkProject result = null;
        try {
            File file = new File(getMexFolder(context) + File.separator + projectId+".mexdata");
            FileInputStream finStream = new FileInputStream(file);
            fin = new BufferedReader(new InputStreamReader(finStream));
            JsonReader jsonReader = new JsonReader(fin);
            result = (new LfkProjektJsonHandler()).parseLfkProjekt(jsonReader);
        } catch (Exception e) {
            Out.e(getClass().getSimpleName(), "Failed to read MexData");
            e.printStackTrace();
        } finally{
            if(fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    Out.e(getClass().getSimpleName(), "Failed to close MexData-Reader");
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Removes the whole container folder; the name and title preferences are not touched here.
     */
    public void deleteDownloadData(Context context) {
        WipeManager.deleteDir(getStorageFolder(context));
    }

    /**
     * Deletes the path of each URI, such as those built with Uri.fromFile in readDownloadData.
     * Their titles are removed the next time that module is listed.
     */
    public void deleteDownloadFiles(Set<Uri> uris){
        for(Uri uri : uris){
            WipeManager.deleteDir(new File(uri.getPath()));
        }
    }

    /**
     * Removes every stored project file in mex_data at once.
     */
    public void deleteMexData(Context context) {
        WipeManager.deleteDir(getMexFolder(context));
    }

    /**
     * Outcome of the two write methods; only writeToTempDir sets the uri.
     */
    public enum Result{
        SUCCESS, IO_FAILED, NOT_ENOUGH_SPACE, STORAGE_READ_ONLY, NO_INPUT;

        private Uri uri;

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }
    }

    /**
     * Receives the percentage computed from the announced fileSize in writeDownloadData, once for
     * each chunk written.
     */
    public interface ProgressListener{
        void onProgress(int percent);
    }
}
