/*
 * Wraps a web-service person as a list entry with one extra selection flag. The single-argument
 * constructor passes every person getter value to the superclass constructor; the two-argument one
 * chains to it and then sets the flag.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.entry;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;

import java.io.Serializable;

public class PersonEntry extends WsPerson implements Serializable {

    private boolean isSelected;

    /**
     * Selection stays false here; only the two-argument constructor or setIsSelected changes it.
     */
    public PersonEntry(WsPerson wsPerson) {
        super(wsPerson.getObjectid(), wsPerson.getLastname(), wsPerson.getFirstname(), wsPerson.getGender(),
                wsPerson.getFullname(), wsPerson.getPhoto(), wsPerson.getCommunicationEntries(),
                wsPerson.getLecturer(), wsPerson.getKompetenzfeld1(), wsPerson.getKompetenzfeld2(),
                wsPerson.getKompetenzfeld3(), wsPerson.getFachgebiet(), wsPerson.getSpezialisierung(),
                wsPerson.getDekanat(), wsPerson.getHochschulbereich(), wsPerson.getPublications(),
                wsPerson.getResearchFocuses(), wsPerson.getResearchProjects(), wsPerson.getDetailLevel(),
                wsPerson.getPersonalContact(), wsPerson.getAddresses(), wsPerson.getKurzvita(),
                wsPerson.getImmatrikulationCerts(), wsPerson.getAddressCreationAllowed(),
                wsPerson.getCommunicationCreationAllowed(), wsPerson.getLoginPerson(), wsPerson.getBadges());
    }

    public PersonEntry(WsPerson wsPerson, boolean isSelected) {
        this(wsPerson);
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Named setIsSelected because the field is isSelected, as in MessageEntry and
     * PersonDetailEntry.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
