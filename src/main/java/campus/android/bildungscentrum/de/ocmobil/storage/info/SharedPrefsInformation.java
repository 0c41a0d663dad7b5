/*
 * Collects string names used with Android SharedPreferences: collection names, key names under the
 * Variables heading, and two nested interfaces that each pair their own collection name with their
 * keys. LfkManagerImpl, for example, passes COLLECTION_MEX as the preferences name and
 * MEX_PROJECT_LIST as the key inside it. The string values, not the Java names, are what end up on
 * the device, so the values identify saved data.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.info;

/**
 * Being final, the class cannot be subclassed. Its fields are compile-time constants, so users
 * inline the values and must be recompiled when one changes.
 */
public final class SharedPrefsInformation {
    // Collections
    public static final String COLLECTION_BADGES = "col_badges";
    /**
     * A SharedPreferences name selects a separate file, so the same key in two collections gives
     * two unrelated values. Renaming a value here leaves data saved under the old name on the
     * device, but that data is no longer read.
     */
    public static final String COLLECTION_COURSES_DATA = "col_courses_data";
    public static final String COLLECTION_DOWNLOAD_CONTAINER = "col_download_container";
    public static final String COLLECTION_DOWNLOAD_CONTAINER_FILES = "col_download_container_files";
    public static final String COLLECTION_DOWNLOAD_CONTAINER_SETTINGS = "col_download_container_settings";
    public static final String COLLECTION_EVAL = "col_eval";
    public static final String COLLECTION_EVAL_LECTURER_PLACES = "col_eval_lec_places";
    public static final String COLLECTION_EVAL_LECTURER_ANSWERS = "col_eval_lec_answers";
    public static final String COLLECTION_EVAL_STUDENT_ANSWERS = "col_eval_stud_answers";
    public static final String COLLECTION_JSON_CACHE = "col_json_cache";
    public static final String COLLECTION_LAYER = "col_layer";
    /**
     * Opened in MODE_PRIVATE by LfkManagerImpl for the LFK project list; deleteAllLocalProjects
     * removes that key from it.
     */
    public static final String COLLECTION_MEX = "col_mex";
    public static final String COLLECTION_MODULE_DATA = "col_modules_data";
    public static final String COLLECTION_NEW_MESSAGE_STATE = "col_new_msg";
    public static final String COLLECTION_PERMISSION = "col_permission";
    public static final String COLLECTION_PLP_SURVEYS = "col_plp_surveys";
    public static final String COLLECTION_PREVIEW_DATA = "col_preview_data";
    public static final String COLLECTION_PROFILE_DATA = "col_profile_data";
    public static final String COLLECTION_QR_CHECKIN = "col_qr_checkin";
    public static final String COLLECTION_SETTINGS = "col_settings";
    public static final String COLLECTION_SFP = "col_sfp_cache";
    public static final String COLLECTION_SYNC = "col_sync";
    public static final String COLLECTION_SYNC_CONTACTS = "col_sync_contacts";
    public static final String COLLECTION_THEME = "col_theme";
    public static final String COLLECTION_TRACKING = "col_tracking";
    public static final String COLLECTION_USER_DATA = "col_user";


