package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;

/**
 * Result of a submitted quiz, gap text or memory game, as HTML.
 */
public class WsGameResult implements Serializable {

    private String html;

    public String getHtml() {
        return html;
    }
}
