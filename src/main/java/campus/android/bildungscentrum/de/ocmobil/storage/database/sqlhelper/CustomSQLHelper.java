/*
 * Opens the online_campus.db SQLite database and keeps one writable handle in a static field
 * shared by all helper instances. onCreate builds the tables from each DBInfo class's create
 * statement. onUpgrade and reset both drop those tables and call onCreate again, so a version
 * change or reset empties all stored data. close releases the shared handle, and the next
 * getWritableDatabase then opens a fresh one.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import campus.android.bildungscentrum.de.ocmobil.helper.Out;

/**
 * A database helper class to manage the SQLite database.
 */
public class CustomSQLHelper extends SQLiteOpenHelper {

    /**
     * Shared by every helper instance, so closing through one instance also closes the handle that
     * the others return.
     */
    private static SQLiteDatabase database;

    /**
     * The name of the database.
     */
    private static final String DATABASE_NAME = "online_campus.db";

    /**
     * The database version is important to apply database changes to the correct version.
     */
    private static final int DATABASE_VERSION = 6;

    public CustomSQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Reuses the shared handle while it is open and asks SQLiteOpenHelper for a new one only when
     * it is null or closed, so repeated calls return the same SQLiteDatabase.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (database == null || !database.isOpen()) {
            database = super.getWritableDatabase();
        }
        return database;
    }

    @Override
    public synchronized void close() {
        // The shared handle is closed only if a database has been opened and not yet closed.
        if (database != null) {
            database.close();
        }
        // Clearing the field makes the next getWritableDatabase reopen the database instead of
        // returning the closed handle.
        database = null;
        super.close();
    }

    /**
     * Runs the create statements one after another on the database that SQLiteOpenHelper passes
     * in. The reflection-based DBInfo classes build their statements at this moment, so those
     * tables follow their data classes' fields as they are at creation.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        Out.i("DATABASE", "CREATING: " + BlackboardDBInfo.getInstance().getCreateStatement());
        database.execSQL(BlackboardDBInfo.getInstance().getCreateStatement());

        Out.i("DATABASE", "CREATING: " + EventDBInfo.DATABASE_CREATE);
        database.execSQL(EventDBInfo.DATABASE_CREATE);

        Out.i("DATABASE", "CREATING: " + PersonDBInfo.DATABASE_CREATE_COM);
        database.execSQL(PersonDBInfo.DATABASE_CREATE_COM);

        Out.i("DATABASE", "CREATING: " + PersonDBInfo.DATABASE_CREATE);
        database.execSQL(PersonDBInfo.DATABASE_CREATE);

        Out.i("DATABASE", "CREATING: " + MessageDBInfo.DATABASE_CREATE);
        database.execSQL(MessageDBInfo.DATABASE_CREATE);

        Out.i("DATABASE", "CREATING: " + MessageReceiverDBInfo.DATABASE_CREATE);
        database.execSQL(MessageReceiverDBInfo.DATABASE_CREATE);

        Out.i("DATABASE", "CREATING: " + GroupsDBInfo.DATABASE_CREATE);
        database.execSQL(GroupsDBInfo.DATABASE_CREATE);

        Out.i("DATABASE", "CREATING: " + WsStudiengangTnDBInfo.getInstance().getCreateStatement());
        database.execSQL(WsStudiengangTnDBInfo.getInstance().getCreateStatement());

        Out.i("DATABASE", "CREATING: " + WsExamLecturerResultDBInfo.getInstance().getCreateStatement());
        database.execSQL(WsExamLecturerResultDBInfo.getInstance().getCreateStatement());

        Out.i("DATABASE", "CREATING: " + WsExamResultDBInfo.getInstance().getCreateStatement());
        database.execSQL(WsExamResultDBInfo.getInstance().getCreateStatement());
    }

    /**
     * Drops the tables and creates them again empty.
     */
    public void reset() {
        // Opening the writable database first fills the shared field that the drops below use. IF
        // EXISTS keeps a missing table from stopping the reset.
        getWritableDatabase();

        if (database != null) {
            database.execSQL("DROP TABLE IF EXISTS blackboard");
            database.execSQL("DROP TABLE IF EXISTS person_communication");
            database.execSQL("DROP TABLE IF EXISTS person");
            database.execSQL("DROP TABLE IF EXISTS event");
            database.execSQL("DROP TABLE IF EXISTS message");
            database.execSQL("DROP TABLE IF EXISTS message_receiver");
            database.execSQL("DROP TABLE IF EXISTS groups");
            database.execSQL("DROP TABLE IF EXISTS exam_result");
            database.execSQL("DROP TABLE IF EXISTS exam_lecturer_result");
            database.execSQL("DROP TABLE IF EXISTS studiengang");

            onCreate(database);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Out.i(CustomSQLHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // Drops the same tables in the same order as reset, then onCreate rebuilds them for the
        // new version, discarding all old rows.
        database.execSQL("DROP TABLE IF EXISTS blackboard");
        database.execSQL("DROP TABLE IF EXISTS person_communication");
        database.execSQL("DROP TABLE IF EXISTS person");
        database.execSQL("DROP TABLE IF EXISTS event");
        database.execSQL("DROP TABLE IF EXISTS message");
        database.execSQL("DROP TABLE IF EXISTS message_receiver");
        database.execSQL("DROP TABLE IF EXISTS groups");
        database.execSQL("DROP TABLE IF EXISTS exam_result");
        database.execSQL("DROP TABLE IF EXISTS exam_lecturer_result");
        database.execSQL("DROP TABLE IF EXISTS studiengang");

        onCreate(database);
    }
}
