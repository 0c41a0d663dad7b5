/*
 * Holds a WsLiteratureItem list with an agb flag as a serializable bean.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WsLiteratureRest implements Serializable {

    private Boolean agb;
    /**
     * Starts empty, so getItems returns non-null by default, while agb is a Boolean that stays
     * null until set.
     */
    private List<WsLiteratureItem> items = new ArrayList<>();

    public Boolean getAgb() {
        return agb;
    }

    public void setAgb(Boolean agb) {
        this.agb = agb;
    }

    public List<WsLiteratureItem> getItems() {
        return items;
    }

    public void setItems(List<WsLiteratureItem> items) {
        this.items = items;
    }

}
