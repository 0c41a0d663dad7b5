/*
 * Stores groups in the SQLite table "groups" and keeps two in-memory caches of its contents. ids
 * holds the list of stored group ids, and entries holds the list of loaded groups. createEntry
 * uses the id cache to decide between updating an existing row and inserting a new one. Every
 * write method either keeps these caches in step or sets them to null, so the next read reloads
 * them from the table.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsGroup;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class GroupsDataSource extends DataSource<WsGroup> {
    /**
     * Cached groupID list. It is null until getAllIDs first loads it, and it is reset to null by
     * deletes.
     */
    private List<Long> ids;
    /**
     * Cached group list. Every write sets it to null, so getAllEntries queries the table again on
     * its next call.
     */
    private List<WsGroup> entries;
    private String[] allColumns = {"groupID", "name", "subject", "changed"};
    private DateFormat dateFormat = GlobalSettings.DATE_FORMAT.SYNC;

    public GroupsDataSource(Context context) {
        super(context);
    }

    @Override
    public long createEntry(WsGroup entry) {
        ContentValues values = new ContentValues();
        values.put("groupID", entry.getObjectid());

        if (entry.getName() != null) {
            values.put("name", entry.getName());
        }
        if (entry.getSubject() != null) {
            values.put("subject", entry.getSubject());
        }
        // The lecturer id is stored in the "changed" column and read back from there
        if (entry.getLecturerid() != null) {
            values.put("changed", entry.getLecturerid());
        }

        if (database != null && database.isOpen()) {
            // Acts as an upsert. For example, saving group 5 when 5 is already in the cached ids
            // updates that row. Otherwise id 5 is appended to the cache and a new row is inserted.
            if (getAllIDs().contains(entry.getObjectid())) {
                entries = null;
                // Update returns the number of rows changed, while the insert branch returns the
                // new row id, so the meaning of the result depends on the branch taken.
                return database.update("groups", values, entry.getObjectid() + " = groupID", null);
            } else {
                if (ids != null) {
                    // getAllIDs has just run above, so the cache is normally populated here.
                    // Appending the id keeps it matching the table without another query.
                    ids.add(entry.getObjectid());
                }
                entries = null;
                return database.insert("groups", null, values);
            }
        }
        return -1;
    }

    /**
     * Löscht alle Einträge in der Datenbank
     */
    public void deleteAll() {
        if (database != null && database.isOpen()) {
            ids = null;
            entries = null;
            int count = database.delete("groups", null, null);
            Out.i("DataSource", "Deleted entries: " + count);
        }
    }

    @Override
    public void deleteEntry(WsGroup entry) {
        long id = entry.getObjectid();
        if (database != null && database.isOpen()) {
            ids = null;
            entries = null;
            database.delete("groups", "groupID = " + id, null);
            Out.i("DataSource", "Entry deleted with id: " + id);
        }
    }

    /**
     * @return Liste mit allen IDs
     */
    @Override
    public List<Long> getAllIDs() {
        // The cached list itself is returned, not a copy, so later appends by createEntry are
        // visible to callers holding it.
        if (ids != null) {
            return ids;
        }
        ids = new ArrayList<>();
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query("groups", new String[]{"groupID"}, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isClosed() && !cursor.isAfterLast()) {
                ids.add(cursor.getLong(0));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * @return Liste mit allen Einträgen
     */
    @Override
    public List<WsGroup> getAllEntries() {
        if (entries != null) {
            return entries;
        }
        entries = new ArrayList<>();
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query("groups", allColumns, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isClosed() && !cursor.isAfterLast()) {
                WsGroup entry = cursorToEntry(cursor);
                entries.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return entries;
    }

    /**
     * Wandelt einen bestimmten Eintrag vom Typ cursor in eine Instanz von WsGroup um.
     *
     * @param cursor Bestimmter Eintrag
     * @return Instanz von WsGroup
     */
    private WsGroup cursorToEntry(Cursor cursor) {
        // The positions follow allColumns: groupID, name, subject, and the "changed" column read
        // as a long.
        return new WsGroup(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3));
    }
}
