/*
 * Holds one exam result as a serializable bean of boxed fields, so any numeric, Boolean or Date
 * value can be null when it was not sent. It can be filled in two ways: the no-argument
 * constructor leaves every field null and callers use setters, or the full constructor sets all
 * fields at once. Getters return the stored references as they are, so a caller that changes a
 * returned Date or list also changes this object.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class WsExamResult implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible field edits; changing this
     * number makes earlier serialized forms fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -1589015991559698241L;

    private Long objectid;
    private Long studiengangTnId;
    private Long pruefungsid;
    private String pruefung;
    private String pruefungsTyp;
    private String modul;
    private String fachgebiet;
    private String fach;
    private String teilleistung;
    private Long terminid;
    private Date datum;
    private String uhrzeit;
    private String ort;
    /**
     * maxPunkte, note, punkte and schnitt are Double, not double, so a missing value reads as
     * null; unboxing one into a double without a null check throws NullPointerException.
     */
    private Double maxPunkte;
    private Double note;
    private String noteKurz;
    private String noteLang;
    private Double punkte;
    private String erschienen;
    /**
     * These three Booleans can be null, which is a third state distinct from false, so a test such
     * as Boolean.TRUE.equals(bestanden) is needed wherever the value may be absent.
     */
    private Boolean bestanden;
    private Boolean numerisch;
    private Boolean anerkannt;
    private Date changed;
    private Double schnitt;
    /**
     * For Java serialization of this object to succeed, the runtime list implementations and their
     * elements must also be Serializable, or writing it throws NotSerializableException.
     */
    private List<WsExamLecturerResult> lecturerResults;
    private String begruendung;
    private Boolean notenspiegel;
    private List<WsFileItem> documents;

    /**
     * Leaves all fields null, including both lists, so callers reading lecturerResults or
     * documents must handle null.
     */
    public WsExamResult() {
    }

    /**
     * Assigns each parameter to the field of the same name, but near the end the parameter order
     * differs from the field order: documents comes before begruendung and notenspiegel. Many
     * neighbouring parameters share a type (maxPunkte, note and punkte are all Double; noteKurz
     * and noteLang are both String), so swapped arguments still compile and only show up as wrong
     * data.
     */
    public WsExamResult(Long objectid, Long studiengangTnId, Long pruefungsid, String pruefung, String pruefungsTyp, String modul,
                        String fachgebiet, String fach, String teilleistung, Long terminid, Date datum, String uhrzeit, String ort,
                        Double maxPunkte, Double note, String noteKurz, String noteLang, Double punkte, String erschienen, Boolean bestanden,
                        Boolean numerisch, Boolean anerkannt, Date changed, Double schnitt, List<WsExamLecturerResult> lecturerResults, List<WsFileItem> documents, String begruendung,
                        Boolean notenspiegel) {
        this.objectid = objectid;
        this.studiengangTnId = studiengangTnId;
        this.pruefungsid = pruefungsid;
        this.pruefung = pruefung;
        this.pruefungsTyp = pruefungsTyp;
        this.modul = modul;
        this.fachgebiet = fachgebiet;
        this.fach = fach;
        this.teilleistung = teilleistung;
        this.terminid = terminid;
        this.datum = datum;
        this.uhrzeit = uhrzeit;
        this.ort = ort;
        this.maxPunkte = maxPunkte;
        this.note = note;
        this.noteKurz = noteKurz;
        this.noteLang = noteLang;
        this.punkte = punkte;
        this.erschienen = erschienen;
        this.bestanden = bestanden;
        this.numerisch = numerisch;
        this.anerkannt = anerkannt;
        this.changed = changed;
        this.schnitt = schnitt;
        this.lecturerResults = lecturerResults;
        this.begruendung = begruendung;
        this.notenspiegel = notenspiegel;
        // documents is the only field set through its setter rather than directly; setDocuments
        // does a plain assignment, so the result is the same. Because it runs last, anything added
        // to setDocuments would run after all other fields are set.
        this.setDocuments(documents);
    }

    public Boolean getNotenspiegel() {
        return notenspiegel;
    }

    public void setNotenspiegel(Boolean notenspiegel) {
        this.notenspiegel = notenspiegel;
    }

    public String getBegruendung() {
        return begruendung;
    }

    public void setBegruendung(String begruendung) {
        this.begruendung = begruendung;
    }

    public Long getObjectid() {
        return objectid;
    }

    public void setObjectid(Long objectid) {
        this.objectid = objectid;
    }

    public String getFachgebiet() {
        return fachgebiet;
    }

    public void setFachgebiet(String fachgebiet) {
        this.fachgebiet = fachgebiet;
    }

    public String getFach() {
        return fach;
    }

    public void setFach(String fach) {
        this.fach = fach;
    }

    public String getTeilleistung() {
        return teilleistung;
    }

    public void setTeilleistung(String teilleistung) {
        this.teilleistung = teilleistung;
    }

    public String getPruefung() {
        return pruefung;
    }

    public void setPruefung(String pruefung) {
        this.pruefung = pruefung;
    }

    public Date getDatum() {
        return datum;
    }

    public void setDatum(Date datum) {
        this.datum = datum;
    }

    public Double getNote() {
        return note;
    }

    public void setNote(Double note) {
        this.note = note;
    }

    public String getNoteKurz() {
        return noteKurz;
    }

    public void setNoteKurz(String noteKurz) {
        this.noteKurz = noteKurz;
    }

    public String getNoteLang() {
        return noteLang;
    }

    public void setNoteLang(String noteLang) {
        this.noteLang = noteLang;
    }

    public Double getPunkte() {
        return punkte;
    }

    public void setPunkte(Double punkte) {
        this.punkte = punkte;
    }

    public String getErschienen() {
        return erschienen;
    }

    public void setErschienen(String erschienen) {
        this.erschienen = erschienen;
    }

    public Boolean getBestanden() {
        return bestanden;
    }

    public void setBestanden(Boolean bestanden) {
        this.bestanden = bestanden;
    }

    public Date getChanged() {
        return changed;
    }

    public void setChanged(Date changed) {
        this.changed = changed;
    }

    public Double getSchnitt() {
        return schnitt;
    }

    public void setSchnitt(Double schnitt) {
        this.schnitt = schnitt;
    }

    public String getOrt() {
        return ort;
    }

    public void setOrt(String ort) {
        this.ort = ort;
    }

    public Boolean getNumerisch() {
        return numerisch;
    }

    public void setNumerisch(Boolean numerisch) {
        this.numerisch = numerisch;
    }

    public Boolean getAnerkannt() {
        return anerkannt;
    }

    public void setAnerkannt(Boolean anerkannt) {
        this.anerkannt = anerkannt;
    }

    public List<WsExamLecturerResult> getLecturerResults() {
        return lecturerResults;
    }

    public void setLecturerResults(List<WsExamLecturerResult> lecturerResults) {
        this.lecturerResults = lecturerResults;
    }

    public String getPruefungsTyp() {
        return pruefungsTyp;
    }

    public void setPruefungsTyp(String pruefungsTyp) {
        this.pruefungsTyp = pruefungsTyp;
    }

    public Long getStudiengangTnId() {
        return studiengangTnId;
    }

    public void setStudiengangTnId(Long studiengangTnId) {
        this.studiengangTnId = studiengangTnId;
    }

    public String getModul() {
        return modul;
    }

    public void setModul(String modul) {
        this.modul = modul;
    }

    public Long getTerminid() {
        return terminid;
    }

    public void setTerminid(Long terminid) {
        this.terminid = terminid;
    }

    public Long getPruefungsid() {
        return pruefungsid;
    }

    public void setPruefungsid(Long pruefungsid) {
        this.pruefungsid = pruefungsid;
    }

    public String getUhrzeit() {
        return uhrzeit;
    }

    public void setUhrzeit(String uhrzeit) {
        this.uhrzeit = uhrzeit;
    }

    public Double getMaxPunkte() {
        return maxPunkte;
    }

    public void setMaxPunkte(Double maxPunkte) {
        this.maxPunkte = maxPunkte;
    }

    public List<WsFileItem> getDocuments() {
        return documents;
    }

    public void setDocuments(List<WsFileItem> documents) {
        this.documents = documents;
    }
}
