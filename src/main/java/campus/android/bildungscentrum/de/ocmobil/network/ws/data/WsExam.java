/*
 * Serializable record for one exam entry, built through a single 19-argument constructor and then
 * read or changed through plain getters and setters. Because a constructor is declared, Java
 * supplies no no-argument constructor, so every instance must be made through that long parameter
 * list. Dates are java.util.Date objects stored and returned by reference, while the time of day
 * is kept separately as a String. All reference fields, including the boxed numbers and the
 * Boolean, may be null.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.Date;

public class WsExam implements Serializable {

    /**
     * Explicit version id for serialization. Changing it breaks deserialization of instances
     * written with the current value.
     */
    private static final long serialVersionUID = 1L;

    private Long pruefungsTerminID;
    private Long pruefungsDozentenID;
    private Date frist;
    private String todo;
    private String name;
    /**
     * The date and the time are held in separate fields, a Date here and a String next. Nothing
     * keeps the two consistent with each other.
     */
    private Date pruefungsdatum;
    private String pruefungsuhrzeit;
    private String ort;
    private String ortZusatz;
    /**
     * Boxed Integer, so arithmetic on it, such as adding it to a start time, must guard against
     * null.
     */
    private Integer minuten;
    private String semester;
    private String institut;
    private String school;
    private String pruefungsTyp;
    private String pruefungsTypBcw;
    private String status;
    private Integer teilnehmerAnzahl;
    private Integer themenAnzahl;
    /**
     * This initializer runs first, but the constructor then overwrites it with its warning
     * argument. In practice the field only stays false when false is passed, and passing null
     * leaves it null.
     */
    private Boolean warning = false;


    /**
     * The parameters include runs of same-typed values, such as the ten Strings from ort through
     * status. Two swapped Strings compile silently, so match the declared order when calling it.
     */
    public WsExam(Long pruefungsTerminID, Long pruefungsDozentenID, Date frist,
            String todo, String name, Date pruefungsdatum, String pruefungsuhrzeit,
            String ort, String ortZusatz, Integer minuten, String semester, String institut,
                  String school, String pruefungsTyp, String pruefungsTypBcw, String status,
            Integer teilnehmerAnzahl, Integer themenAnzahl, Boolean warning) {
        this.pruefungsTerminID = pruefungsTerminID;
        this.pruefungsDozentenID = pruefungsDozentenID;
        this.frist = frist;
        this.todo = todo;
        this.name = name;
        this.pruefungsdatum = pruefungsdatum;
        this.pruefungsuhrzeit = pruefungsuhrzeit;
        this.ort = ort;
        this.ortZusatz = ortZusatz;
        this.minuten = minuten;
        this.semester = semester;
        this.institut = institut;
        this.school = school;
        this.pruefungsTyp = pruefungsTyp;
        this.pruefungsTypBcw = pruefungsTypBcw;
        this.status = status;
        this.teilnehmerAnzahl = teilnehmerAnzahl;
        this.themenAnzahl = themenAnzahl;
        // Assigned last, replacing the false from the field initializer even when the argument is
        // null.
        this.warning = warning;
    }

    public Long getPruefungsTerminID() {
        return pruefungsTerminID;
    }

    public void setPruefungsTerminID(Long pruefungsTerminID) {
        this.pruefungsTerminID = pruefungsTerminID;
    }

    public Long getPruefungsDozentenID() {
        return pruefungsDozentenID;
    }

    public void setPruefungsDozentenID(Long pruefungsDozentenID) {
        this.pruefungsDozentenID = pruefungsDozentenID;
    }

    public Date getFrist() {
        return frist;
    }

    public void setFrist(Date frist) {
        this.frist = frist;
    }

    public String getTodo() {
        return todo;
    }

    public void setTodo(String todo) {
        this.todo = todo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getOrt() {
        return ort;
    }

    public void setOrt(String ort) {
        this.ort = ort;
    }

    public String getOrtZusatz() {
        return ortZusatz;
    }

    public void setOrtZusatz(String ortZusatz) {
        this.ortZusatz = ortZusatz;
    }

    public Integer getMinuten() {
        return minuten;
    }

    public void setMinuten(Integer minuten) {
        this.minuten = minuten;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public String getInstitut() {
        return institut;
    }

    public void setInstitut(String institut) {
        this.institut = institut;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getPruefungsTyp() {
        return pruefungsTyp;
    }

    public void setPruefungsTyp(String pruefungsTyp) {
        this.pruefungsTyp = pruefungsTyp;
    }

    public String getPruefungsTypBcw() {
        return pruefungsTypBcw;
    }

    public void setPruefungsTypBcw(String pruefungsTypBcw) {
        this.pruefungsTypBcw = pruefungsTypBcw;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getTeilnehmerAnzahl() {
        return teilnehmerAnzahl;
    }

    public void setTeilnehmerAnzahl(Integer teilnehmerAnzahl) {
        this.teilnehmerAnzahl = teilnehmerAnzahl;
    }

    public Integer getThemenAnzahl() {
        return themenAnzahl;
    }

    public void setThemenAnzahl(Integer themenAnzahl) {
        this.themenAnzahl = themenAnzahl;
    }

    /**
     * May return null when the constructor or setter received null. Unboxing it directly then
     * throws a NullPointerException.
     */
    public Boolean getWarning() {
        return warning;
    }

    public void setWarning(Boolean warning) {
        this.warning = warning;
    }
}
