package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;

/**
 * Description of a file uploaded from the app (for example a voice note): title, file name,
 * the course and event it belongs to, and its format. Sent as JSON in the x-appfile header.
 */
public class AppFile implements Serializable {

    private String title;
    private String filename;
    private Integer courseid;
    private Integer eventid;
    private String format;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setCourseid(Integer courseid) {
        this.courseid = courseid;
    }

    public void setEventid(Integer eventid) {
        this.eventid = eventid;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
