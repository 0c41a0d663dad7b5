/*
 * Carries a person's messages for one mailbox view on top of WsPersonBaseRest, together with
 * deleted ids, changed receiver states and an error text. The constructor sets personid and inbox
 * and passes versionChanged to the super constructor; the collections start empty, so getters
 * return non-null collections unless a setter stores null.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WsMessageRest extends WsPersonBaseRest {

    private List<WsMessage> messages = new ArrayList<>();
    private Long personid;
    /**
     * A HashSet, so duplicate ids collapse into one entry and iteration order is not defined.
     */
    private Set<Long> deletedIds = new HashSet<>();
    private String error;
    /**
     * The constructor overwrites this true initializer with its inbox argument.
     */
    private boolean inbox = true;
    /**
     * Membership uses WsMessageReceiver's equals and hashCode, so whether two receiver objects
     * count as duplicates depends on those methods.
     */
    private Set<WsMessageReceiver> changedReceiverStates = new HashSet<>();

    public WsMessageRest(Long personid, Date versionChanged, boolean inbox) {
        super(versionChanged);
        this.personid = personid;
        this.inbox = inbox;
    }

    public List<WsMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<WsMessage> messages) {
        this.messages = messages;
    }

    public boolean isInbox() {
        return inbox;
    }

    public void setInbox(boolean inbox) {
        this.inbox = inbox;
    }

    public Set<Long> getDeletedIds() {
        return deletedIds;
    }

    public void setDeletedIds(Set<Long> deletedIds) {
        this.deletedIds = deletedIds;
    }

    public Set<WsMessageReceiver> getChangedReceiverStates() {
        return changedReceiverStates;
    }

    public void setChangedReceiverStates(Set<WsMessageReceiver> changedReceiverStates) {
        this.changedReceiverStates = changedReceiverStates;
    }

    public Long getPersonid() {
        return personid;
    }

    public void setPersonid(Long personid) {
        this.personid = personid;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
