/*
 * Defines each kind of push notification with everything needed to show it: a numeric id, string
 * resources naming and describing its channel, a channel importance, a priority for older devices,
 * an icon and a category. The importance is chosen once, when the enum class loads, from the
 * running SDK level. On O or newer a type gets its listed value; older devices get
 * IMPORTANCE_DEFAULT. Code that builds channels and notifications reads these values through the
 * getters, and the enum itself only stores them.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.push;

import android.app.NotificationManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import campus.android.bildungscentrum.de.ocmobil.R;

/**
 * An enum used to distinguish between different types of push message.
 */
public enum PushType {
    /**
     * All seven ids are distinct, so a lookup by id finds at most one constant.
     */
    MESSAGE_INBOX(153210, R.string.channel_name_message, R.string.channel_descr_message,
            Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?NotificationManager.IMPORTANCE_MAX:NotificationManager.IMPORTANCE_DEFAULT,
            NotificationCompat.PRIORITY_MAX, R.drawable.nachrichten, NotificationCompat.CATEGORY_MESSAGE),

    EVENT(253211, R.string.channel_name_event, R.string.channel_descr_event,
            Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?NotificationManager.IMPORTANCE_MAX:NotificationManager.IMPORTANCE_DEFAULT,
            NotificationCompat.PRIORITY_MAX, R.drawable.termine, NotificationCompat.CATEGORY_EVENT),
    
    /**
     * WEBINAR reuses EVENT's channel name, description, importance, priority and category; only
     * its id and icon differ.
     */
    WEBINAR(253218, R.string.channel_name_event, R.string.channel_descr_event,
            Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?NotificationManager.IMPORTANCE_MAX:NotificationManager.IMPORTANCE_DEFAULT,
            NotificationCompat.PRIORITY_MAX, R.drawable.plp_webinar_white, NotificationCompat.CATEGORY_EVENT),

    COURSE_CONTENT(353212, R.string.channel_name_course_content, R.string.channel_descr_course_content,
            Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?NotificationManager.IMPORTANCE_MAX:NotificationManager.IMPORTANCE_DEFAULT,
            NotificationCompat.PRIORITY_MAX, R.drawable.veranstaltung, NotificationCompat.CATEGORY_MESSAGE),

    /**
     * COURSE_SURVEY is the only type with IMPORTANCE_DEFAULT on every SDK level and
     * PRIORITY_DEFAULT, so it is shown less prominently than the others.
     */
    COURSE_SURVEY(453213, R.string.channel_name_course_survey, R.string.channel_descr_course_survey,
            NotificationManager.IMPORTANCE_DEFAULT,NotificationCompat.PRIORITY_DEFAULT, R.drawable.plp_umfrage_white,
            NotificationCompat.CATEGORY_MESSAGE),

    EXAM_RESULT(553214, R.string.channel_name_exam_result, R.string.channel_descr_exam_result,
            Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?NotificationManager.IMPORTANCE_MAX:NotificationManager.IMPORTANCE_DEFAULT,
            NotificationCompat.PRIORITY_MAX, R.drawable.pruefung, NotificationCompat.CATEGORY_MESSAGE),

    /**
     * BLACKBOARD uses IMPORTANCE_HIGH and PRIORITY_HIGH, one step below the MAX values used by
     * most other types.
     */
    BLACKBOARD(653215, R.string.channel_name_blackboard, R.string.channel_descr_blackboard,
            Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?NotificationManager.IMPORTANCE_HIGH:NotificationManager.IMPORTANCE_DEFAULT,
            NotificationCompat.PRIORITY_HIGH, R.drawable.blackboard, NotificationCompat.CATEGORY_MESSAGE);

    /**
     * An id identifying this PushType
     */
    int id;
    /**
     * A string resource id naming the notification channel
     */
    int channelNameId;
    /**
     * A string resource id describing the notification channel
     */
    int channelDescriptionId;
    /**
     * A channel importance to set in NotificationChannel if the OS
     * version is on Android O or newer
     */
    int channelImportance;
    /**
     * The notification priority level used before Android O
     */
    int notificationPriority;
    /**
     * An R drawable id for an icon to customise displayed notification.
     */
    int notificationIcon;
    /**
     * A Notification.CATEGORY_ field from NotificationCompat
     */
    String notificationCategory;

    /**
     * Stores the values as given, without checking them; the importance argument has already been
     * resolved against the SDK level where each constant is declared.
     */
    PushType(int id, int channelNameId, int channelDescriptionId, int channelImportance,
             int notificationPriority, int notificationIcon, String notificationCategory){
        this.id = id;
        this.channelNameId = channelNameId;
        this.channelDescriptionId = channelDescriptionId;
        this.channelImportance = channelImportance;
        this.notificationPriority = notificationPriority;
        this.notificationIcon = notificationIcon;
        this.notificationCategory = notificationCategory;
    }

    public int getId(){ return this.id; }

    public int getChannelNameId() {
        return channelNameId;
    }

    public int getChannelDescriptionId() {
        return channelDescriptionId;
    }

    /**
     * Before O this returns IMPORTANCE_DEFAULT for every type, whatever its notificationPriority.
     */
    public int getChannelImportance(){ return this.channelImportance; }

    public int getNotificationPriority(){ return this.notificationPriority; }

    public int getNotificationIcon() { return notificationIcon; }

    public String getNotificationCategory() { return notificationCategory; }
}
