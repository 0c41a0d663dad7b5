package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

/**
 * The answers given to one survey or quiz question: answer ids or free texts.
 */
public class VoteAnswers {

    private Integer questionid;
    private String[] answers;

    public void setQuestionid(Integer questionid) {
        this.questionid = questionid;
    }

    public String[] getAnswers() {
        return answers;
    }

    public void setAnswers(String[] answers) {
        this.answers = answers;
    }
}
