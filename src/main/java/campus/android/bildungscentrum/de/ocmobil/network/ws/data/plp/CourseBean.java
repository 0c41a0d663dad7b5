/*
 * Describes one course with descriptive strings (institute, name, lehrgang, group, location,
 * semester, short codes), id references, a list of event ids, a list of Content entries, a role
 * string, a function list and flags. The only constructor takes all 21 fields and assigns each one
 * as passed. Because of that, the empty lists from the field initializers are replaced at once,
 * and a null argument leaves the list null. isEventbased reads the nullable eventbased code as a
 * plain boolean.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseBean implements Serializable {

    private String institut;
    private String name;
    private String lehrgang;
    private String gruppe;
    private Long personfid;
    private String standort;
    private String semester;
    private String standortkuerzel;
    private Long ownermoduleid;
    private Long kursbasisdatenfid;
    /**
     * A primitive flag, so it cannot be null, unlike the Integer eventbased.
     */
    private boolean plp;
    private Long mbid;
    private Long mpid;
    /**
     * Course-linked event ids; the empty list made here is always overwritten by the constructor
     * argument.
     */
    private List<Long> events = new ArrayList<Long>();
    private List<Content> list = new ArrayList<>();
    private String plprolle;

    /**
     * Stored as a nullable Integer code; isEventbased interprets it.
     */
    private Integer eventbased;
    private boolean blearning;
    private String webinarlink;
    private String kuerzel;


    /**
     * Like the other lists, replaced by whatever the constructor is given, including null.
     */
    private List<String> functions = new ArrayList<>();

    /**
     * Parameters follow field order, except that functions comes before blearning, webinarlink and
     * kuerzel. Several neighbouring parameters share a type, such as the String run from institut
     * to gruppe, so swapped arguments compile without error.
     */
    public CourseBean(String institut, String name, String lehrgang, String gruppe, Long personfid, String standort, String semester,
                      String standortkuerzel, Long ownermoduleid, Long kursbasisdatenfid, boolean plp, Long mbid, Long mpid,
                      List<Long> events, List<Content> list, String plprolle, Integer eventbased, List<String> functions,
                      boolean blearning, String webinarlink, String kuerzel) {
        this.institut = institut;
        this.name = name;
        this.lehrgang = lehrgang;
        this.gruppe = gruppe;
        this.personfid = personfid;
        this.standort = standort;
        this.semester = semester;
        this.standortkuerzel = standortkuerzel;
        this.ownermoduleid = ownermoduleid;
        this.kursbasisdatenfid = kursbasisdatenfid;
        this.plp = plp;
        this.mbid = mbid;
        this.mpid = mpid;
        // events, list and functions are stored as the same references passed in, with no copy, so
        // later changes by the caller show up here.
        this.events = events;
        this.list = list;
        this.plprolle = plprolle;
        this.eventbased = eventbased;
        this.functions = functions;
        this.blearning = blearning;
        this.webinarlink = webinarlink;
        this.kuerzel=kuerzel;
    }

    public String getKuerzel() {
        return kuerzel;
    }

    public void setKuerzel(String kuerzel) {
        this.kuerzel = kuerzel;
    }

    public String getWebinarlink() {
        return webinarlink;
    }

    public void setWebinarlink(String webinarlink) {
        this.webinarlink = webinarlink;
    }

    public boolean isBlearning() {
        return blearning;
    }

    public void setBlearning(boolean blearning) {
        this.blearning = blearning;
    }

    public List<String> getFunctions() {
        return functions;
    }

    public void setFunctions(List<String> functions) {
        this.functions = functions;
    }

    /**
     * Returns the raw code, which may be null; use isEventbased for a plain yes or no.
     */
    public Integer getEventbased() {
        return eventbased;
    }

    public void setEventbased(Integer eventbased) {
        this.eventbased = eventbased;
    }

    /**
     * True only when eventbased equals 1. For example, null, 0 or 2 all give false. The null check
     * comes first, so unboxing never fails.
     */
    public boolean isEventbased() {
        return (eventbased != null && eventbased == 1);
    }

    public String getPlprolle() {
        return plprolle;
    }

    public void setPlprolle(String plprolle) {
        this.plprolle = plprolle;
    }

    public String getInstitut() {
        return institut;
    }

    public void setInstitut(String institut) {
        this.institut = institut;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getPersonfid() {
        return personfid;
    }

    public void setPersonfid(Long personfid) {
        this.personfid = personfid;
    }

    public String getStandort() {
        return standort;
    }

    public void setStandort(String standort) {
        this.standort = standort;
    }

    public Long getOwnermoduleid() {
        return ownermoduleid;
    }

    public void setOwnermoduleid(Long ownermoduleid) {
        this.ownermoduleid = ownermoduleid;
    }

    public boolean isPlp() {
        return plp;
    }

    public void setPlp(boolean plp) {
        this.plp = plp;
    }

    public Long getMbid() {
        return mbid;
    }

    public void setMbid(Long mbid) {
        this.mbid = mbid;
    }

    public List<Long> getEvents() {
        return events;
    }

    public void setEvents(List<Long> events) {
        this.events = events;
    }

    public String getLehrgang() {
        return lehrgang;
    }

    public void setLehrgang(String lehrgang) {
        this.lehrgang = lehrgang;
    }

    public String getGruppe() {
        return gruppe;
    }

    public void setGruppe(String gruppe) {
        this.gruppe = gruppe;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public String getStandortkuerzel() {
        return standortkuerzel;
    }

    public void setStandortkuerzel(String standortkuerzel) {
        this.standortkuerzel = standortkuerzel;
    }

    public Long getMpid() {
        return mpid;
    }

    public void setMpid(Long mpid) {
        this.mpid = mpid;
    }

    public Long getKursbasisdatenfid() {
        return kursbasisdatenfid;
    }

    public void setKursbasisdatenfid(Long kursbasisdatenfid) {
        this.kursbasisdatenfid = kursbasisdatenfid;
    }

    /**
     * Returns the stored list reference, so edits made through it change this course.
     */
    public List<Content> getList() {
        return list;
    }

    public void setList(List<Content> list) {
        this.list = list;
    }


}
