/*
 * Wraps a web-service exam result for list display and adds a lecturerNames string. Unlike most
 * entry classes here, it does not itself declare Serializable.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.entry;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamResult;

public class ExamResultEntry extends WsExamResult {

    /**
     * Single display string; no code here builds it from the lecturer results.
     */
    private String lecturerNames;

    /**
     * Passes each getter value of the given result to the superclass constructor; lecturerNames is
     * not derived from those values and stays null until setLecturerNames is called.
     */
    public ExamResultEntry(WsExamResult wsExamResult) {
        super(wsExamResult.getObjectid(), wsExamResult.getStudiengangTnId(), wsExamResult.getPruefungsid(),
                wsExamResult.getPruefung(), wsExamResult.getPruefungsTyp(), wsExamResult.getModul(),
                wsExamResult.getFachgebiet(), wsExamResult.getFach(), wsExamResult.getTeilleistung(),
                wsExamResult.getTerminid(), wsExamResult.getDatum(), wsExamResult.getUhrzeit(),
                wsExamResult.getOrt(), wsExamResult.getMaxPunkte(), wsExamResult.getNote(),
                wsExamResult.getNoteKurz(), wsExamResult.getNoteLang(), wsExamResult.getPunkte(),
                wsExamResult.getErschienen(), wsExamResult.getBestanden(), wsExamResult.getNumerisch(),
                wsExamResult.getAnerkannt(), wsExamResult.getChanged(), wsExamResult.getSchnitt(),
                wsExamResult.getLecturerResults(), wsExamResult.getDocuments(), wsExamResult.getBegruendung(),
                wsExamResult.getNotenspiegel());
    }

    public String getLecturerNames() {
        return this.lecturerNames;
    }

    public void setLecturerNames(String lecturerNames) {
        this.lecturerNames = lecturerNames;
    }

}
