package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

/**
 * An institute with its name and colour/logo theme, as listed in the user rights.
 */
public class WsInstitute implements Serializable {

    private String name;
    private WsInstituteTheme theme;

    public String getName() {
        return name;
    }

    public WsInstituteTheme getTheme() {
        return theme;
    }
}
