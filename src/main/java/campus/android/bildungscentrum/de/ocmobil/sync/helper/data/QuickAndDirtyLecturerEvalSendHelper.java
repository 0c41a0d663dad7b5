/*
 * Plain holder for a set of URL parameter strings and a map of answers; both fields start null.
 */
package campus.android.bildungscentrum.de.ocmobil.sync.helper.data;

import java.util.Map;
import java.util.Set;

/**
 * ONLY USE FOR LECTURE EVALUATIONS!
 */

public class QuickAndDirtyLecturerEvalSendHelper {
	public Set<String> urlParameters;
	public Map<String, String> answerMap;
}
