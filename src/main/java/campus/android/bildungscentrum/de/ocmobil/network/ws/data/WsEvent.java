/*
 * Mutable bean for a single calendar event: every field but html has a getter and a setter, and
 * html can only be read. Setters store their argument without checks, so an event may hold any mix
 * of null ids, missing coordinates or unordered dates. Code that reads the getters decides how to
 * treat such gaps.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.Date;

/**
 * An event of the old event model: short text, dates, room/address with coordinates and the
 * ids of booking, lecturer, course and module.
 */
public class WsEvent implements Serializable {

    private Long objectid;
    private String shorttext;
    /**
     * Date fields keep the reference they are given, so a caller that later mutates the same Date
     * object also changes this event. When read with the Gson from CustomGsonBuilder, they follow
     * the sync date pattern.
     */
    private Date changed;
    private Date created;
    private String room;
    /**
     * Primitive flags that are false whenever no value was supplied.
     */
    private boolean showstarttime;
    private boolean showendtime;
    private WsEventType type;
    private String address;
    private String changedtext;
    /**
     * There is no setter for html, so it is set only when the object is filled from data, and
     * stays null otherwise.
     */
    private String html;
    /**
     * Boxed coordinates can be null, and unboxing one into a double throws NullPointerException,
     * so test lat and lon together before using them as a position.
     */
    private Double lat;
    private Double lon;
    private Date eventdatestart;
    private Date eventdateend;
    /**
     * Link ids are boxed Longs and may be null when the event has no such link.
     */
    private Long bookingid;
    private Long lecturerid;
    private Long lehrgangid;
    private Long coursemoduleid;

    public Long getObjectid() {
        return objectid;
    }

    public void setObjectid(Long objectid) {
        this.objectid = objectid;
    }

    public String getShorttext() {
        return shorttext;
    }

    public void setShorttext(String shorttext) {
        this.shorttext = shorttext;
    }

    public Date getChanged() {
        return changed;
    }

    public void setChanged(Date changed) {
        this.changed = changed;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public boolean isShowstarttime() {
        return showstarttime;
    }

    public void setShowstarttime(boolean showstarttime) {
        this.showstarttime = showstarttime;
    }

    public boolean isShowendtime() {
        return showendtime;
    }

    public void setShowendtime(boolean showendtime) {
        this.showendtime = showendtime;
    }

    public WsEventType getType() {
        return type;
    }

    public void setType(WsEventType type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getChangedtext() {
        return changedtext;
    }

    public void setChangedtext(String changedtext) {
        this.changedtext = changedtext;
    }

    public String getHtml() {
        return html;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Date getEventdatestart() {
        return eventdatestart;
    }

    /**
     * Start and end are set separately and are never compared here.
     */
    public void setEventdatestart(Date eventdatestart) {
        this.eventdatestart = eventdatestart;
    }

    public Date getEventdateend() {
        return eventdateend;
    }

    public void setEventdateend(Date eventdateend) {
        this.eventdateend = eventdateend;
    }

    public Long getBookingid() {
        return bookingid;
    }

    public void setBookingid(Long bookingid) {
        this.bookingid = bookingid;
    }

    public Long getLecturerid() {
        return lecturerid;
    }

    public void setLecturerid(Long lecturerid) {
        this.lecturerid = lecturerid;
    }

    public Long getLehrgangid() {
        return lehrgangid;
    }

    public void setLehrgangid(Long lehrgangid) {
        this.lehrgangid = lehrgangid;
    }

    public Long getCoursemoduleid() {
        return coursemoduleid;
    }

    public void setCoursemoduleid(Long coursemoduleid) {
        this.coursemoduleid = coursemoduleid;
    }
}
