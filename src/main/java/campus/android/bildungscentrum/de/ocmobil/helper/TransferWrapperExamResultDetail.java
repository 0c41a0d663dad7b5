/*
 * Bundles one exam result and its list of persons into a single Serializable value. The fields are
 * public and are set directly.
 */
package campus.android.bildungscentrum.de.ocmobil.helper;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamResult;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;

import java.io.Serializable;
import java.util.List;

public class TransferWrapperExamResultDetail implements Serializable {

    public WsExamResult examResult;
    public List<WsPerson> persons;
}
