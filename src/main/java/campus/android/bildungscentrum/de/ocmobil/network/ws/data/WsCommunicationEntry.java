/*
 * Plain holder for one contact channel of a person, tied to its own id and a contact id. Every
 * field except editable has a setter, so app code can edit an entry in place; editable comes only
 * from how the object is filled and otherwise stays null.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * One communication entry of a person (phone, e-mail, URL, ...): type, display name and value.
 */
public class WsCommunicationEntry implements Serializable {

    private Long objectid;
    private Long contactid;
    private String type;
    private String name;
    private String value;
    /**
     * Boxed Boolean with no setter: it is null when not supplied, so callers of getEditable must
     * test for null before using it as a boolean.
     */
    private Boolean editable;
    /**
     * Primitive flags, unlike editable, read as false when no value was supplied.
     */
    private boolean showInternet;
    private boolean notification;

    public Long getObjectid() {
        return objectid;
    }

    public void setObjectid(Long objectid) {
        this.objectid = objectid;
    }

    public Long getContactid() {
        return contactid;
    }

    public void setContactid(Long contactid) {
        this.contactid = contactid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getEditable() {
        return editable;
    }

    public boolean isShowInternet() {
        return showInternet;
    }

    public void setShowInternet(boolean showInternet) {
        this.showInternet = showInternet;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }
}
