/*
 * Receives Firebase Cloud Messaging callbacks and turns incoming data pushes into themed system
 * notifications. A new token leads to a PushTask sync request, but only while the app's process is
 * in the foreground. Each incoming message is parsed from its data map and checked against the
 * global push preference, the stored login and a known PushType before handleMessage runs.
 * handleMessage resets SyncFloodProtector for the matching sync URLs, picks a target intent, and
 * checks that category's preference. It then builds a layered large icon and posts the
 * notification. Every preference is read from the "fcm_collection" shared preferences and defaults
 * to true when unset.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.push.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.MainActivity;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.helper.PixelHelper;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.push.PushType;
import campus.android.bildungscentrum.de.ocmobil.storage.security.LoginManager;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncRequest;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.BlackboardTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.CourseAndEventsTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ExamTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.MessageTask;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.PushTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

/**
 * Firebase creates and calls this service itself, so the class keeps no instance state between
 * callbacks; only the TAG and broadcast action constants are shared.
 */
public class OCFirebaseMassagingService extends FirebaseMessagingService {
    private static final String TAG = "OCFirebaseMassagingService";

    /**
     * Broadcast intent specifier to notify any other Activities on Survey push.
     */
    public static final String ACTION_NOTIFY_ACTIVITY = "campus.android.bildungscentrum.de.ocmobil.sync.push.ACTION_NOTIFY_ACTIVITY";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called with the newly issued registration token s, which travels to the sync layer as the
     * last SyncRequest argument.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Out.d(TAG, "onNewToken: " + s);

        // The task is created up front so its group ident and the task itself can both be passed
        // to the same SyncRequest.
        PushTask pushTask = new PushTask();

        // Register for push
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, which is why the loop below is guarded and
        // foreground stays false in that case.
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();

