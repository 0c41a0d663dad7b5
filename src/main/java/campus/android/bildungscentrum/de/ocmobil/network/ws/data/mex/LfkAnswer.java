/*
 * Holds one answer option of a question and fills it from a JSON object sent by the service. The
 * JSON constructor copies each present key into a field and decodes the image from Base64.
 * LfkProject.toJson writes the same keys back, with an empty string for a missing image, which
 * this constructor turns back into a null image. The link to the question is kept only in memory
 * and is not part of that JSON.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex;

import campus.android.bildungscentrum.de.ocmobil.helper.mex.Base64;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LfkAnswer implements Serializable {

    static final long serialVersionUID = 1L;

    private Long id;


    private Integer version;

    private String answertitle;

    private String answertext;

    private Boolean checked;

    private LfkQuestion clientQuestion;

    private byte[] image;

    public LfkAnswer() {
    }

    /**
     * A key that is absent or JSON null leaves its field null. A JSONException, such as a key of
     * the wrong type, is logged and skips the reads after it, while fields read before it keep
     * their values.
     */
    public LfkAnswer(LfkQuestion question, JSONObject jsonObject) {
        // Assigned before the try, so the link to the question is set even when parsing fails.
        clientQuestion = question;
        try {
            if (!jsonObject.isNull("id")) {
                this.id = jsonObject.getLong("id");
            }
            if (!jsonObject.isNull("version")) {
                this.version = jsonObject.getInt("version");
            }

            if (!jsonObject.isNull("answertitle")) {
                this.answertitle = jsonObject.getString("answertitle");
            }
            if (!jsonObject.isNull("answertext")) {
                this.answertext = jsonObject.getString("answertext");
            }
            if (!jsonObject.isNull("checked")) {
                this.checked = jsonObject.getBoolean("checked");
            }
            if (!jsonObject.isNull("imagedatabase64")) {
                String imageBase64 = jsonObject.getString("imagedatabase64");
                // An empty string is the no-image marker that LfkProject.toJson writes, so it is
                // skipped instead of decoded.
                if (!"".equals(imageBase64)) {
                    try {
                        // A decode failure is only logged and leaves image null.
                        image = Base64.decode(imageBase64);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public String getAnswertext() {
        return answertext;
    }

    public void setAnswertext(String answertext) {
        this.answertext = answertext;
    }

    /**
     * Treats an unset value as false, so LfkProject.updateStatus can test the result directly
     * without unboxing a null.
     */
    public Boolean getChecked() {
        return checked == null ? false : checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public LfkQuestion getQuestion() {
        return clientQuestion;
    }

    public void setQuestion(LfkQuestion question) {
        this.clientQuestion = question;
    }

    public String getAnswertitle() {
        return answertitle;
    }

    public void setAnswertitle(String answertitle) {
        this.answertitle = answertitle;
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
}
