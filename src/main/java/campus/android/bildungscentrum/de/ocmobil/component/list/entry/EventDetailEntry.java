package campus.android.bildungscentrum.de.ocmobil.component.list.entry;

/**
 * Row of an event detail list. The text is the title followed directly by the second line; icon
 * and icon colour are optional. The type decides what a tap does: PERSON uses the person id,
 * LINK the link.
 */
public class EventDetailEntry {

    public enum Type {
        TITLE, PERSON, ADDRESS, ROOM, LINK
    }

    private String title;
    private String secondLine;
    private Integer iconRessource;
    private Integer iconColor;
    private Type type;
    private Long personId;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSecondLine() {
        return secondLine;
    }

    public void setSecondLine(String secondLine) {
        this.secondLine = secondLine;
    }

    public Integer getIconRessource() {
        return iconRessource;
    }

    public void setIconRessource(Integer iconRessource) {
        this.iconRessource = iconRessource;
    }

    public Integer getIconColor() {
        return iconColor;
    }

    public void setIconColor(Integer iconColor) {
        this.iconColor = iconColor;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
