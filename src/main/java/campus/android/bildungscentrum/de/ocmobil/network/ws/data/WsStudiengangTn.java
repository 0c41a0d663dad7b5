/*
 * Carries one study-programme entry as plain fields with getters and setters and no logic of its
 * own. Most fields are boxed or reference types that stay null until set. The exception is
 * maxnote, a primitive int, which therefore reads as 0 rather than null when it is never assigned.
 * The class is Serializable, so every field type it holds must be serializable too.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Teilnehmerstudiengang
 */
public class WsStudiengangTn implements Serializable {


    /**
     * A boxed Long, so an unset id is null, and unboxing it into a long throws
     * NullPointerException.
     */
    private Long objectid;
    private String studienfach;
    private String lehrgang;

    private String studiengang;
    private String produktart;
    private String standort;
    private String institut;
    /**
     * lehrgangsfid and pofid are boxed Integers. They can be null, and assigning either to an int
     * while null throws NullPointerException.
     */
    private Integer lehrgangsfid;
    private Integer pofid;
    private String label;

    /**
     * Stays null when unset. The Date is stored and returned by reference, so changes made to the
     * returned object are visible here.
     */
    private Date exmatrikulation;

    /**
     * A primitive int, so a missing value cannot be told apart from a real 0. For example, a
     * freshly created instance returns 0 from getMaxnote before any setter runs.
     */
    private int maxnote;


    public int getMaxnote() {
        return maxnote;
    }

    public void setMaxnote(int maxnote) {
        this.maxnote = maxnote;
    }

    public Long getObjectid() {
        return objectid;
    }

    public void setObjectid(Long objectid) {
        this.objectid = objectid;
    }

    public String getStudiengang() {
        return studiengang;
    }

    public void setStudiengang(String studiengang) {
        this.studiengang = studiengang;
    }

    public String getStudienfach() {
        return studienfach;
    }

    public void setStudienfach(String studienfach) {
        this.studienfach = studienfach;
    }

    public String getLehrgang() {
        return lehrgang;
    }

    public void setLehrgang(String lehrgang) {
        this.lehrgang = lehrgang;
    }

    public String getInstitut() {
        return institut;
    }

    public void setInstitut(String institut) {
        this.institut = institut;
    }

    public String getStandort() {
        return standort;
    }

    public void setStandort(String standort) {
        this.standort = standort;
    }

    public String getProduktart() {
        return produktart;
    }

    public void setProduktart(String produktart) {
        this.produktart = produktart;
    }

    public Integer getLehrgangsfid() {
        return lehrgangsfid;
    }

    public void setLehrgangsfid(Integer lehrgangsfid) {
        this.lehrgangsfid = lehrgangsfid;
    }

    public Integer getPofid() {
        return pofid;
    }

    public void setPofid(Integer pofid) {
        this.pofid = pofid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Date getExmatrikulation() {
        return exmatrikulation;
    }

    public void setExmatrikulation(Date exmatrikulation) {
        this.exmatrikulation = exmatrikulation;
    }
}
