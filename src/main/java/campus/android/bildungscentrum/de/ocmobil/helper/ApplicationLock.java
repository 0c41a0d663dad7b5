/*
 * Keeps one process-wide lock flag that turns true one second after an activity reports it
 * stopped, unless another activity reports it started first. activityStarted cancels the pending
 * lock and tells the caller whether the app is locked, so the flag starts true and a first launch
 * counts as locked.
 */
package campus.android.bildungscentrum.de.ocmobil.helper;

import android.os.Handler;

/**
 * Helper class responsible for locking the app. The app gets locked a short time after an
 * activity has been stopped, unless another activity starts in the meantime.
 */
public class ApplicationLock {


    public static final int REQUEST_CODE_LOGIN = 9672;
    public static final String REQUEST_DATA_LOCK = "lock";

    private static final String TAG = ApplicationLock.class.getSimpleName();
    /**
     * Starts true, so the first activityStarted call reports locked until setLock(false) is
     * called.
     */
    private static boolean lock = true;

    private static final Handler handler = new Handler();
    private static final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            lock = true;
            Out.i("ActivityTracker", "App locked");
        }
    };

    /**
     * 1000 ms: if a stop is followed by a start within one second, the runnable is cancelled and
     * the lock state is left unchanged.
     */
    private static final int LOCK_TIME = 1 * 1000;

    /**
     * sets the lock flag true || false
     * @param lock the new lock state
     */
    public static void setLock(boolean lock) {
        ApplicationLock.lock = lock;
    }

    /**
     * Cancels a pending lock.
     * @return true, if lock is true
     */
    public static boolean activityStarted(){
        // Removes every pending post of the runnable, including several queued by repeated stops.
        handler.removeCallbacks(runnable);

        if(lock) {
            Out.i(TAG, "App resumed - LOCKED");
            return true;
        } else {
            Out.i(TAG, "App resumed - NOT LOCKED");
            return false;
        }
    }

    /**
     * Locks the app after a delay.
     */
    public static void activityStopped(){
        // Each call queues another post; all of them are cleared together by the next
        // activityStarted.
        handler.postDelayed(runnable, LOCK_TIME);
        Out.i(TAG, "App paused - Starting countdown");
    }
}
