/*
 * Holds the server base addresses and the relative request paths that network code joins into
 * request URLs, plus two connectivity checks. The base addresses are fixed when the class loads.
 * The optional system property ocmobil.server, if set, replaces the default host for both BASE_URL
 * and BASE_URL_OBK. getBaseUrl and getBaseUrlNoWS choose between the public base and the internal
 * one by IS_LOCAL, which is false, so they return values built on BASE_URL. The internal base
 * depends on INTERNAL_IP, and rebuildBASE_URL_INTERN must run after INTERNAL_IP changes for the
 * new value to take effect.
 */
package campus.android.bildungscentrum.de.ocmobil.network.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import campus.android.bildungscentrum.de.ocmobil.helper.Out;

/**
 * Provides all information about the Request/Response Format necessary to communicate with the
 * Server.
 *
 */
public abstract class ServerInformation {

    public static final String PATH_SEPERATOR = "/";
    /** Optional JVM system property "ocmobil.server" (e.g. http://127.0.0.1:8080) replaces both hosts. */
    private static final String SERVER = System.getProperty("ocmobil.server");
    /**
     * SERVER must stay declared above this line. Static fields are initialised in textual order,
     * and reading it by simple name from an earlier initialiser would not compile. Without the
     * property, a fixed host is used.
     */
    public static final String BASE_URL = SERVER != null ? SERVER + "/nfcampus" : "https://portal.academy.example/nfcampus";
    public static final boolean IS_HTTPS_PREFERRED = true;
    public static final boolean IS_LOCAL = false;

    /**
     * Mutable. Assigning it does not update BASE_URL_INTERN by itself; rebuildBASE_URL_INTERN does
     * that.
     */
    public static String INTERNAL_IP = "n/a";
    /**
     * Computed once at class load from the initial INTERNAL_IP and ending in /nfcampus.
     * rebuildBASE_URL_INTERN later replaces it with a different shape: scheme, host, port 8080 and
     * a trailing slash.
     */
    public static String BASE_URL_INTERN = INTERNAL_IP + "/nfcampus";
    /**
     * Relative segment that getBaseUrl appends in both modes.
     */
    public static String BASE_URL_WS = "ws/oc";
    /**
     * With ocmobil.server set, this is that value plus /app; otherwise it is a second fixed host.
     */
    public static String BASE_URL_OBK = SERVER != null ? SERVER + "/app" : "https://tests.academy.example/app";

    /*
     * Request Paths are equal to URL Paths.
     */

