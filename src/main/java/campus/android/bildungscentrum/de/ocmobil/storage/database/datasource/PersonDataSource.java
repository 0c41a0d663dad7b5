package campus.android.bildungscentrum.de.ocmobil.storage.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsCommunicationEntry;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsGender;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPersonDetailLevel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Enthält alle Methoden zur Findung von Personen aus der Datenbank
 * sowie ihrer PersonCommunicationEntries
 *
 * @see DataSource
 * @see GroupDataSource
 * @see PersonList
 * @see PersonEntry
 */
public class PersonDataSource extends DataSource<PersonEntry> {
  /**
   * Index order used by cursorToEntry: 5 is detail, 7 is the photo blob.
   */
  private String[] allColumns = {"personID", "firstname", "fullname",
      "lastname", "gender", "detail", "personal", "photo"};
  /**
   * Order used by cursorToComEntry; personID is written but not selected here.
   */
  private String[] allComColumns = {"comID", "contactID", "name", "type", "value"};
  private DateFormat dateFormat;
  private static final String MALE = "m";
  private static final String FEMALE = "f";

  public PersonDataSource(Context context) {
    super(context);
    dateFormat = GlobalSettings.DATE_FORMAT.SYNC;
  }

  /**
   * Ertsellt einen neuen Eintrag in der Datenbank. Falls bereits ein Objekt mit gleicher Id existiert, wird dieser
   * ergänzt
   *
   * @param personEntry der neue PersonEntry
   * @return die Id des neu ergänzten Objektes in der Datenbank, -1 falls der PersonEntry null ist
   */
  @Override
  public long createEntry(PersonEntry personEntry) {

    if (personEntry == null) {
      return -1;
    }

    ContentValues values = new ContentValues();
    values.put("personID", personEntry.getObjectid());

    if (personEntry.getFirstname() != null) {
      values.put("firstname", personEntry.getFirstname());
    }

    if (personEntry.getFullname() != null) {
      values.put("fullname", personEntry.getFullname());
    }

    if (personEntry.getLastname() != null) {
      values.put("lastname", personEntry.getLastname());
    }

    if (personEntry.getGender() != null) {
      // Only the exact lowercase "m" and "f" are stored; any other gender value leaves the column
      // unset.
      switch (personEntry.getGender()) {
        case MALE:
          values.put("gender", MALE);
          break;
        case FEMALE:
          values.put("gender", FEMALE);
          break;

      }
    }

    if (personEntry.getDetailLevel() != null) {
      // The enum name is stored so cursorToEntry can rebuild it with valueOf; renaming an enum
      // constant breaks reading old rows.
      values.put("detail", personEntry.getDetailLevel().name());
    }

    if (personEntry.getPhoto() != null) {
      values.put("photo", personEntry.getPhoto());
    }

    if (personEntry.getPhoto() != null) {
      values.put("photo", personEntry.getPhoto());
    }

    if (personEntry.getPersonalContact() != null) {
      values.put("personal", personEntry.getPersonalContact());
    }
    //Communication
    if (personEntry.getCommunicationEntries() != null) {
      // Communication rows are written before the person row and even when the database is closed;
      // createComEntry then writes nothing.
      for (WsCommunicationEntry wsCom : personEntry.getCommunicationEntries()) {
        createComEntry(wsCom, personEntry.getObjectid());
      }
    }

    if (database != null && database.isOpen()) {
      if (getAllIDs().contains(personEntry.getObjectid())) {
        // Same reversed clause as in the other sources; "7 = personID" still matches person 7.
        database.update("person", values,
            personEntry.getObjectid() + " = " + "personID", null);
        return personEntry.getObjectid();

      } else {
        return database.insert("person", null, values);
      }


    } else {
      return -1;
    }
  }

