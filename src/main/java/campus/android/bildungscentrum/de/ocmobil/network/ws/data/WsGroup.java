/*
 * Holds a group with an id, name, subject and lecturer as a serializable bean. The lecturer
 * appears twice, as the lecturerid number and as an optional WsPerson, and nothing here keeps the
 * two in step.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.List;

public class WsGroup implements Serializable {

    /**
     * Fixed serialization version; changing it makes earlier serialized WsGroup instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -3302666969302307239L;
    private Long objectid;
    private String name;
    private String subject;
    private Long lecturerid;
    /**
     * Stored as passed with no copy, so the caller's list and this group share it.
     */
    private List<WsPerson> members;
    private WsPerson lecturer;

    /**
     * Delegates to the full constructor with members and lecturer set to null, so groups built
     * this way return null for both until their setters run.
     */
    public WsGroup(Long objectid, String name, String subject, Long lecturerid) {
        this(objectid, name, subject, lecturerid, null, null);
    }

    public WsGroup(Long objectid, String name, String subject, Long lecturerid, List<WsPerson> members, WsPerson lecturer) {
        this.objectid = objectid;
        this.name = name;
        this.subject = subject;
        this.lecturerid = lecturerid;
        this.members = members;
        this.lecturer = lecturer;
    }

    public Long getObjectid() {
        return objectid;
    }

    public void setObjectid(Long objectid) {
        this.objectid = objectid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<WsPerson> getMembers() {
        return members;
    }

    public void setMembers(List<WsPerson> members) {
        this.members = members;
    }

    public Long getLecturerid() {
        return lecturerid;
    }

    public void setLecturerId(Long lecturerid) {
        this.lecturerid = lecturerid;
    }

    public WsPerson getLecturer() {
        return lecturer;
    }

    public void setLecturer(WsPerson lecturer) {
        this.lecturer = lecturer;
    }
}
