package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * A downloadable enrolment certificate of a person: file name and the id for
 * {base}/profile/imma/{downloadId}.
 */
public class WsImmatrikulationCert implements Serializable {

    private String filename;
    private Long downloadId;

    public String getFilename() {
        return filename;
    }

    public Long getDownloadId() {
        return downloadId;
    }
}
