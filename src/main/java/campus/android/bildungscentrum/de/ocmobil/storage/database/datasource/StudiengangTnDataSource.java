/*
 * Stores WsStudiengangTn records in the studiengang table and reads them back. Columns are
 * addressed by position in the column list from WsStudiengangTnDBInfo, not by name. createEntry
 * turns a record into ContentValues and writes column 0 as a flag for the record whose object id
 * equals a chosen id. getAllEntriesWithSelected reads every row through cursorToEntry and reports
 * which row carried that flag. Every read and write goes through the inherited database handle,
 * and each does nothing, returns -1 or returns an empty result when that handle is null or closed.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsStudiengangTn;
import campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper.WsStudiengangTnDBInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is a helper class to access the SQLite database which stores the {@link WsStudiengangTn}'s entries.
 */
public class StudiengangTnDataSource extends DataSource<WsStudiengangTn> {

    /**
     * The class {@link  WsStudiengangTnDBInfo} contains table/column information.
     */
    private String[] allColumns;

    /**
     * The standard format for certain db entries.
     */
    private DateFormat dateFormat = GlobalSettings.DATE_FORMAT.SYNC;

    /**
     * Copies the column names into an array once. Every index used below is a position in this
     * array: 0 is the selected flag, 1 the exmatrikulation date, 7 the object id, and so on. The
     * order this list comes in is therefore what ties each value to its column.
     */
    public StudiengangTnDataSource(Context context) {
        super(context);
        allColumns = WsStudiengangTnDBInfo.getInstance().getAllColumns().toArray(new String[]{});
    }

    @Override
    public long createEntry(WsStudiengangTn studiengangTn) {
        return createEntry(studiengangTn, null);
    }

    /**
     * Fields that are null are left out of the ContentValues, so their columns stay NULL in the
     * new row; maxnote is written unconditionally. Returns the row id from insert, or -1 when the
     * database is not open.
     */
    public long createEntry(WsStudiengangTn studiengangTn, Long selectedID) {
        ContentValues values = new ContentValues();

        for (int i = 0; i < allColumns.length; i++) {
            Out.i(this.getClass().getSimpleName(), i + " " + allColumns[i]);
        }

        // Column 0 records whether this record is the chosen one. With selectedID 42 and object id
        // 42 it stores true; with selectedID null or 17 it stores false. cursorToEntry reads the
        // stored true back as 1.
        values.put(allColumns[0], selectedID != null && selectedID.equals(studiengangTn.getObjectid()));

        if (studiengangTn.getExmatrikulation() != null) {
            // The date is stored as text in the sync format and parsed back with the same format
            // in cursorToEntry, so both sides must keep using the same DateFormat.
            values.put(allColumns[1], dateFormat.format(studiengangTn.getExmatrikulation()));
        }

        if (studiengangTn.getInstitut() != null) {
            values.put(allColumns[2], studiengangTn.getInstitut());
        }

        if (studiengangTn.getLabel() != null) {
            values.put(allColumns[3], studiengangTn.getLabel());
        }

        if (studiengangTn.getLehrgang() != null) {
            values.put(allColumns[4], studiengangTn.getLehrgang());
        }

        if (studiengangTn.getLehrgangsfid() != null) {
            values.put(allColumns[5], studiengangTn.getLehrgangsfid());
        }

        values.put(allColumns[6], studiengangTn.getMaxnote());

        if (studiengangTn.getObjectid() != null) {
            values.put(allColumns[7], studiengangTn.getObjectid());
        }

        if (studiengangTn.getPofid() != null) {
            values.put(allColumns[8], studiengangTn.getPofid());
        }

        if (studiengangTn.getProduktart() != null) {
            values.put(allColumns[9], studiengangTn.getProduktart());
        }

        if (studiengangTn.getStandort() != null) {
            values.put(allColumns[10], studiengangTn.getStandort());
        }

        if (studiengangTn.getStudienfach() != null) {
            values.put(allColumns[11], studiengangTn.getStudienfach());
        }

        if (studiengangTn.getStudiengang() != null) {
            values.put(allColumns[12], studiengangTn.getStudiengang());
        }

        if (database == null || !database.isOpen()) {
            return -1;
        }

        return database.insert("studiengang", null, values);
    }

    /**
     * Only the institut value is written, into column index 2, and every other column of the row
     * stays NULL.
     */
    public long createSelectedStudiengangEntry(WsStudiengangTn studiengangTn) {
        ContentValues values = new ContentValues();

        for (int i = 0; i < allColumns.length; i++) {
            Out.i(this.getClass().getSimpleName(), i + " " + allColumns[i]);
        }

        if (studiengangTn.getInstitut() != null) {
            values.put(allColumns[2], studiengangTn.getInstitut());
        }

        if (database == null || !database.isOpen()) {
            return -1;
        }

        return database.insert("studiengang", null, values);
    }

