/*
 * Holds the create statement and column names for the groups table, which CustomSQLHelper creates.
 * groupID is unique, so a second row with the same id is rejected.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper;

/**
 * Datenbank Variablen
 */
public class GroupsDBInfo {

    public static final String DATABASE_CREATE = "create table groups(groupID integer unique, name text," +
            "subject text,changed integer);";

    public static final String COLUMN_ID = "groupID";
    public static final String COLUMN_LECTURER_ID = "changed";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SUBJECT = "subject";
}
