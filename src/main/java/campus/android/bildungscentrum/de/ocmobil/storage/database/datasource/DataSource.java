/*
 * Base for table-specific data sources. Each one builds its own SQL helper, gets a writable
 * database from open(), and wraps the transaction calls so they do nothing once the database is
 * closed. Subclasses supply create, delete and listing for their table.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.datasource;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper.CustomSQLHelper;

import java.util.List;

public abstract class DataSource<E> {

    protected SQLiteDatabase database;
    protected CustomSQLHelper dbHelper;

    public DataSource(Context context) {
        dbHelper = new CustomSQLHelper(context);
    }

    /**
     * Must be called before any other method. The database field stays null until then, and the
     * transaction wrappers use it without a null check.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void beginTransaction() {
        if(database.isOpen()) {
            database.beginTransaction();
        }
    }

    public void setTransactionSuccessful() {
        if(database.isOpen()) {
            database.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if(database.isOpen()) {
            database.endTransaction();
        }
    }

    /**
     * Does nothing, so the database handle stays open after close().
     */
    public void close() {
    }

    public abstract long createEntry(E entry);

    public abstract void deleteEntry(E entry);

    public abstract List<Long> getAllIDs();

    public abstract List<E> getAllEntries();
}
