package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * Answer of the terms (AGB) request. It carries no fields the app reads.
 */
public class WsAgb implements Serializable {
}