  /**
   * Ertsellt einen neuen Eintrag in der Datenbank. Falls bereits ein Objekt mit gleicher Id existiert, wird dieser
   * ergänzt
   *
   * @param wsCommunicationEntry der neue CommunicationEntry
   * @param personid             zugehörige Personen-ID
   */
  private void createComEntry(WsCommunicationEntry wsCommunicationEntry, long personid) {

    ContentValues values = new ContentValues();
    values.put("comID", wsCommunicationEntry.getObjectid());
    values.put("personID", personid);

    if (wsCommunicationEntry.getName() != null) {
      values.put("name", wsCommunicationEntry.getName());
    }

    if (wsCommunicationEntry.getType() != null) {
      values.put("type", wsCommunicationEntry.getType());
    }

    if (wsCommunicationEntry.getValue() != null) {
      values.put("value", wsCommunicationEntry.getValue());
    }

    if (wsCommunicationEntry.getContactid() != null) {
      values.put("contactID", wsCommunicationEntry.getContactid());
    }

    if (wsCommunicationEntry.getContactid() != null) {
      values.put("contactID", wsCommunicationEntry.getContactid());
    }

    if (database != null && database.isOpen()) {
      // Every communication entry scans all comIDs, so saving a person with n entries runs n full
      // queries.
      if (getAllComIDs().contains(wsCommunicationEntry.getObjectid())) {
        database.update("person_communication", values,
            wsCommunicationEntry.getObjectid() + " = " + "comID", null);

      } else {
        database.insert("person_communication", null, values);
      }
    }
  }

  /**
   * Löscht den Eintrag aus der Datenbank
   *
   * @param personEntry der zu löschende PersonEntry
   */
  @Override
  public void deleteEntry(PersonEntry personEntry) {
    // Only the person row is removed; its person_communication rows stay.
    long id = personEntry.getObjectid();

    if (database != null && database.isOpen()) {
      database.delete("person", "personID" + " = " + id, null);
      Out.i("DataSource", "Entry deleted with id: " + id);
    }
  }

  /**
   * Gibt Ids aller Einträge in der Datenbank zurück
   *
   * @return Liste mit Ids
   */
  @Override
  public List<Long> getAllIDs() {
    List<Long> personIDs = new ArrayList<>();

    if (database != null && database.isOpen()) {
      Cursor cursor = database.query("person",
          new String[]{"personID"}, null, null, null, null,
          null);
      cursor.moveToFirst();
      while (!cursor.isClosed() && !cursor.isAfterLast()) {
        personIDs.add(cursor.getLong(0));
        cursor.moveToNext();
      }
      cursor.close();
    }

    return personIDs;
  }

  /**
   * Gibt Ids aller CommunicationEntries zurück
   *
   * @return Liste mit Ids
   */
  public List<Long> getAllComIDs() {
    List<Long> comIDs = new ArrayList<>();

    if (database != null && database.isOpen()) {
      Cursor cursor = database.query("person_communication",
          new String[]{"comID"}, null, null, null, null,
          null);
      cursor.moveToFirst();
      while (!cursor.isClosed() && !cursor.isAfterLast()) {
        comIDs.add(cursor.getLong(0));
        cursor.moveToNext();
      }
      cursor.close();
    }

    return comIDs;
  }

  /**
   * Gibt alle Personeneinträge aus der Datenbank zurück
   *
   * @return Liste Personeneinträgen
   */
  @Override
  public List<PersonEntry> getAllEntries() {
    List<PersonEntry> personEntries = new ArrayList<>();

    if (database != null && database.isOpen()) {
      Cursor cursor = database.query("person", allColumns, null, null, null, null, null);
      PersonEntry personEntry;

      cursor.moveToFirst();
      while (!cursor.isClosed() && !cursor.isAfterLast()) {
        personEntry = cursorToEntry(cursor);
        // One extra query per person row to load its communication entries.
        personEntry.setCommunicationEntries(getAllComEntriesForID(personEntry.getObjectid()));
        personEntries.add(personEntry);
        cursor.moveToNext();
      }
      cursor.close();
    }
    return personEntries;
  }

  /**
   * Gibt Person mit angeforderter Id zurück
   *
   * @param personId Personen-Id
   * @return Personeneintrag
   */
  public PersonEntry getEntry(long personId) {
    PersonEntry personEntry = null;

    if (database != null && database.isOpen()) {
      Cursor cursor = database.query("person", allColumns,
          "personID" + " = " + personId, null, null, null, null);
      cursor.moveToFirst();
      // IDs are expected unique; if several rows match, the last one wins. No match returns null.
      while (!cursor.isClosed() && !cursor.isAfterLast()) {
        personEntry = cursorToEntry(cursor);
        personEntry.setCommunicationEntries(getAllComEntriesForID(personEntry.getObjectid()));
        cursor.moveToNext();
      }
      cursor.close();
    }

    return personEntry;
  }

