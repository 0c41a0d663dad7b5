package campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval;

import java.io.Serializable;
import java.util.List;

/**
 * The class is Serializable, so the types of its fields must stay serializable too.
 */
public class EvalQuestion implements Serializable {
    private String headline;

    private String module;

    private Long moduleid;

    private String dozent;

    private Long dozentid;

    private String question;

    /**
     * Decides how the question is shown and answered; HEADLINE and SUBHEADLINE entries are
     * headings and carry no answer.
     */
    private EvaluierungQuestionType type;

    /**
     * Boxed Boolean, so null is possible and unboxing it directly into a boolean throws.
     */
    private Boolean pflicht;

    private String parameter;

    private String nichtbewertet;

    private String einheit;

    private Long courseid;

    /**
     * Von and bis are nullable Integer bounds and nothing here checks that von is at most bis.
     */
    private Integer von;

    private Integer bis;


    /**
     * Null until set, unlike the question list in WsStudentEvalBogenRest, which starts out empty.
     */
    private List<IdLabelTypeRest> values;

    /**
     * @return the von
     */
    public Integer getVon() {
        return von;
    }

    /**
     * @param von the von to set
     */
    public void setVon(Integer von) {
        this.von = von;
    }

    /**
     * @return the bis
     */
    public Integer getBis() {
        return bis;
    }

    /**
     * @param bis the bis to set
     */
    public void setBis(Integer bis) {
        this.bis = bis;
    }

    /**
     * @return the values
     */
    public List<IdLabelTypeRest> getValues() {
        return values;
    }

    /**
     * @param values the values to set
     */
    public void setValues(List<IdLabelTypeRest> values) {
        this.values = values;
    }

    /**
     * @return the einheit
     */
    public String getEinheit() {
        return einheit;
    }

    /**
     * @param einheit the einheit to set
     */
    public void setEinheit(String einheit) {
        this.einheit = einheit;
    }

    /**
     * @return the headline
     */
    public String getHeadline() {
        return headline;
    }

    /**
     * @param headline the headline to set
     */
    public void setHeadline(String headline) {
        this.headline = headline;
    }

    /**
     * @return the module
     */
    public String getModule() {
        return module;
    }

    /**
     * @param module the module to set
     */
    public void setModule(String module) {
        this.module = module;
    }

    /**
     * @return the moduleid
     */
    public Long getModuleid() {
        return moduleid;
    }

    /**
     * @param moduleid the moduleid to set
     */
    public void setModuleid(Long moduleid) {
        this.moduleid = moduleid;
    }

    /**
     * @return the dozent
     */
    public String getDozent() {
        return dozent;
    }

    /**
     * @param dozent the dozent to set
     */
    public void setDozent(String dozent) {
        this.dozent = dozent;
    }

    /**
     * @return the dozentid
     */
    public Long getDozentid() {
        return dozentid;
    }

    /**
     * @param dozentid the dozentid to set
     */
    public void setDozentid(Long dozentid) {
        this.dozentid = dozentid;
    }

    /**
     * @return the question
     */
    public String getQuestion() {
        return question;
    }

    /**
     * @param question the question to set
     */
    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * @return the type
     */
    public EvaluierungQuestionType getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(EvaluierungQuestionType type) {
        this.type = type;
    }

    public Boolean getPflicht() {
        return pflicht;
    }

    public void setPflicht(Boolean pflicht) {
        this.pflicht = pflicht;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getNichtbewertet() {
        return nichtbewertet;
    }

    public void setNichtbewertet(String nichtbewertet) {
        this.nichtbewertet = nichtbewertet;
    }

    public Long getCourseid() {
        return courseid;
    }

    public void setCourseid(Long courseid) {
        this.courseid = courseid;
    }
}
