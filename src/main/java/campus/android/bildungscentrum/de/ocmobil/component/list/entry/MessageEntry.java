/*
 * Extends a web-service message with list state: the owning person's id, the people list, and
 * read, inbox and selection flags. The message constructor hands the message's values to the
 * superclass, and the two-argument form adds the people. Flags start false and ownID null until
 * their setters run.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.entry;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsMessage;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;

import java.io.Serializable;
import java.util.List;

public class MessageEntry extends WsMessage implements Serializable {

    private Long ownID; //Die Person, für die diese Nachricht gilt
    private List<WsPerson> persons; //Die Personen, die die Message erhalten
    /**
     * Boolean fields start with is, so their setters are named setIsRead, setIsInbox and
     * setIsSelected.
     */
    private boolean isRead;
    private boolean isInbox;
    private boolean isSelected;

    /**
     * Leaves all message data and extra fields at their defaults.
     */
    public MessageEntry() {

    }

    public MessageEntry(WsMessage message) {
        super(message.getObjectid(), message.getCreated(), message.getText(), message.getTitle(), message.getSenderid(),
                message.isSystemMessage(), message.getReceivers());
    }

    /**
     * Only constructor that sets persons; ownID is still null afterward.
     */
    public MessageEntry(WsMessage message, List<WsPerson> persons) {
        this(message);
        this.persons = persons;
    }

    public Long getOwnID() {
        return ownID;
    }

    public void setOwnID(Long ownID) {
        this.ownID = ownID;
    }

    public List<WsPerson> getPersons() {
        return persons;
    }

    public void setPersons(List<WsPerson> persons) {
        this.persons = persons;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isInbox() {
        return isInbox;
    }

    public void setIsInbox(boolean isInbox) {
        this.isInbox = isInbox;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
