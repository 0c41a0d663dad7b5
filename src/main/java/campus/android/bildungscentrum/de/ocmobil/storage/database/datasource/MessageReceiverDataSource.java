package campus.android.bildungscentrum.de.ocmobil.storage.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsMessageReceiver;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Enthält alle Methoden zur Findung von Empfängern einer Nachrichten aus der Datenbank
 *
 * @see DataSource
 * @see GroupDataSource
 */
public class MessageReceiverDataSource extends DataSource<WsMessageReceiver> {

  /**
   * Index order used by cursorToEntry; index 4 (messageID) is selected but never read back.
   */
  private String[] allColumns = {"messageReceiverID", "isRead", "readerDeleted", "writerDeleted", "messageID",
      "personID", "readStatusChangedAt", "readAt", "readerDeletedAt"};
  /**
   * Caches: ids is reused by getAllIDs until any delete resets it; entries is only a holder and is
   * reset on every write.
   */
  private List<WsMessageReceiver> entries;
  private List<Long> ids;

  public MessageReceiverDataSource(Context context) {
    super(context);
  }

  /**
   * Ertsellt einen neuen Eintrag in der Datenbank. Falls bereits ein Objekt mit gleicher Id existiert, wird dieser
   * ergänzt
   *
   * @param entry Empfänger-Objekt
   * @return die Id des neu ergänzten Objektes in der Datenbank
   */
  public long createEntry(WsMessageReceiver entry, Long messageID) {
    // Dates here must use the same format cursorToEntry parses with, or read back fails.
    final DateFormat dateFormat = GlobalSettings.DATE_FORMAT.SYNC;

    ContentValues values = new ContentValues();
    values.put("messageReceiverID", entry.getObjectid());

    // A null messageID leaves the column unset, so the row is tied to no message.
    if (messageID != null) {
      values.put("messageID", messageID);
    }

    if (entry.getReadStatusChangedAt() != null) {
      values.put("readStatusChangedAt", dateFormat.format(entry.getReadStatusChangedAt()));
    }
    if (entry.getReadAt() != null) {
      values.put("readAt", dateFormat.format(entry.getReadAt()));
    }
    if (entry.getReaderDeletedAt() != null) {
      values.put("readerDeletedAt", dateFormat.format(entry.getReaderDeletedAt()));
    }

    values.put("personID", entry.getPersonid());
    values.put("isRead", entry.isRead());
    values.put("readerDeleted", entry.isReaderDeleted());
    values.put("writerDeleted", entry.isWriterDeleted());

    if (database != null && database.isOpen()) {
      // Relies on the cached ids, so rows written by another instance are not seen until a delete
      // clears the cache.
      if (getAllIDs().contains(entry.getObjectid())) {
        //update
        entries = null;
        return database.update("message_receiver", values,
            "messageReceiverID" + " = " + entry.getObjectid(), null);

      } else {
        //insert
        if (ids != null) {
          // Keeps the cache in step with the insert so a second call with the same ID becomes an
          // update; when ids is null the next getAllIDs reloads it.
          ids.add(entry.getObjectid());
        }
        entries = null;
        return database.insert("message_receiver", null, values);
      }
    } else {
      return -1;
    }
  }

  /**
   * Löscht alle Einträge in der Tabelle "message_receiver"
   */
  public void deleteAll() {
    if (database != null && database.isOpen()) {
      // The cache is cleared before deleting, so later lookups requery the table.
      ids = null;
      entries = null;
      database.delete("message_receiver", null, null);
      Out.i("DataSource", "Entry deleted all ");
    }
  }

  /**
   * Löscht den Eintrag aus der Datenbank
   *
   * @param entry der zu löschende Receiver-Entry
   */
  @Override
  public void deleteEntry(WsMessageReceiver entry) {
    long id = entry.getObjectid();

    if (database != null && database.isOpen()) {
      ids = null;
      entries = null;
      database.delete("message_receiver",
          "messageReceiverID" + " = " + id, null);
      Out.i("DataSource", "Entry deleted with id: " + id);
    }
  }

