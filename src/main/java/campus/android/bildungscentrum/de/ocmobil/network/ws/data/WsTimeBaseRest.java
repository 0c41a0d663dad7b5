package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of server responses that carry the server time of the request.
 */
public class WsTimeBaseRest implements Serializable {

    private Date timestamp;

    public WsTimeBaseRest(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
