/*
 * Holds one exam registration as a plain serializable bean. Each field has one getter and one
 * setter that store and return the reference as given, with no checks, so every field may be null.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.Date;

public class WsExamRegistration implements Serializable {

    private String ort;
    private String[] dozenten;
    private Date pruefungsdatum;
    /**
     * The time is kept as its own String, apart from the Date in pruefungsdatum, so nothing here
     * parses or checks it.
     */
    private String pruefungsuhrzeit;
    private Date anmeldungbis;

    public String getOrt ()
    {
        return ort;
    }

    public void setOrt (String ort)
    {
        this.ort = ort;
    }

    public String[] getDozenten ()
    {
        return dozenten;
    }

    public void setDozenten (String[] dozenten)
    {
        this.dozenten = dozenten;
    }

    public Date getPruefungsdatum ()
    {
        return pruefungsdatum;
    }

    public void setPruefungsdatum (Date pruefungsdatum)
    {
        this.pruefungsdatum = pruefungsdatum;
    }

    public String getPruefungsuhrzeit ()
    {
        return pruefungsuhrzeit;
    }

    public void setPruefungsuhrzeit (String pruefungsuhrzeit)
    {
        this.pruefungsuhrzeit = pruefungsuhrzeit;
    }

    public Date getAnmeldungbis() {
        return anmeldungbis;
    }

    public void setAnmeldungbis(Date anmeldungbis) {
        this.anmeldungbis = anmeldungbis;
    }
}
