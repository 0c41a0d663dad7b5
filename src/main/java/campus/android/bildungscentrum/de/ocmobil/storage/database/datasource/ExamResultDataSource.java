/*
 * Persists exam results and their per-lecturer sub-results in two SQLite tables, "exam_result" and
 * "exam_lecturer_result". Column names come from the WsExamResultDBInfo and
 * WsExamLecturerResultDBInfo singletons and are addressed purely by array index. Writing and
 * reading therefore both depend on those lists keeping their order. createEntry writes the
 * lecturer rows first, each tagged with the parent objectid, and then the result row.
 * getAllEntries reverses this: for each result row it queries the lecturer rows whose link column
 * equals that objectid and attaches them. All table access happens only while the inherited
 * database handle is non-null and open.
 */
package campus.android.bildungscentrum.de.ocmobil.storage.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamLecturerResult;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamResult;
import campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper.WsExamLecturerResultDBInfo;
import campus.android.bildungscentrum.de.ocmobil.storage.database.sqlhelper.WsExamResultDBInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ExamResultDataSource extends DataSource<WsExamResult> {
    private DateFormat dateFormat = GlobalSettings.DATE_FORMAT.SYNC;
    /**
     * Lecturer positions as used below: 0 parent exam objectid, 1 examreview, 2 lecturerid, 3
     * points, 4 roomid.
     */
    private String[] allColumnsLecturer = WsExamLecturerResultDBInfo.getInstance().getAllColumns().toArray(new String[0]);
    /**
     * Result positions run 0 anerkannt through 23 uhrzeit in the order createEntry writes them,
     * and index 13 is the objectid key.
     */
    private String[] allColumns = WsExamResultDBInfo.getInstance().getAllColumns().toArray(new String[0]);

    public ExamResultDataSource(Context context) {
        super(context);
    }

    @Override
    public long createEntry(WsExamResult entry) {
        ContentValues values = new ContentValues();

        // Every call logs each index and column name pair before building the row.
        for (int i = 0; i < allColumns.length; i++) {
            Out.i(getClass().getSimpleName(), i + " " + allColumns[i]);
        }
        // Null getters leave their column out of values, so the stored row holds NULL or the table
        // default there.
        if (entry.getAnerkannt() != null) {
            values.put(allColumns[0], entry.getAnerkannt());
        }
        if (entry.getBestanden() != null) {
            values.put(allColumns[1], entry.getBestanden());
        }
        // Date formatting is wrapped so that a failure only drops that one date column instead of
        // aborting the insert.
        try {
            if (entry.getChanged() != null) {
                values.put(allColumns[2], dateFormat.format(entry.getChanged()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (entry.getDatum() != null) {
                values.put(allColumns[3], dateFormat.format(entry.getDatum()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (entry.getErschienen() != null) {
            values.put(allColumns[4], entry.getErschienen());
        }
        if (entry.getFach() != null) {
            values.put(allColumns[5], entry.getFach());
        }
        if (entry.getFachgebiet() != null) {
            values.put(allColumns[6], entry.getFachgebiet());
        }
        if (entry.getMaxPunkte() != null) {
            values.put(allColumns[7], entry.getMaxPunkte());
        }
        if (entry.getModul() != null) {
            values.put(allColumns[8], entry.getModul());
        }
        if (entry.getNote() != null) {
            values.put(allColumns[9], entry.getNote());
        }
        if (entry.getNoteKurz() != null) {
            values.put(allColumns[10], entry.getNoteKurz());
        }
        if (entry.getNoteLang() != null) {
            values.put(allColumns[11], entry.getNoteLang());
        }
        if (entry.getNumerisch() != null) {
            values.put(allColumns[12], entry.getNumerisch());
        }
        // Index 13 is the key that deleteEntry, getAllIDs and the lecturer link in getAllEntries
        // all match on.
        if (entry.getObjectid() != null) {
            values.put(allColumns[13], entry.getObjectid());
        }
        if (entry.getOrt() != null) {
            values.put(allColumns[14], entry.getOrt());
        }
        if (entry.getPruefung() != null) {
            values.put(allColumns[15], entry.getPruefung());
        }
        if (entry.getPruefungsTyp() != null) {
            values.put(allColumns[16], entry.getPruefungsTyp());
        }
        if (entry.getPruefungsid() != null) {
            values.put(allColumns[17], entry.getPruefungsid());
        }
        if (entry.getPunkte() != null) {
            values.put(allColumns[18], entry.getPunkte());
        }
        if (entry.getSchnitt() != null) {
            values.put(allColumns[19], entry.getSchnitt());
        }
        if (entry.getStudiengangTnId() != null) {
            values.put(allColumns[20], entry.getStudiengangTnId());
        }
        if (entry.getTeilleistung() != null) {
            values.put(allColumns[21], entry.getTeilleistung());
        }
        if (entry.getTerminid() != null) {
            values.put(allColumns[22], entry.getTerminid());
        }
        if (entry.getUhrzeit() != null) {
            values.put(allColumns[23], entry.getUhrzeit());
        }

        if (database != null && database.isOpen()) {
            // The child rows are inserted before the parent row, and their insert results are
            // discarded. The returned value is only the row id of the exam_result insert.
            for (WsExamLecturerResult result : entry.getLecturerResults()) {
                Out.i(getClass().getSimpleName(), "INSERT LECTURER RESULTS: " + result.getLecturerid());
                createLecturerResultEntry(result, entry.getObjectid());
            }
            return database.insert("exam_result", null, values);
        }
        return -1;
    }

    /**
     * Writes one lecturer sub-result row with objectid in column 0, which is the value
     * getAllEntries later filters on to attach the row to its exam result.
     */
    private void createLecturerResultEntry(WsExamLecturerResult entry, Long objectid) {
        ContentValues values = new ContentValues();

        for (int i = 0; i < allColumnsLecturer.length; i++) {
            Out.i(getClass().getSimpleName(), i + " " + allColumnsLecturer[i]);
        }
        // If the parent objectid is null, the link column is not set for this row.
        if (objectid != null) {
            values.put(allColumnsLecturer[0], objectid);
        }
        if (entry.getExamreview() != null) {
            values.put(allColumnsLecturer[1], entry.getExamreview());
        }
        if (entry.getLecturerid() != null) {
            values.put(allColumnsLecturer[2], entry.getLecturerid());
        }
        if (entry.getPoints() != null) {
            values.put(allColumnsLecturer[3], entry.getPoints());
        }
        if (entry.getRoomid() != null) {
            values.put(allColumnsLecturer[4], entry.getRoomid());
        }
        if (database != null && database.isOpen()) {
            database.insert("exam_lecturer_result", null, values);
        }
    }

    /**
     * Löscht alle Einträge in der Datenbank
     */
    public void deleteAll() {
        if (database != null && database.isOpen()) {
            // The child table is emptied before the parent table, so no lecturer row is left
            // pointing at a removed result.
            database.delete("exam_lecturer_result", null, null);
            database.delete("exam_result", null, null);
        }
    }

    @Override
    public void deleteEntry(WsExamResult entry) {
        // Only the exam_result row is removed here, and the lecturer rows for the same objectid
        // are not touched.
        long id = entry.getObjectid();
        if (database != null && database.isOpen()) {
            // Deletes from "exam_result" by objectid.
            database.delete("exam_result", allColumns[13] + " = " + id, null);
            Out.i("DataSource", "Entry deleted with id: " + id);
        }
    }

    /**
     * @return Liste mit allen IDs
     */
    @Override
    public List<Long> getAllIDs() {
        List<Long> ids = new ArrayList<>();
        if (database != null && database.isOpen()) {
            // Index 13 of the result columns holds the objectid.
            Cursor cursor = database.query("exam_result", new String[]{allColumns[13]}, null, null, null, null, null);
            // An empty table leaves isAfterLast true, so the loop is skipped and an empty list is
            // returned.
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
     * @return Liste mit allen LehrendenIDs
     */
    public List<Long> getAllLecturerIDs() {
        List<Long> ids = new ArrayList<>();
        if (database != null && database.isOpen()) {
            // Column 2 of the lecturer table holds the lecturer id.
            Cursor cursor = database.query("exam_lecturer_result", new String[]{allColumnsLecturer[2]}, null, null, null, null, null);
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
    public List<WsExamResult> getAllEntries() {
        List<WsExamResult> entries = new ArrayList<>();
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query("exam_result", allColumns, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isClosed() && !cursor.isAfterLast()) {
                // Each result row triggers its own lecturer query, so n stored results cost n+1
                // queries. The inner cursor c is closed before the outer cursor advances.
                WsExamResult entry = cursorToEntry(cursor);
                List<WsExamLecturerResult> list = new ArrayList<>();
                // The objectid is concatenated into the selection. For example, objectid 42
                // selects the rows whose column 0 equals 42.
                Cursor c = database.query("exam_lecturer_result", allColumnsLecturer, allColumnsLecturer[0] + " = " + entry.getObjectid(), null, null, null, null);
                c.moveToFirst();
                while (!c.isClosed() && !c.isAfterLast()) {
                    WsExamLecturerResult result = cursorToLecturerEntry(c);
                    c.moveToNext();
                    list.add(result);
                }
                c.close();
                entry.setLecturerResults(list);
                entries.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return entries;
    }

    /**
     * Wandelt einen bestimmten Eintrag vom Typ cursor in eine Instanz von WsExamLecturerResult um.
     *
     * @param cursor Bestimmter Eintrag
     * @return Instanz von WsExamLecturerResult
     */
    private WsExamLecturerResult cursorToLecturerEntry(Cursor cursor) {
        WsExamLecturerResult entry = new WsExamLecturerResult();
        // Column 0, the parent link, is not read because the returned object carries no reference
        // back to its exam result.
        entry.setExamreview(cursor.getString(1));
        entry.setLecturerid(cursor.getLong(2));
        // Points stay unset when the column is NULL, so a missing score is distinguishable from a
        // score of zero.
        if (!cursor.isNull(3)) {
            entry.setPoints(cursor.getDouble(3));
        }
        entry.setRoomid(cursor.getLong(4));
        return entry;
    }

    /**
     * Wandelt einen bestimmten Eintrag vom Typ cursor in eine Instanz von WsExamResult um.
     *
     * @param cursor Bestimmter Eintrag
     * @return Instanz von WsExamResult
     */
    private WsExamResult cursorToEntry(Cursor cursor) {
        WsExamResult entry = new WsExamResult();
        // Anerkannt is read without a NULL check and is true only for the value 1, whereas
        // bestanden below keeps its unset state when the column is NULL.
        entry.setAnerkannt(cursor.getInt(0) == 1);
        if (!cursor.isNull(1)) {
            entry.setBestanden(cursor.getInt(1) == 1);
        }
        // Both dates share one try block, so a ParseException on the changed value also skips
        // parsing datum.
        try {
            if (cursor.getString(2) != null) {
                entry.setChanged(dateFormat.parse(cursor.getString(2)));
            }
            if (cursor.getString(3) != null) {
                entry.setDatum(dateFormat.parse(cursor.getString(3)));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        entry.setErschienen(cursor.getString(4));
        entry.setFach(cursor.getString(5));
        entry.setFachgebiet(cursor.getString(6));
        // Mark and points columns stay unset when NULL, so a missing value is not read as zero.
        if (!cursor.isNull(7)) {
            entry.setMaxPunkte(cursor.getDouble(7));
        }
        entry.setModul(cursor.getString(8));
        if (!cursor.isNull(9)) {
            entry.setNote(cursor.getDouble(9));
        }
        entry.setNoteKurz(cursor.getString(10));
        entry.setNoteLang(cursor.getString(11));
        // The numerisch flag is true only when the stored integer is 1.
        entry.setNumerisch(cursor.getInt(12) == 1);
        entry.setObjectid(cursor.getLong(13));
        entry.setOrt(cursor.getString(14));
        entry.setPruefung(cursor.getString(15));
        entry.setPruefungsTyp(cursor.getString(16));
        entry.setPruefungsid(cursor.getLong(17));
        if (!cursor.isNull(18)) {
            entry.setPunkte(cursor.getDouble(18));
        }
        if (!cursor.isNull(19)) {
            entry.setSchnitt(cursor.getDouble(19));
        }
        entry.setStudiengangTnId(cursor.getLong(20));
        entry.setTeilleistung(cursor.getString(21));
        entry.setTerminid(cursor.getLong(22));
        entry.setUhrzeit(cursor.getString(23));
        return entry;
    }
}
