package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * Request body carrying a single text value, for example the raw text of a scanned QR code.
 */
public class WsSingleDataValue implements Serializable {

    private String data;

    public WsSingleDataValue(String data) {
        this.data = data;
    }
}
