/*
 * Kinds of project, stored in LfkProject.typ and written by its toJson.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex;

public enum LfkProjectType {

    Lernfortschrittskontrolle, Self_Evaluation
}
