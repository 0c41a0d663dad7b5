/*
 * Extends WsPersonBaseRest with a list of WsEvent. The timestamp goes to the superclass
 * constructor, and the event list is created empty.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WsEventRest extends WsPersonBaseRest
{

    private List<WsEvent> events;

    public WsEventRest( Date timeStamp )
    {
        super( timeStamp );
        // Starting with an empty list means getEvents returns a non-null list unless
        // setEvents(null) is called later.
        events = new ArrayList<WsEvent>();
    }

    public List<WsEvent> getEvents()
    {
        return events;
    }

    public void setEvents( List<WsEvent> events )
    {
        this.events = events;
    }

}
