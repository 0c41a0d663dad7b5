/*
 * Read-only room record with only getters; its values come solely from how the object is filled.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;

/**
 * A room: its name, address, location name and coordinates (null when unknown).
 */
public class Raum implements Serializable {

    private String raum;
    private String adresse;
    private String standort;
    /**
     * Unboxing a null lat or lon into a double throws NullPointerException, so test both before
     * use.
     */
    private Double lat;
    private Double lon;

    public String getRaum() {
        return raum;
    }

    public String getAdresse() {
        return adresse;
    }

    public String getStandort() {
        return standort;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }
}
