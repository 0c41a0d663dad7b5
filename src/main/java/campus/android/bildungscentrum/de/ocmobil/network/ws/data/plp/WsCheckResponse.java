package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;

/**
 * Answer to confirming or revoking a content item: the new done percentages. contentId is
 * not sent by the server; the app fills it in from the request.
 */
public class WsCheckResponse implements Serializable {

    private WsCheckResponseValues object;
    private Long contentId;

    public WsCheckResponseValues getObject() {
        return object;
    }

    public Long getContentId() {
        return contentId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }
}
