/*
 * Serializable value holder for one address record, made only of private fields with a plain
 * getter and setter for each and no logic between them. Every reference field starts as null and
 * keeps whatever a setter last stored. The three primitive flags start as false and can never be
 * null.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;

public class WsAddress implements Serializable
{
    /**
     * Fixed stream identifier for Java serialization. Changing it makes previously serialized
     * instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -8576930743068689719L;
    private String anrede;
    private String empfaenger;
    /**
     * Boxed Long, so an address that was never assigned an id reads back as null rather than 0.
     */
    private Long objectid;
    private String anschriftenTyp;
    private String strasse;
    private String hausnummer;
    private String strassezusatz;
    private String plz;
    private String stadt;
    private String bundesland;
    private String staat;
    /**
     * These three flags are primitive booleans: they default to false and cannot carry an
     * "unknown" state, unlike editable below.
     */
    private boolean postanschrift;
    private boolean paketanschrift;
    private boolean anzeigeInternet;
    private String name;
    /**
     * Boxed Boolean, so it has three states: true, false, or null when never set.
     */
    private Boolean editable;


    /**
     * May return null. Unboxing the result directly into a boolean, as in if (a.getEditable()),
     * throws a NullPointerException in that case.
     */
    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public String getAnrede() {
        return anrede;
    }

    public void setAnrede(String anrede) {
        this.anrede = anrede;
    }

    public String getEmpfaenger() {
        return empfaenger;
    }

    public void setEmpfaenger(String empfaenger) {
        this.empfaenger = empfaenger;
    }

    public Long getObjectid() {
        return objectid;
    }

    public void setObjectid(Long objectid) {
        this.objectid = objectid;
    }

    public String getAnschriftenTyp() {
        return anschriftenTyp;
    }

    public void setAnschriftenTyp(String anschriftenTyp) {
        this.anschriftenTyp = anschriftenTyp;
    }

    public String getStrasse() {
        return strasse;
    }

    public void setStrasse(String strasse) {
        this.strasse = strasse;
    }

    public String getHausnummer() {
        return hausnummer;
    }

    public void setHausnummer(String hausnummer) {
        this.hausnummer = hausnummer;
    }

    public String getStrassezusatz() {
        return strassezusatz;
    }

    public void setStrassezusatz(String strassezusatz) {
        this.strassezusatz = strassezusatz;
    }

    public String getPlz() {
        return plz;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    public String getStadt() {
        return stadt;
    }

    public void setStadt(String stadt) {
        this.stadt = stadt;
    }

    public String getBundesland() {
        return bundesland;
    }

    public void setBundesland(String bundesland) {
        this.bundesland = bundesland;
    }

    public String getStaat() {
        return staat;
    }

    public void setStaat(String staat) {
        this.staat = staat;
    }

    public boolean isPostanschrift() {
        return postanschrift;
    }

    public void setPostanschrift(boolean postanschrift) {
        this.postanschrift = postanschrift;
    }

    public boolean isPaketanschrift() {
        return paketanschrift;
    }

    public void setPaketanschrift(boolean paketanschrift) {
        this.paketanschrift = paketanschrift;
    }

    public boolean isAnzeigeInternet() {
        return anzeigeInternet;
    }

    public void setAnzeigeInternet(boolean anzeigeInternet) {
        this.anzeigeInternet = anzeigeInternet;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
