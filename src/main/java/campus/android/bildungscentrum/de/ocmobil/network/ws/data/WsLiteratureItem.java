package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * One entry of the literature search page: its kind, subtype ("OPTIONS"/"FAVOURITES"), link,
 * name and short description.
 */
public class WsLiteratureItem implements Serializable {

    private WsLiteratureItemType type;
    private String subtype;
    private String link;
    private String name;
    private String shortDescription;

    public WsLiteratureItemType getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public String getShortDescription() {
        return shortDescription;
    }
}
