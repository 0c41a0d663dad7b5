/*
 * Describes one scheduled event: times, room, lecturer references, links and per-lecturer task
 * lists. The full constructor copies the task map, while other references are stored as given.
 * getMd5sum builds a hash from the fields that identify the event and caches it in md5sum on first
 * use. The no-argument constructor leaves every field unset, including the task map.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import campus.android.bildungscentrum.de.ocmobil.helper.HashHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBean implements Serializable {

    private Long eventid;
    private Date tstamp;
    private Long ownermoduleid;
    private Integer kursbasisdatenfid;
    private String gruppe;
    private Integer lehrgangsfid;
    private Integer raumfid;
    private Long referentenfid;
    private Date von;
    private Date bis;
    private String type;
    private String aenderung;
    private String title;
    private String coursetitle;
    /**
     * Either passed to the constructor or filled on the first getMd5sum call. This class has no
     * setter for it, so later field changes do not alter a cached value.
     */
    private String md5sum;
    private Long buchungsfid;
    private Date deprecated;
    private String subtitle;
    /**
     * A list of lecturer ids, kept apart from the single referentenfid that feeds the hash.
     */
    private List<Long> referenten;
    private boolean ignoreinlist;
    private List<EventLink> links;
    private Map<Long, List<String>> referentenAufgaben;

    /**
     * These strings feed the hash but are never assigned in this class; while they are null, the
     * hash takes the von and bis dates instead.
     */
    private String vonString, bisString;

    /**
     * Joins the hashed fields, so adjacent values cannot run together; "1"+"23" and "12"+"3" stay
     * distinct.
     */
    private static final String SEPERATOR = "#";

    public EventBean(Long eventid, String title, String coursetitle, Date tstamp, Long ownermoduleid, Integer kursbasisdatenfid, String gruppe, Integer lehrgangsfid,
                     Integer raumfid, Long referentenfid, Date von, Date bis, String type, String aenderung,
                     String md5sum, Long buchungsfid, Date deprecated, String subtitle,
                     List<Long> referenten, boolean ignoreinlist, List<EventLink> links, Map<Long, List<String>> referentenAufgaben) {
        this.eventid = eventid;
        this.title = title;
        this.coursetitle = coursetitle;
        this.tstamp = tstamp;
        this.ownermoduleid = ownermoduleid;
        this.kursbasisdatenfid = kursbasisdatenfid;
        this.gruppe = gruppe;
        this.lehrgangsfid = lehrgangsfid;
        this.raumfid = raumfid;
        this.referentenfid = referentenfid;
        this.von = von;
        this.bis = bis;
        this.type = type;
        this.aenderung = aenderung;
        this.md5sum = md5sum;
        this.buchungsfid = buchungsfid;
        this.deprecated = deprecated;
        this.subtitle = subtitle;
        // referenten and links keep the caller's references, unlike referentenAufgaben, which is
        // copied below.
        this.referenten = referenten;
        this.ignoreinlist = ignoreinlist;
        this.links = links;

        // Always a fresh HashMap, with each task list copied into a new ArrayList, so later
        // changes to the caller's map do not reach this event. Entries whose list is null are
        // dropped: {7: ["a"], 8: null} becomes {7: ["a"]}. A null argument gives an empty map.
        this.referentenAufgaben = new HashMap<>();
        if (referentenAufgaben != null) {
            for (Long referent : referentenAufgaben.keySet()) {
                List<String> aufgaben = referentenAufgaben.get(referent);
                if (aufgaben != null) {
                    this.referentenAufgaben.put(referent, new ArrayList<>(aufgaben));
                }
            }
        }
    }

    /**
     * Leaves referentenAufgaben null, whereas the full constructor always creates a map.
     */
    public EventBean() {
    }

    public Map<Long, List<String>> getReferentenAufgaben() {
        return referentenAufgaben;
    }

    /**
     * Stores the map as passed, without the copy the constructor makes.
     */
    public void setReferentenAufgaben(Map<Long, List<String>> referentenAufgaben) {
        this.referentenAufgaben = referentenAufgaben;
    }

    public List<EventLink> getLinks() {
        return links;
    }

    public void setLinks(List<EventLink> links) {
        this.links = links;
    }

    public boolean isIgnoreinlist() {
        return ignoreinlist;
    }

    public void setIgnoreinlist(boolean ignoreinlist) {
        this.ignoreinlist = ignoreinlist;
    }

    public List<Long> getReferenten() {
        return referenten;
    }

    public void setReferenten(List<Long> referenten) {
        this.referenten = referenten;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Long getEventid() {
        return eventid;
    }

    public void setEventid(Long eventid) {
        this.eventid = eventid;
    }

    public Date getTstamp() {
        return tstamp;
    }

    public void setTstamp(Date tstamp) {
        this.tstamp = tstamp;
    }

    public Integer getKursbasisdatenfid() {
        return kursbasisdatenfid;
    }

    public void setKursbasisdatenfid(Integer kursbasisdatenfid) {
        this.kursbasisdatenfid = kursbasisdatenfid;
    }

    public String getGruppe() {
        return gruppe;
    }

    public void setGruppe(String gruppe) {
        this.gruppe = gruppe;
    }

    public Integer getLehrgangsfid() {
        return lehrgangsfid;
    }

    public void setLehrgangsfid(Integer lehrgangsfid) {
        this.lehrgangsfid = lehrgangsfid;
    }

    public Integer getRaumfid() {
        return raumfid;
    }

    public void setRaumfid(Integer raumfid) {
        this.raumfid = raumfid;
    }

    public Long getReferentenfid() {
        return referentenfid;
    }

    public void setReferentenfid(Long referentenfid) {
        this.referentenfid = referentenfid;
    }

    public Date getVon() {
        return von;
    }

    public void setVon(Date von) {
        this.von = von;
    }

    public Date getBis() {
        return bis;
    }

    public void setBis(Date bis) {
        this.bis = bis;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAenderung() {
        return aenderung;
    }

    public void setAenderung(String aenderung) {
        this.aenderung = aenderung;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMd5sum() {
        // Computes the hash only while md5sum is null, so a value given to the constructor is
        // returned unchanged.
        if (md5sum == null) {

            // computed once and cached
            StringBuilder sb = new StringBuilder(64);
            // Null fields append as the text "null". With kursbasisdatenfid 12, gruppe "A",
            // lehrgangsfid 3, raumfid null, referentenfid 5, von at 1000 ms and bis null, the
            // input is "12#A#3#null#5#1000#null". eventid, title and type are not included.
            sb.append(kursbasisdatenfid);
            sb.append(SEPERATOR);
            sb.append(gruppe);
            sb.append(SEPERATOR);
            sb.append(lehrgangsfid);
            sb.append(SEPERATOR);
            sb.append(raumfid);
            sb.append(SEPERATOR);
            sb.append(referentenfid);
            sb.append(SEPERATOR);
            // The string forms of the times go into the hash when they are set, else the von and
            // bis dates in milliseconds, so events that differ only in time get different hashes.
            sb.append(vonString != null ? vonString : von != null ? String.valueOf(von.getTime()) : null);
            sb.append(SEPERATOR);
            sb.append(bisString != null ? bisString : bis != null ? String.valueOf(bis.getTime()) : null);

            // Passes the joined string to HashHelper.md5 and keeps the result for later calls.
            md5sum = HashHelper.md5(sb.toString());
        }
        return md5sum;
    }

    public Long getBuchungsfid() {
        return buchungsfid;
    }

    public void setBuchungsfid(Long buchungsfid) {
        this.buchungsfid = buchungsfid;
    }

    /**
     * A Date, not a flag; null when not set.
     */
    public Date getDeprecated() {
        return deprecated;
    }

    public void setDeprecated(Date deprecated) {
        this.deprecated = deprecated;
    }

    public Long getOwnermoduleid() {
        return ownermoduleid;
    }

    public void setOwnermoduleid(Long ownermoduleid) {
        this.ownermoduleid = ownermoduleid;
    }

    public String getCoursetitle() {
        return coursetitle;
    }

    public void setCoursetitle(String coursetitle) {
        this.coursetitle = coursetitle;
    }

}
