package campus.android.bildungscentrum.de.ocmobil.storage.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import campus.android.bildungscentrum.de.ocmobil.component.list.entry.MessageEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Enthält alle Methoden zur Findung von Nachrichten aus der Datenbank
 *
 * @see DataSource
 * @see GroupDataSource
 */
public class MessageDataSource extends DataSource<MessageEntry> {

  /**
   * Order must match the index reads in cursorToEntry: 0 is messageID, 8 is ownID. Reordering this
   * array silently shifts every field.
   */
  private String[] allColumns = {"messageID", "isSystemMessage", "created", "isRead", "title", "text", "creatorID",
      "isInbox", "ownID"};
  private DateFormat dateFormat;

  public MessageDataSource(Context context) {
    super(context);
    dateFormat = GlobalSettings.DATE_FORMAT.SYNC;
  }

  /**
   * Ertsellt einen neuen Eintrag in der Datenbank. Falls bereits ein Objekt mit gleicher Id existiert, wird dieser
   * ergänzt
   *
   * @param messageEntry der neue MessageEntry
   * @return die Id des neu ergänzten Objektes in der Datenbank
   */
  @Override
  public long createEntry(MessageEntry messageEntry) {
    ContentValues values = new ContentValues();
    values.put("messageID", messageEntry.getObjectid());
    if (messageEntry.getCreated() != null) {
      // The same SYNC format both writes and parses this column, so a stored value reads back only
      // while both sides use this one instance.
      values.put("created", dateFormat.format(messageEntry.getCreated()));
    }
    values.put("isSystemMessage", messageEntry.isSystemMessage());
    values.put("isRead", messageEntry.isRead());
    values.put("isInbox", messageEntry.isInbox());
    if (messageEntry.getTitle() != null) {
      values.put("title", messageEntry.getTitle());
    }
    if (messageEntry.getOwnID() != null) {
      values.put("ownID", messageEntry.getOwnID());
    }
    if (messageEntry.getText() != null) {
      values.put("text", messageEntry.getText());
    }
    if (messageEntry.getSenderid() != null) {
      values.put("creatorID", messageEntry.getSenderid());
    }

    if (database != null && database.isOpen()) {
      // Upsert by full ID scan: every call loads all message IDs, so cost grows with table size.
      if (getAllIDs().contains(messageEntry.getObjectid())) {
        // The clause puts the ID on the left, e.g. "42 = messageID"; SQL equality still matches
        // row 42. update returns the number of rows changed, not a row id.
        return database.update("message", values,
            messageEntry.getObjectid() + " = " + "messageID", null);

      } else {
        // insert returns the new rowid, or -1 on failure, same as the closed-database case below.
        return database.insert("message", null, values);
      }
    } else {
      return -1;
    }
  }

  /**
   * Löscht alle Einträge in der Tabelle "message"
   */
  public void deleteAll() {
    if (database != null && database.isOpen()) {
      database.delete("message", null, null);
      Out.i("DataSource", "Entry deleted all ");
    }
  }

  /**
   * Löscht den Eintrag aus der Datenbank
   *
   * @param entry der zu löschende MessageEntry
   */
  @Override
  public void deleteEntry(MessageEntry entry) {
    long id = entry.getObjectid();
    deleteEntry(id);
  }

  /**
   * Löscht den Eintrag aus der Datenbank
   *
   * @param entryID die zu löschende MessageEntry-Id
   */
  public void deleteEntry(long entryID) {
    if (database != null && database.isOpen()) {
      database.delete("message",
          "messageID" + " = " + entryID, null);
      Out.i("DataSource", "Entry deleted with id: " + entryID);
    }
  }

  /**
   * Gibt Ids aller Einträge in der Datenbank zurück
   *
   * @return Liste mit Ids
   */
  @Override
  public List<Long> getAllIDs() {
    List<Long> messageIDs = new ArrayList<>();
    if (database != null && database.isOpen()) {
      Cursor cursor = database.query("message", new String[]{"messageID"}, null, null, null, null,
          null);
      cursor.moveToFirst();
      // The cursor is walked by hand, so an empty result leaves isAfterLast true at once and the
      // list stays empty.
      while (!cursor.isClosed() && !cursor.isAfterLast()) {
        messageIDs.add(cursor.getLong(0));
        cursor.moveToNext();
      }
      cursor.close();
    }
    return messageIDs;
  }

  /**
   * Gibt alle {@link MessageEntry}-Objekte zurück, die beim SQL-Abfrage defninert werden
   *
   * @param statement SQL-Abfrage
   * @return Liste von Nachrichten
   */
  public List<MessageEntry> getAllEntriesWithStatement(String statement) {
    List<MessageEntry> messages = new ArrayList<>();
    if (database != null && database.isOpen()) {
      // The statement is passed as a raw WHERE clause; null selects every row.
      Cursor cursor = database.query("message", allColumns, statement, null, null, null, null);
      MessageEntry message;

      cursor.moveToFirst();
      while (!cursor.isClosed() && !cursor.isAfterLast()) {
        message = cursorToEntry(cursor);
        messages.add(message);
        cursor.moveToNext();
      }
      cursor.close();
    }
    return messages;
  }

  /**
   * Gibt alle Nachrichten zurück
   *
   * @return Liste von Nachrichten
   */
  @Override
  public List<MessageEntry> getAllEntries() {
    return getAllEntriesWithStatement(null);
  }

  /**
   * Gibt alle Inbox-Nachrichten zurück
   *
   * @return Liste von Nachrichten
   */
  public List<MessageEntry> getAllInboxEntries() {
    return getAllEntriesWithStatement("isInbox" + " = 1");
  }

  /**
   * Gibt alle Outbox-Nachrichten zurück
   *
   * @return Liste von Nachrichten
   */
  public List<MessageEntry> getAllOutboxEntries() {
    return getAllEntriesWithStatement(
        "isInbox" + " = 0" + " or " + "isInbox" + " is null");
  }

  /**
   * Konvertiert Ergebnis aus DB zu einer {@link MessageEntry} Instanz, die bei Übergabe an die Methode zurückgegeben
   * wird
   *
   * @param cursor Ergebniss
   * @return MesssageEntry
   */
  private MessageEntry cursorToEntry(Cursor cursor) {
    MessageEntry message = new MessageEntry();

    message.setObjectid(cursor.getLong(0));
    // Flags are stored as 1/0; any other value, including NULL, reads as false.
    message.setSystemMessage((cursor.getInt(1) == 1));
    try {
      if (cursor.getString(2) != null) {
        message.setCreated(dateFormat.parse(cursor.getString(2)));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    message.setIsRead((cursor.getInt(3) == 1));
    if (cursor.getString(4) != null) {
      message.setTitle(cursor.getString(4));
    }
    if (cursor.getString(5) != null) {
      message.setText(cursor.getString(5));
    }
    // getLong on a NULL column yields 0, so a missing creatorID or ownID comes back as 0, not
    // null.
    message.setSenderid(cursor.getLong(6));
    message.setIsInbox((cursor.getInt(7) == 1));
    message.setOwnID(cursor.getLong(8));

    return message;
  }
}
