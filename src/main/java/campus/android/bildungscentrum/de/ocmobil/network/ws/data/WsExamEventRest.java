/*
 * Serializable response wrapper combining a list of WsExamEvent, a list of WsStudiengangTn and one
 * selected Long id. All three start as null.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.List;

public class WsExamEventRest implements Serializable
{

    private List<WsExamEvent> examEvents;

    private List<WsStudiengangTn> studiengaenge;

    /**
     * Stored independently of the studiengaenge list. Nothing here checks that the id matches an
     * entry in that list, and it may be null.
     */
    private Long selectedStudiengangID;

    public Long getSelectedStudiengangID()
    {
        return selectedStudiengangID;
    }

    public void setSelectedStudiengangID( Long selectedStudiengangID )
    {
        this.selectedStudiengangID = selectedStudiengangID;
    }

    public List<WsStudiengangTn> getStudiengaenge()
    {
        return studiengaenge;
    }

    public void setStudiengaenge( List<WsStudiengangTn> studiengaenge )
    {
        this.studiengaenge = studiengaenge;
    }

    public List<WsExamEvent> getExamEvents()
    {
        return examEvents;
    }

    public void setExamEvents( List<WsExamEvent> examEvents )
    {
        this.examEvents = examEvents;
    }
}
