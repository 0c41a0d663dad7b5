/*
 * Lists the kinds an EvalQuestion's type can take, including two heading kinds.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval;

/**
 * The Enum EvaluierungQuestionType.
 *
 *
 */

public enum EvaluierungQuestionType {

    TEXTAREA,
    SELECT,
    RADIO,
    GANZZAHL,
    HEADLINE, // Überschrift
    SUBHEADLINE, // Unterüberschrift
    BLOCKCHECKBOX;
}
