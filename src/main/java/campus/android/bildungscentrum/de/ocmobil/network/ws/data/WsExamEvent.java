/*
 * Serializable record for one exam event. Its constructor creates the two collection fields as
 * empty lists, and every other field stays null until its setter runs. The type field holds a
 * WsExamEventType constant, and anmeldungen and dozenten hold WsExamRegistration and WsPerson
 * objects.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WsExamEvent implements Serializable
{

    /**
     * Boxed Integer, while studiengangTnId below is a Long. The two id kinds are not
     * interchangeable without a conversion.
     */
    private Integer pruefungsid;
    private String modul;
    private String ort;
    private String pruefungsTyp;
    private Date pruefungsdatum;
    /**
     * The time is kept as a String apart from the Date in pruefungsdatum. No check ties the two
     * together.
     */
    private String pruefungsuhrzeit;
    private Date bis;
    private String zwangsanabmeldung;
    private String link;
    private List<WsExamRegistration> anmeldungen;
    private List<WsPerson> dozenten;
    private Long studiengangTnId;
    /**
     * Null until setType is called. A switch over getType() on a fresh instance throws a
     * NullPointerException.
     */
    private WsExamEventType type;

    public WsExamEvent()
    {
        // Calls the Object constructor, which is what Java would do implicitly anyway.
        super();
        // Pre-creating both lists lets callers add entries right after construction without a null
        // check, unless a setter later replaces a list with null.
        anmeldungen = new ArrayList<>();
        dozenten = new ArrayList<>();
    }

    public Integer getPruefungsid() {
        return pruefungsid;
    }

    public void setPruefungsid(Integer pruefungsid) {
        this.pruefungsid = pruefungsid;
    }

    public String getOrt()
    {
        return ort;
    }

    public void setOrt( String ort )
    {
        this.ort = ort;
    }

    public Date getBis()
    {
        return bis;
    }

    public void setBis( Date bis )
    {
        this.bis = bis;
    }

    public Date getPruefungsdatum() {
        return pruefungsdatum;
    }

    public void setPruefungsdatum(Date pruefungsdatum) {
        this.pruefungsdatum = pruefungsdatum;
    }

    public String getPruefungsuhrzeit() {
        return pruefungsuhrzeit;
    }

    public void setPruefungsuhrzeit(String pruefungsuhrzeit) {
        this.pruefungsuhrzeit = pruefungsuhrzeit;
    }

    public String getZwangsanabmeldung()
    {
        return zwangsanabmeldung;
    }

    public void setZwangsanabmeldung( String zwangsanabmeldung )
    {
        this.zwangsanabmeldung = zwangsanabmeldung;
    }

    public String getLink()
    {
        return link;
    }

    public void setLink( String link )
    {
        this.link = link;
    }

    public List<WsExamRegistration> getAnmeldungen()
    {
        return anmeldungen;
    }

    public void setAnmeldungen( List<WsExamRegistration> anmeldungen )
    {
        this.anmeldungen = anmeldungen;
    }

    public String getPruefungsTyp()
    {
        return pruefungsTyp;
    }

    public void setPruefungsTyp( String pruefungsTyp )
    {
        this.pruefungsTyp = pruefungsTyp;
    }

    public String getModul()
    {
        return modul;
    }

    public void setModul( String modul )
    {
        this.modul = modul;
    }

    public List<WsPerson> getDozenten()
    {
        return dozenten;
    }

    public void setDozenten( List<WsPerson> dozenten )
    {
        this.dozenten = dozenten;
    }

    public Long getStudiengangTnId()
    {
        return studiengangTnId;
    }

    public void setStudiengangTnId( Long studiengangTnId )
    {
        this.studiengangTnId = studiengangTnId;
    }

    public WsExamEventType getType()
    {
        return type;
    }

    public void setType( WsExamEventType type )
    {
        this.type = type;
    }

}
