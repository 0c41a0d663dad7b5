/*
 * Wraps a web-service exam so it can be used as a list entry; it adds no fields of its own.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.entry;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExam;

import java.io.Serializable;

public class ExamEntry extends WsExam implements Serializable {

    /**
     * Hands each exam getter value to the superclass constructor, in the order that constructor
     * takes them.
     */
    public ExamEntry(WsExam wsExam) {
        super(wsExam.getPruefungsTerminID(), wsExam.getPruefungsDozentenID(), wsExam.getFrist(), wsExam.getTodo(),
                wsExam.getName(), wsExam.getPruefungsdatum(), wsExam.getPruefungsuhrzeit(), wsExam.getOrt(),
                wsExam.getOrtZusatz(), wsExam.getMinuten(), wsExam.getSemester(), wsExam.getInstitut(),
                wsExam.getSchool(), wsExam.getPruefungsTyp(), wsExam.getPruefungsTypBcw(), wsExam.getStatus(),
                wsExam.getTeilnehmerAnzahl(), wsExam.getThemenAnzahl(), wsExam.getWarning());
    }

}
