/*
 * Persists pending contact additions and removals in the private "col_sync_contacts" preferences
 * so they can be sent to the backend later. Each set is stored as indexed long keys plus a size
 * key. Every change loads both sets, updates them and rewrites the whole file through
 * storePersistent. getWsContactChangeRest packs the pending sets into a request object, and
 * isDirty tells whether any remain.
 */
package campus.android.bildungscentrum.de.ocmobil.helper;

import android.app.Activity;
import android.content.SharedPreferences;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsContactChangeRest;

import java.util.HashSet;
import java.util.Set;

/**
 * HELPER CLASS TO STORE THE CONTACTS THAT HAVE BEEN ADDED OR REMOVED. FOR SYNCING WITH BACKEND
 */
public class ContactsAddRemoveManager {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editPrefs;

    public ContactsAddRemoveManager(Activity activity) {
        if (activity != null) {
            sharedPreferences = activity.getSharedPreferences("col_sync_contacts", Activity.MODE_PRIVATE);
            if (sharedPreferences != null) {
                editPrefs = sharedPreferences.edit();
            }

        }
    }

    /**
     * Adding an ID cancels a pending removal of it, so one ID is never in both sets after this
     * call.
     */
    public void addContacts(Set<Long> newConctacts) {
        Set<Long> add = loadAddIDs();
        Set<Long> remove = loadRemoveIDs();

        for (Long id : newConctacts) {
            if (remove.contains(id)) {
                remove.remove(id);
            }
            add.add(id);
        }

        storePersistent(add, remove);
    }

    /**
     * Wipes the whole preference file and writes it again, e.g. add {7,9} becomes
     * syncContactsAdd0, syncContactsAdd1 and syncContactsAddSIZE=2; the order follows HashSet
     * iteration.
     */
    private void storePersistent(Set<Long> add, Set<Long> remove) {
        clear();
        int i = 0;
        for (Long l : add) {
            editPrefs.putLong("syncContactsAdd" + i, l);
            i++;
        }
        editPrefs.putInt("syncContactsAddSIZE", add.size());

        i = 0;
        for (Long l : remove) {
            editPrefs.putLong("syncContactsRemove" + i, l);
            i++;
        }

        editPrefs.putInt("syncContactsRemoveSIZE", remove.size());

        editPrefs.commit();
    }

    /**
     * Clears every key in "col_sync_contacts" and writes synchronously with commit.
     */
    public void clear() {
        editPrefs.clear().commit();
    }

    /**
     * Removing an ID cancels a pending addition of it, so one ID is never in both sets after this
     * call.
     */
    public void removeContacts(Set<Long> removeContacts) {
        Set<Long> add = loadAddIDs();
        Set<Long> remove = loadRemoveIDs();

        for (Long id : removeContacts) {
            add.remove(id);
            remove.add(id);
        }

        storePersistent(add, remove);
    }

    /**
     * Checks only the stored size keys, so it returns false after clear or on a file that was
     * never written.
     */
    public boolean isDirty() {
        return (sharedPreferences.getInt("syncContactsAddSIZE", 0) != 0 ||
                sharedPreferences.getInt("syncContactsRemoveSIZE", 0) != 0);
    }

    private Set<Long> loadAddIDs() {
        Set<Long> set = new HashSet<>();
        for (int i = 0; i < sharedPreferences.getInt("syncContactsAddSIZE", 0); i++) {
            // -1 is the default for a missing index key and is skipped, so a stored ID of -1 is
            // never loaded back.
            long l = sharedPreferences.getLong("syncContactsAdd" + i, -1);
            if (l != -1) {
                set.add(l);
            }
        }
        return set;
    }

    private Set<Long> loadRemoveIDs() {
        Set<Long> set = new HashSet<>();
        for (int i = 0; i < sharedPreferences.getInt("syncContactsRemoveSIZE", 0); i++) {
            long l = sharedPreferences.getLong("syncContactsRemove" + i, -1);
            if (l != -1) {
                set.add(l);
            }
        }
        return set;
    }

    public WsContactChangeRest getWsContactChangeRest() {
        Set<Long> add = loadAddIDs();
        Set<Long> remove = loadRemoveIDs();

        WsContactChangeRest wsContactChangeRest = new WsContactChangeRest();
        wsContactChangeRest.setContactsToAdd(add);
        wsContactChangeRest.setContactsToRemove(remove);
        return wsContactChangeRest;
    }
}
