package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * An attachment of a support request: the request it belongs to, its own id, file name, content
 * type and size in bytes. Sent as JSON in the x-data header of a file upload.
 */
public class WsAttachmentRest implements Serializable {

    private Long supportrequestid;
    private Long objectid;
    private String filename;
    private String contenttype;
    private long size;

    public WsAttachmentRest(Long supportrequestid, Long objectid, String filename, String contenttype, long size) {
        this.supportrequestid = supportrequestid;
        this.objectid = objectid;
        this.filename = filename;
        this.contenttype = contenttype;
        this.size = size;
    }
}
