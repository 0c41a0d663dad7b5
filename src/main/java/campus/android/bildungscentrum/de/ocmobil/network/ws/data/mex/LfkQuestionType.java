/*
 * Question kinds. LfkProject.getRealQuestions filters out the DESCRIPTION ones.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex;

public enum LfkQuestionType {

    DESCRIPTION, MULTIPLE_CHOICE_LFK;
}
