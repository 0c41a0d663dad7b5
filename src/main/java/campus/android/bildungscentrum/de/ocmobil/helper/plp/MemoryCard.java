package campus.android.bildungscentrum.de.ocmobil.helper.plp;

import java.io.Serializable;
import java.util.Objects;

/**
 * One card of the memory game. Two cards made from the same content id form a pair. A card
 * starts covered.
 */
public class MemoryCard implements Serializable {

    public enum Status {
        COVERED, OPEN, OPEN_WRONG, OPEN_RIGHT, GONE
    }

    private Long contentid;
    private String text;
    private Status status = Status.COVERED;

    public MemoryCard(Long contentid, String text) {
        this.contentid = contentid;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isPair(MemoryCard other) {
        return Objects.equals(contentid, other.contentid);
    }
}
