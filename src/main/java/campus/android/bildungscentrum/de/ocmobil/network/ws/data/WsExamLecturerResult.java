package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * Serializable record of one lecturer's result: an id, boxed points, a review string, a room id
 * and a role string. It can be built empty or fully in one call.
 */
public class WsExamLecturerResult implements Serializable {


    /**
     * Fixed serialization id. Altering it makes instances written with the current value
     * unreadable.
     */
    private static final long serialVersionUID = -4011073529251155057L;

    private Long lecturerid;
    /**
     * Boxed Double, so points can be absent (null), and that is distinct from 0.0.
     */
    private Double points;
    private String examreview;
    private Long roomid;
    private String role;


    /**
     * Leaves all five fields null, to be filled through the setters.
     */
    public WsExamLecturerResult() {}

    public WsExamLecturerResult(Long lecturerid, Double points, String examreview,
            Long roomid, String role) {
        // Invokes the Object constructor explicitly, which has the same effect as leaving it out.
        super();
        this.lecturerid = lecturerid;
        this.points = points;
        this.examreview = examreview;
        this.roomid = roomid;
        this.role = role;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Long getLecturerid() {
        return lecturerid;
    }

    public void setLecturerid(Long lecturerid) {
        this.lecturerid = lecturerid;
    }

    public Double getPoints() {
        return points;
    }

    public void setPoints(Double points) {
        this.points = points;
    }

    public String getExamreview() {
        return examreview;
    }

    public void setExamreview(String examreview) {
        this.examreview = examreview;
    }

    public Long getRoomid() {
        return roomid;
    }

    public void setRoomid(Long roomid) {
        this.roomid = roomid;
    }
}
