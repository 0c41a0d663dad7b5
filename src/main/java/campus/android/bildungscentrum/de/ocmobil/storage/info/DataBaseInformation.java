/*
 * Holds the database file name, its schema version number and the names of ten tables as shared
 * constants.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.info;

/**
 * All fields are compile-time constants, so other classes get their values inlined, and classes
 * that use a changed value must be recompiled too.
 */
public class DataBaseInformation {
    public static final String DATABASE_NAME = "online_campus.db";
    public static final int DATABASE_VERSION = 6;
    public static final String TABLE_BLACKBOARD = "blackboard";
    public static final String TABLE_EVENT = "event";
    public static final String TABLE_EXAM_RESULT = "exam_result";
    public static final String TABLE_EXAM_LECTURER_RESULT = "exam_lecturer_result";
    public static final String TABLE_MESSAGE = "message";
    public static final String TABLE_MESSAGE_RECEIVER = "message_receiver";
    public static final String TABLE_PERSON = "person";
    public static final String TABLE_PERSON_COMMUNICATION = "person_communication";
    public static final String TABLE_GROUPS = "groups";
    public static final String TABLE_STUDIENGANG = "studiengang";
}
