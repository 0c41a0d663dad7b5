/*
 * Serializable holder for one assignment topic: an id, text fields, a capacity, three dates, two
 * lists of strings and an enabled flag. It has only plain accessors and no validation. The lists
 * and dates are stored and returned by reference, so a caller that changes them changes this
 * object's state.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class WsAssignmentThema implements Serializable {
    private Long assignmentThemaId;
    private String thema;
    /**
     * Boxed Integer, so a missing limit is null, not 0. Callers comparing counts must check for
     * null first.
     */
    private Integer maxteilnehmer;
    private Date schriftlicheAbgabe;
    private Date muendlichePruefungVon;
    private Date muendlichePruefungBis;
    /**
     * The setter stores the caller's list itself, and the getter hands back that same reference
     * without copying it.
     */
    private List<String> teilnehmerVorauswahl;
    private String hinweis;
    /**
     * Primitive field, so a new instance reports false until setEnabled(true) is called.
     */
    private boolean enabled;
    private List<String> teilnehmerAnmeldungen;

    public Long getAssignmentThemaId() {
        return assignmentThemaId;
    }

    public void setAssignmentThemaId(Long assignmentThemaId) {
        this.assignmentThemaId = assignmentThemaId;
    }

    public String getThema() {
        return thema;
    }

    public void setThema(String thema) {
        this.thema = thema;
    }

    public Integer getMaxteilnehmer() {
        return maxteilnehmer;
    }

    public void setMaxteilnehmer(Integer maxteilnehmer) {
        this.maxteilnehmer = maxteilnehmer;
    }

    public Date getSchriftlicheAbgabe() {
        return schriftlicheAbgabe;
    }

    public void setSchriftlicheAbgabe(Date schriftlicheAbgabe) {
        this.schriftlicheAbgabe = schriftlicheAbgabe;
    }

    public Date getMuendlichePruefungVon() {
        return muendlichePruefungVon;
    }

    public void setMuendlichePruefungVon(Date muendlichePruefungVon) {
        this.muendlichePruefungVon = muendlichePruefungVon;
    }

    public Date getMuendlichePruefungBis() {
        return muendlichePruefungBis;
    }

    public void setMuendlichePruefungBis(Date muendlichePruefungBis) {
        this.muendlichePruefungBis = muendlichePruefungBis;
    }

    public List<String> getTeilnehmerVorauswahl() {
        return teilnehmerVorauswahl;
    }

    public void setTeilnehmerVorauswahl(List<String> teilnehmerVorauswahl) {
        this.teilnehmerVorauswahl = teilnehmerVorauswahl;
    }

    public String getHinweis() {
        return hinweis;
    }

    public void setHinweis(String hinweis) {
        this.hinweis = hinweis;
    }

    /**
     * Autoboxes the primitive field, so this never returns null even though the declared type is
     * Boolean.
     */
    public Boolean isEnabled() {
        return enabled;
    }

    /**
     * Takes a primitive boolean, so passing a null Boolean here throws a NullPointerException
     * during unboxing.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<String> getTeilnehmerAnmeldungen() {
        return teilnehmerAnmeldungen;
    }

    public void setTeilnehmerAnmeldungen(List<String> teilnehmerAnmeldungen) {
        this.teilnehmerAnmeldungen = teilnehmerAnmeldungen;
    }
}
