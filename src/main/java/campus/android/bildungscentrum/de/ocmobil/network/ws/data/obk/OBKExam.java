/*
 * Read-only description of one Open-Book exam; it has only getters, so all values come from how
 * the object is filled, and none are checked against each other.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.obk;

import java.io.Serializable;
import java.util.Date;

/**
 * An Open-Book exam: id, name, hint, active flag, intro text, the examiner's title and name,
 * start time, duration in minutes and the upload deadline.
 */
public class OBKExam implements Serializable {

    /**
     * Boxed Integer fields may be null, and unboxing a null pdid or duration into an int throws
     * NullPointerException.
     */
    private Integer pdid;
    private String name;
    private String note;
    /**
     * Primitive, so false when no value was supplied.
     */
    private boolean active;
    private String introText;
    private String titleDE;
    private String firstName;
    private String lastName;
    /**
     * The getters hand out these Date objects themselves, so mutating a returned Date changes the
     * exam.
     */
    private Date start;
    private Integer duration;
    private Date uploadUntil;

    public Integer getPdid() {
        return pdid;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public boolean isActive() {
        return active;
    }

    public String getIntroText() {
        return introText;
    }

    public String getTitleDE() {
        return titleDE;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Date getStart() {
        return start;
    }

    public Integer getDuration() {
        return duration;
    }

    public Date getUploadUntil() {
        return uploadUntil;
    }
}
