/*
 * Carries lists of WsStudiengangTn and WsExamResult plus a selected ID on top of WsPersonBaseRest,
 * whose constructor receives the given Date.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.util.Date;
import java.util.List;

public class WsExamResultRest extends WsPersonBaseRest {

    /**
     * These three fields have no initializer, so each getter returns null until its setter runs.
     */
    private List<WsStudiengangTn> studiengaenge;
    private Long selectedStudiengangID;
    private List<WsExamResult> results;

    public WsExamResultRest(Date date) {
        super(date);
    }


    public List<WsStudiengangTn> getStudiengaenge() {
        return studiengaenge;
    }

    public void setStudiengaenge(List<WsStudiengangTn> studiengaenge) {
        this.studiengaenge = studiengaenge;
    }

    public Long getSelectedStudiengangID() {
        return selectedStudiengangID;
    }

    public void setSelectedStudiengangID(Long selectedStudiengangID) {
        this.selectedStudiengangID = selectedStudiengangID;
    }

    public List<WsExamResult> getResults() {
        return results;
    }

    public void setResults(List<WsExamResult> results) {
        this.results = results;
    }
}
