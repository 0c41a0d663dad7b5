package campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * WS Bean für Feedback-Eval Bogen-Infos mit Infokopf für die Studienorganisation
 * 
 */
public class WsStudentEvalBogenRest implements Serializable {

    /**
     * Header info about the person and course, sent alongside the questions; null until set.
     */
    private PersonEvalInfoBean peib;

    /**
     * Starts as an empty list so a form with no questions can still be iterated, though setQlist
     * accepts null.
     */
    private List<EvalQuestion> qlist = new ArrayList<EvalQuestion>();

    /**
     * @return the peib
     */
    public PersonEvalInfoBean getPeib() {
        return peib;
    }

    /**
     * @param peib the peib to set
     */
    public void setPeib(PersonEvalInfoBean peib) {
        this.peib = peib;
    }

    /**
     * @return the qlist
     */
    public List<EvalQuestion> getQlist() {
        return qlist;
    }

    /**
     * @param qlist the qlist to set
     */
    public void setQlist(List<EvalQuestion> qlist) {
        this.qlist = qlist;
    }
}