  /**
   * Löscht den Eintrag aus der Datenbank
   *
   * @param entryID die zu löschende Receiver-Entry-Id
   */
  public void deleteEntry(long entryID) {
    if (database != null && database.isOpen()) {
      ids = null;
      entries = null;
      // This overload deletes by messageID, not messageReceiverID: it drops every receiver of one
      // message.
      database.delete("message_receiver",
          "messageID" + " = " + entryID, null);
      Out.i("DataSource", "Entry deleted with messageID: " + entryID);
    }
  }

  /**
   * Gibt Ids aller Einträge in der Datenbank zurück
   *
   * @return Liste mit Ids
   */
  @Override
  public List<Long> getAllIDs() {

    // Returns the live cached list; callers that change it change the cache.
    if (ids != null) {
      return ids;

    } else {

      ids = new ArrayList<>();

      if (database != null && database.isOpen()) {
        Cursor cursor = database.query("message_receiver",
            new String[]{"messageReceiverID"}, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isClosed() && !cursor.isAfterLast()) {
          ids.add(cursor.getLong(0));
          cursor.moveToNext();
        }
        cursor.close();
      }
      return ids;
    }
  }

  /**
   * Gibt alle Empfänger aus der Datenbank zurück, die die Referenz zu erhaltende NAchricht besitzen
   *
   * @param messageID Nachrichten ID
   * @return Liste mit Nachrichtenempfängern
   */
  public List<WsMessageReceiver> getAllEntries(Long messageID) {
    entries = new ArrayList<>();
    if (database != null && database.isOpen()) {
      Cursor cursor = database.query("message_receiver", allColumns,
          "messageID" + " = " + messageID, null, null, null, null);
      WsMessageReceiver entry;

      cursor.moveToFirst();
      while (!cursor.isClosed() && !cursor.isAfterLast()) {
        entry = cursorToEntry(cursor);
        entries.add(entry);
        cursor.moveToNext();
      }
      cursor.close();
    }
    return entries;
  }

  /**
   * Konvertiert Ergebnis aus DB zu einer {@link WsMessageReceiver} Instanz, die bei Übergabe an die Methode zurückgegeben
   * wird
   *
   * @param cursor Ergebniss
   * @return WsMessageReceiver
   */
  private WsMessageReceiver cursorToEntry(Cursor cursor) {
    final DateFormat dateFormat = GlobalSettings.DATE_FORMAT.SYNC;
    WsMessageReceiver entry = new WsMessageReceiver();

    entry.setObjectid(cursor.getLong(0));

    entry.setRead((cursor.getInt(1) == 1));
    entry.setReaderDeleted((cursor.getInt(2) == 1));
    entry.setWriterDeleted((cursor.getInt(3) == 1));

    entry.setPersonid(cursor.getLong(5));

    try {
      // Empty strings are skipped as well as NULL, since parsing "" would throw.
      if (cursor.getString(6) != null && !cursor.getString(6).isEmpty()) {
        entry.setReadStatusChangedAt(dateFormat.parse(cursor.getString(6)));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      if (cursor.getString(7) != null && !cursor.getString(7).isEmpty()) {
        entry.setReadAt(dateFormat.parse(cursor.getString(7)));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      if (cursor.getString(8) != null && !cursor.getString(8).isEmpty()) {
        entry.setReaderDeletedAt(dateFormat.parse(cursor.getString(8)));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return entry;
  }

  /*NOT USE*/

  @Override
  public long createEntry(WsMessageReceiver semesterEntry) {
    // Not used; callers must use the two-argument createEntry. This one writes nothing and returns
    // -1.
    return -1;
  }

  @Override
  public List<WsMessageReceiver> getAllEntries() {
    // Returns null, not an empty list; use getAllEntries(Long).
    return null;
  }
}
