/*
 * Gathers a user's course and event data in one Serializable object. It holds the current semester
 * plus an archive of earlier CourseSemester entries, a layer list, and lookup maps for persons,
 * events and rooms keyed by id. eventlist holds Long ids, the same key type eventmap uses. The
 * constructor stamps the creation time and makes an empty archive, and field initializers give
 * eventlist, eventmap and raummap empty values. personmap, layerlist, current and the text fields
 * stay null until set.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseAndEvents implements Serializable {

    private String courseBlock;
    private String eventBlock;
    private CourseSemester current;
    private List<CourseSemester> archive;
    private List<WsLayer> layerlist;
    /**
     * Starts null, unlike eventmap and raummap, so callers must check for null before reading it.
     */
    private Map<Long, PersonBean> personmap;
    /**
     * Created at declaration, so the getter returns an empty list, not null, unless a setter
     * passes null.
     */
    private List<Long> eventlist = new ArrayList<>();
    private Map<Long, EventBean> eventmap = new HashMap<>();
    /**
     * Keyed by Integer, the same type as EventBean.getRaumfid.
     */
    private Map<Integer, Raum> raummap = new HashMap<>();
    private Date tstamp;

    /**
     * Both export link strings stay null until their setters are called.
     */
    private String eventsExportHttpLink;
    private String eventsExportWebcalLink;

    public CourseAndEvents() {
        this.archive = new ArrayList<>();
        // Records when this object was built, unless setTstamp replaces it later.
        this.tstamp = new Date();
    }

    public String getEventBlock() {
        return eventBlock;
    }

    public void setEventBlock(String eventBlock) {
        this.eventBlock = eventBlock;
    }

    public String getCourseBlock() {
        return courseBlock;
    }

    public void setCourseBlock(String courseBlock) {
        this.courseBlock = courseBlock;
    }

    public List<WsLayer> getLayerlist() {
        return layerlist;
    }

    public void setLayerlist(List<WsLayer> layerlist) {
        this.layerlist = layerlist;
    }

    public Map<Long, PersonBean> getPersonmap() {
        return personmap;
    }

    public void setPersonmap(Map<Long, PersonBean> personmap) {
        this.personmap = personmap;
    }

    public List<Long> getEventlist() {
        return eventlist;
    }

    public void setEventlist(List<Long> eventlist) {
        this.eventlist = eventlist;
    }

    public Map<Long, EventBean> getEventmap() {
        return eventmap;
    }

    public void setEventmap(Map<Long, EventBean> eventmap) {
        this.eventmap = eventmap;
    }

    public CourseSemester getCurrent() {
        return current;
    }

    public void setCurrent(CourseSemester current) {
        this.current = current;
    }

    public List<CourseSemester> getArchive() {
        return archive;
    }

    public void setArchive(List<CourseSemester> archive) {
        this.archive = archive;
    }

    public Map<Integer, Raum> getRaummap() {
        return raummap;
    }

    public void setRaummap(Map<Integer, Raum> raummap) {
        this.raummap = raummap;
    }

    public Date getTstamp() {
        return tstamp;
    }

    public void setTstamp(Date tstamp) {
        this.tstamp = tstamp;
    }

    public String getEventsExportHttpLink() {
        return eventsExportHttpLink;
    }

    public void setEventsExportHttpLink(String eventsExportHttpLink) {
        this.eventsExportHttpLink = eventsExportHttpLink;
    }

    public String getEventsExportWebcalLink() {
        return eventsExportWebcalLink;
    }

    public void setEventsExportWebcalLink(String eventsExportWebcalLink) {
        this.eventsExportWebcalLink = eventsExportWebcalLink;
    }
}
