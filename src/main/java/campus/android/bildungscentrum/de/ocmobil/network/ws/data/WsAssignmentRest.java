package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.List;

/**
 * Response of the course assignment request: the assignments of a course.
 */
public class WsAssignmentRest implements Serializable {

    private List<WsAssignment> assignments;

    public List<WsAssignment> getAssignments() {
        return assignments;
    }
}
