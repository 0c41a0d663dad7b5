package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.util.Date;
import java.util.List;

/**
 * Response of the groups list: the groups and, from the base class, the persons they refer to.
 */
public class WsGroupRest extends WsPersonBaseRest {

    private List<WsGroup> groups;

    public WsGroupRest(Date requestTime) {
        super(requestTime);
    }

    public List<WsGroup> getGroups() {
        return groups;
    }
}
