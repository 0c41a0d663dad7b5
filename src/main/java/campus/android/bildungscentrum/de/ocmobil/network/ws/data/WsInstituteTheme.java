/*
 * Groups four WsColor values and a logo byte array into one theme bean; it does not implement
 * Serializable, and every field stays null until its setter runs.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

public class WsInstituteTheme {

    private WsColor colorLight;
    private WsColor colorDark;
    private WsColor colorAccent;
    /**
     * Raw bytes kept as given; getLogo returns this same array, so changes made by a caller show
     * up here.
     */
    private byte[] logo;
    private WsColor colorHighlighted;


    public WsColor getColorLight() {
        return colorLight;
    }

    public void setColorLight(WsColor colorLight) {
        this.colorLight = colorLight;
    }

    public WsColor getColorDark() {
        return colorDark;
    }

    public void setColorDark(WsColor colorDark) {
        this.colorDark = colorDark;
    }

    public byte[] getLogo() {
        return logo;
    }

    public void setLogo(byte[] logo) {
        this.logo = logo;
    }

    public WsColor getColorAccent() {
        return colorAccent;
    }

    public void setColorAccent(WsColor colorAccent) {
        this.colorAccent = colorAccent;
    }

    public WsColor getColorHighlighted() {
        return colorHighlighted;
    }

    public void setColorHighlighted(WsColor colorHighlighted) {
        this.colorHighlighted = colorHighlighted;
    }
}
