/*
 * Holds one question of a project: its texts, image, status, type and list of answers, plus links
 * to its project and to the previous and next question. Only the fields that LfkProject.toJson
 * reads are sent to the service, while project, next, previous and questionNum stay in memory.
 * Because the class is Serializable and these links point to other questions and to the project,
 * serializing one question also writes every object reachable through them.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex;

import java.io.Serializable;
import java.util.List;

public class LfkQuestion implements Serializable {

    static final long serialVersionUID = 1L;

    private Long id;

    private Integer version;

    private byte[] image;

    private LfkQuestionStatus status;

    /**
     * Sent as is by toJson, so an unset value goes out as null.
     */
    private Boolean solved;

    private String questiontext;

    private String questiontitle;

    private LfkProject project;

    /**
     * Null unless set, in which case toJson leaves out the answers key.
     */
    private List<LfkAnswer> answers;

    /**
     * LfkProject.getRealQuestions drops DESCRIPTION questions, but updateStatus still counts them.
     */
    private LfkQuestionType type;

    private LfkQuestion next;

    private LfkQuestion previous;

    /**
     * Sent as "nr" by toJson. questionNum is not sent.
     */
    private int nr;

    private int questionNum;

    public List<LfkAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<LfkAnswer> answers) {
        this.answers = answers;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getSolved() {
        return solved;
    }

    public void setSolved(Boolean solved) {
        this.solved = solved;
    }

    public String getQuestiontext() {
        return questiontext;
    }

    public void setQuestiontext(String questiontext) {
        this.questiontext = questiontext;
    }

    public String getQuestiontitle() {
        return questiontitle;
    }

    public void setQuestiontitle(String questiontitle) {
        this.questiontitle = questiontitle;
    }

    public LfkProject getProject() {
        return project;
    }

    public void setProject(LfkProject project) {
        this.project = project;
    }

    public LfkQuestionStatus getStatus() {
        return status;
    }

    public void setStatus(LfkQuestionStatus status) {
        this.status = status;
    }

    public LfkQuestion getNext() {
        return next;
    }

    public void setNext(LfkQuestion next) {
        this.next = next;
    }

    public LfkQuestion getPrevious() {
        return previous;
    }

    public void setPrevious(LfkQuestion previous) {
        this.previous = previous;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public int getNr() {
        return nr;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public LfkQuestionType getType() {
        return type;
    }

    public void setType(LfkQuestionType type) {
        this.type = type;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }
}
