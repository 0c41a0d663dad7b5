/*
 * Holds one receiver's state for a message as a serializable bean: three primitive flags that
 * default to false, plus nullable ids and Dates. Setters store values as given and never tie a
 * flag to its timestamp, so read can be true while readAt is null, and the same holds for
 * readerDeleted and readerDeletedAt.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.Date;

public class WsMessageReceiver implements Serializable {

    /**
     * writerDeleted has no matching timestamp field, unlike readerDeleted.
     */
    private boolean writerDeleted;
    private boolean readerDeleted;
    private Long objectid;
    private Long personid;
    private boolean read;
    private Date readAt;
    private Date readerDeletedAt;
    /**
     * Set on its own, independent of readAt; nothing here updates it when setRead is called.
     */
    private Date readStatusChangedAt;

    public Date getReadAt() {
        return readAt;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }

    public boolean isWriterDeleted() {
        return writerDeleted;
    }

    public void setWriterDeleted(boolean writerDeleted) {
        this.writerDeleted = writerDeleted;
    }

    public boolean isReaderDeleted() {
        return readerDeleted;
    }

    public void setReaderDeleted(boolean readerDeleted) {
        this.readerDeleted = readerDeleted;
    }

    public Date getReaderDeletedAt() {
        return readerDeletedAt;
    }

    public void setReaderDeletedAt(Date readerDeletedAt) {
        this.readerDeletedAt = readerDeletedAt;
    }

    public Long getPersonid() {
        return personid;
    }

    public void setPersonid(Long personid) {
        this.personid = personid;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Date getReadStatusChangedAt() {
        return readStatusChangedAt;
    }

    public void setReadStatusChangedAt(Date readStatusChangedAt) {
        this.readStatusChangedAt = readStatusChangedAt;
    }

    public Long getObjectid() {
        return objectid;
    }

    public void setObjectid(Long objectid) {
        this.objectid = objectid;
    }
}
