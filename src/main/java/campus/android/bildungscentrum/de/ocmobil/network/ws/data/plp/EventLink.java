package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;

/**
 * A link of an event, for example a Doodle poll or a webinar: URL, type ("DOODLE", "WEBINAR",
 * other), title and text.
 */
public class EventLink implements Serializable {

    private String url;
    private String type;
    private String title;
    private String text;

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
