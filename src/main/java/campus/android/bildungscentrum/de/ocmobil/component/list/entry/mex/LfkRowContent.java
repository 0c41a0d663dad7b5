/*
 * Wraps either an LfkAnswer or an LfkQuestion as one list row, copying its title into text and its
 * image into image; each constructor sets one source object and leaves the other null.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.entry.mex;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkAnswer;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestion;

public class LfkRowContent {

    public String text;
    public byte[] image;
    public LfkQuestion lfkQuestion;
    public LfkAnswer lfkAnswer;

    public LfkRowContent(LfkAnswer lfkAnswer) {
        this.lfkQuestion = null;
        this.lfkAnswer = lfkAnswer;
        this.text = lfkAnswer.getAnswertitle();
        this.image = lfkAnswer.getImage();
    }

    public LfkRowContent(LfkQuestion lfkQuestion) {
        this.lfkAnswer = null;
        this.lfkQuestion = lfkQuestion;
        this.text = lfkQuestion.getQuestiontitle();
        this.image = lfkQuestion.getImage();
    }

    /**
     * A row built from an answer leaves lfkQuestion null, which is how the two kinds of row are
     * told apart.
     */
    public boolean isQuestion(){
        return this.lfkQuestion != null;
    }
}
