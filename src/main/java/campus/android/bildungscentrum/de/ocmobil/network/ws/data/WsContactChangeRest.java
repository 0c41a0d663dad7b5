/*
 * Carries two sets of Long ids, one to add and one to remove. Both sets are null until set, and a
 * Set collapses repeated ids into one entry.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.util.Set;

public class WsContactChangeRest
{

    /**
     * Nothing here stops the same id from appearing in both sets. Code that applies the change
     * decides which set wins.
     */
    private Set<Long> contactsToAdd;
    private Set<Long> contactsToRemove;

    public Set<Long> getContactsToAdd()
    {
        return contactsToAdd;
    }

    public void setContactsToAdd( Set<Long> contactsToAdd )
    {
        this.contactsToAdd = contactsToAdd;
    }

    public Set<Long> getContactsToRemove()
    {
        return contactsToRemove;
    }

    public void setContactsToRemove( Set<Long> contactsToRemove )
    {
        this.contactsToRemove = contactsToRemove;
    }

}