    public static final String REQUEST_PATH_PROFILE = "profile";
    public static final String REQUEST_PATH_MESSAGES = "messages";
    public static final String REQUEST_PATH_INBOX = "inbox";
    public static final String REQUEST_PATH_OUTBOX = "outbox";
    public static final String REQUEST_PATH_NEWS = "news";
    public static final String REQUEST_PATH_EXAMS = "exams";
    public static final String REQUEST_PATH_GROUPS = "groups";
    public static final String REQUEST_PATH_COURSES = "content/listcourses";
    /**
     * Paths ending in ?id= expect the caller to append the id value directly. For example,
     * REQUEST_PATH_COURSE plus 42 gives content/course?id=42.
     */
    public static final String REQUEST_PATH_COURSE = "content/course?id=";
    public static final String REQUEST_PATH_MODULE_FOR_ID = "content/modulbeschreibung?id=";
    public static final String REQUEST_PATH_OWN_MODULES = "content/modulportal";
    public static final String REQUEST_PATH_AGBS = "agbs";
    public static final String REQUEST_PATH_EVENTS = "events";
    /**
     * Begins with a separator, as do the push and badge paths below, unlike most entries. Code
     * that joins it to a base should not add PATH_SEPERATOR again.
     */
    public static final String REQUEST_PATH_CHECKIN = "/profile/checkin";
    public static final String REQUEST_PATH_CHECKOUT = "/profile/checkout";
    public static final String REQUEST_PATH_CONTACTS = "contacts";
    public static final String REQUEST_PATH_ASSIGNMENTS = "content/assignment?id=";
    public static final String REQUEST_PATH_PROFILE_ADDRESS = "profile/addresses";
    public static final String REQUEST_PATH_PROFILE_COMMUNICATION = "profile/communications";
    public static final String REQUEST_PATH_PERSON = "persons";
    public static final String REQUEST_PATH_PERSON_SEARCH = "persons?lastname=";
    public static final String REQUEST_PATH_INSTITUTE_DETAIL = "institutes";
    public static final String REQUEST_PATH_VZAAR_TOKEN = "content/vzaar?id=";
    public static final String REQUEST_PATH_PROFILE_LISTS = "profile/defaults";
    public static final String REQUEST_PATH_NEWS_FAV_LIST = "news/favourites";
    /**
     * Ends in a separator, so the next path segment is appended directly, e.g.
     * news/favourites/states/7.
     */
    public static final String REQUEST_PATH_NEWS_FAV_STATUS = "news/favourites/states/";
    public static final String REQUEST_PATH_OBK_UPLOAD = "exam/";
    public static final String REQUEST_PATH_OBK_TASKS = "taskfile/";
    public static final String REQUEST_PATH_OBK_LIST = "exam";
    public static final String REQUEST_PATH_OBK_FILE = "document/";
    public static final String REQUEST_PATH_VOICE_NOTE = "content/file";
    public static final String REQUEST_PATH_EVAL = "eval";
    public static final String REQUEST_PATH_CONTENT_DOWNLOAD = "content/download?id=";
    public static final String REQUEST_PATH_CHECK = "content/confirm?id=";
    public static final String REQUEST_PATH_LIKE = "content/like?id=";
    public static final String REQUEST_PATH_UNLIKE = "content/unlike?id=";
    public static final String REQUEST_PATH_CHECK_REVOKE = "content/revoke?id=";
    public static final String REQUEST_PATH_PUSH = "/push/registrations";
    public static final String REQUEST_PATH_PUSH_UNREGISTER = "/push/deregistrations";
    public static final String REQUEST_PATH_RIGHTS_AND_INSTITUTES = "rights";
    public static final String REQUEST_PATH_MESSAGES_READ = "states/read";
    public static final String REQUEST_PATH_MESSAGES_DELETE = "states/deleted";
    public static final String REQUEST_PATH_COMMENTS = "content/getcomments?id=";
    public static final String REQUEST_PATH_COMMENT_UPDATE = "content/saveorupdatecomment?id=";
    public static final String REQUEST_PATH_COMMENT_DELETE = "content/deletecomment?id=";
    public static final String REQUEST_PATH_EXAM_LECTURER = "exams";
    public static final String REQUEST_PATH_LITERATURE = "content/literatur";
    public static final String REQUEST_PATH_EXAMS_RESULTS = "exams/results";
    public static final String REQUEST_PATH_NEWS_READ = "news/states/read";
    public static final String REQUEST_PATH_SOCIAL_MEDIA = "socialmedia";
    public static final String REQUEST_PATH_AVT = "content/consume";
    public static final String REQUEST_PATH_SUPPORT = "support/contacts";
    public static final String REQUEST_PATH_FAQ = "userdefinedcontent/faqs";
    public static final String REQUEST_PATH_ASSL_FILE = "assl/addfile";
    public static final String REQUEST_PATH_BADGE = "/images/badges/android/";
    public static final String REQUEST_PATH_LITERATURE_FAV = "literatur/favourites";
    public static final String REQUEST_PATH_LITERATURE_AGB = "literatur/agb";
    public static final String REQUEST_PATH_LITERATURE_NEW = "literatur";
    public static final String REQUEST_PATH_EVAL_LECTURER = "orgaeval";
    public static final String REQUEST_PATH_EXAMS_EVENTS = "exams/events";
    public static final String REQUEST_PATH_EXAMS_CERTIFICATE = "exams/confirmations";
    public static final String REQUEST_PATH_EXAMS_CERTIFICATE_OPTIONS = "exams/confirmations/options";
    public static final String REQUEST_PATH_EXAMS_NOTENSPIEGEL = "notenspiegel";
    public static final String REQUEST_PATH_SUBMIT_PLP = "content/submit";
    public static final String REQUEST_PATH_EXAMS_REGULATION = "exams/regulations";
    public static final String REQUEST_PATH_ASSL_ADD = "assl/add";
    public static final String REQUEST_PATH_ASSL_SEND = "assl/send";

    public static void rebuildBASE_URL_INTERN() {
        BASE_URL_INTERN = "http://" + INTERNAL_IP + ":8080/";
        Out.i("DEBUG_MODE", "Internal BASE_URL set to " + BASE_URL_INTERN);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // before isConnected.
        NetworkInfo activeNetwork = conManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager conManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queries the Wi-Fi network specifically, not the active one. This can be true while
        // another network is the default. A null result, e.g. on a device without Wi-Fi, counts as
        // not connected.
        NetworkInfo activeNetwork = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static String getBaseUrlNoWS() {
        // Same base choice as getBaseUrl but without the ws/oc segment.
        return IS_LOCAL ? BASE_URL_INTERN : BASE_URL;
    }

    public static String getBaseUrl() {

        if (IS_LOCAL) {
            return BASE_URL_INTERN + BASE_URL_WS;
        } else {
            // With the property set to S, this yields S/nfcampus/ws/oc.
            return BASE_URL + PATH_SEPERATOR + BASE_URL_WS;
        }
    }

    public static String getBaseUrlMex() {
        // Always the public base, whatever IS_LOCAL is.
        return BASE_URL;
    }

}
