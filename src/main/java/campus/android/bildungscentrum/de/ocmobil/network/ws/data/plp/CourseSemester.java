/*
 * Groups the courses of one semester into a student list and a docent list. compareTo orders
 * semesters by their string in reverse, so sorting puts the highest string first.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseSemester implements Comparable<CourseSemester>, Serializable {

    private String semester;
    private List<CourseBean> studentlist;
    private List<CourseBean> docentlist;

    public CourseSemester(String semester) {
        // Both lists start empty, so getters return non-null until a setter passes null.
        studentlist = new ArrayList<>();
        docentlist = new ArrayList<>();

        this.semester = semester;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public List<CourseBean> getStudentlist() {
        return studentlist;
    }

    public void setStudentlist(List<CourseBean> studentlist) {
        this.studentlist = studentlist;
    }

    public List<CourseBean> getDocentlist() {
        return docentlist;
    }

    public void setDocentlist(List<CourseBean> docentlist) {
        this.docentlist = docentlist;
    }

    @Override
    public int compareTo(CourseSemester semester) {
        // Compares the other object's string with this one, reversing natural order: "b" sorts
        // before "a". A null semester on either side throws NullPointerException.
        return semester.getSemester().compareTo(getSemester());
    }
}
