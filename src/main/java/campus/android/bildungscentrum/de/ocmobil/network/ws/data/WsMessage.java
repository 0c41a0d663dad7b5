/*
 * Bean for one message: its id, creation time, title and text, the sender id, a system flag and
 * the receiver list. It can be built empty and filled through setters, or built whole with the
 * all-fields constructor.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A message with its sender and receivers.
 */
public class WsMessage implements Serializable {

    private Long objectid;
    private Date created;
    private String text;
    private String title;
    private Long senderid;
    /**
     * Primitive, so an empty message counts as not a system message.
     */
    private boolean systemMessage;
    private List<WsMessageReceiver> receivers;

    /**
     * Leaves every reference field null and systemMessage false until the setters run.
     */
    public WsMessage() {

    }

    /**
     * Stores each argument as given, including the receivers list itself, so later changes the
     * caller makes to that list show up in this message.
     */
    public WsMessage(Long objectid, Date created, String text, String title, Long senderid, boolean systemMessage, List<WsMessageReceiver> receivers) {
        this.objectid = objectid;
        this.created = created;
        this.text = text;
        this.title = title;
        this.senderid = senderid;
        this.systemMessage = systemMessage;
        this.receivers = receivers;
    }

    public Long getObjectid() {
        return objectid;
    }

    public void setObjectid(Long objectid) {
        this.objectid = objectid;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getSenderid() {
        return senderid;
    }

    public void setSenderid(Long senderid) {
        this.senderid = senderid;
    }

    public boolean isSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(boolean systemMessage) {
        this.systemMessage = systemMessage;
    }

    public List<WsMessageReceiver> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<WsMessageReceiver> receivers) {
        this.receivers = receivers;
    }
}
