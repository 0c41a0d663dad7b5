/*
 * Holds one news entry as a serializable bean, built either empty or from a constructor that takes
 * every field in declaration order. The Dates created, changed, timerFrom and timerTo are nullable
 * and stored as given; nothing here checks that timerFrom comes before timerTo or compares either
 * with the current time.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.Date;

public class WsNews implements Serializable {

    /**
     * Fixed serialization version; changing it makes earlier serialized WsNews instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -1525820808409890466L;

    private Long objectid;
    /**
     * created and changed are separate Dates; no setter updates changed automatically.
     */
    private Date created;
    private Date changed;
    private Date timerFrom;
    private Date timerTo;
    private String text;
    private String title;
    private Long creatorid;
    private Long ownermoduleid;
    /**
     * overridegroups is a boxed Boolean and may be null, unlike sticky and fck, which are
     * primitives and read false when not set.
     */
    private Boolean overridegroups;
    /**
     * groups is a single String, not a list; no splitting or parsing happens here.
     */
    private String groups;
    private boolean sticky;
    private boolean fck;
    private String category;

    /**
     * Leaves every reference field null and sticky and fck false.
     */
    public WsNews() {
    }

    /**
     * Parameters follow field order one to one. text and title are adjacent Strings, and created,
     * changed, timerFrom and timerTo are adjacent Dates, so swapped arguments compile and only
     * show up as wrong data.
     */
    public WsNews(Long objectid, Date created, Date changed, Date timerFrom, Date timerTo, String text, String title, Long creatorid,
                  Long ownermoduleid, Boolean overridegroups, String groups, boolean sticky, boolean fck, String category) {
        this.objectid = objectid;
        this.created = created;
        this.changed = changed;
        this.timerFrom = timerFrom;
        this.timerTo = timerTo;
        this.text = text;
        this.title = title;
        this.creatorid = creatorid;
        this.ownermoduleid = ownermoduleid;
        this.overridegroups = overridegroups;
        this.groups = groups;
        this.sticky = sticky;
        this.fck = fck;
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public Date getTimerFrom() {
        return timerFrom;
    }

    public void setTimerFrom(Date timerFrom) {
        this.timerFrom = timerFrom;
    }

    public Date getTimerTo() {
        return timerTo;
    }

    public void setTimerTo(Date timerTo) {
        this.timerTo = timerTo;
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

    public Long getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(Long creatorid) {
        this.creatorid = creatorid;
    }

    public Long getOwnermoduleid() {
        return ownermoduleid;
    }

    public void setOwnermoduleid(Long ownermoduleid) {
        this.ownermoduleid = ownermoduleid;
    }

    public Boolean getOverridegroups() {
        return overridegroups;
    }

    public void setOverridegroups(Boolean overridegroups) {
        this.overridegroups = overridegroups;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isFck() {
        return fck;
    }

    public void setFck(boolean fck) {
        this.fck = fck;
    }

    public Date getChanged() {
        return changed;
    }

    public void setChanged(Date changed) {
        this.changed = changed;
    }

}
