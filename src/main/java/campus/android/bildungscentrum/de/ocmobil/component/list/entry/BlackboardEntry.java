/*
 * Wraps a web-service news item with two list-only flags, read and selected, which the news data
 * itself does not carry.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.entry;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsNews;

import java.io.Serializable;

public class BlackboardEntry extends WsNews implements Serializable {

    private boolean read;
    private boolean selected;

    public BlackboardEntry() {
    }

    /**
     * Passes each getter value of the given news to the superclass constructor; read and selected
     * stay false.
     */
    public BlackboardEntry(WsNews news) {
        super(news.getObjectid(), news.getCreated(), news.getChanged(), news.getTimerFrom(), news.getTimerTo(),
                news.getText(), news.getTitle(), news.getCreatorid(), news.getOwnermoduleid(), news.getOverridegroups(),
                news.getGroups(), news.isSticky(), news.isFck(), news.getCategory());
    }

    /**
     * Only constructor that sets read; selected still starts false.
     */
    public BlackboardEntry(WsNews news, boolean read) {
        this(news);
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
