/*
 * Models one project of questions and answers, with up to two uploads and a status, and serializes
 * it to JSON for the service. Each question links to LfkAnswer objects. updateStatus walks them to
 * count questions that have no checked answer, and getRealQuestions caches the questions whose
 * type is not DESCRIPTION. toJson writes the whole tree, with images as Base64 strings under the
 * same keys that LfkAnswer reads. Identity rests on id alone, while ordering rests on status.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex;

import campus.android.bildungscentrum.de.ocmobil.helper.JsonToBeanConverter;
import campus.android.bildungscentrum.de.ocmobil.helper.mex.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public class LfkProject implements Serializable, Comparable<LfkProject> {

    /**
     * Only id feeds the hash, matching equals, so projects with the same id are equal, and so are
     * two projects whose id is null. Changing id while the object is in a HashSet or is a HashMap
     * key makes it unreachable there.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LfkProject other = (LfkProject) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    static final long serialVersionUID = 1L;

    private LfkProjectType typ;

    private Long uid;

    private Long id;

    private Date abgabe;

    private String name;

    private String institut;

    private String semester;

    private LfkStatus status;

    private LfkUpload firstUpload;

    private LfkUpload secondUpload;

    /**
     * Starts at 1 and changes only through setOpenQuestions or updateStatus, so a project that was
     * never checked reports one open question.
     */
    private int openQuestions = 1;

    private List<LfkQuestion> questions;

    private Long branche;

    private Long berufsfeld;

    private Boolean readonly;

    private boolean changed = false;

    /**
     * Cache for getRealQuestions. Once built it is not rebuilt, even when setQuestions or
     * setClientQuestions replaces the list.
     */
    private List<LfkQuestion> realQuestions;


    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * With no list set, this returns a new empty list on each call without storing it, so adding
     * to that list does not change the project. getClientQuestions returns the raw field instead,
     * null included.
     */
    public List<LfkQuestion> getQuestions() {
        return questions == null ? new ArrayList<LfkQuestion>() : questions;
    }

    public void setQuestions(List<LfkQuestion> questions) {
        this.questions = questions;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getAbgabe() {
        return abgabe;
    }

    public void setAbgabe(Date abgabe) {
        this.abgabe = abgabe;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * A question counts as open when none of its answers is checked, and getChecked reads an unset
     * value as false. Every entry counts, DESCRIPTION questions included. Example: of three
     * questions, only the second has a checked answer, so openQuestions becomes 2. An unset
     * question list gives 0.
     */
    public void updateStatus() {
        int open = 0;
        if (getQuestions() != null) {
            for (LfkQuestion question : getQuestions()) {
                boolean answered = false;
                for (LfkAnswer answer : question.getAnswers()) {
                    if (answer.getChecked()) {
                        answered = true;
                    }
                }
                if (!answered) {
                    open++;
                }
            }
        }
        openQuestions = open;
    }

    public int getOpenQuestions() {
        return openQuestions;
    }

    public void setOpenQuestions(int openQuestions) {
        this.openQuestions = openQuestions;
    }

    /**
     * Joins institut, semester, name, the URL-encoded extension, id and uid with hyphens. Example:
     * institut "A", semester "WS", name "Test", extension "my file", id 5 and uid 7 give
     * "A-WS-Test-my+file-5-7.data". Unset fields appear as "null". Only the extension is encoded.
     */
    public String getFileName(String extension) {
        String fileext = extension;
        try {
            fileext = URLEncoder.encode(extension, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return getInstitut() + "-" + semester + "-" + name + "-" + fileext + "-" + id + "-" + uid + ".data";

    }

    public String getInstitut() {
        return institut;
    }

    public void setInstitut(String institut) {
        this.institut = institut;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }


    public LfkUpload getFirstUpload() {
        return firstUpload;
    }

    public void setFirstUpload(LfkUpload firstUpload) {
        this.firstUpload = firstUpload;
    }

    public LfkUpload getSecondUpload() {
        return secondUpload;
    }

    public void setSecondUpload(LfkUpload secondUpload) {
        this.secondUpload = secondUpload;
    }


    public List<LfkQuestion> getClientQuestions() {
        return questions;
    }

    public void setClientQuestions(List<LfkQuestion> clientQuestions) {
        this.questions = clientQuestions;
    }

    /**
     * An unset status reads as ONLINE here, and so also in compareTo and toJson.
     */
    public LfkStatus getStatus() {
        return status == null ? LfkStatus.ONLINE : status;
    }

    public void setStatus(LfkStatus status) {
        this.status = status;
    }

    public Long getBranche() {
        return branche;
    }

    public void setBranche(Long branche) {
        this.branche = branche;
    }

    public Long getBerufsfeld() {
        return berufsfeld;
    }

    public void setBerufsfeld(Long berufsfeld) {
        this.berufsfeld = berufsfeld;
    }

    /**
     * Orders by the declaration order of LfkStatus: LOKAL, then ONLINE, BESTANDEN and
     * DURCHGEFALLEN, with an unset status sorting as ONLINE. Two projects with different ids and
     * equal status compare as 0 even though equals returns false.
     */
    @Override
    public int compareTo(LfkProject other) {
        return this.getStatus().compareTo(other.getStatus());
    }

    /**
     * Reads an unset value as true. toJson writes the raw field instead, so an unset value goes
     * out as null.
     */
    public Boolean getReadonly() {
        return
                readonly == null
                        ? true : readonly;
    }

    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }


    public LfkProjectType getTyp() {
        return typ;
    }

    public void setTyp(LfkProjectType typ) {
        this.typ = typ;
    }

    /**
     * Built on the first call from getQuestions, keeping the order and dropping DESCRIPTION
     * questions. Later calls return the same list instance.
     */
    public List<LfkQuestion> getRealQuestions() {

        if (realQuestions == null) {

            // 8 is only the initial capacity when no list is set, and the loop then adds nothing.
            int size = questions != null ? questions.size() : 8;
            realQuestions = new ArrayList<LfkQuestion>(size);
            for (LfkQuestion question : getQuestions()) {
                if (question.getType() != LfkQuestionType.DESCRIPTION) {
                    realQuestions.add(question);
                }
            }
        }

        return realQuestions;
    }

    /**
     * Writes the project with its uploads, questions and answers. Unlike the getters, this uses
     * the raw fields, so a null abgabe throws; an unset status is written as getStatus reads it. A
     * JSONException is only logged and the partial text is returned.
     */
    public String toJson() {
        JSONStringer sb = new JSONStringer();

        try {
            sb.object();

            sb.key("id").value(id);
            sb.key("uid").value(uid);
            sb.key("typ").value(typ);
            // Dates are sent as strings in JsonToBeanConverter.DATEFORMATUTC, the format that
            // LfkUpload also uses to parse datumString.
            sb.key("abgabeString").value(JsonToBeanConverter.DATEFORMATUTC.format(abgabe));
            sb.key("name").value(name);
            sb.key("institut").value(institut);
            sb.key("semester").value(semester);

            // The key of an unset upload is left out entirely.
            if (firstUpload != null) {
                convertLfkUpload(sb, "firstUpload", firstUpload);
            }
            if (secondUpload != null) {
                convertLfkUpload(sb, "secondUpload", secondUpload);
            }
            sb.key("status").value(getStatus().getLabel());
            if (questions != null) {
                sb.key("questions");
                sb.array();

                for (LfkQuestion question : questions) {
                    sb.object();
                    sb.key("id").value(question.getId());
                    sb.key("nr").value(question.getNr());
                    sb.key("version").value(question.getVersion());
                    sb.key("solved").value(question.getSolved());
                    sb.key("questiontitle").value(question.getQuestiontitle());
                    sb.key("questiontext").value(question.getQuestiontext());
                    // The question status is sent as its number, which
                    // LfkQuestionStatus.getStatus(int) maps back to the enum value.
                    sb.key("status").value(question.getStatus().getNumber());
                    sb.key("type").value(question.getType());

                    // An empty string marks a missing image. LfkAnswer's constructor skips it on
                    // read, so the answer's image comes back null.
                    String imageBase64 = question.getImage() != null ? Base64.encodeBytes(question.getImage()) : "";
                    sb.key("imagedatabase64").value(imageBase64);

                    if (question.getAnswers() != null) {
                        sb.key("answers");
                        sb.array();
                        for (LfkAnswer answer : question.getAnswers()) {
                            sb.object();
                            sb.key("id").value(answer.getId());
                            sb.key("version").value(answer.getVersion());
                            sb.key("answertitle").value(answer.getAnswertitle());
                            sb.key("answertext").value(answer.getAnswertext());
                            // Written through getChecked, so an unset value is sent as false.
                            sb.key("checked").value(answer.getChecked());

                            imageBase64 = answer.getImage() != null ? Base64.encodeBytes(answer.getImage()) : "";
                            sb.key("imagedatabase64").value(imageBase64);
                            sb.endObject();
                        }
                        sb.endArray();
                    }

                    sb.endObject();
                }

                sb.endArray();
            }

            sb.key("branche").value(branche);
            sb.key("berufsfeld").value(berufsfeld);
            sb.key("readonly").value(readonly);

            sb.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Writes one upload as a nested object under the key given in type.
     */
    private void convertLfkUpload(JSONStringer sb, String type, LfkUpload upload) throws JSONException {
        sb.key(type).object();
        sb.key("id").value(upload.getId());
        // getDatum returns the current time for an unset date, so this check passes and
        // datumString is written in that case too.
        if (upload.getDatum() != null) {
            sb.key("datumString").value(JsonToBeanConverter.DATEFORMATUTC.format(upload.getDatum()));
        }
        sb.key("ip").value(upload.getIp());
        sb.key("prozent").value(upload.getProzent());
        sb.key("bestanden").value(upload.getBestanden());
        sb.key("result").value(upload.getResult());
        sb.endObject();
    }

}
