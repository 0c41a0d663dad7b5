/*
 * Describes one entry in a content tree. The list field holds child Content objects of the same
 * class, so entries can nest to any depth. Beside that link it carries display text and icon, file
 * details (fid, filename, filesize, extension, preview, viewer), a question, social counts,
 * progress percentages and state flags. Only the constructor sets plp. Every other field keeps
 * Java's default (null, false or 0) until its setter runs. Getters return the stored value or
 * reference as is, and isConverting turns the nullable converting flag into a plain boolean.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Content implements Serializable {

    /**
     * Child entries. The constructor does not create this list, so it stays null until setList is
     * called.
     */
    private List<Content> list;

    private Long contentid;
    private boolean plp;
    private String icontext;
    private String icon;
    private String title;
    private String subtitle;
    /**
     * A primitive int, so an unset type reads as 0, not null.
     */
    private int type;
    private boolean hidden;
    /**
     * Primitive, so it reads false until set, while likes and comments are nullable counts.
     */
    private boolean liked;

    /**
     * Primitive, unlike confirmed and revoked, which are Boolean wrappers and can be null when no
     * value was given.
     */
    private boolean confirmable;

    private String plprolle;
    private String action;

    private String fromto;
    private String extension;
    private MediumQuestion question;

    private String regie;
    private String prefix;

    private String preview;
    private Long fid;
    private String content;
    private String filename;
    private Long filesize;
    /**
     * The Date itself is stored and returned, so a caller that changes it changes this entry.
     */
    private Date createdat;
    /**
     * Wrapper Booleans such as thumb and converting can be null, meaning no value was given;
     * callers must check for null before unboxing.
     */
    private Boolean thumb;
    private Boolean converting;
    private FileViewer viewer;

    private SolutionType solutionType;
    /**
     * Nullable; a null depth means it was never set.
     */
    private Integer depth;
    private String text;
    private Integer comments;
    private Integer likes;
    private Boolean revoked;
    private Boolean confirmed;
    /**
     * Nullable Integer, so code that unboxes it must check for null first.
     */
    private Integer donepercentage;
    private Integer viewpercentage;

    public String getRegie() {
        return regie;
    }

    public void setRegie(String regie) {
        this.regie = regie;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public boolean isConfirmable() {
        return confirmable;
    }

    public void setConfirmable(boolean confirmable) {
        this.confirmable = confirmable;
    }

    public Integer getViewpercentage() {
        return viewpercentage;
    }

    public void setViewpercentage(Integer viewpercentage) {
        this.viewpercentage = viewpercentage;
    }

    public Integer getDonepercentage() {
        return donepercentage;
    }

    public void setDonepercentage(Integer donepercentage) {
        this.donepercentage = donepercentage;
    }

    public Boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(Boolean confirmed) {
        this.confirmed = confirmed;
    }

    public Boolean getRevoked() {
        return revoked;
    }

    public void setRevoked(Boolean revoked) {
        this.revoked = revoked;
    }

    public Integer getDepth() {
        return depth;
    }

    public void setDepth(Integer depth) {
        this.depth = depth;
    }

    public Boolean getConverting() {
        return converting;
    }

    public boolean isConverting() {
        // Treats null the same as false, e.g. converting = null gives false and Boolean.TRUE gives
        // true. Callers get a plain boolean, while getConverting may still return null.
        return (converting != null && Boolean.TRUE.equals(converting));
    }

    public void setConverting(Boolean converting) {
        this.converting = converting;
    }

    public SolutionType getSolutionType() {
        return solutionType;
    }

    public void setSolutionType(SolutionType solutionType) {
        this.solutionType = solutionType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getComments() {
        return comments;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getPlprolle() {
        return plprolle;
    }

    public void setPlprolle(String plprolle) {
        this.plprolle = plprolle;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The only constructor, so plp must be chosen when the object is made; setPlp can still change
     * it later.
     */
    public Content(boolean plp) {
        this.plp = plp;
    }

    public Long getContentid() {
        return contentid;
    }

    public void setContentid(Long contentid) {
        this.contentid = contentid;
    }

    public String getIcontext() {
        return icontext;
    }

    public void setIcontext(String icontext) {
        this.icontext = icontext;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller show up in this
     * entry.
     */
    public List<Content> getList() {
        return list;
    }

    public void setList(List<Content> list) {
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getThumb() {
        return thumb;
    }

    public void setThumb(Boolean thumb) {
        this.thumb = thumb;
    }

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Long getFilesize() {
        return filesize;
    }

    public void setFilesize(Long filesize) {
        this.filesize = filesize;
    }

    public Date getCreatedat() {
        return createdat;
    }

    public void setCreatedat(Date createdat) {
        this.createdat = createdat;
    }

    public FileViewer getViewer() {
        return viewer;
    }

    public void setViewer(FileViewer viewer) {
        this.viewer = viewer;
    }

    public boolean isPlp() {
        return plp;
    }

    public void setPlp(boolean plp) {
        this.plp = plp;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getFromto() {
        return fromto;
    }

    public void setFromto(String fromto) {
        this.fromto = fromto;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public MediumQuestion getQuestion() {
        return question;
    }

    public void setQuestion(MediumQuestion question) {
        this.question = question;
    }

    /**
     * Three solution kinds; solutionType stays null until setSolutionType is called.
     */
    public enum SolutionType {
        COMPLETE,
        DIRECT_ONCE,
        DIRECT_MULTIPLE
    }

}
