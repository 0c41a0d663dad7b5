/*
 * Plain holder for one row of an exam result detail list: text lines, an icon, a place, a person,
 * a web view URL and web view content. It has only the default constructor, so every field starts
 * null and is filled through setters.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.entry;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;

public class ExamResultDetailEntry {
    /**
     * Boxed Integer, so it can be null when no icon is set; unboxing a null return from
     * getIconRessource would throw.
     */
    private Integer iconRessource;
    private String title;
    private String subtitle;
    private String subsubtitle;
    private String secondline;
    private String place;
    /**
     * Read and written independently of webviewContent; nothing here keeps the two consistent.
     */
    private String webviewURL;
    private String webviewContent;
    /**
     * Person linked to the row, null unless setPerson is called.
     */
    private WsPerson person;

    public String getWebviewContent() {
        return webviewContent;
    }

    public void setWebviewContent(String webviewContent) {
        this.webviewContent = webviewContent;
    }

    public String getWebviewURL() {
        return webviewURL;
    }

    public void setWebviewURL(String webviewURL) {
        this.webviewURL = webviewURL;
    }

    public String getSecondline() {
        return secondline;
    }

    public void setSecondline(String secondline) {
        this.secondline = secondline;
    }

    public String getSubsubtitle() {
        return subsubtitle;
    }

    public void setSubsubtitle(String subsubtitle) {
        this.subsubtitle = subsubtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getIconRessource() {
        return iconRessource;
    }

    public void setIconRessource(Integer iconRessource) {
        this.iconRessource = iconRessource;
    }

    public WsPerson getPerson() {
        return person;
    }

    public void setPerson(WsPerson person) {
        this.person = person;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
