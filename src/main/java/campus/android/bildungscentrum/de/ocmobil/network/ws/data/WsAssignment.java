package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.List;

/**
 * One seminar paper assignment of a course: title, header, message, exam kind and the list of
 * selectable topics.
 */
public class WsAssignment implements Serializable {

    private String title;
    private String message;
    private String header;
    private String pruefungsart;
    private List<WsAssignmentThema> subjectlist;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getHeader() {
        return header;
    }

    public String getPruefungsart() {
        return pruefungsart;
    }

    public List<WsAssignmentThema> getSubjectlist() {
        return subjectlist;
    }
}
