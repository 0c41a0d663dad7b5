/*
 * Extends a calendar event bean with display data for a list: a people list, an optional room,
 * change and selection flags, a webinar link and a kuerzel. The bean constructor hands the bean's
 * values to the superclass. The other two bean constructors chain through it and then set the
 * people and the room.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.entry;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.EventBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.Raum;

import java.io.Serializable;
import java.util.List;

public class EventEntry extends EventBean implements Serializable {

    private List<WsPerson> allPersons;
    /**
     * No constructor sets this; it stays false until setChanged is called.
     */
    private boolean changed;
    private Raum room;
    private boolean selected;
    private String webinarlink;
    private String kuerzel;

    /**
     * Hands every bean getter value to the superclass constructor; none of the extra fields is set
     * here.
     */
    public EventEntry(EventBean eventBean) {
        super(eventBean.getEventid(), eventBean.getTitle(), eventBean.getCoursetitle(), eventBean.getTstamp(),
                eventBean.getOwnermoduleid(), eventBean.getKursbasisdatenfid(), eventBean.getGruppe(),
                eventBean.getLehrgangsfid(), eventBean.getRaumfid(), eventBean.getReferentenfid(),
                eventBean.getVon(), eventBean.getBis(), eventBean.getType(), eventBean.getAenderung(),
                eventBean.getMd5sum(), eventBean.getBuchungsfid(), eventBean.getDeprecated(),
                eventBean.getSubtitle(), eventBean.getReferenten(), eventBean.isIgnoreinlist(), eventBean.getLinks(),
                eventBean.getReferentenAufgaben());
    }

    public EventEntry(EventBean eventBean, List<WsPerson> allPersons) {
        // Room is passed as null, so getRoom returns null until setRoom is called.
        this(eventBean, allPersons, null);
    }

    public EventEntry(EventBean eventBean, List<WsPerson> allPersons, Raum room) {
        this(eventBean);
        this.allPersons = allPersons;
        this.room = room;
    }

    /**
     * Builds an entry that holds only a webinar link; the superclass is created through its
     * implicit no-argument constructor, so no event data from a bean is set.
     */
    public EventEntry(String webinarlink) {
        this.webinarlink = webinarlink;
    }

    public String getKuerzel() {
        return kuerzel;
    }

    public void setKuerzel(String kuerzel) {
        this.kuerzel = kuerzel;
    }

    public String getWebinarlink() {
        return webinarlink;
    }

    public void setWebinarlink(String webinarlink) {
        this.webinarlink = webinarlink;
    }

    public List<WsPerson> getAllPersons() {
        return allPersons;
    }

    public void setAllPersons(List<WsPerson> allPersons) {
        this.allPersons = allPersons;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public Raum getRoom() {
        return room;
    }

    public void setRoom(Raum room) {
        this.room = room;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
