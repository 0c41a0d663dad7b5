/*
 * Holds one notification: a title and message, a display window, permanence and repeat settings,
 * and an optional action with its link and button texts. Both constructors take the action as a
 * name string and pass it to setAction(String), which resolves it into the nested Action enum.
 * Only the second constructor stores a link. getAction substitutes NONE whenever no action was
 * resolved, so callers of it never receive null.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import campus.android.bildungscentrum.de.ocmobil.helper.Out;

import java.util.Date;

public class WsNotification {

    private Integer objectId;

    private String title;

    private String message;

    private Date fromDate;

    private Date toDate;

    private Boolean keepPermanent;

    private Long repeatAfter;

    private String actionLink;

    private String actionText;

    private String actionDelayText;



    private Action action;

    /**
     * This constructor leaves actionLink null. Its action-related parameters come in the order
     * action name, label, delay label.
     */
    public WsNotification(Integer objectId, String title, String message, Date fromDate,
                          Date toDate, Boolean keepPermanent, Long repeatAfter, String action, String actionLabel, String actionDelayLabel) {
        this.objectId = objectId;
        this.title = title;
        this.message = message;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.keepPermanent = keepPermanent;
        this.repeatAfter = repeatAfter;
        // The label parameters are stored under different names: actionLabel goes into actionText
        // and actionDelayLabel into actionDelayText.
        this.actionText = actionLabel;
        this.actionDelayText = actionDelayLabel;
        // Runs after all the other fields are set. With a null or unknown name, action keeps its
        // initial null, which getAction later reports as NONE.
        setAction(action);
    }

    public WsNotification(Integer objectId, String title, String message, Date fromDate,
                          Date toDate, Boolean keepPermanent, Long repeatAfter, String action, String actionLink, String actionLabel, String actionDelayLabel) {
        this.objectId = objectId;
        this.title = title;
        this.message = message;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.keepPermanent = keepPermanent;
        this.repeatAfter = repeatAfter;
        this.actionLink = actionLink;
        this.actionText = actionLabel;
        this.actionDelayText = actionDelayLabel;
        setAction(action);
    }

    public String getActionDelayText() {
        return actionDelayText;
    }

    public void setActionDelayText(String actionDelayLabel) {
        this.actionDelayText = actionDelayLabel;
    }

    public String getActionLink() {
        return actionLink;
    }

    public void setActionLink(String actionLink) {
        this.actionLink = actionLink;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionLabel) {
        this.actionText = actionLabel;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public Boolean getKeepPermanent() {
        return keepPermanent;
    }

    public void setKeepPermanent(Boolean isPermanent) {
        this.keepPermanent = isPermanent;
    }

    public Long getRepeatAfter() {
        return repeatAfter;
    }

    public void setRepeatAfter(Long repeatAfter) {
        this.repeatAfter = repeatAfter;
    }

    public Action getAction() {
        // The substitution is written back to the field, so after the first call the stored action
        // is NONE rather than null.
        if (this.action == null) {
            this.action = Action.NONE;
        }
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * Action.valueOf matches the exact constant name and is case-sensitive, so "LINK" resolves but
     * "link" does not. A non-matching name is only logged through Out.e with the tag
     * "WsNotification"; it is not rethrown.
     */
    public void setAction(String actionName) {
        try {
            // A null name leaves the previous action untouched, like an unknown one.
            if (actionName == null) {
                return;
            }
            this.action = Action.valueOf(actionName);
        } catch(IllegalArgumentException ignored) {
            Out.e("WsNotification", "Unknown action: " + actionName);
        }
    }

    /**
     * Incoming action names are matched against these constant names, so renaming or removing a
     * constant changes which names setAction(String) accepts.
     */
    public enum Action {
        NONE, EVAL, PROFILE, BLACKBOARD, MESSAGES, COURSES, EVENTS, EXAM, CONTACT, MODULES, LITERATURE,
        LINK
    }
}
