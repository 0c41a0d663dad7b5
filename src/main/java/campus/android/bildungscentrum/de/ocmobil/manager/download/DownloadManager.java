package campus.android.bildungscentrum.de.ocmobil.manager.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.TaskError;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * The class DownloadManager is part of the Service Manager and will receive an Intent telling the
 * manager where the file is located at, where it saves its containing directory. After that it will
 * make a call to the FileManager-class, which will take care of the saving.
 * When the download task is complete, a publishing of the results and status will occur.
 */
public class DownloadManager extends IntentService {
    /**
     * Set by getInputStream; reset with the result at the start of each download.
     */
    private TaskError lastError;
    //Intent extra keys and the broadcast action used by the intent or the publisher
    public static final String RESULT = "result",
        NOTIFICATION = "campus.android.bildungscentrum.de.ocmobil.download.service.receiver",
        CURRENT = "current",
        URL = "urlpath",
        FILE_NAME = "filename",
        FILE_DISPLAY_NAME = "filedisplayname",
        MODULE_ID = "moduleid",
        MODULE_NAME = "modulename",
        FILE_SIZE = "filesize",
        IS_TEMP = "isTemp";

    /**
     * The notification is posted and cancelled with the app name as tag, so cancel must use the
     * same tag and id.
     */
    private static final int NOTIFICATION_ID = 942953;
    private FileManager.Result result;
    private NotificationManagerCompat notificationManager;
    public static final String CHANNEL_ID = "DOWNLOAD_CHANNEL";
    /**
     * Urls queued but not yet handled; used to drop duplicate requests before they reach the
     * worker thread.
     */
    private Set<String> urls;
    /**
     * Count of queued downloads shown as "remaining"; incremented on queueing and decremented
     * after each handled intent.
     */
    private int dlCount;
    private int lastProgress;

    /**
     * Standard Constructor of the DownloadManager, which calls on the superclass IntentService, for
     * it having its own thread.
     */
    public DownloadManager() {
        super("DownloadManager");
    }

