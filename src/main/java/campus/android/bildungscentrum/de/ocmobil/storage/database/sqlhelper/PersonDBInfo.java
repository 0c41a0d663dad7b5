/*
 * Holds the create statements and column names for two tables, person_communication and person,
 * which CustomSQLHelper creates in that order. COLUMN_COM_ constants name person_communication
 * columns; the others name person columns.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper;

/**
 * Datenbank Variablen
 */
public class PersonDBInfo {

    public static final String DATABASE_CREATE_COM = "create table person_communication(comID integer unique, " +
            "personID integer, type text,contactID integer,name text,value text);";

    public static final String COLUMN_COM_NAME = "name";
    public static final String COLUMN_COM_VALUE = "value";
    public static final String COLUMN_COM_TYPE = "type";
    public static final String COLUMN_COM_ID = "comID";
    public static final String COLUMN_COM_CONTACT_ID = "contactID";

    /**
     * personID is unique, so each person is stored at most once. photo is a blob column holding
     * raw bytes rather than text.
     */
    public static final String DATABASE_CREATE = "create table person(personID integer unique, " +
            "lastname text,firstname text,fullname text,gender text,personal integer,photo blob,detail text );";

    public static final String COLUMN_ID = "personID";
    public static final String COLUMN_FIRSTNAME = "firstname";
    public static final String COLUMN_LASTNAME = "lastname";
    public static final String COLUMN_FULLNAME = "fullname";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_PERSONAL_CONTACT = "personal";
    public static final String COLUMN_PHOTO = "photo";
    public static final String COLUMN_DETAIL = "detail";
}
