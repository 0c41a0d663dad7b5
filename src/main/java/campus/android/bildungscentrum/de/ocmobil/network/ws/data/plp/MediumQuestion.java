package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A survey or quiz question. questionType is "FREE", "SINGLE_CHOICE" or another (multiple)
 * choice type; answers is the number of free text fields (-1 or less: any number). formAnswered
 * and formAnswers hold an earlier participation, htmlResult the evaluation shown afterwards.
 */
public class MediumQuestion implements Serializable {

    private Integer questionid;
    private String questionType;
    private String question;
    private String hint;
    private String help;
    private int answers;
    private Date formAnswered;
    private List<String> formAnswers;
    private List<Answer> answerList;
    private String htmlResult;

    public Integer getQuestionid() {
        return questionid;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getQuestion() {
        return question;
    }

    public String getHint() {
        return hint;
    }

    public String getHelp() {
        return help;
    }

    public int getAnswers() {
        return answers;
    }

    public Date getFormAnswered() {
        return formAnswered;
    }

    public List<String> getFormAnswers() {
        return formAnswers;
    }

    public List<Answer> getAnswerList() {
        return answerList;
    }

    public String getHtmlResult() {
        return htmlResult;
    }
}
