/*
 * Pairs an exam lecturer result with the person it refers to, so both can travel as one list
 * element. LecturerResultComparator sorts such elements by the result's role first and then by the
 * person's full name.
 */
package campus.android.bildungscentrum.de.ocmobil.helper;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamLecturerResult;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;

public class LecturerResultWrapper {
    private WsExamLecturerResult lecturerResult;
    private WsPerson resultPerson;

    /**
     * Stores both references as given, with no null check. Either one may be null, and the
     * comparator treats a null as smaller.
     */
    public LecturerResultWrapper(WsExamLecturerResult lecturerResult, WsPerson resultPerson) {
        this.lecturerResult = lecturerResult;
        this.resultPerson = resultPerson;
    }

    public WsExamLecturerResult getLecturerResult() {
        return lecturerResult;
    }

    public void setLecturerResult(WsExamLecturerResult lecturerResult) {
        this.lecturerResult = lecturerResult;
    }

    public WsPerson getResultPerson() {
        return resultPerson;
    }

    public void setResultPerson(WsPerson resultPerson) {
        this.resultPerson = resultPerson;
    }
}
