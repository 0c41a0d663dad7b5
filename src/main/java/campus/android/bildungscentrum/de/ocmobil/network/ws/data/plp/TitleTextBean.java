package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;

/**
 * A titled section of a module description; text is HTML.
 */
public class TitleTextBean implements Serializable {

    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