  /**
   * Gibt alle Personen zurück, in denen personal == 1 ist
   *
   * @return Liste von Personeneinträgen
   */
  public List<PersonEntry> getAllPersonalEntries() {
    List<PersonEntry> personEntries = new ArrayList<>();

    if (database != null && database.isOpen()) {
      Cursor cursor = database.query("person", allColumns,
          "personal" + " = 1", null, null, null, null);
      PersonEntry personEntry;

      cursor.moveToFirst();
      while (!cursor.isClosed() && !cursor.isAfterLast()) {
        personEntry = cursorToEntry(cursor);
        personEntry.setCommunicationEntries(getAllComEntriesForID(personEntry.getObjectid()));
        personEntries.add(personEntry);
        cursor.moveToNext();
      }
      cursor.close();
    }
    return personEntries;
  }

  /**
   * Gibt ebenfalls alle CommunicationEntries zurück
   *
   * @param personid Personen-Id
   * @return Liste von CommunicationEntries
   */
  public List<WsCommunicationEntry> getAllComEntriesForID(long personid) {
    List<WsCommunicationEntry> comEntries = new ArrayList<>();

    if (database != null && database.isOpen()) {
      Cursor cursor = database.query("person_communication", allComColumns,
          "personID" + " = ?", new String[]{Long.toString (personid)}, null, null, null);
      WsCommunicationEntry comEntry;

      cursor.moveToFirst();
      while (!cursor.isClosed() && !cursor.isAfterLast()) {
        comEntry = cursorToComEntry(cursor);
        comEntries.add(comEntry);
        cursor.moveToNext();
      }

      cursor.close();
    }
    return comEntries;
  }

  /**
   * Konvertiert Ergebnis aus DB zu einer {@link WsCommunicationEntry} Instanz,
   * die bei Übergabe an die Methode zurückgegeben wird
   *
   * @param cursor Ergebniss
   * @return WsCommunicationEntry
   */
  private WsCommunicationEntry cursorToComEntry(Cursor cursor) {
    WsCommunicationEntry comEntry = new WsCommunicationEntry();

    comEntry.setObjectid(cursor.getLong(0));
    // A NULL contactID reads back as 0.
    comEntry.setContactid(cursor.getLong(1));

    if (cursor.getString(2) != null) {
      comEntry.setName(cursor.getString(2));
    }

    if (cursor.getString(3) != null) {
      comEntry.setType(cursor.getString(3));
    }

    if (cursor.getString(4) != null) {
      comEntry.setValue(cursor.getString(4));
    }

    return comEntry;
  }

  /**
   * Konvertiert Ergebnis aus DB zu einer {@link PersonEntry} Instanz,
   * die bei Übergabe an die Methode zurückgegeben wird
   *
   * @param cursor Ergebniss
   * @return Personeneintrag
   */
  private PersonEntry cursorToEntry(Cursor cursor) {
    // A PersonEntry is only built when the detail column holds a known WsPersonDetailLevel name.
    PersonEntry personEntry = null;

    if (cursor.getString(5) != null) {
      try {
        personEntry = new PersonEntry(new WsPerson(WsPersonDetailLevel.valueOf(cursor.getString(5))));
      } catch (IllegalArgumentException e) {
        Out.e("EventDataSource", "Unknown WsPersonDetailLevel: " + cursor.getString(5));
        e.printStackTrace();
      }

    }

    // A person stored without (or with an unknown) detail level is read without one.
    if (personEntry == null) {
      personEntry = new PersonEntry(new WsPerson((WsPersonDetailLevel) null));
    }
    personEntry.setObjectid(cursor.getLong(0));

    if (cursor.getString(1) != null) {
      personEntry.setFirstname(cursor.getString(1));
    }

    if (cursor.getString(2) != null) {
      personEntry.setFullname(cursor.getString(2));
    }

    if (cursor.getString(3) != null) {
      personEntry.setLastname(cursor.getString(3));
    }

    if (cursor.getString(4) != null) {
      // Comparison is lowercased, so stored "M" or "F" also map; other values leave gender unset.
      if (cursor.getString(4).toLowerCase().equals(MALE)) {
        personEntry.setGender(WsGender.MALE);
      } else if (cursor.getString(4).toLowerCase().equals(FEMALE)) {
        personEntry.setGender(WsGender.FEMALE);
      }
    }


    // personal is stored as 1/0; NULL reads as false.
    personEntry.setPersonalContact(cursor.getInt(6) == 1);

    if (cursor.getBlob(7) != null) {
      personEntry.setPhoto(cursor.getBlob(7));
    }

    return personEntry;
  }
}
