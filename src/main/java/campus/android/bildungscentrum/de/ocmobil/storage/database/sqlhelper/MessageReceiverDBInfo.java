/*
 * Holds the create statement and column names for the message_receiver table, created by
 * CustomSQLHelper. Each COLUMN_ constant names a column of that statement.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper;

/**
 * Datenbank Variablen
 */
public class MessageReceiverDBInfo {

    /**
     * messageReceiverID is unique; the read and delete timestamps are stored as text, and the read
     * and delete flags as integers.
     */
    public static final String DATABASE_CREATE = "create table message_receiver(messageReceiverID integer unique, isRead integer," +
            "readStatusChangedAt text,readAt text, writerDeleted integer,readerDeleted integer,readerDeletedAt text, personID integer,messageID integer);";

    public static final String COLUMN_ID = "messageReceiverID";
    public static final String COLUMN_IS_READ = "isRead";
    public static final String COLUMN_IS_WRITER_DELETED = "writerDeleted";
    public static final String COLUMN_IS_READER_DELETED = "readerDeleted";
    public static final String COLUMN_READ_STATUS_CHANGED_DATE = "readStatusChangedAt";
    public static final String COLUMN_READ_DATE = "readAt";
    public static final String COLUMN_READER_DELETED_DATE = "readerDeletedAt";
    public static final String COLUMN_MESSAGE_ID = "messageID";
    public static final String COLUMN_PERSON_ID = "personID";
}
