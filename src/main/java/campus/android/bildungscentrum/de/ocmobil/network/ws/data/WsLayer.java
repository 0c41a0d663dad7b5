package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * A notice layer shown over the main screen: title, HTML content, button labels (null = no
 * button), the link of the yes button and the layer type (null for a plain notice).
 */
public class WsLayer implements Serializable {

    private String title;
    private String appcontent;
    private String yes;
    private String no;
    private String close;
    private String yeslink;
    private WsLayerType type;

    public String getTitle() {
        return title;
    }

    public String getAppcontent() {
        return appcontent;
    }

    public String getYes() {
        return yes;
    }

    public String getNo() {
        return no;
    }

    public String getClose() {
        return close;
    }

    public String getYeslink() {
        return yeslink;
    }

    public WsLayerType getType() {
        return type;
    }
}
