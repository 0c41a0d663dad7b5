/*
 * Mutable record describing one course, with an empty constructor and an all-fields constructor
 * plus a getter and setter per field. Unlike most of its neighbours it does not implement
 * Serializable, so it cannot be written with Java object streams.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

public class WsCourse
{
    private Long objectid;
    private String institut;
    private String semester;
    private Long standortid;
    private String standortkuerzel;
    private String standort;
    /**
     * Declared as Integer while every other id-like field here is Long. Values copied between them
     * need an explicit conversion.
     */
    private Integer kursbasisdatenfid;
    private String modulname;
    private Long lecturerId;
    private String lecturerFullname;
    private Long ownerModuleId;

    /**
     * Leaves every field null. The setters are then the only way to fill the object.
     */
    public WsCourse() {}

    /**
     * Four Long parameters (objectid, standortId, lecturerId, ownerModuleId) and several adjacent
     * Strings sit in this list. Swapping two of the same type still compiles, so keep the argument
     * order exactly as declared.
     */
    public WsCourse(Long objectid, String institut, String semester, Long standortId,
            String standortkuerzel, String standort, Integer kursbasisdatenfid, String modulname,
            Long lecturerId, String lecturerFullname, Long ownerModuleId) {
        this.objectid = objectid;
        this.institut = institut;
        this.semester = semester;
        // The parameter is spelled standortId, but it lands in the field standortid, which is the
        // field the getStandortid accessor returns.
        this.standortid = standortId;
        this.standortkuerzel = standortkuerzel;
        this.standort = standort;
        this.kursbasisdatenfid = kursbasisdatenfid;
        this.modulname = modulname;
        this.lecturerId = lecturerId;
        this.lecturerFullname = lecturerFullname;
        this.ownerModuleId = ownerModuleId;
    }


    public Long getObjectid()
    {
        return objectid;
    }

    public void setObjectid( Long objectid )
    {
        this.objectid = objectid;
    }

    public String getInstitut()
    {
        return institut;
    }

    public Long getStandortid() {
        return standortid;
    }

    /**
     * Like the constructor, this writes the camel-cased parameter into the lower-case field.
     */
    public void setStandortid(Long standortId) {
        this.standortid = standortId;
    }

    public String getStandortkuerzel() {
        return standortkuerzel;
    }

    public void setStandortkuerzel(String standortkuerzel) {
        this.standortkuerzel = standortkuerzel;
    }

    public void setInstitut( String institut )
    {
        this.institut = institut;
    }

    public String getSemester()
    {
        return semester;
    }

    public void setSemester( String semester )
    {
        this.semester = semester;
    }

    public Integer getKursbasisdatenfid() {
        return kursbasisdatenfid;
    }

    public void setKursbasisdatenfid(Integer kursbasisdatenfid) {
        this.kursbasisdatenfid = kursbasisdatenfid;
    }

    public String getStandort() {
        return standort;
    }

    public void setStandort(String standort) {
        this.standort = standort;
    }

    public String getModulname() {
        return modulname;
    }

    public void setModulname(String modulname) {
        this.modulname = modulname;
    }

    public Long getLecturerId() {
        return lecturerId;
    }

    public void setLecturerId(Long lecturerId) {
        this.lecturerId = lecturerId;
    }

    public String getLecturerFullname() {
        return lecturerFullname;
    }

    public void setLecturerFullname(String lecturerFullname) {
        this.lecturerFullname = lecturerFullname;
    }

    public Long getOwnerModuleId() {
        return ownerModuleId;
    }

    public void setOwnerModuleId(Long ownerModuleId) {
        this.ownerModuleId = ownerModuleId;
    }
}
