/*
 * Holds the create statement and column names for the message table, which CustomSQLHelper creates
 * in onCreate and drops on reset or upgrade.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper;

/**
 * Datenbank Variablen
 */
public class MessageDBInfo {

    /**
     * messageID is unique, so inserting an already stored id fails; isRead, isSystemMessage and
     * isInbox are integer columns.
     */
    public static final String DATABASE_CREATE = "create table message(messageID integer unique, isRead integer," +
            "isSystemMessage integer,created text, title text,text text,creatorID integer, ownID integer, isInbox integer );";

    public static final String COLUMN_ID = "messageID";
    public static final String COLUMN_IS_READ = "isRead";
    public static final String COLUMN_IS_SYSTEM_MESSAGE = "isSystemMessage";
    public static final String COLUMN_CREATED_DATE = "created";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TEXT = "text";
    public static final String COLUMN_SENDER_ID = "creatorID";
    public static final String COLUMN_OWN_ID = "ownID";
    public static final String COLUMN_IS_INBOX = "isInbox";
}
