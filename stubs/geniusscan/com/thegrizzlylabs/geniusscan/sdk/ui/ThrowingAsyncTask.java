/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Background work that may throw: doInBackground runs on its own thread, then onPostExecute gets
 * the exception it threw, or null, on the main thread.
 */
abstract class ThrowingAsyncTask {

    protected void onPreExecute() {
    }

    abstract void doInBackground() throws Exception;

    abstract void onPostExecute(Exception exception);

    void execute() {
        onPreExecute();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Exception failure = null;
            try {
                doInBackground();
            } catch (Exception e) {
                failure = e;
            }
            Exception result = failure;
            mainHandler.post(() -> onPostExecute(result));
        }).start();
    }
}
