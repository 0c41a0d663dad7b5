/*
 * Holds one answer option: its text, whether it is correct, its sort position, and a checked flag
 * for selection state. The two constructors differ only in whether the id and checked flag are
 * set.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp;

import java.io.Serializable;

public class Answer implements Serializable {

    private Integer answerid;
    private String answer;
    private boolean correct;
    private int orderby;

    /**
     * Kept apart from correct, so a selection can be stored next to the right answer without
     * changing it.
     */
    private boolean checked;

    /**
     * Leaves answerid null and checked false, because neither is passed in.
     */
    public Answer(String answer, boolean correct, int orderby) {
        this.answer = answer;
        this.correct = correct;
        this.orderby = orderby;
    }

    /**
     * Sets every field, including id and checked state.
     */
    public Answer(Integer answerid, String answer, boolean correct, boolean checked, int orderby) {
        this.answerid = answerid;
        this.answer = answer;
        this.correct = correct;
        this.checked = checked;
        this.orderby = orderby;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    // getters and setters

    public Integer getAnswerid() {
        return answerid;
    }

    public void setAnswerid(Integer answerid) {
        this.answerid = answerid;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public int getOrderby() {
        return orderby;
    }

    public void setOrderby(int orderby) {
        this.orderby = orderby;
    }
}
