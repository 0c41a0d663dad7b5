/*
 * Holds the create statement and column names for the event table, whose statement CustomSQLHelper
 * runs in onCreate. Each COLUMN_ constant names one column of that statement.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper;

public class EventDBInfo {

    /**
     * title is declared not null, so an insert without a title fails. lat and lon are real, the
     * dates and texts are text, and the show flags and ids are integer columns.
     */
    public static final String DATABASE_CREATE = "create table event(eventID integer, title text not null," +
            "room text,type text,html text,address text,lat real,lon real, changed text,changedText text,created text," +
            "showStart integer, showEnd integer, startDate text,endDate text,lecturerID integer, bookingID integer, " +
            "courseModuleID integer, lehrgangID integer );";

    public static final String COLUMN_ID = "eventID";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ROOM = "room";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_HTML = "html";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LON = "lon";
    public static final String COLUMN_CHANGED = "changed";
    public static final String COLUMN_CHANGED_TEXT = "changedText";
    public static final String COLUMN_CREATED = "created";
    public static final String COLUMN_SHOW_START = "showStart";
    public static final String COLUMN_SHOW_END = "showEnd";
    public static final String COLUMN_START_DATE = "startDate";
    public static final String COLUMN_END_DATE = "endDate";
    public static final String COLUMN_LECTURER_ID = "lecturerID";
    public static final String COLUMN_BOOKING_ID = "bookingID";
    public static final String COLUMN_COURSEMODULE_ID = "courseModuleID";
    public static final String COLUMN_LEHRGANG_ID = "lehrgangID";
}
