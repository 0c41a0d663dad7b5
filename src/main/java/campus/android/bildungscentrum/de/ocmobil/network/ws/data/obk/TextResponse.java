package campus.android.bildungscentrum.de.ocmobil.network.ws.data.obk;

import java.io.Serializable;

/**
 * Error body of an Open-Book exam upload: a plain text message.
 */
public class TextResponse implements Serializable {

    private String plainText;

    public String getPlainText() {
        return plainText;
    }
}
