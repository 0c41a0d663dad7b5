/*
 * Represents a person at one of the WsPersonDetailLevel levels, ranging from a bare name to a full
 * record with photo, contacts, addresses, research data, certificates, badges and permission
 * flags. The two short constructors both delegate to the 27-argument one. The PersonBean
 * constructor copies identity fields and marks the person NAME_ONLY. The detail-level constructor
 * sets only the level. Instances sort by last name and then first name using a German collator,
 * with a null check done before collation.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.PersonBean;

import java.io.Serializable;
import java.text.Collator;
import java.util.List;
import java.util.Locale;

public class WsPerson implements Comparable<WsPerson>, Serializable{

	/**
	 * Copies the id, last name, first name, gender and full name from the bean. The remaining 22
	 * arguments are null except the nineteenth, which is NAME_ONLY. If the main parameter list is
	 * reordered, that position must still be the detail level. A null bean throws
	 * NullPointerException on the first getter call.
	 */
	public WsPerson(PersonBean bean) {
		this(bean.getObjectid(), bean.getLastname(), bean.getFirstname(), bean.getGender(), bean.getFullname(),
				null, null, null, null, null, null, null, null, null,
				null, null, null, null, WsPersonDetailLevel.NAME_ONLY, null, null, null, null,
				null, null, null, null);
	}

	/**
	 * Every field except detailLevel stays null, including lastname and firstname, which is why
	 * compareTo has to cope with missing names.
	 */
	public WsPerson(WsPersonDetailLevel detailLevel) {
		this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 
				null, null, null, detailLevel, null, null, null, null, null, null, null, null);
	}

	/**
	 * Each argument is assigned directly without copying, so the lists and the photo array remain
	 * shared with the caller, and later changes on either side are visible to the other.
	 */
	public WsPerson(Long objectid, String lastname, String firstname, WsGender gender, String fullname, byte[] photo,
                    List<WsCommunicationEntry> communicationEntries,
                    Boolean lecturer, String kompetenzfeld1, String kompetenzfeld2,
                    String kompetenzfeld3, String fachgebiet, String spezialisierung, String dekanat,
                    String hochschulbereich, List<WsPublication> publications, List<WsResearchFocus> researchFocuses,
                    List<WsResearchProject> researchProjects,
                    WsPersonDetailLevel detailLevel, Boolean personalContact,
                    List<WsAddress> addresses, String kurzvita,
                    List<WsImmatrikulationCert> immatrikulationCerts, Boolean addressCreationAllowed,
                    Boolean communicationCreationAllowed, Boolean loginPerson, List<WsBadge> badges) {
		super();
		this.objectid = objectid;
		this.lastname = lastname;
		this.firstname = firstname;
		this.gender = gender;
		this.fullname = fullname;
		this.photo = photo;
		this.communicationEntries = communicationEntries;
		this.lecturer = lecturer;
		this.kompetenzfeld1 = kompetenzfeld1;
		this.kompetenzfeld2 = kompetenzfeld2;
		this.kompetenzfeld3 = kompetenzfeld3;
		this.fachgebiet = fachgebiet;
		this.spezialisierung = spezialisierung;
		this.dekanat = dekanat;
		this.hochschulbereich = hochschulbereich;
		this.publications = publications;
		this.researchFocuses = researchFocuses;
		this.researchProjects = researchProjects;
		this.detailLevel = detailLevel;
		this.personalContact = personalContact;
		this.addresses = addresses;
		this.kurzvita = kurzvita;
		this.immatrikulationCerts = immatrikulationCerts;
		this.addressCreationAllowed = addressCreationAllowed;
		this.communicationCreationAllowed = communicationCreationAllowed;
		this.loginPerson = loginPerson;
		this.badges = badges;
	}
	
	public List<WsBadge> getBadges() {
		return badges;
	}

	public void setBadges(List<WsBadge> badges) {
		this.badges = badges;
	}




	public Boolean getLoginPerson() {
		return loginPerson;
	}

	public void setLoginPerson(Boolean loginPerson) {
		this.loginPerson = loginPerson;
	}






	public List<WsImmatrikulationCert> getImmatrikulationCerts() {
		return immatrikulationCerts;
	}

	public void setImmatrikulationCerts(
			List<WsImmatrikulationCert> immatrikulationCerts) {
		this.immatrikulationCerts = immatrikulationCerts;
	}

	public Boolean getCommunicationCreationAllowed() {
		return communicationCreationAllowed;
	}

	public void setCommunicationCreationAllowed(Boolean communicationCreationAllowed) {
		this.communicationCreationAllowed = communicationCreationAllowed;
	}

	public Boolean getAddressCreationAllowed() {
		return addressCreationAllowed;
	}

	public void setAddressCreationAllowed(Boolean addressCreationAllowed) {
		this.addressCreationAllowed = addressCreationAllowed;
	}

	/**
	 * Nothing in this class ties which of these fields are filled to detailLevel. Any of them may
	 * be null, so readers must check them individually.
	 */
	private Long objectid;
	private String lastname;
	private String firstname;
	private WsGender gender;
	private String fullname;
	/**
	 * Raw image bytes, shared by reference through the constructor, getPhoto and setPhoto alike.
	 */
	private byte[] photo;
	private List<WsCommunicationEntry> communicationEntries;
	private Boolean lecturer;
	private String kompetenzfeld1;
	private String kompetenzfeld2;
	private String kompetenzfeld3;
	private String fachgebiet;
	private String spezialisierung;
	private String dekanat;
	private String hochschulbereich;
	private List<WsPublication> publications;
	private List<WsResearchFocus> researchFocuses;
	private List<WsResearchProject> researchProjects;
	/**
	 * The only field that both short constructors set explicitly. The PersonBean path always sets
	 * it to NAME_ONLY.
	 */
	private WsPersonDetailLevel detailLevel;
	private Boolean personalContact;
	private List<WsAddress> addresses;
    private String kurzvita;
	private List<WsImmatrikulationCert> immatrikulationCerts;
	private Boolean addressCreationAllowed;
	private Boolean communicationCreationAllowed;
	private Boolean loginPerson;
	private List<WsBadge> badges;

	
	public Long getObjectid() {
		return objectid;
	}
	public void setObjectid(Long objectid) {
		this.objectid = objectid;
	}
	public String getLastname() {
		return lastname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	public String getFirstname() {
		return firstname;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public WsGender getGender() {
		return gender;
	}
	public void setGender(WsGender gender) {
		this.gender = gender;
	}
	public String getFullname() {
		return fullname;
	}
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public Boolean getPersonalContact() {
		return personalContact;
	}

	public void setPersonalContact(Boolean personalContact) {
		this.personalContact = personalContact;
	}

	public WsPersonDetailLevel getDetailLevel() {
		return detailLevel;
	}

	public void setDetailLevel(WsPersonDetailLevel detailLevel) {
		this.detailLevel = detailLevel;
	}
	public byte[] getPhoto() {
		return photo;
	}
	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
	/**
	 * Returns the stored list itself, or null. Adding to or removing from the result changes this
	 * person.
	 */
	public List<WsCommunicationEntry> getCommunicationEntries() {
		return communicationEntries;
	}
	public void setCommunicationEntries(List<WsCommunicationEntry> communicationEntries) {
		this.communicationEntries = communicationEntries;
	}
	public Boolean getLecturer() {
		return lecturer;
	}
	public void setLecturer(Boolean lecturer) {
		this.lecturer = lecturer;
	}
	public String getKompetenzfeld1() {
		return kompetenzfeld1;
	}
	public void setKompetenzfeld1(String kompetenzfeld1) {
		this.kompetenzfeld1 = kompetenzfeld1;
	}
	public String getKompetenzfeld2() {
		return kompetenzfeld2;
	}
	public void setKompetenzfeld2(String kompetenzfeld2) {
		this.kompetenzfeld2 = kompetenzfeld2;
	}
	public String getKompetenzfeld3() {
		return kompetenzfeld3;
	}
	public void setKompetenzfeld3(String kompetenzfeld3) {
		this.kompetenzfeld3 = kompetenzfeld3;
	}
	public String getFachgebiet() {
		return fachgebiet;
	}
	public void setFachgebiet(String fachgebiet) {
		this.fachgebiet = fachgebiet;
	}
	public String getSpezialisierung() {
		return spezialisierung;
	}
	public void setSpezialisierung(String spezialisierung) {
		this.spezialisierung = spezialisierung;
	}
	public String getDekanat() {
		return dekanat;
	}
	public void setDekanat(String dekanat) {
		this.dekanat = dekanat;
	}
	public String getHochschulbereich() {
		return hochschulbereich;
	}
	public void setHochschulbereich(String hochschulbereich) {
		this.hochschulbereich = hochschulbereich;
	}
	public List<WsPublication> getPublications() {
		return publications;
	}
	public void setPublications(List<WsPublication> publications) {
		this.publications = publications;
	}
	public List<WsResearchFocus> getResearchFocuses() {
		return researchFocuses;
	}
	public void setResearchFocuses(List<WsResearchFocus> researchFocuses) {
		this.researchFocuses = researchFocuses;
	}
	public List<WsResearchProject> getResearchProjects() {
		return researchProjects;
	}
	public void setResearchProjects(List<WsResearchProject> researchProjects) {
		this.researchProjects = researchProjects;
	}

	/**
	 * Creates a German-locale Collator on every call, so names are compared by German language
	 * rules instead of raw char codes. A null other throws NullPointerException at
	 * other.getLastname().
	 */
	@Override
	public int compareTo(WsPerson other) {
		Collator instance = Collator.getInstance(Locale.GERMAN);
		// Names may be null for people built via the detail-level constructor; those sort last.
		int result =  compareNames(instance, getLastname(), other.getLastname());
		if (result == 0) {
			// Reached when the last names tie, including when both are null. If the first names
			// also tie, the result is 0; for example, Schmidt/Anna against Schmidt/Anna gives 0.
			result = compareNames(instance, getFirstname(), other.getFirstname());
		}
		return result;
	}

	/**
	 * Null cases are resolved before the collator runs, so it only ever sees two non-null strings.
	 * Worked cases: (null, "Abel") returns 1, ("Abel", null) returns -1, and (null, null) returns
	 * 0.
	 */
	private static int compareNames(Collator instance, String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		return instance.compare(a, b);
	}

	public String getKurzvita() {
		return kurzvita;
	}

	public void setKurzvita(String kurzvita) {
		this.kurzvita = kurzvita;
	}

	public List<WsAddress> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<WsAddress> addresses) {
		this.addresses = addresses;
	}

	
	


}