    /**
     * onCreate of the service is overridden and initializes the url set and the notification manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        urls = new HashSet<>();
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        Out.d(getClass().getSimpleName(), "onCreate");
    }

    /**
     * onStartCommand will be called by the Service Manager upon a startService request. This method
     * makes sure, that every url is queued only once.
     * @param i Intent containing the download information
     * @param flags Additional data about this start request
     * @param startId An id given for this service-call
     * @return The start mode given by the superclass
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        Out.d(getClass().getSimpleName(), "onStartCommand");
        // Any rejected request is passed on as a null intent, which onHandleIntent ignores, so the
        // start id is still consumed and the service can stop normally.
        if (urls != null) {
            if (i.getStringExtra(URL) != null) {
                synchronized (this) {
                    if (!urls.contains(i.getStringExtra(URL))) {
                        dlCount++;
                        urls.add(i.getStringExtra(URL));
                    } else {
                        i = null;
                    }
                }
            } else {
                i = null;
            }
        } else {
            i = null;
        }

        return super.onStartCommand(i, flags, startId);
    }

    /**
     * onHandleIntent will be triggered as soon as the intent reaches the service.
     * In this method ALL relevant data is found, the connection to the OC-File-Server is
     * established and the curent file will be send to the FileManager.
     * @param intent Intent containing the download information
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        DownloadResult downloadResult = new DownloadResult();
        // If there is any kind of intent, the data WILL be used.
        if (intent != null) {
            //FIELD INITIALIZATION
            String filePath = intent.getStringExtra(URL);
            String fileName = intent.getStringExtra(FILE_NAME);
            String fileDsplName = intent.getStringExtra(FILE_DISPLAY_NAME);
            String moduleId = intent.getStringExtra(MODULE_ID);
            String moduleName = intent.getStringExtra(MODULE_NAME);
            boolean isTemp = intent.getBooleanExtra(IS_TEMP, false);
            // Missing size becomes -1, which is passed unchanged to writeDownloadData.
            Long fileSize = intent.getLongExtra(FILE_SIZE, -1);
            // Reset per file because the listener compares against the last shown percentage.
            lastProgress = 0;
            lastError = null;
            result = null;
            Out.d(getClass().getSimpleName(), "Received Intent");
            Out.d(getClass().getSimpleName(), "Intent has Data: {" + filePath + " | " + fileName + " | " + fileDsplName + " | " + moduleId + " | " + moduleName + " | " + fileSize + "}");
            SharedPreferences settings = getSharedPreferences("col_settings", Context.MODE_PRIVATE);

            //Progress Listener setup
            FileManager.ProgressListener listener = new FileManager.ProgressListener() {
                @Override
                public void onProgress(int percent) {
                    notifyForCurrent(moduleId + '/' + fileName);
                    // Updates the notification only every 2 percent or more, e.g. 0, 2, 4, to
                    // avoid flooding the notification manager; the current-file broadcast still
                    // goes out on every call.
                    if (percent - lastProgress >= 2) {
                        showNotification("OC Download (" + dlCount + " verbleibend)",percent + "% geladen (" + fileDsplName + ")", percent);
                        lastProgress = percent;
                    }
                }
            };

            showNotification("OC Download (" + dlCount + " verbleibend)", "Warte auf Server (" + fileDsplName + ")" , 0);

            // Temporary downloads ignore the wifi setting; regular ones default to wifi-only when
            // the setting is absent.
            if (!isTemp && settings.getBoolean("downloadWifiOnly", true) && !ServerInformation.isWifiConnected(this)) {
                downloadResult.downloadError = Error.DOWNLOAD_ON_WIFI_ONLY;
            } else {
                //Validates the incoming data
                if (filePath != null && fileName != null) {
                    // Temporary files need only url and file name; regular ones also need display
                    // name and module id and name.
                    if (isTemp || fileDsplName != null && moduleId != null && moduleName != null) {
                        Out.d(getClass().getSimpleName(), "Intent has all Data!");

                        //Prepares an inputStream to read given data
                        ApiRequest req = new ApiRequest(null, null, filePath, true, true, WebRequestHandler.Method.GET);
                        InputStream inStream = getInputStream(req);

                        //Depending on the existence of the incoming data, a writeToFile-Stream will be read
                        if (inStream != null) {
                            if (isTemp) {
                                result = FileManager.getInstance().writeToTempDir(getApplicationContext(), inStream, fileName);
                            } else {
                                result = FileManager.getInstance().writeDownloadData(getApplicationContext(), inStream, fileSize, moduleId, moduleName, fileName, fileDsplName, listener);
                            }
                        } else {
                            result = FileManager.Result.NO_INPUT;
                        }
                    } else {
                        result = FileManager.Result.NO_INPUT;
                    }
                } else {
                    result = FileManager.Result.NO_INPUT;
                }
            }
            // Runs on every branch, including errors, so the count and url set stay in step with
            // queued intents.
            synchronized (this) {
                dlCount--;
                // Removing the url allows the same file to be requested again later.
                urls.remove(filePath);
            }
            // On the wifi-only branch result stays null.
            downloadResult.fileResult = result;
            downloadResult.taskError = lastError;
            notificationManager.cancel(getString(R.string.app_name), NOTIFICATION_ID);
            publishResults(downloadResult);
        }
    }

    /**
     * A private method to create and showc the default notification
     * @param title new title of the notification
     * @param text new text of the notification
     * @param progress new progress of the notification
     */
    private void showNotification(String title, String text, int progress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSmallIcon(R.drawable.ic_notification_launcher)
                .setColor(ThemeManager.getInstance().getTheme().getColorAccent())
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS);
        // Maximum 100 so the percent value from the listener maps directly to the bar.
        builder.setProgress(100, progress, false);
        // Same tag and id for every file, so each download replaces the previous notification
        // instead of stacking.
        notificationManager.notify(getString(R.string.app_name), NOTIFICATION_ID, builder.build());

    }

    /**
     * getInputStream will be called by onHandleIntent and does the connection to the server
     * @param req Request-object containing all necessary information for the connection.
     * @return Returns an InputStream, which is used to read the data stream, sent by the server.
     * The stream will be null if the status code sent by the server threw an error code.
     */
    protected InputStream getInputStream(ApiRequest req) {
        Out.d(getClass().getSimpleName(), "START");
        //Checks if the network is available
        if (!ServerInformation.isNetworkAvailable(getApplicationContext())) {
            Out.d(getClass().getSimpleName(), "Canceling. No network connected!");
            return null;
        }

        try {
            WebRequestHandler handler;

            //Sets Credentials, if not done so already
            if (req.isLoginRequired()) {
                LoginManager stor = LoginManager.getInstance();

                // Credentials are used as stored without a prior validation step; the server's 401
                // reveals a wrong login.
                if (stor.hasLoginDataUnvalidated()) {
                    handler = new WebRequestHandler(stor.getUsername(), stor.getPassword());
                } else {
                    lastError = TaskError.LOGIN_INCORRECT;
                    return null;
                }
            } else {
                handler = new WebRequestHandler();
            }

            //Performs the request and reads the status code
            InputStream inStream = handler.doRequestForStream(new URL(req.getUrl()), req.getHttpMethod(), req.getJsonRequest());
            Integer httpStatus = handler.getLastReadHTTPStatus();

            // 401 is checked before the success range so it maps to a login error rather than a
            // generic HTTP error.
            if (httpStatus == 401) {
                lastError = TaskError.LOGIN_INCORRECT;
                return null;
            } else if (httpStatus >= 200 && httpStatus < 300) {
                Out.d(getClass().getSimpleName(), "HTTP Ok");
                return inStream;
            } else {
                Out.d(getClass().getSimpleName(), "HTTP Failed");
                // 0 and -1 are treated as no response from the server rather than an HTTP status.
                if (httpStatus == 0 || httpStatus == -1) {
                    lastError = TaskError.SERVER_UNREACHABLE;
                    return null;
                } else {
                    lastError = TaskError.HTTP_ERROR;
                    // The status is stored on the shared enum constant, so it is overwritten by
                    // the next HTTP error.
                    lastError.setHttpStatus(httpStatus);
                    return null;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            lastError = TaskError.CLIENT_INTERNAL_ERROR;
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * notifyForCurrent will be called on download progress to broadcast the current file
     * @param currentFile Current downloading content
     */
    private void notifyForCurrent(String currentFile) {
        // Uses the same broadcast action as the final result; receivers tell them apart by the
        // CURRENT or RESULT extra.
        Intent cIntent = new Intent(NOTIFICATION);
        cIntent.putExtra(CURRENT, currentFile);
        sendBroadcast(cIntent);
    }

    /**
     * publishResults will be called after the writeToFile-task and notifies some in-app
     * notifications.
     *
     * @param downloadResult Result of the finished download
     */
    private void publishResults(DownloadResult downloadResult) {
        Intent intent = new Intent(NOTIFICATION);
        // DownloadResult travels as a Serializable extra, so all its fields must stay
        // serializable.
        intent.putExtra(RESULT, downloadResult);
        sendBroadcast(intent);
    }

    public enum Error {
        DOWNLOAD_ON_WIFI_ONLY
    }
}
