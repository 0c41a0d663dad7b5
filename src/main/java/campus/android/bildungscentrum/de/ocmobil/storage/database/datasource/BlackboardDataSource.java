/*
 * Stores blackboard entries in the "blackboard" SQLite table. Columns are addressed by their
 * position in the list from BlackboardDBInfo, with index 8 (ID) as the object id. createEntry maps
 * an entry to a row and either updates or inserts by object id, and cursorToEntry maps a row back
 * to an entry. Dates are stored as text using the sync date format. The entries list keeps the
 * last getAllEntries result and is reset to null on every write. open() from DataSource must be
 * called first; without an open database, writes return -23 or do nothing and reads return empty
 * lists.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import campus.android.bildungscentrum.de.ocmobil.component.list.entry.BlackboardEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper.BlackboardDBInfo;
import campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper.CustomSQLHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class BlackboardDataSource extends DataSource<BlackboardEntry> {

    private CustomSQLHelper dbHelper;
    /**
     * Index of the object id column, both in allColumns and in cursors built from allColumns.
     */
    private final static int ID = 8;
    /**
     * The column order defines every index used here. Reordering the column list in
     * BlackboardDBInfo changes which field lands in which column.
     */
    private String[] allColumns;

    /**
     * Holds the list last built by getAllEntries. Writes set it to null, and getAllEntries always
     * rebuilds it rather than reading it.
     */
    private List<BlackboardEntry> entries;

    private final DateFormat dateFormat = GlobalSettings.DATE_FORMAT.SYNC;

    public BlackboardDataSource(Context context) {
        super(context);
        allColumns = BlackboardDBInfo.getInstance().getAllColumns().toArray(new String[0]);
    }

    @Override
    public long createEntry(BlackboardEntry entry) {
        ContentValues values = new ContentValues();
        // Booleans are stored as 0 or 1, which matches the "== 1" checks in cursorToEntry.
        values.put(allColumns[0], entry.isRead());
        values.put(allColumns[ID], entry.getObjectid());
        // Null fields are left out, so an insert gets the column default and an update keeps the
        // stored value instead of clearing it.
        if (entry.getChanged() != null) {
            values.put(allColumns[3], dateFormat.format(entry.getChanged()));
        }
        if (entry.getCreated() != null) {
            values.put(allColumns[4], dateFormat.format(entry.getCreated()));
        }
        if (entry.getCreatorid() != null) {
            values.put(allColumns[5], entry.getCreatorid());
        }
        values.put(allColumns[6], entry.isFck());
        if (entry.getGroups() != null) {
            values.put(allColumns[7], entry.getGroups());
        }
        if (entry.getCategory() != null) {
            values.put(allColumns[2], entry.getCategory());
        }
        values.put(allColumns[11], entry.isSticky());
        if (entry.getOverridegroups() != null) {
            values.put(allColumns[9], entry.getOverridegroups());
        }
        if (entry.getOwnermoduleid() != null) {
            values.put(allColumns[10], entry.getOwnermoduleid());
        }
        if (entry.getText() != null) {
            values.put(allColumns[12], entry.getText());
        }
        if (entry.getTimerFrom() != null) {
            values.put(allColumns[13], dateFormat.format(entry.getTimerFrom()));
        }
        if (entry.getTimerTo() != null) {
            values.put(allColumns[14], dateFormat.format(entry.getTimerTo()));
        }
        if (entry.getTitle() != null) {
            values.put(allColumns[15], entry.getTitle());
        }
        if (database != null && database.isOpen()) {
            /* check, if dataset is already present or new */
            List<Long> ids = getAllIDs();
            // The full id list is scanned to choose between update and insert.
            if (ids.contains(entry.getObjectid())) {
                entries = null;
                // The where clause compares the literal object id with the id column, for example
                // "42 = objectid". The call returns the number of rows changed.
                return database.update("blackboard", values, entry.getObjectid() + " = " + allColumns[ID], null);
            } else {
                entries = null;
                // Returns the new row id, or -1 if the insert fails.
                return database.insert("blackboard", null, values);
            }
        } else {
            // -23 means no open database was available, which keeps it distinct from insert's -1.
            return -23;
        }
    }

    @Override
    public void deleteEntry(BlackboardEntry entry) {
        // The entry must carry a non-null object id, because it is unboxed here before the
        // database is checked.
        long id = entry.getObjectid();
        if (database != null && database.isOpen()) {
            entries = null;
            database.delete("blackboard", allColumns[ID] + " = " + id, null);
            Out.i(BlackboardDataSource.class.getSimpleName(), "Entry deleted with id: " + id);
        }
    }

    @Override
    public List<Long> getAllIDs() {
        List<Long> ids = new ArrayList<>();
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query("blackboard", new String[]{allColumns[ID]}, null, null, null, null, null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // runs zero times and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isClosed() && !cursor.isAfterLast()) {
                Long id = cursor.getLong(0);
                ids.add(id);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return ids;

    }

    @Override
    public List<BlackboardEntry> getAllEntries() {

        // The cache is replaced on every call. When the database is closed, it stays as an empty
        // list.
        entries = new ArrayList<>();
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query("blackboard", allColumns, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isClosed() && !cursor.isAfterLast()) {
                BlackboardEntry entry = cursorToEntry(cursor);
                entries.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return entries;
    }

    /**
     * Reads columns by index, so it depends on the cursor having been queried with allColumns,
     * where index i matches allColumns[i].
     */
    private BlackboardEntry cursorToEntry(Cursor cursor) {
        BlackboardEntry entry = new BlackboardEntry();
        entry.setObjectid(cursor.getLong(8));
        try {
            // A date that fails to parse is logged and left unset, and the remaining fields are
            // still read.
            if (cursor.getString(3) != null) {
                entry.setChanged(dateFormat.parse(cursor.getString(3)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (cursor.getString(4) != null) {
                entry.setCreated(dateFormat.parse(cursor.getString(4)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (cursor.getString(13) != null) {
                entry.setTimerFrom(dateFormat.parse(cursor.getString(13)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (cursor.getString(14) != null) {
                entry.setTimerTo(dateFormat.parse(cursor.getString(14)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Numeric and flag columns are read without a null check, unlike the text columns.
        entry.setCreatorid(cursor.getLong(5));
        entry.setFck(cursor.getInt(6) == 1);
        if (cursor.getString(7) != null) {
            entry.setGroups(cursor.getString(7));
        }
        entry.setRead(cursor.getInt(0) == 1);
        entry.setSticky(cursor.getInt(11) == 1);
        // Read back as a flag that is true only for a stored 1.
        entry.setOverridegroups(cursor.getInt(9) == 1);
        entry.setOwnermoduleid(cursor.getLong(10));
        if (cursor.getString(2) != null) {
            entry.setCategory(cursor.getString(2));
        }
        if (cursor.getString(12) != null) {
            entry.setText(cursor.getString(12));
        }
        if (cursor.getString(15) != null) {
            entry.setTitle(cursor.getString(15));
        }
        return entry;
    }
}
