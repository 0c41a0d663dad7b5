package campus.android.bildungscentrum.de.ocmobil.manager.autosilence;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;

public class SilenceManager extends Service {
    public static final String ACTION_SILENCE = "campus.android.bildungscentrum.de.ocmobil.action.SILENCE";
    public static final String ACTION_UNSILENCE = "campus.android.bildungscentrum.de.ocmobil.action.UNSILENCE";
    public static final int NOTIFICATION_ID = 462363;

    public SilenceManager() {}

    /**
     * Overridden onCreate-Method.
     * Will be called upon creation of the service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Out.d(getClass().getSimpleName(), "onCreate");
    }

    /**
     * Overwritten onStartCommand-Method.
     * Will be called upon calling the startService-Method and should do the work.
     * @param intent Intent containing the data the service needs to work.
     * @param flags Additional data about this start request.
     * @param startId An id given for this service-call.
     * @return Returns the state, this service is allowed to be started in.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without an action is ignored here; with START_STICKY a restart after
        // process death can deliver a null intent.
        if (intent != null && ACTION_SILENCE.equals(intent.getAction())) {
            //Intent, which will be used later
            Intent unsilenceIntent = new Intent(this, SilenceManager.class);
            unsilenceIntent.setAction(ACTION_UNSILENCE);
            // Request code 0 and no flags, so repeated silence requests reuse the same pending
            // intent for the unsilence action.
            PendingIntent unsilencePendingIntent = PendingIntent.getService(this, 0, unsilenceIntent, 0);
            //Notification's Large Bitmap icon
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            //Shows an ongoing notification with an action to lift the silence
            startForeground(NOTIFICATION_ID, new Notification.Builder(this)
                    .setContentTitle("OC | Mobil")
                    .setTicker("OC | Mobil")
                    .setContentText("Lautlos geschaltet")
                    .setSmallIcon(android.R.drawable.ic_lock_silent_mode)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .setOngoing(true)
                    .addAction(android.R.drawable.ic_lock_silent_mode_off, "Aufheben", unsilencePendingIntent)
                    .build());


        } else if (intent != null && ACTION_UNSILENCE.equals(intent.getAction())) {
            Out.i(getClass().getSimpleName(), "Received Stop Foreground Intent");
            // Removing the notification first, then stopping, ends the silenced state; true also
            // clears the notification.
            stopForeground(true);
            stopSelf();
        }

        // Sticky means the system may restart the service with a null intent, which the action
        // check above ignores.
        return START_STICKY;
    }

    /**
     * Overwritten onDestroy-Method.
     * Will be called, when this service is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
