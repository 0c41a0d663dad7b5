/*
 * Stores and loads timetable events in the SQLite table "event", turning WsEvent objects into rows
 * and back. createEntry flattens an event into ContentValues, writing dates as text through the
 * shared SYNC DateFormat. The read methods query the columns listed in allColumns, and
 * cursorToEntry rebuilds each event by reading those columns by position. Every method touches the
 * table only while the inherited database handle is non-null and open. Otherwise writes return -1,
 * reads return an empty list or null, and deletes do nothing.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsEvent;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsEventType;
import campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper.CustomSQLHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventDataSource extends DataSource<WsEvent> {
    /**
     * The order of these names fixes the positions cursorToEntry reads: 1 is title, 7 changed, 9
     * created, 12 startDate, 13 endDate and 17 lehrgangID. Inserting or reordering a name means
     * renumbering every cursor.getX call there.
     */
    private String[] allColumns = {"eventID", "title", "room", "type",
            "address", "lat", "lon", "changed", "changedText",
            "created", "showStart", "showEnd",
            "startDate", "endDate", "lecturerID", "bookingID",
            "courseModuleID", "lehrgangID"
    };
    /**
     * The same format object writes dates in createEntry and parses them in cursorToEntry, so
     * stored text round-trips to a Date.
     */
    private DateFormat dateFormat = GlobalSettings.DATE_FORMAT.SYNC;

    public EventDataSource(Context context) {
        super(context);
        dbHelper = new CustomSQLHelper(context);
    }

    @Override
    public long createEntry(WsEvent entry) {
        ContentValues values = new ContentValues();
        values.put("eventID", entry.getObjectid());

        // A null field is left out of values, so its column keeps whatever the table assigns by
        // default instead of receiving a placeholder.
        if (entry.getShorttext() != null) {
            values.put("title", entry.getShorttext());
        }
        if (entry.getChanged() != null) {
            values.put("changed", dateFormat.format(entry.getChanged()));
        }
        if (entry.getCreated() != null) {
            values.put("created", dateFormat.format(entry.getCreated()));
        }
        if (entry.getRoom() != null) {
            values.put("room", entry.getRoom());
        }
        // The booleans go in as ContentValues Booleans and are read back as integers compared to 1
        // in cursorToEntry.
        values.put("showStart", entry.isShowstarttime());
        values.put("showEnd", entry.isShowendtime());
        if (entry.getType() != null) {
            // The type is stored by enum constant name and restored with valueOf, so renaming a
            // WsEventType constant turns older rows into unknown types.
            values.put("type", entry.getType().name());
        }
        if (entry.getAddress() != null) {
            values.put("address", entry.getAddress());
        }
        if (entry.getChangedtext() != null) {
            values.put("changedText", entry.getChangedtext());
        }
        if (entry.getHtml() != null) {
            values.put("html", entry.getHtml());
        }
        if (entry.getLat() != null) {
            values.put("lat", entry.getLat());
        }
        if (entry.getLon() != null) {
            values.put("lon", entry.getLon());
        }
        if (entry.getEventdatestart() != null) {
            values.put("startDate", dateFormat.format(entry.getEventdatestart()));
        }
        if (entry.getEventdateend() != null) {
            values.put("endDate", dateFormat.format(entry.getEventdateend()));
        }
        if (entry.getBookingid() != null) {
            values.put("bookingID", entry.getBookingid());
        }
        if (entry.getLecturerid() != null) {
            values.put("lecturerID", entry.getLecturerid());
        }
        if (entry.getLehrgangid() != null) {
            values.put("lehrgangID", entry.getLehrgangid());
        }
        if (entry.getCoursemoduleid() != null) {
            values.put("courseModuleID", entry.getCoursemoduleid());
        }
        if (database != null && database.isOpen()) {
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, which
            // matches the closed-database result below.
            return database.insert("event", null, values);
        }
        return -1;
    }

    /**
     * Löscht alle Einträge in der Datenbank
     */
    public void deleteAll() {
        if (database != null && database.isOpen()) {
            // A null where clause removes every row, and the returned count is only used for the
            // log line.
            int count = database.delete("event", null, null);
            Out.i(EventDataSource.class.getSimpleName(), "Deleted " + count + " rows");
        }
    }

    /**
     * @param time Alle Einträge, deren Ende nach diesem Zeitpunkt liegt, werden gelöscht (null: jetzt).
     */
    public void deleteAllFutureEvents(Date time) {
        // A null time means now, so by default every event whose end lies after the current moment
        // is removed.
        if (time == null) time = new Date();
        String start = dateFormat.format(time);
        if (database != null && database.isOpen()) {
            // The formatted time is spliced into the clause as a quoted literal, and SQLite
            // compares the two values as text.
            int count = database.delete("event", "endDate > '" + start + "'", null);
            Out.i(EventDataSource.class.getSimpleName(), "Deleted " + count + " rows with endDate bigger than " + start);
        }
    }

    @Override
    public void deleteEntry(WsEvent entry) {
        long id = entry.getObjectid();
        if (database != null && database.isOpen()) {
            // The numeric id is concatenated straight into the where clause, so only rows with
            // exactly that eventID are removed.
            database.delete("event", "eventID = " + id, null);
            Out.i(EventDataSource.class.getSimpleName(), "Entry deleted with id: " + id);
        }
    }

    /**
     * @return Liste mit allen IDs
     */
    @Override
    public List<Long> getAllIDs() {
        List<Long> ids = new ArrayList<>();
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query("event", new String[]{"eventID"}, null, null, null, null, null);
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // never runs and an empty list is returned.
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
     * @return Letzer Eintrag (abhängig von der ID) in der Datenbank
     */
    public WsEvent getLastEntry() {
        WsEvent entry = null;
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query("event", allColumns, null, null,
                    null, null, "eventID DESC", "1");
            cursor.moveToFirst();

            while (!cursor.isClosed() && !cursor.isAfterLast()) {
                entry = cursorToEntry(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return entry;
    }

    /**
     * @return Liste mit allen Einträgen
     */
    @Override
    public List<WsEvent> getAllEntries() {
        List<WsEvent> entries = new ArrayList<>();
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query("event", allColumns, null, null, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isClosed() && !cursor.isAfterLast()) {
                entries.add(cursorToEntry(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return entries;
    }

    /**
     * Wandelt einen bestimmten Eintrag vom Typ cursor in eine Instanz von WsEvent um.
     *
     * @param cursor Bestimmter Eintrag
     * @return Instanz von WsEvent
     */
    private WsEvent cursorToEntry(Cursor cursor) {
        WsEvent entry = new WsEvent();
        entry.setObjectid(cursor.getLong(0));
        // Each date has its own try block, so one unparsable value only leaves that field unset
        // and does not stop the others from loading.
        try {
            if (cursor.getString(7) != null) {
                entry.setChanged(dateFormat.parse(cursor.getString(7)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            if (cursor.getString(9) != null) {
                entry.setCreated(dateFormat.parse(cursor.getString(9)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            if (cursor.getString(12) != null) {
                entry.setEventdatestart(dateFormat.parse(cursor.getString(12)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            if (cursor.getString(13) != null) {
                entry.setEventdateend(dateFormat.parse(cursor.getString(13)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (cursor.getString(1) != null) {
            entry.setShorttext(cursor.getString(1));
        }
        if (cursor.getString(2) != null) {
            entry.setRoom(cursor.getString(2));
        }
        if (cursor.getString(3) != null) {
            try {
                // A stored name that no longer matches a WsEventType constant is logged, and the
                // event keeps no type instead of failing the whole read.
                entry.setType(WsEventType.valueOf(cursor.getString(3)));
            } catch (IllegalArgumentException e) {
                Out.e("EventDataSource", "Unknown Eventtype: " + cursor.getString(3));
                e.printStackTrace();
            }
        }
        if (cursor.getString(4) != null) {
            entry.setAddress(cursor.getString(4));
        }
        entry.setLat(cursor.getDouble(5));
        entry.setLon(cursor.getDouble(6));

        if (cursor.getString(8) != null) {
            entry.setChangedtext(cursor.getString(8));
        }
        // The flags are true only when the stored integer is exactly 1.
        entry.setShowstarttime(cursor.getInt(10) == 1);
        entry.setShowendtime(cursor.getInt(11) == 1);
        entry.setLecturerid(cursor.getLong(14));
        entry.setBookingid(cursor.getLong(15));
        entry.setCoursemoduleid(cursor.getLong(16));
        entry.setLehrgangid(cursor.getLong(17));
        return entry;
    }
}
