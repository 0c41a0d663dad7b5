package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * One description field of a study module. The app only holds these in the module's field list.
 */
public class WsStudyModuleDescriptionField implements Serializable {
}