    // Variables
    public static final String AGB_ACCEPTED = "isAGB";
    /**
     * Keys are matched as exact, case-sensitive strings. The values in this section all differ
     * from one another, so none aliases another even when two share a collection, and a new key
     * should keep it that way.
     */
    public static final String AGB_LITERATURE_ACCEPTED = "isAGBLiterature";
    public static final String CACHE_LOCK = "cache_lock";
    public static final String COURSES_JSON_COURSES = "coursesJSON";
    /**
     * This value, like JSON_BADGE's, ends in a separator character instead of a word, unlike the
     * other keys, so any key text built from it changes if that ending is changed.
     */
    public static final String COURSES_JSON_COURSE_CONTENT = "courseJSON#";
    public static final String DC_TOTAL = "dcTotalSize";
    public static final String DC_TOTAL_SLIDER = "dcTotalSizeSliderPos";
    public static final String DOWNLOAD_PENDING_COUNT = "downloadPendingCount";
    public static final String EVAL_LAST_QUESTION_LECTURER = "evalLastQLec";
    public static final String EVAL_LAST_QUESTION_STUDENT = "evalLastQStud";
    public static final String EXAMS_LECTURER_LIST = "lecturerExamsJSON";
    public static final String EXAMS_RESULTS_LIST = "resultsExamsJSON";
    public static final String IS_IN_DEBUG_MODE = "isDebug";
    public static final String JSONDATA = "jsonData";
    public static final String JSON_BADGE = "badge_";
    public static final String JSON_COURSE_EXAMS = "jsonCourseExams";
    public static final String JSON_EVAL_LECTURER = "jsonEvalLec";
    public static final String JSON_EVAL_STUDENT = "jsonEvalStud";
    public static final String JSON_LAYER = "jsonLayerList";
    public static final String JSON_LAYER_EVAL_LECTURER_ACTIVE = "jsonLayerEvalLecturer";
    public static final String JSON_LAYER_EVAL_STUDENT_ACTIVE = "jsonLayerEvalStudent";
    public static final String JSON_OWN_MODULES = "modulesOwnModules";
    public static final String JSON_PROFILE = "profileJSON";
    public static final String JSON_PROFILE_DEFAULTS = "profileDefaultsJSON";
    public static final String LITERATURE_FAV_JSON = "literatureFavJson";
    public static final String LITERATURE_JSON = "literatureJson";
    public static final String LITERATURE_RIGHTS = "literatureRights";
    public static final String LOGIN_STORED = "isLoginStored";
    public static final String LOGIN_VALIDATED = "valid";
    /**
     * Holds a JSON array of projects written by LfkProjektJsonHandler. LfkManagerImpl stores "[]"
     * when serialization fails and reads a missing or empty value as an empty list.
     */
    public static final String MEX_PROJECT_LIST = "lfkProjectsPref";
    public static final String PASSWORD = "pass";
    public static final String SETTINGS_DOWNLOAD_ON_WIFI_ONLY = "downloadWifiOnly";
    public static final String SETTINGS_SECURE_EXAM = "secureExam";
    public static final String SETTING_ASKED_PERMISSION = "setAskedPerm";
    public static final String SETTING_PO_HINT = "settPoHint";
    public static final String SNYC_HINT_READ = "isSyncHintRead";
    public static final String SYNC_BADGE_BLACKBOARD = "syncBadgeBlackboard";
    public static final String SYNC_BADGE_EVENTS = "syncBadgeEvents";
    public static final String SYNC_BADGE_MESSAGE = "syncBadgeMessage";
    public static final String SYNC_CONTACTS_ADD_ID = "syncContactsAdd";
    public static final String SYNC_CONTACTS_ADD_SIZE = "syncContactsAddSIZE";
    public static final String SYNC_CONTACTS_REMOVE_ID = "syncContactsRemove";
    public static final String SYNC_CONTACTS_REMOVE_SIZE = "syncContactsRemoveSIZE";
    public static final String SYNC_EVENTS_CHANGED = "syncEventsChanged";
    public static final String SYNC_MESSAGES_DELETED_ID = "syncNewsDeletedID";
    public static final String SYNC_MESSAGES_IN_LAST_SYNC = "lsyncMessageIn";
    public static final String SYNC_MESSAGES_NEW_CONTENT = "syncNMSGContent";
    public static final String SYNC_MESSAGES_NEW_RECEIVER_IDS = "syncNMSGRIDs";
    public static final String SYNC_MESSAGES_NEW_RECEIVER_NAMES = "syncNMSGRNames";
    public static final String SYNC_MESSAGES_NEW_RECEIVER_SIZE = "syncNMSGRsize";
    public static final String SYNC_MESSAGES_NEW_REGARD = "syncNMSGRegard";
    public static final String SYNC_MESSAGES_OUT_LAST_SYNC = "lsyncMessageOut";
    public static final String SYNC_MESSAGES_READ_ID = "syncNewsReadID";
    public static final String SYNC_NEWS_LAST_SYNC = "lsyncNews";
    public static final String SYNC_NEWS_READ_FAILED = "syncNewsReadFailed";
    public static final String SYNC_NEWS_READ_ID = "syncBlackboardReadID";
    public static final String THEME_ALL_THEME_NAMES = "allThemes";
    public static final String THEME_COLOR_BACKGROUND = "colBg";
    public static final String THEME_COLOR_HIGHLIGHTED = "colHi";
    public static final String THEME_COLOR_MAIN_LIGHT = "colLight";
    public static final String THEME_COLOR_MAIN_DARK = "colDark";
    public static final String THEME_COLOR_ACCENT = "colAcc";
    public static final String THEME_CURRENT_THEME_NAME = "currTheme";
    public static final String THEME_LOGO = "logo";
    public static final String TRACKING = "tracking";
    public static final String USERNAME = "user";
    public static final String USER_GROUPS = "userGroups";
    public static final String USER_SELECTABLE_PO = "selectablePOs";
    public static final String USER_SELECTED_PO = "selectedPO";

    /**
     * Interface fields are implicitly public, static and final, so these behave like the constants
     * above, grouped with their own collection name.
     */
    public interface PERSIST {
        /**
         * Differs from every collection name above, so the keys stored here never mix with theirs.
         */
        String COLLECTION = "persist_collection";
        String FCM_REGISTRATION_TOKEN = "FCMregistrationToken";
    }

    /**
     * Same pattern as PERSIST: one collection name plus the keys kept in it, here ALLOW, six
     * CATEGORY_ keys and SETTINGS_LED.
     */
    public interface FCM {
        String COLLECTION = "fcm_collection";
        String ALLOW = "FCMallowPush";
        String CATEGORY_BLACKBOARD = "FCMcatBlackboard";
        String CATEGORY_COURSES = "FCMcatCourses";
        String CATEGORY_EVENTS = "FCMcatEvents";
        String CATEGORY_EXAMS = "FCMcatExams";
        String CATEGORY_INBOX = "FCMcatInbox";
        String CATEGORY_SURVEY = "FCMcatSurvey";
        String SETTINGS_LED = "FCMsettingsLED";
    }
}