        // Only when this app's process is in the foreground
        boolean foreground = false;
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : procInfos) {
                // The OR-assignment keeps foreground true once any entry matches our pid. Lower
                // importance values mean more important, so "<= IMPORTANCE_FOREGROUND" accepts
                // foreground and anything ranked above it.
                foreground |= info.pid == android.os.Process.myPid() && info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // In the background the token is only logged, and no sync request is queued.
        if (foreground) {
            // If so, fire an update request
            SyncManager.addSyncRequest(this, new SyncRequest(pushTask.getGroupIdent(), "update", pushTask, false, s), false);
        }
    }

    /**
     * The fields of a data push come only from getData, because the notification payload is never
     * read.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Map<String, String> data = message.getData();
        Out.d(TAG, "onMessageReceived: ");

        PushType pushType = null;
        String extraMessageSummary;
        String extraMessageBody;
        String extraMessageTitle;
        Long extraMessageFileId;
        Long extraMessageOwnerModuleId;
        Long extraMessagePushId;
        String extraMessageUrl;
        try {
            // A missing "type" key reaches valueOf as null and throws NullPointerException; an
            // unknown name throws IllegalArgumentException. Both leave pushType null, and the null
            // check before handleMessage then drops the message.
            pushType = PushType.valueOf(data.get("type"));
        } catch (IllegalArgumentException | NullPointerException e) {
            Out.e(TAG, "Undefined Push Type: " + data.get("type"));
        }
        // Only the key set is logged here, and the values are logged one by one below.
        Out.d(TAG, "Data: " + CustomGsonBuilder.create().toJson(data.keySet()));

        extraMessageTitle = data.get("title");
        extraMessageBody = data.get("text");
        // The summary is simply the title; handleMessage receives it but never uses it.
        extraMessageSummary = extraMessageTitle;
        String fidString = data.get("fid");
        String url = data.get("url");
        String ownermoduleidString = data.get("ownermoduleid");
        // "fid", "ownermoduleid" and "objectid" are optional, and absent keys become null. A
        // present but non-numeric value throws NumberFormatException from parseLong, and nothing
        // in this method catches it.
        extraMessageFileId = fidString != null ? Long.parseLong(fidString) : null;
        extraMessageOwnerModuleId = ownermoduleidString != null ? Long.parseLong(ownermoduleidString) : null;
        String idString = data.get("objectid");
        extraMessagePushId = idString != null ? Long.parseLong(idString) : null;
        extraMessageUrl = url;

        Out.d(TAG, "From: " + message.getFrom());
        Out.d(TAG, "Type: " + pushType);
        Out.d(TAG, "title: " + extraMessageTitle);
        Out.d(TAG, "text: " + extraMessageBody);
        Out.d(TAG, "extraMessageSummary: " + extraMessageSummary);
        Out.d(TAG, "url: " + extraMessageUrl);
        Out.d(TAG, "fid: " + extraMessageFileId);
        Out.d(TAG, "ownermoduleid: " + extraMessageOwnerModuleId);
        Out.d(TAG, "pushId: " + extraMessagePushId);

        // Check User preference.
        boolean isPushEnabled = getSharedPreferences("fcm_collection", Context.MODE_PRIVATE).getBoolean("FCMallowPush", true);
        // If users are logged, check if they want to receive Push notifications
        LoginManager loginManager = LoginManager.getInstance();
        // loadLoginFromStorage runs only when pushes are enabled, because && stops at the first
        // false operand.
        if (isPushEnabled && loginManager.loadLoginFromStorage(this) && pushType != null) { //Do not react to PUSH with unknown type.
            handleMessage(pushType, extraMessageTitle, extraMessageBody, extraMessageSummary, extraMessageUrl, extraMessageFileId, extraMessageOwnerModuleId, extraMessagePushId);
        }
    }

    /**
     * Synchronized on the service instance, so two messages handled by the same instance build and
     * post their notifications one after the other. Any category switch that is turned off returns
     * early, before a notification is built.
     */
    private synchronized void handleMessage(PushType pushType, String extraMessageTitle, String extraMessageBody, String extraMessageSummary, String extraMessageUrl, Long extraMessageFileId, Long extraMessageOwnerModuleId, Long extraMessagePushId) {
        // Define Behaviour
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent;
        Out.d(TAG, "Type: " + pushType);

        // Different categories have a different intent
        switch (pushType) {
            // The flood-protector reset comes before the preference check. The inbox sync state is
            // therefore reset even when inbox notifications are switched off, and the same order
            // holds for every case below except WEBINAR.
            case MESSAGE_INBOX: {
                // Mail Messages
                SyncFloodProtector.getInstance().reset(this, MessageTask.URL_INBOX);
                notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("redirectToSub", "redirectMessages");
                // Check User preference.
                if (!getSharedPreferences("fcm_collection", Context.MODE_PRIVATE).getBoolean("FCMcatInbox", true)) {
                    Out.i(getClass().getSimpleName(), "Inbox push deactivated");
                    return;
                }
                break;
            }
            case EVENT: {
                // Schedule
                SyncFloodProtector.getInstance().reset(this, CourseAndEventsTask.URL);
                notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("redirectToSub", "redirectEvents");
                // Check User preference.
                if (!getSharedPreferences("fcm_collection", Context.MODE_PRIVATE).getBoolean("FCMcatEvents", true)) {
                    Out.i(getClass().getSimpleName(), "Events push deactivated");
                    return;
                }
                break;
            }
            // Without a URL, the webinar notification keeps the plain MainActivity intent created
            // above, with no redirect extra. Webinars share the "FCMcatEvents" switch with EVENT
            // and do not reset any sync URL.
            case WEBINAR:
                // Webinars
                if (extraMessageUrl != null) {
                    notificationIntent = IntentManager.getURLIntent(this, extraMessageUrl);
                }
                // Check User preference.
                if (!getSharedPreferences("fcm_collection", Context.MODE_PRIVATE).getBoolean("FCMcatEvents", true)) {
                    Out.i(getClass().getSimpleName(), "Events push deactivated");
                    return;
                }
                break;
            case COURSE_CONTENT: {
                // Mediachaos
                SyncFloodProtector.getInstance().reset(this, CourseAndEventsTask.URL);
                notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("redirectToSub", "redirectCourse");
                if (extraMessageOwnerModuleId != null)
                    notificationIntent.putExtra("detailDataOMID", extraMessageOwnerModuleId);
                // Check User preference.
                if (!getSharedPreferences("fcm_collection", Context.MODE_PRIVATE).getBoolean("FCMcatCourses", true)) {
                    Out.i(getClass().getSimpleName(), "Courses push deactivated");
                    return;
                }
                break;
            }
            // The broadcast goes out before the survey preference check, so listeners hear of a
            // survey even when its notification is suppressed.
            case COURSE_SURVEY:
                // Broadcast to other Activities
                sendBroadcast(new Intent(ACTION_NOTIFY_ACTIVITY));
                SyncFloodProtector.getInstance().reset(this, CourseAndEventsTask.URL);
                // Surveys
                notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("redirectToSub", "redirectCourse");
                if (extraMessageOwnerModuleId != null)
                    notificationIntent.putExtra("detailDataOMID", extraMessageOwnerModuleId);
                // Check User preference.
                if (!getSharedPreferences("fcm_collection", Context.MODE_PRIVATE).getBoolean("FCMcatSurvey", true)) {
                    Out.i(getClass().getSimpleName(), "Survey push deactivated");
                    return;
                }
                break;
            // Exam results touch four exam sync URLs, and all four are reset so each is fetched
            // again.
            case EXAM_RESULT:
                SyncFloodProtector.getInstance().reset(this, ExamTask.URL_RESULTS);
                SyncFloodProtector.getInstance().reset(this, ExamTask.URL_REGULATION);
                SyncFloodProtector.getInstance().reset(this, ExamTask.URL_TODOS);
                SyncFloodProtector.getInstance().reset(this, ExamTask.URL_EVENTS);
                // Exam
                notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("redirectToSub", "redirectExams");
                // Check User preference.
                if (!getSharedPreferences("fcm_collection", Context.MODE_PRIVATE).getBoolean("FCMcatExams", true)) {
                    Out.i(getClass().getSimpleName(), "Exams push deactivated");
                    return;
                }
                break;
            case BLACKBOARD:
                SyncFloodProtector.getInstance().reset(this, BlackboardTask.URL);
                // Blackboard
                notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("redirectToSub", "redirectBlackboard");
                // Check User preference.
                if (!getSharedPreferences("fcm_collection", Context.MODE_PRIVATE).getBoolean("FCMcatBlackboard", true)) {
                    Out.i(getClass().getSimpleName(), "Blackboard push deactivated");
                    return;
                }
                break;
            // Any other type falls through with the bare MainActivity intent and has no category
            // preference to check.
            default:
                break;
        }
        // the push id alone is not enough as notification id,
        // so the type is added as offset as well
        int notificationId = (extraMessagePushId != null ? extraMessagePushId.intValue() : 0) + pushType.getId();
        if (notificationIntent != null) {
            // CLEAR_TOP makes an existing MainActivity come forward, with the activities above it
            // closed, instead of a new copy being stacked on top.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Out.i(TAG, "Creating Push message with ID: " + notificationId);
            // The request code is the notification id, so pending intents for different pushes
            // carry their own extras. FLAG_ONE_SHOT lets each one fire only once.
            contentIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        } else
            contentIntent = null;

        // The circle background is tinted with the theme's dark main color through SRC_ATOP, which
        // colors only its non-transparent pixels.
        Drawable backgroundIcon = ContextCompat.getDrawable(this, R.drawable.shape_notification_circle);
        if (backgroundIcon != null)
            backgroundIcon.setColorFilter(new PorterDuffColorFilter(ThemeManager.getInstance().getTheme().getColorMainDark(), PorterDuff.Mode.SRC_ATOP));
        // Index 0 (the circle) is drawn first and index 1 (the type's icon) on top. The inset
        // below targets index 1, so the icon sits 12 dp inside the circle on every side.
        Drawable[] layers = new Drawable[]{backgroundIcon, ContextCompat.getDrawable(this, pushType.getNotificationIcon())};
        LayerDrawable layeredIcon = new LayerDrawable(layers);
        int inset = PixelHelper.dpToPx(this, 12);
        layeredIcon.setLayerInset(1, inset, inset, inset, inset);
        Bitmap iconBitmap = drawableToBitmap(layeredIcon);
        // The composed drawable is rasterized and then forced to a square 48 dp bitmap for the
        // large icon.
        Bitmap resizedBitmap = scaleDown(iconBitmap, PixelHelper.dpToPx(this, 48), true);

        // The push type's string form is used as the notification channel id, so each type posts
        // to its own channel.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), pushType.toString())
        // Set Icon based on category
            .setLargeIcon(resizedBitmap)
            .setSmallIcon(R.drawable.ic_notification_launcher)
            // Use themed colors
            .setColor(ThemeManager.getInstance().getTheme().getColorAccent())
            .setDefaults(Notification.DEFAULT_ALL)
            .setAutoCancel(true)
            .setGroup("oc|mobil|" + pushType.getId())
            .setGroupSummary(true)
            .setContentIntent(contentIntent)
            .setCategory(pushType.getNotificationCategory())
            .setPriority(pushType.getNotificationPriority());

        // Set actual message
        if (extraMessageBody != null) {
            // With a body, BigTextStyle lets the expanded notification show the full text. Without
            // one, a default string resource stands in as the text.
            notification
                .setContentTitle(extraMessageTitle)
                .setContentText(extraMessageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(extraMessageBody));
        } else
            notification.setContentTitle(extraMessageTitle).setContentText(getString(R.string.notification_default_text));
        // Check User preference and lights accordingly
        if (getSharedPreferences("fcm_collection", Context.MODE_PRIVATE).getBoolean("FCMsettingsLED", true))
            notification.setLights(ThemeManager.getInstance().getTheme().getColorMainDark(), 800, 4200);
        // The LED setting above only applies when "FCMsettingsLED" is true; the lights blink in
        // the dark theme color, 800 ms on and 4200 ms off.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // The app name is the notification tag, so tag plus id decide which earlier notification
        // gets replaced. Course pushes are tagged "<ownermoduleid>|<fid>" with the type's id, the
        // form in which the course content list cancels them.
        if (pushType == PushType.COURSE_CONTENT || pushType == PushType.COURSE_SURVEY) {
            // Course pushes use the fixed type id as the notification id, so a later push with the
            // same owner module and file replaces the earlier one. A missing id shows up as "null"
            // in the tag.
            notificationManager.notify(extraMessageOwnerModuleId + "|" + extraMessageFileId, pushType.getId(), notification.build());
        } else {
            // Other pushes share the app name as their tag and differ only by the computed
            // notificationId.
            notificationManager.notify(getString(R.string.app_name), notificationId, notification.build());
        }
    }

    /* Helper methods */

    public Bitmap drawableToBitmap(Drawable drawable) {
        // Returns a BitmapDrawable's own bitmap directly when it has one. Any other drawable is
        // drawn onto a new ARGB_8888 bitmap at its intrinsic size.
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null)
                return bitmapDrawable.getBitmap();
        }
        // Drawables without an intrinsic size, such as plain color drawables, report -1. Those get
        // a 1x1 bitmap, so createBitmap is never called with a zero or negative size.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        else
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or draw would paint the drawable at whatever bounds it
        // held before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Width and height are both set to maxImageSize, so a non-square image is stretched rather
     * than fitted. filter requests bilinear filtering while scaling.
     */
    public Bitmap scaleDown(Bitmap realImage, int maxImageSize,
                            boolean filter) {
        return Bitmap.createScaledBitmap(realImage, maxImageSize, maxImageSize, filter);
    }
}
