/*
 * Models one row in a person detail list: a title and subtitle for display, a Type for the kind of
 * row, a selection flag, and a source object, which may be a communication entry, an address or an
 * immatrikulation certificate. Each source constructor derives the title, and where it applies the
 * subtitle, from its object. getType maps a missing type to OTHER.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.entry;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsAddress;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsCommunicationEntry;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsImmatrikulationCert;

import java.io.Serializable;

public class PersonDetailEntry implements Serializable {

    private String title;
    private String subtitle;
    /**
     * Only set through setIsSelected; every constructor leaves it false.
     */
    private boolean isSelected;
    private Type type;

    private WsCommunicationEntry communicationEntry;
    private WsAddress address;
    private WsImmatrikulationCert immatrikulationCert;

    public PersonDetailEntry() {

    }

    public PersonDetailEntry(String title) {
        this.title = title;
    }

    public PersonDetailEntry(String title, Type type) {
        this.title = title;
        this.type = type;
    }

    public PersonDetailEntry(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public PersonDetailEntry(String title, String subtitle, Type type) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }

    /**
     * Title comes from the certificate filename and the type is fixed to IMMA_DOWNLOAD; a null
     * certificate throws NullPointerException.
     */
    public PersonDetailEntry(WsImmatrikulationCert immatrikulationCert) {
        this.immatrikulationCert = immatrikulationCert;

        this.title = immatrikulationCert.getFilename();
        this.type = Type.IMMA_DOWNLOAD;
    }

    /**
     * Title is the entry's value and subtitle its name; type stays null, so getType returns OTHER.
     */
    public PersonDetailEntry(WsCommunicationEntry communicationEntry) {
        this.communicationEntry = communicationEntry;

        this.title = communicationEntry.getValue();
        this.subtitle = communicationEntry.getName();
    }

    public PersonDetailEntry(WsCommunicationEntry communicationEntry, Type type) {
        this.communicationEntry = communicationEntry;

        this.title = communicationEntry.getValue();
        this.subtitle = communicationEntry.getName();

        this.type = type;
    }

    /**
     * Builds a two-line address title and skips any null part. Example: street "Main St", number
     * "5", postcode "12345", city "Town" gives "Main St 5\n12345 Town"; with a null number the
     * newline is dropped and the result is "Main St 12345 Town".
     */
    public PersonDetailEntry(WsAddress address, Type type) {
        this.address = address;

        String address_temp = "";
        if (address.getStrasse() != null)
            address_temp += address.getStrasse() + " ";
        if (address.getHausnummer() != null)
            address_temp += address.getHausnummer() + "\n";
        if (address.getPlz() != null)
            address_temp += address.getPlz() + " ";
        if (address.getStadt() != null)
            address_temp += address.getStadt();

        this.title = address_temp;
        this.subtitle = address.getName();

        this.type = type;
    }

    public WsImmatrikulationCert getImmatrikulationCert() {
        return immatrikulationCert;
    }

    public void setImmatrikulationCert(WsImmatrikulationCert immatrikulationCert) {
        this.immatrikulationCert = immatrikulationCert;
    }

    public WsAddress getAddress() {
        return address;
    }

    public void setAddress(WsAddress address) {
        this.address = address;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public WsCommunicationEntry getCommunicationEntry() {
        return communicationEntry;
    }

    /**
     * A null type, from constructors that take none or from setType(null), is reported as OTHER,
     * so callers can switch on the result without a null check.
     */
    public Type getType() {
        if (this.type == null)
            return Type.OTHER;

        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setCommunicationEntry(WsCommunicationEntry communicationEntry) {
        this.communicationEntry = communicationEntry;
    }

    public enum Type {
        ADDRESS, ADDRESS_NEW, COMMUNICATION, COMMUNICATION_NEW, IMMA_DOWNLOAD, OTHER, BADGES
    }
}
