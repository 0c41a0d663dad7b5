/*
 * Wraps a WsExam list around WsPersonBaseRest and passes the constructor's Date to the super
 * constructor.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WsExamRest extends WsPersonBaseRest {

    /**
     * Starts as an empty list, so getExams returns non-null unless setExams(null) is called.
     */
    private List<WsExam> exams = new ArrayList<>();

    public WsExamRest(Date date) {
        super(date);
    }

    public List<WsExam> getExams() {
        return exams;
    }

    public void setExams(List<WsExam> exams) {
        this.exams = exams;
    }
}
