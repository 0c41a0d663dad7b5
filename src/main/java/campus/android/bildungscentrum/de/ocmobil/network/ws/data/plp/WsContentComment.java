package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A comment on a content item, with its author and its replies. parentCommentId is only set by
 * the app, for an answer to another comment.
 */
public class WsContentComment implements Serializable {

    private Long id;
    private String title;
    private String text;
    private Date createdAt;
    private WsContentCommentPerson createdBy;
    private Boolean editable;
    private List<WsContentComment> comments;
    private Long parentCommentId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public WsContentCommentPerson getCreatedBy() {
        return createdBy;
    }

    public Boolean getEditable() {
        return editable;
    }

    public List<WsContentComment> getComments() {
        return comments;
    }

    public Long getParentCommentId() {
        return parentCommentId;
    }

    public void setParentCommentId(Long parentCommentId) {
        this.parentCommentId = parentCommentId;
    }
}
