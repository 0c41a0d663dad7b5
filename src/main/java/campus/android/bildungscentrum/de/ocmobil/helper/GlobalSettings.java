/*
 * Holds app-wide constants: the HTTP connection timeout, the default download container size,
 * prepared German date formats and a table of sync thresholds per topic. Each nested interface
 * groups one area. Its fields are implicitly public static final, so they are read directly, for
 * example as GlobalSettings.CONNECTION.TIMEOUT.
 */
package campus.android.bildungscentrum.de.ocmobil.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Diese Interfaces enthalten globale Einstellungen der App.
 */
public class GlobalSettings {


    /**
     * Settings for HTTP server connection
     */
    public interface CONNECTION {
        /** Timeout für Verbindungen in Millisekunden */
        public int TIMEOUT = 23000;
    }

    public interface DOWNLOAD_CONTAINER {
        /**
         * 100 * 1024 * 1024 = 104,857,600 bytes, that is 100 MiB.
         */
        long DEFAULT_SIZE = 100 * 1024 * 1024L; // Standardgröße des DownloadContainers in Byte
        int DEFAULT_SIZE_SLIDER = 10;
    }

    /**
     * This interface hosts special prepared date-formats.
     */
    public interface DATE_FORMAT {
        /**
         * The trailing Z formats and parses a numeric zone offset such as +0100, so sync
         * timestamps carry their offset.
         */
        String SYNC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        /**
         * Each format here is a single shared instance created once. Locale.GERMANY makes the E,
         * EEEE and MMMM fields produce German weekday and month names.
         */
        DateFormat SYNC = new SimpleDateFormat(SYNC_PATTERN, Locale.GERMANY);
        DateFormat HUMAN = new SimpleDateFormat("dd.MM.yyyy' 'HH:mm", Locale.GERMANY);
        /** Human readable format with weekday */
        DateFormat HUMAN_LONG = new SimpleDateFormat("E', 'dd.MM.yyyy' 'HH:mm", Locale.GERMANY);
        DateFormat DATE_ONLY = new SimpleDateFormat("E', 'dd.MM.yyyy", Locale.GERMANY);
        DateFormat DATE_ONLY_NO_WEEKDAY = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        DateFormat DATE_LONG = new SimpleDateFormat("EEEE', 'dd.' 'MMMM' 'yyyy", Locale.GERMANY);
        DateFormat TIME_ONLY = new SimpleDateFormat("HH:mm", Locale.GERMANY);
    }

    /**
     * The values are written as products that read as milliseconds: 5 * 60 * 1000 = 300,000 is
     * five minutes and 60 * 60 * 1000 = 3,600,000 is one hour. Several entries are 0.
     */
    public interface SYNC_THRESHOLD {
        public long PUSH_REGISTRATION = 0;
        public long COURSE_CONTENT = 60 * 60 * 1000;
        public long COURSE_CONTENT_VZAAR = 0;
        public long COURSE_CONTENT_PREVIEW = 0;
        public long COURSE_EXAMS = 60 * 1000;
        public long EXAM_RESULT = 5 * 60 * 1000;
        public long COURSE_AND_EVENTS = 10 * 60 * 1000;
        public long EXAM_EVENTS = 0;
        public long BLACKBOARD = 10 * 60 * 1000;
        public long SOCIAL_MEDIA = 0;
        public long OUTBOX = 5 * 60 * 1000;
        public long INBOX = 5 * 60 * 1000;
        public long GROUPS = 5 * 60 * 1000;
        public long FAQ = 0;
        public long SUPPORT = 5 * 60 * 1000;
        public long OBK_LIST = 5 * 60 * 1000;
        public long RIGHTS_AND_INSTITUTES = 1000;
        public long MODULES_WITH_ID = 0;
        public long OWN_MODULES = 60 * 60 * 1000;
        public long OWN_PROFILE = 60 * 60 * 1000;
        public long LITERATURE = 5 * 60 * 1000;
        public long CHECKIN = 5 * 60 * 1000;
        public long CHECKOUT = 5 * 60 * 1000;
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 is computed in int before it is widened to long. This
         * fits, since it is far below the int maximum of about 2.1 billion.
         */
        public long EXAM_REGULATIONS = 24 * 60 * 60 * 1000; // 24 Stunden
        public long EVAL = 0;
        public long EXAM_CERT = 0;
        public long EXAM_TODOS = 5 * 60 * 1000;
        public long PROFILE_LISTS = 10 * 60 * 1000;
        public long CONTACT = 5 * 60 * 1000;
    }
}
