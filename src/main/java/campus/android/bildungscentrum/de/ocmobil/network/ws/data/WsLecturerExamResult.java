/*
 * Holds one lecturer's points, examreview text and room id as a bean. All four fields are boxed or
 * String and stay null until set, and the class has only the implicit no-argument constructor.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

public class WsLecturerExamResult {
    private Long lecturerid;
    private Double points;
    private String examreview;
    private Long roomid;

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
