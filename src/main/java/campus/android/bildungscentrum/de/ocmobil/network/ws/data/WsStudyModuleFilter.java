package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.util.Set;
import java.util.TreeSet;

/**
 * The Class WsStudyModuleFilter.
 * 
 * 
 */
public class WsStudyModuleFilter {

	private String institut;

	/**
	 * TreeSet keeps the values sorted in natural String order and drops duplicates; a set handed
	 * to a setter replaces it and may not keep either rule.
	 */
	private Set<String> studienstart = new TreeSet<String>();

	/** The study program family. */
	private Set<String> studiengangsfamilie = new TreeSet<String>();

	private Set<String> abschluss = new TreeSet<String>();

	private Set<String> studiengang = new TreeSet<String>();

	/** The school. */
	private Set<String> school = new TreeSet<String>();

	/** The semester. */
	private Set<String> semester = new TreeSet<String>();

	/**
	 * The institute is a single value, while every other criterion in this filter is a set of
	 * several values.
	 */
	public String getInstitut() {
		return institut;
	}

	public void setInstitut(String institut) {
		this.institut = institut;
	}

	public Set<String> getStudienstart() {
		return studienstart;
	}

	public void setStudienstart(Set<String> studienstart) {
		this.studienstart = studienstart;
	}

	/**
	 * Gets the study program family.
	 * 
	 * @return the study program family
	 */
	public Set<String> getStudiengangsfamilie() {
		return studiengangsfamilie;
	}

	/**
	 * Sets the study program family.
	 * 
	 * @param studiengangsfamilie
	 *            the new study program family
	 */
	public void setStudiengangsfamilie(Set<String> studiengangsfamilie) {
		this.studiengangsfamilie = studiengangsfamilie;
	}

	public Set<String> getAbschluss() {
		return abschluss;
	}

	public void setAbschluss(Set<String> abschluss) {
		this.abschluss = abschluss;
	}

	/**
	 * Returns the live set, so a caller can add criteria in place instead of building a new set.
	 */
	public Set<String> getStudiengang() {
		return studiengang;
	}

	public void setStudiengang(Set<String> studiengang) {
		this.studiengang = studiengang;
	}

	/**
	 * Gets the school.
	 * 
	 * @return the school
	 */
	public Set<String> getSchool() {
		return school;
	}

	/**
	 * Sets the school.
	 * 
	 * @param school
	 *            the new school
	 */
	public void setSchool(Set<String> school) {
		this.school = school;
	}

	/**
	 * Gets the semester.
	 * 
	 * @return the semester
	 */
	public Set<String> getSemester() {
		return semester;
	}

	/**
	 * Sets the semester.
	 * 
	 * @param semester
	 *            the new semester
	 */
	public void setSemester(Set<String> semester) {
		this.semester = semester;
	}

}
