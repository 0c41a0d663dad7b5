package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * A document attached to an exam result. The app only passes these items on.
 */
public class WsFileItem implements Serializable {
}
