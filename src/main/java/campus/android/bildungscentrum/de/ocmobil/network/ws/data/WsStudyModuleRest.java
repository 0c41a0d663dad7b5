/*
 * Groups one response: a list of study programs, the study modules and the id of the selected
 * program. The two lists start as null, unlike the field list in WsStudyModule, so callers must
 * check them before iterating.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.util.List;

public class WsStudyModuleRest {

	private Long selectedStudiengangID;

	private List<WsStudiengangTn> studiengaenge;

	/**
	 * Holds the lists passed to the setters by reference, without copying.
	 */
	private List<WsStudyModule> studyModules;

	/**
	 * @return the selectedStudiengangID
	 */
	public Long getSelectedStudiengangID() {
		return selectedStudiengangID;
	}

	public void setSelectedStudiengangID(Long selectedStudiengangID) {
		this.selectedStudiengangID = selectedStudiengangID;
	}

	public List<WsStudiengangTn> getStudiengaenge() {
		return studiengaenge;
	}

	public void setStudiengaenge(List<WsStudiengangTn> studiengaenge) {
		this.studiengaenge = studiengaenge;
	}

	public List<WsStudyModule> getStudyModules() {
		return studyModules;
	}

	public void setStudyModules(List<WsStudyModule> studyModules) {
		this.studyModules = studyModules;
	}

}
