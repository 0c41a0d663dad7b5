package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * The Class WsUserRights.
 * 
 * 
 */
public class WsUserRights implements Serializable {

	/** The personid. */
	private Long personid;

	/** The institutes. */
	private List<WsInstitute> institutes;

	/** The groups. */
	private Set<WsUserGroup> groups;

	/** The selected theme. */
	private String selectedTheme;

	/**
	 * Gets the personid.
	 * 
	 * @return the personid
	 */
	public Long getPersonid() {
		// Boxed Long; null means no person id was supplied.
		return personid;
	}

	/**
	 * Sets the personid.
	 * 
	 * @param personid
	 *            the new personid
	 */
	public void setPersonid(Long personid) {
		this.personid = personid;
	}

	/**
	 * Gets the institutes.
	 * 
	 * @return the institutes
	 */
	public List<WsInstitute> getInstitutes() {
		return institutes;
	}

	/**
	 * Sets the institutes.
	 * 
	 * @param institutes
	 *            the new institutes
	 */
	public void setInstitutes(List<WsInstitute> institutes) {
		this.institutes = institutes;
	}

	/**
	 * Gets the groups.
	 * 
	 * @return the groups
	 */
	public Set<WsUserGroup> getGroups() {
		return groups;
	}

	/**
	 * Sets the groups.
	 * 
	 * @param groups
	 *            the new groups
	 */
	public void setGroups(Set<WsUserGroup> groups) {
		this.groups = groups;
	}

	/**
	 * Gets the selected theme.
	 * 
	 * @return the selected theme
	 */
	public String getSelectedTheme() {
		return selectedTheme;
	}

	/**
	 * Sets the selected theme.
	 * 
	 * @param selectedTheme
	 *            the new selected theme
	 */
	public void setSelectedTheme(String selectedTheme) {
		this.selectedTheme = selectedTheme;
	}

}
