package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * One publication of a person: title and a label line.
 */
public class WsPublication implements Serializable {

    private String title;
    private String label;

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }
}
