package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * A choice with a display label and the value sent to the server.
 */
public class LabelValueBean implements Serializable {

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
