/*
 * Carries a list of news items and a set of ids marked as read, along with the request time passed
 * to the WsTimeBaseRest superclass. Both collections start empty rather than null, but the setters
 * accept any reference, including null.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WsNewsRest extends WsTimeBaseRest implements Serializable{

    private static final long serialVersionUID = -7263021415954914771L;

    private List<WsNews> news = new ArrayList<>();
    /**
     * A HashSet, so a duplicate id sent twice is kept only once.
     */
    private Set<Long> readIds = new HashSet<>();
    public WsNewsRest(Date requestTime) {
        super(requestTime);
    }
    public List<WsNews> getNews() {
        return news;
    }
    public void setNews(List<WsNews> news) {
        this.news = news;
    }
    public Set<Long> getReadIds() {
        return readIds;
    }
    public void setReadIds(Set<Long> readIds) {
        this.readIds = readIds;
    }

}
