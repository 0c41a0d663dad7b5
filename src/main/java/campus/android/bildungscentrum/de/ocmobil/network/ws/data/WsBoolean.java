package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * Request body carrying a single yes/no value, for example the acceptance of the literature terms.
 */
public class WsBoolean implements Serializable {

    private boolean value;

    public WsBoolean(boolean value) {
        this.value = value;
    }
}