    /**
     * Removes every row of the table, including the flagged one, and does nothing when the
     * database is closed.
     */
    public void deleteAll() {
        if (database == null || !database.isOpen()) {
            return;
        }

        database.delete("studiengang", null, null);
    }

    @Override
    public void deleteEntry(WsStudiengangTn studiengangTn) {
        // The object id is unboxed here, before the open check, so a record without an object id
        // throws NullPointerException.
        long id = studiengangTn.getObjectid();

        if (database == null || !database.isOpen()) {
            return;
        }

        // Deletes every row whose column 7 equals the id, so rows sharing an object id are removed
        // together.
        database.delete("studiengang", allColumns[7] + " = " + id, null);
        Out.i("DataSource", "Entry deleted with id: " + id);
    }

    @Override
    public List<Long> getAllIDs() {
        List<Long> idList = new ArrayList<>();

        if (database == null || !database.isOpen()) {
            return idList;
        }

        // Only column 7 is read, and its values are parsed as longs by getLong.
        Cursor cursor = database.query("studiengang",
                new String[]{allColumns[7]}, null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isClosed() && !cursor.isAfterLast()) {
            idList.add(cursor.getLong(0));
            cursor.moveToNext();
        }

        cursor.close();

        return idList;
    }

    @Override
    public List<WsStudiengangTn> getAllEntries() {
        return getAllEntriesWithSelected().wsStudiengangTnList;
    }

    /**
     * Reads all columns in allColumns order, which is the order that cursorToEntry's fixed indexes
     * expect. selectedID becomes the object id of the last row whose flag is 1, or stays null if
     * no row is flagged. With the database closed, the list is empty and selectedID is null.
     */
    public ResultHolder getAllEntriesWithSelected() {
        List<WsStudiengangTn> studiengangTnList = new ArrayList<>();
        ResultHolder resultholder = new ResultHolder();

        if (database == null || !database.isOpen()) {
            resultholder.wsStudiengangTnList = studiengangTnList;
            return resultholder;
        }

        Cursor cursor = database.query("studiengang", allColumns, null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isClosed() && !cursor.isAfterLast()) {
            Pair<WsStudiengangTn, Boolean> result = cursorToEntry(cursor);
            if (result.second) {
                resultholder.selectedID = result.first.getObjectid();
            }
            studiengangTnList.add(result.first);
            cursor.moveToNext();
        }

        cursor.close();

        resultholder.wsStudiengangTnList = studiengangTnList;

        return resultholder;
    }

    /**
     * Converts the Cursor to a {@link WsStudiengangTn} element.
     *
     * @param cursor Cursor pointing to a {@link WsStudiengangTn} element.
     * @return The resulting {@link WsStudiengangTn} element and whether it is the selected one.
     */
    private Pair<WsStudiengangTn, Boolean> cursorToEntry(Cursor cursor) {
        // The indexes here follow the query result in allColumns order; the object id is read from
        // index 7 and the date string from index 1.
        Pair<WsStudiengangTn, Boolean> result;
        WsStudiengangTn studiengangTn = new WsStudiengangTn();
        try {
            // A NULL date column is skipped, and a string that fails to parse only prints the
            // stack trace. In both cases exmatrikulation is not set, and the remaining columns are
            // still copied.
            if (cursor.getString(1) != null) {
                studiengangTn.setExmatrikulation(dateFormat.parse(cursor.getString(1)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        studiengangTn.setInstitut(cursor.getString(2));
        studiengangTn.setLabel(cursor.getString(3));
        studiengangTn.setLehrgang(cursor.getString(4));
        studiengangTn.setLehrgangsfid(cursor.getInt(5));
        studiengangTn.setObjectid(cursor.getLong(7));
        studiengangTn.setPofid(cursor.getInt(8));
        studiengangTn.setProduktart(cursor.getString(9));
        studiengangTn.setStandort(cursor.getString(10));
        studiengangTn.setStudienfach(cursor.getString(11));
        studiengangTn.setStudiengang(cursor.getString(12));
        // The flag is true only when column 0 holds 1, which is how createEntry's boolean true is
        // stored.
        result = new Pair<>(studiengangTn, cursor.getInt(0) == 1);
        return result;
    }

    /**
     * Carries both results of one pass over the table, the entries and the selected object id. As
     * a non-static inner class, each holder belongs to a StudiengangTnDataSource instance.
     */
    public class ResultHolder {
        public List<WsStudiengangTn> wsStudiengangTnList;
        public Long selectedID;
    }
}
